/*
 * Starts the app the way the launcher would: it resolves the launcher activity declared for this
 * package, builds it through its whole start-up, then prints the content view tree with ids and
 * visibility, the update dir and the version. It asserts nothing and serves as a way to run the
 * app and inspect its first screen.
 */
package org.wc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: launches the app in Robolectric as Android does and prints the screen.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		// setPackage limits resolution to this app's own launcher activity.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(main, 0);
		// Loads the class named in the manifest, so whatever activity is declared there is the one
		// launched.
		Class<? extends Activity> activityClass = Class.forName(launcher.activityInfo.name)
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(activityClass, main).setup().get();
		// Runs work posted during start-up before the screen is printed.
		shadowOf(activity.getMainLooper()).idle();
		System.out.println("Started " + GameApp.app.getClass().getName() + " and " + activityClass.getName());
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
		System.out.println("Update dir: " + JNILib.getResDirectory());
		System.out.println("Version: " + GameApp.app.strVersionCode);
	}

	private static void print(View view, String indent) {
		// Views without an id print no name, since NO_ID has no resource entry.
		String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
		System.out.println(indent + view.getClass().getSimpleName() + id
				+ (view.getVisibility() == View.VISIBLE ? " visible" : " hidden"));
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children print two spaces deeper, giving the tree its shape.
			for (int i = 0; i < group.getChildCount(); i++)
				print(group.getChildAt(i), indent + "  ");
		}
	}
}
