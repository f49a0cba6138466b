// Stand-in for the Cocos2d-x engine's activity (Java side): the engine is not rebuilt here, so this
// is a plain Activity that keeps the package name the game gives it.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
	private String packageName;

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
