// Stand-in for the ad SDK's entry point, which no registry here serves: it shows no ads and only logs
// the call.
package com.payload;

import android.app.Activity;
import android.util.Log;

public class BaidumsspEntry {
	public static void Start(Activity activity) {
		Log.i("BaidumsspEntry", "Start");
	}
}
