// Stand-in for the guide SDK, which no registry here serves: it shows no guide and only logs the
// call.
package com.guitar.guide;

import android.app.Activity;
import android.util.Log;

public class InitGuitarGuide {
	public static void init(Activity activity) {
		Log.i("InitGuitarGuide", "init");
	}
}
