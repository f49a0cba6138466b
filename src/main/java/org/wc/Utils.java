/*
 * Groups device and system helpers around GameApp.app: network checks, a one-button dialog,
 * posting messages to a Handler, device identifiers and a JSON summary of the phone. It also
 * manages the update directory. getUpdateDirPath sets GameApp.app.updateDirPath from the channel.o
 * asset, createDir builds the subfolders and writes version.o, and removeUpdateContent deletes the
 * tree, so getUpdateDirPath has to run before the other two. One instance is created lazily in
 * getUtils and shared.
 */
package org.wc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zenmerel.CallBack;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Utils {
	static private Utils defUtils = null;

	static public Utils getUtils() {
		// 懒加载策略
		if (defUtils == null) {
			defUtils = new Utils();
		}
		return defUtils;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////// 界面对话框UI操作 ////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////////
	// 是否有网络
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) GameApp.app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true as soon as any network reports CONNECTED; a missing service or network list
		// counts as no network.
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// 弹出提示对话框
	public void showDialog(Context context, String title, String message,
			final CallBack callBack) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setTitle(title);
		// With a single positive button, which arrives as DialogInterface.BUTTON_POSITIVE, that is
		// -1.
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the button index is passed, so both strings are always null.
						callBack.callBack(null, null, which);
					}
				});
		AlertDialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	// 消息
	public void sendMsg(Handler handler, int msgId, Bundle bundle) {
		// With no handler the message is dropped silently; a null bundle is allowed and simply
		// carries no data.
		if (handler != null) {
			// obtainMessage reuses a pooled Message already targeted at this handler, so
			// sendToTarget queues it on that handler's thread.
			Message msg = handler.obtainMessage();
			msg.what = msgId;
			msg.setData(bundle);
			msg.sendToTarget();
		}
	}

	public String getPhoneUid() {
		// Sources are tried in order: MAC address, telephony device id, Android id, then serial
		// number, moving on to the next when the current one returns null.
		String strPhoneUid = getMacSerial();
		if (strPhoneUid == "" || strPhoneUid == null) {
			strPhoneUid = getDeviceId();
			if (strPhoneUid == "" || strPhoneUid == null) {
				strPhoneUid = getAndroidId();
				if (strPhoneUid == "" || strPhoneUid == null)
					strPhoneUid = getSerialNumber();
			}
		}
		return strPhoneUid;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// //////////////////////////// 系统类 //////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////////
	// 获取设备序列号
	private String getDeviceId() {
		TelephonyManager tm = (TelephonyManager) GameApp.app
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	// 获取mac地址
	private String getMacSerial() {
		String str = null;

		try {
			// Only the first line printed is used: the loop stops at the first non-null line,
			// which is trimmed.
			Process pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			String line = "";
			for (; null != line;) {
				line = input.readLine();
				if (line != null) {
					str = line.trim();
					break;
				}
			}
			input.close();
			pp.destroy();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// 读取失败时从WifiManager获取
		if (str == "" || str == null) {
			// When the shell read gives nothing, the address that WifiManager reports for the
			// current connection is used.
			WifiManager inst = (WifiManager) GameApp.app
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiinfo = inst.getConnectionInfo();
			str = wifiinfo.getMacAddress();
		}
		return str;
	}

	// 获取设备序列号2
	private String getAndroidId() {
		return Settings.Secure.getString(GameApp.app.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	// 获取sn
	public static String getSerialNumber() {
		String serial = null;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			// SystemProperties is not public API, so it is reached through reflection. Its get
			// method is static, so the receiver passed to invoke is ignored, and any failure
			// leaves serial null.
			serial = (String) get.invoke(c, "ro.serialno");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serial;
	}

	// 获取电话号码
	public String GetPhoneNumber() {
		TelephonyManager telephoneManager = (TelephonyManager) GameApp.app
				.getSystemService(Context.TELEPHONY_SERVICE);
		String strPhoneNumber = telephoneManager.getLine1Number();
		// A null number is returned as an empty string.
		if (strPhoneNumber == "" || strPhoneNumber == null)
			strPhoneNumber = "";
		return strPhoneNumber;
	}

	// 打开网页
	public void openWebsite(String urlStr) {
		if (urlStr == null || urlStr.isEmpty())
			return;

		Uri uri = Uri.parse(urlStr);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Starting an activity from the Application context needs FLAG_ACTIVITY_NEW_TASK, because
		// there is no calling activity task to join.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GameApp.app.startActivity(intent);
	}

	// 更新目录路径
	public String getResDirectory() {
		// Before getUpdateDirPath runs, updateDirPath is empty and this returns just "/".
		return GameApp.app.updateDirPath + "/";
	}

	// 创建目录
	public void createDir(String[] arrDir) {
		String strTemp = GameApp.app.updateDirPath + "/";
		// The subfolders are created first because writeToUpdateDir's createNewFile needs the
		// update root to exist before it can make version.o there.
		for (int i = 0; i < arrDir.length; i++) {
			File tempDir = new File(strTemp + arrDir[i]);
			// mkdirs also creates missing parents, including the update root, so nested names like
			// image/photo work in any order.
			if (!tempDir.exists())
				tempDir.mkdirs();
		}
		// 写入版本号
		Config.getConfig().writeToUpdateDir("version.o",
				GameApp.app.strVersionCode);

	}

	// 更新目录
	public void getUpdateDirPath() {
		// If channel.o cannot be read, getFromAssets returns null and the folder becomes xsg_null.
		// With a readable value such as abc and external storage mounted, the path is the external
		// storage root plus /xsg_abc.
		String tempStrDir = "xsg_"
				+ Config.getConfig().getFromAssets(GameApp.app,
						"channel.o");
		File file = null;
		// 判断是够有sd卡
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// External storage is preferred; otherwise the app's private files directory is used.
			file = Environment.getExternalStorageDirectory();
		} else {
			file = GameApp.app.getFilesDir();
		}
		GameApp.app.updateDirPath = file.getPath() + "/" + tempStrDir;
	}

	// 删除目录
	public void removeUpdateContent(String[] arrDir) {
		File updateFile = new File(GameApp.app.updateDirPath);
		if (updateFile.exists())
			deleteDir(updateFile);
	}

	// 删除
	public void deleteDir(File dir) {
		// Children are removed before their directory because File.delete only removes empty
		// directories.
		if (dir.isDirectory()) {
			File[] children = dir.listFiles();
			for (File child : children) {
				deleteDir(child);
			}
			dir.delete();
		} else {
			dir.delete();
		}
	}

	// 返回手机相关信息(JSON字符串)
	public String getPhoneInfo() {
		// Each key is filled, with "" replacing null values, so the JSON carries os, model, sdk,
		// imei, net, mobi and imsi.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("os", "android");
		// 手机型号
		if (Build.MODEL != null && Build.MODEL != "") {
			map.put("model", Build.MODEL);
		} else {
			map.put("model", "");
		}
		// 系统版本号
		if (Build.VERSION.RELEASE != null && Build.VERSION.RELEASE != "") {
			map.put("sdk", Build.VERSION.RELEASE);
		} else {
			map.put("sdk", "");
		}

		// 设备IMEI
		TelephonyManager telephoneManager = (TelephonyManager) GameApp.app
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephoneManager.getDeviceId() != null
				&& telephoneManager.getDeviceId() != "") {
			map.put("imei", telephoneManager.getDeviceId());
		} else {
			map.put("imei", "");
		}
		// net holds the integer network-type constant from TelephonyManager, not a string.
		map.put("net", telephoneManager.getNetworkType());

		// 手机号码
		if (telephoneManager.getLine1Number() != null
				&& telephoneManager.getLine1Number() != "") {
			map.put("mobi", telephoneManager.getLine1Number());
		} else {
			map.put("mobi", "");
		}

		// 当前使用的sim卡IMSI
		if (telephoneManager.getSubscriberId() != null
				&& telephoneManager.getSubscriberId() != "") {
			map.put("imsi", telephoneManager.getSubscriberId());
		} else {
			map.put("imsi", "");
		}
		// The JSONObject serializes the map; key order in the output follows the HashMap and is
		// not fixed.
		return new JSONObject(map).toString();
	}

}
