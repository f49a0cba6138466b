/*
 * Robolectric tests drive the game activity sg and the static JNILib entry points that the native
 * game calls, then check what reaches the channel SDK, the update dir, the screen and the started
 * intents. Before each test, reflection puts a RecordingSDK into GameSDK's static gameSdk field,
 * so every SDK call made during the test is logged in order. launch() builds sg through its whole
 * start-up and pumps the main looper until the analytics log shows one more updateOnlineConfig,
 * which the tests take as the sign that start-up work has finished. Assertions then read shared
 * state: files in the update dir through Config, ShadowLog counts, private activity fields read by
 * reflection, and intents recorded by the shadow application.
 */
package org.wc;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.zenmerel.CallBack;
import com.zenmerel.GameSDK;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import wch.mmo.xsg.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test for each job of the game client, then the rules those jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/** The channel SDK as the game sees it, recording what reaches it. */
	static class RecordingSDK extends GameSDK {
		/**
		 * Entries keep their order of arrival, and statusChanged entries carry their code, so
		 * tests compare the whole sequence as one list.
		 */
		final List<String> calls = new ArrayList<String>();
		/**
		 * Holds only the last Bundle given to exec_sdk or pay; each of those calls overwrites it.
		 */
		Bundle bundle;

		@Override
		public void exec_sdk(Context context, Bundle bd) {
			calls.add("exec_sdk");
			bundle = bd;
		}

		@Override
		public int login(Context context, CallBack callBack) {
			calls.add("login");
			// Answers the callback at once with uid "uid", sid "sid" and code 0, so the game's
			// login result path runs inside the same call.
			callBack.callBack("uid", "sid", 0);
			return super.login(context, callBack);
		}

		@Override
		public int pay(Context context, Bundle bd, CallBack cb) {
			calls.add("pay");
			bundle = bd;
			return super.pay(context, bd, cb);
		}

		@Override
		public void statusChanged(Context context, int statusCode) {
			calls.add("statusChanged " + statusCode);
		}

		@Override
		public int AppForeground(Context context) {
			calls.add("AppForeground");
			return super.AppForeground(context);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final RecordingSDK sdk = new RecordingSDK();
	private ActivityController<sg> controller;

	@Before
	public void useRecordingSDK() throws Exception {
		// The field is static, so set(null, ...) replaces it for every caller; running before each
		// test means no test reaches GameSDK's own instance.
		Field field = GameSDK.class.getDeclaredField("gameSdk");
		field.setAccessible(true);
		field.set(null, sdk);
	}

	/** Launches sg and waits until its update-dir thread has finished. */
	private sg launch() throws Exception {
		// ShadowLog keeps entries across launches in the same test, so waiting for the count to
		// rise above this baseline, not above zero, lets one test launch several times.
		final int before = logs("MobclickAgent", "updateOnlineConfig");
		// Cleared so that the assertions that follow read the GameApp.app set by this launch
		// rather than one left over from an earlier launch.
		GameApp.app = null;
		controller = Robolectric.buildActivity(sg.class).setup();
		idleUntil(() -> logs("MobclickAgent", "updateOnlineConfig") > before);
		return controller.get();
	}

	/**
	 * Counts only messages equal to msg under that tag; returns 0 when the tag has no entries.
	 */
	private static int logs(String tag, String msg) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.equals(msg))
				count++;
		return count;
	}

	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// At most 1000 rounds of 10 ms, about 10 seconds; each round runs what background threads
		// have posted to the main looper.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		// Fails the test when the condition never held instead of letting it go on with unfinished
		// work.
		assertTrue(done.getAsBoolean());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Object field(Object target, String name) throws Exception {
		// Looks only at the runtime class's own declared fields, so a field declared in a
		// superclass throws NoSuchFieldException.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	private String asset(String name) throws Exception {
		// Reads the whole asset as UTF-8 so it can be compared as a string with the copy in the
		// update dir.
		try (InputStream is = app.getAssets().open(name)) {
			return new String(is.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void launchBuildsUpdateDirAndGameScreen() throws Exception {
		sg activity = launch();

		// The update dir is the files dir plus "xsg_01"; every entry of arrResDir must exist under
		// it as a directory, and version.o must hold "1".
		assertEquals(new File(app.getFilesDir(), "xsg_01").getPath(), GameApp.app.updateDirPath);
		for (String dir : GameApp.app.arrResDir)
			assertTrue(dir, new File(GameApp.app.updateDirPath, dir).isDirectory());
		assertEquals("1", Config.getConfig().getFromUpdateDir("version.o"));
		assertNotNull(activity.findViewById(R.id.textField));
		assertTrue(activity.findViewById(R.id.game_gl_surfaceview) instanceof Cocos2dxGLSurfaceView);
		ImageView bottom = activity.findViewById(R.id.bottom);
		assertEquals(Color.WHITE, ((ColorDrawable) bottom.getBackground()).getColor());
		ImageView splash = activity.findViewById(R.id.splash);
		assertEquals(R.drawable.splash, shadowOf(splash.getDrawable()).getCreatedFromResId());
		// Exactly one each, so a single launch must make each of these calls once and only once.
		assertEquals(1, logs("MobclickAgent", "onResume"));
		assertEquals(1, logs("BaidumsspEntry", "Start"));
		assertEquals(1, logs("InitGuitarGuide", "init"));
	}

	@Test
	public void updateDirIsRebuiltOnlyForAnotherVersion() throws Exception {
		launch();
		Config.getConfig().writeToUpdateDir("ui/old.o", "old");
		// Same version.o, so the relaunch keeps the file written above.
		launch();
		assertEquals("old", Config.getConfig().getFromUpdateDir("ui/old.o"));

		// With version.o at "0" the stored version differs, so the next launch rebuilds: the old
		// file is gone, version.o is "1" again and the image/battle directory exists anew.
		Config.getConfig().writeToUpdateDir("version.o", "0");
		launch();
		assertNull(Config.getConfig().getFromUpdateDir("ui/old.o"));
		assertEquals("1", Config.getConfig().getFromUpdateDir("version.o"));
		assertTrue(new File(GameApp.app.updateDirPath, "image/battle").isDirectory());
	}

	@Test
	public void withoutNetworkTheDialogEndsTheProcess() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks every network disconnected before launch so the start-up network check fails.
		for (NetworkInfo info : connectivity.getAllNetworkInfo())
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		GameApp.app = null;
		Robolectric.buildActivity(sg.class).setup();
		assertFalse(JNILib.isNetworkAvailable());
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(dialog).getTitle());
		assertEquals("当前未设置网络，确认退出游戏！", shadowOf(dialog).getMessage());

		final List<Integer> exits = new ArrayList<Integer>();
		// checkPermission allows everything, while checkExit records the status and throws, so the
		// System.exit call behind the dialog's button ends neither the test JVM nor the run.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("exit " + status);
			}
		});
		try {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idleUntil(() -> !exits.isEmpty());
		} finally {
			// Removed in finally so a failing click cannot leave later tests unable to exit.
			System.setSecurityManager(null);
		}
		// Exactly one exit, with status 1.
		assertEquals(Arrays.asList(1), exits);
	}

	@Test
	public void setLogoDisappearHidesBothLogos() throws Exception {
		sg activity = launch();
		JNILib.setLogoDisappear();
		// Visibility is read only after idle() has run whatever the call posted to the main
		// looper.
		idle();
		assertEquals(View.GONE, activity.findViewById(R.id.bottom).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());
	}

	@Test
	public void execSdk20CopiesTheListedAssets() throws Exception {
		launch();
		// Command 20 with null parameters starts the asset copy; copyInfo.o reaching "2" marks it
		// finished, after which each file equals its asset.
		JNILib.exec_sdk(20, null, null, null);
		idleUntil(() -> "2".equals(Config.getConfig().getFromUpdateDir("copyInfo.o")));
		assertEquals(asset("config/sample.txt"), Config.getConfig().getFromUpdateDir("config/sample.txt"));
		assertEquals(asset("ui/sample.txt"), Config.getConfig().getFromUpdateDir("ui/sample.txt"));
	}

	@Test
	public void copyResumesAtCopyInfoAndSkipsFilesAlreadyThere() throws Exception {
		launch();
		// copyInfo.o at "1" is a resume point past the config step, so config/sample.txt is never
		// copied, and ui/sample.txt, already present, keeps "kept" instead of being overwritten.
		Config.getConfig().writeToUpdateDir("copyInfo.o", "1");
		Config.getConfig().writeToUpdateDir("ui/sample.txt", "kept");
		JNILib.exec_sdk(20, null, null, null);
		idleUntil(() -> "2".equals(Config.getConfig().getFromUpdateDir("copyInfo.o")));
		assertNull(Config.getConfig().getFromUpdateDir("config/sample.txt"));
		assertEquals("kept", Config.getConfig().getFromUpdateDir("ui/sample.txt"));
	}

	@Test
	public void otherSdkCommandsLoginAndPayReachTheSdk() throws Exception {
		launch();
		// Any other id goes to the SDK unchanged: msgID 3 and the three strings as param1 to
		// param3.
		JNILib.exec_sdk(3, "a", "b", "c");
		idle();
		assertEquals(3, sdk.bundle.getInt("msgID"));
		assertEquals("a b c", sdk.bundle.getString("param1") + " " + sdk.bundle.getString("param2")
				+ " " + sdk.bundle.getString("param3"));

		JNILib.login();
		idle();

		// Arguments map by position to param_s1, s2, s3, param_f4, f5, param_i6 and param_s7.
		JNILib.pay("p1", "name", "desc", 6f, 1f, 6, "extra");
		idle();
		Bundle pay = sdk.bundle;
		assertEquals("p1 name desc extra", pay.getString("param_s1") + " " + pay.getString("param_s2")
				+ " " + pay.getString("param_s3") + " " + pay.getString("param_s7"));
		assertEquals(6f, pay.getFloat("param_f4"), 0f);
		assertEquals(1f, pay.getFloat("param_f5"), 0f);
		assertEquals(6, pay.getInt("param_i6"));
		// The launch gives statusChanged 0 first; then the three calls arrive in the order made.
		assertEquals(Arrays.asList("statusChanged 0", "exec_sdk", "login", "pay"), sdk.calls);
	}

	/** Serves a fake APK on loopback (honouring Range or not), lets the game install it and returns the Range asked for. */
	private String install(byte[] apk, int alreadyThere, boolean honourRange) throws Exception {
		sg activity = launch();
		// The download target is the res directory, which already ends in a slash, plus game.apk.
		File file = new File(JNILib.getResDirectory() + "game.apk");
		if (alreadyThere > 0)
			Files.write(file.toPath(), Arrays.copyOf(apk, alreadyThere));
		// A one-element array lets the handler lambda store the header it saw.
		final String[] range = { null };
		// Port 0 lets the system pick a free loopback port, read back below to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/game.apk", exchange -> {
			range[0] = exchange.getRequestHeaders().getFirst("Range");
			// Keeps only the digits of the header, so "bytes=1200-" gives from 1200 and a 206 with
			// 3800 bytes; with no header or honourRange false, from is 0 and a 200 carries all
			// 5000.
			int from = range[0] == null || !honourRange ? 0 : Integer.parseInt(range[0].replaceAll("\\D", ""));
			exchange.sendResponseHeaders(from == 0 ? 200 : 206, apk.length - from);
			exchange.getResponseBody().write(apk, from, apk.length - from);
			exchange.close();
		});
		server.start();
		try {
			JNILib.install("http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk");
			// The install intent is the sign that the download finished.
			idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		} finally {
			server.stop(0);
		}
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals("file://" + file.getPath(), intent.getDataString());
		// Resumed or restarted, the file must end equal to the whole APK and both download
		// counters equal its length.
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertEquals(apk.length, field(activity, "offsetDownload"));
		assertEquals(apk.length, field(activity, "totalDownload"));
		return range[0];
	}

	private static byte[] apk() {
		byte[] apk = new byte[5000];
		// Each byte holds i mod 256, so data written at a wrong offset shows up in the comparison.
		for (int i = 0; i < apk.length; i++)
			apk[i] = (byte) i;
		return apk;
	}

	@Test
	public void installDownloadsTheApkAndStartsItsInstall() throws Exception {
		// With no partial file the game sends no Range header.
		assertNull(install(apk(), 0, true));
	}

	@Test
	public void installResumesAPartialDownloadWithRange() throws Exception {
		// 1200 bytes already there, so the game asks for bytes=1200- onwards.
		assertEquals("bytes=1200-", install(apk(), 1200, true));
		// A server that ignores Range sends the whole APK, which replaces the partial file.
		assertEquals("bytes=1200-", install(apk(), 1200, false));
	}

	@Test
	public void installAndOpenWebsiteIgnoreNullAndEmpty() throws Exception {
		launch();
		// The native game hands over new strings, never the interned literal.
		for (String empty : new String[] { null, new String("") }) {
			JNILib.install(empty);
			// Still idle means the call posted nothing for null or empty input.
			assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
			JNILib.openWebsite(empty);
			assertNull(shadowOf(app).getNextStartedActivity());
		}
	}

	@Test
	public void networkCheckAndSettings() throws Exception {
		launch();
		assertTrue(JNILib.isNetworkAvailable());
		// setNetwork takes the work posted by the call and opens the system settings screen.
		JNILib.setNetwork();
		idle();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void openWebsiteViewsTheUrl() throws Exception {
		launch();
		JNILib.openWebsite("http://127.0.0.1/news");
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://127.0.0.1/news", intent.getDataString());
	}

	@Test
	public void phoneInfoNumberAndUid() throws Exception {
		launch();
		// The permission is granted before any phone reading; with no line number set,
		// GetPhoneNumber gives "".
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		assertEquals("", JNILib.GetPhoneNumber());
		shadowOf(telephony).setDeviceId("860000000000001");
		shadowOf(telephony).setLine1Number("13800000000");
		shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);

		// getPhoneInfo returns JSON; imsi is "" because no subscriber id was set.
		JSONObject info = new JSONObject(JNILib.getPhoneInfo());
		assertEquals("android", info.getString("os"));
		assertEquals(android.os.Build.MODEL, info.getString("model"));
		assertEquals(android.os.Build.VERSION.RELEASE, info.getString("sdk"));
		assertEquals("860000000000001", info.getString("imei"));
		assertEquals(TelephonyManager.NETWORK_TYPE_LTE, info.getInt("net"));
		assertEquals("13800000000", info.getString("mobi"));
		assertEquals("", info.getString("imsi"));
		assertEquals("13800000000", JNILib.GetPhoneNumber());
		assertFalse(JNILib.getPhoneUid().isEmpty());
	}

	@Test
	public void resDirectoryAndItsRemoval() throws Exception {
		launch();
		// The res directory is the update dir with a trailing slash; removeUpdateContent deletes
		// the directory itself, not only its contents.
		assertEquals(GameApp.app.updateDirPath + "/", JNILib.getResDirectory());
		JNILib.removeUpdateContent();
		assertFalse(new File(GameApp.app.updateDirPath).exists());
	}

	@Test
	public void configReadsAssetsUpdateDirAndMetaData() throws Exception {
		sg activity = launch();
		Config config = Config.getConfig();
		assertEquals("01", config.getFromAssets(app, "channel.o"));
		assertNull(config.getFromAssets(app, "missing.o"));
		// A missing asset and an empty name both give null.
		assertNull(config.getFromAssets(app, ""));

		config.writeToUpdateDir("server.o", "first");
		// A second write replaces the file's content rather than appending to it.
		config.writeToUpdateDir("server.o", "2nd");
		assertEquals("2nd", config.getFromUpdateDir("server.o"));
		assertNull(config.getFromUpdateDir("missing.o"));

		PackageManager pm = app.getPackageManager();
		// The activity's meta-data is injected through the shadow package manager, since the test
		// builds it itself.
		ActivityInfo info = pm.getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
		info.metaData = new Bundle();
		info.metaData.putString("channel", "01");
		shadowOf(pm).addOrUpdateActivity(info);
		assertEquals("01", config.getActivityMetaData(activity, "channel"));
	}

	@Test
	public void lifecycleReachesSdkAndNativeGame() throws Exception {
		sg activity = launch();
		// Nothing of the app in the foreground while stopped: it went to the background.
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// An empty process list means no part of the app counts as foreground while stopped.
		shadowOf(am).setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
		controller.pause().stop();
		JNILib.login();
		idle();
		// The login reaches the SDK at once, but its result is held in pendingMessages, one entry,
		// until the activity resumes.
		assertEquals(1, ((List<?>) field(activity, "pendingMessages")).size());

		controller.restart().resume();
		// Resuming hands over and empties the held messages.
		assertTrue(((List<?>) field(activity, "pendingMessages")).isEmpty());
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		controller.windowFocusChanged(true);
		controller.pause().stop().destroy();
		// Expected order: launch, login while stopped, AppForeground and a second statusChanged 0
		// on return, then codes 1 and 2 from the closing steps; the configuration and focus
		// changes add no SDK call.
		assertEquals(Arrays.asList("statusChanged 0", "login", "AppForeground", "statusChanged 0",
				"statusChanged 1", "statusChanged 2"), sdk.calls);
	}

	@Test
	public void showDialogHandsTheButtonToTheCallback() throws Exception {
		sg activity = launch();
		final List<Integer> clicked = new ArrayList<Integer>();
		// The callback gets the clicked button's id as its code.
		Utils.getUtils().showDialog(activity, "title", "message", new CallBack() {
			@Override
			public void callBack(String data, String msg, int code) {
				clicked.add(code);
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("title", shadowOf(dialog).getTitle());
		assertEquals("message", shadowOf(dialog).getMessage());
		assertEquals("确认", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList(AlertDialog.BUTTON_POSITIVE), clicked);
	}
}
