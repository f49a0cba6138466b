/*
 * Bridges native code and the Android side. Its static methods pack their arguments into a Bundle,
 * post it to GameApp.app's handler and return at once, while the native methods carry login,
 * payment and window-focus results back. Most methods reach through GameApp.app, so setApplication
 * must have run before native code calls in, and messages posted before setHandler are dropped.
 */
package org.wc;

import android.os.Bundle;

public class JNILib {

	// -------------------------- sdk ----------------------------------------
	public static void exec_sdk(int msgID, String param1, String param2,
			String param3) {
		// The SDK call id travels inside the bundle, because the message code is fixed at
		// HANDLER_EXEC_SDK for every such call.
		Bundle bundle = new Bundle();
		bundle.putInt("msgID", msgID);
		bundle.putString("param1", param1);
		bundle.putString("param2", param2);
		bundle.putString("param3", param3);
		Utils.getUtils().sendMsg(GameApp.app.getHandler(),
				GameApp.HANDLER_EXEC_SDK, bundle);
	}

	// 登录平台
	public static void login() {

		// Login needs no arguments, so the bundle is null and only the message code is sent.
		Utils.getUtils().sendMsg(GameApp.app.getHandler(),
				GameApp.HANDLER_SDK_LOGIN, null);
	}

	// 支付
	public static void pay(String productId, String productName,
			String productDesc, float price, float priceOne, int buyNum, String extraInfo) {
		// Key names encode the stored type and the position: s for String, f for float and i for
		// int, numbered 1 to 7 in argument order; for example buyNum goes to param_i6 through
		// putInt.
		Bundle bundle = new Bundle();
		bundle.putString("param_s1", productId);
		bundle.putString("param_s2", productName);
		bundle.putString("param_s3", productDesc);
		bundle.putFloat("param_f4", price);
		bundle.putFloat("param_f5", priceOne);
		bundle.putInt("param_i6", buyNum);
		bundle.putString("param_s7", extraInfo);
		
		Utils.getUtils().sendMsg(GameApp.app.getHandler(),
				GameApp.HANDLER_SDK_PAY, bundle);
	}

	// 登陆回调
	public static native void onLogin(int ret, String session, String uid);

	// 支付回调
	public static native void onPay(String pid, String cpOrderId, int ret);

	// -------------------------- other --------------------------------------
	public static boolean isNetworkAvailable() {
		return Utils.getUtils().isNetworkAvailable();
	}

	public static void setNetwork() {
		Utils.getUtils().sendMsg(GameApp.app.getHandler(),
				GameApp.HANDLER_SET_NETWORK, null);
	}

	public static void openWebsite(String urlStr) {
		Utils.getUtils().openWebsite(urlStr);
	}

	// 文件安装 -----------------------------------------------------------
	public static void install(String fileName) {
		// A null or empty name returns before any message is sent.
		if (fileName == null || fileName.isEmpty())
			return;

		Bundle bundle = new Bundle();
		bundle.putString("fileName", fileName);
		Utils.getUtils().sendMsg(GameApp.app.getHandler(),
				GameApp.HANDLER_APK_INSTALL, bundle);
	}

	// 删除更新目录内容
	public static void removeUpdateContent() {
		// Passes the resource list along; the deletion itself works from
		// GameApp.app.updateDirPath.
		Utils.getUtils().removeUpdateContent(GameApp.app.arrResDir);
	}

	public static native void handleOnWindowFocusChanged(boolean has_focus);

	public static String getResDirectory() {
		return Utils.getUtils().getResDirectory();
	}

	public static String GetPhoneNumber() {
		return Utils.getUtils().GetPhoneNumber();
	}

	public static String getPhoneInfo() {
		return Utils.getUtils().getPhoneInfo();
	}

	public static String getPhoneUid() {
		return Utils.getUtils().getPhoneUid();
	}

	public static void setLogoDisappear() {
		Utils.getUtils().sendMsg(GameApp.app.getHandler(),
				GameApp.HANDLER_LOGO_DISAPPEAR, null);
	}
}
