/*
 * Holds process-wide state: the single GameApp instance reached through the static app field, the
 * message codes posted to its MasterHandler, and the update-directory settings that Utils fills in
 * and reads.
 */
package org.wc;

import android.app.Application;

import org.wc.sg.MasterHandler;

public class GameApp extends Application {
	public static GameApp app = null;
	// 窗口状态
	public static final int ACTIVITY_STATUS_RESUME = 0;
	public static final int ACTIVITY_STATUS_CONFIGURATION_CHANGED = 1;
	public static final int ACTIVITY_STATUS_DESTROY = 2;

	// Handler消息类型
	public static final int HANDLER_EXEC_SDK = 0;
	public static final int HANDLER_SDK_LOGIN = 1;
	public static final int HANDLER_SDK_PAY = 2;
	public static final int HANDLER_APK_INSTALL = 3;
	public static final int HANDLER_SET_NETWORK = 5;
	public static final int HANDLER_LOGO_DISAPPEAR = 6;
	public static final int HANDLER_INIT_APP = 7;

	// 文件更新使用到的值
	public String updateDirPath = ""; // 更新目录
	public String strVersionCode = ""; // 版本号
	public String strAppDir = "";// 程序目录
	public String[] arrResDir = { "config", "network", "ui", "script",
			"gamelogic", "image", "image/photo", "image/army", "image/battle",
			"image/battle_skill", "image/specialty", "image/skill",
			"image/item", "image/exp", "image/idea", "map", "audio" }; // 文件列表

	public static void setApplication(GameApp app) {
		// Only the first instance is kept; later calls leave app unchanged.
		if (GameApp.app == null)
			GameApp.app = app;
	}

	/**
	 * Null until setHandler runs; Utils.sendMsg drops messages while it is null.
	 */
	private MasterHandler mHandler = null;

	public void setHandler(MasterHandler handler) {
		mHandler = handler;
	}

	public MasterHandler getHandler() {
		return mHandler;
	}

}
