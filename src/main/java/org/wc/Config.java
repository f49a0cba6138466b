/*
 * Loads and stores configuration text in three ways: from assets packed as a stream of strings,
 * from whole files under the update directory given by Utils.getResDirectory, and from meta-data
 * in the calling activity's manifest entry. It is used through one shared instance from getConfig.
 * The update-directory methods read GameApp.app.updateDirPath, so that path should be set first;
 * while it is still empty, paths start at "/".
 */
package org.wc;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * 配置文件操作类
 * 
 */
public class Config {
	private static Config config = null;

	/**
	 * 实例化Config
	 * 
	 * @return {@link Config}
	 */
	public static Config getConfig() {
		if (config == null)
			config = new Config();
		return config;
	}

	/**
	 * stream转成string
	 * 
	 * @param is
	 *            文件流
	 * @return {@link String} 文件内容字符串
	 */
	private String streamToString(InputStream is) {
		// Reads consecutive readUTF records, each a two-byte length followed by modified UTF-8,
		// and joins them. An empty stream yields "", and a malformed or truncated record turns the
		// whole result into null.
		String strInfo = "";
		try {
			DataInputStream dis = new DataInputStream(is);
			boolean flag = true;
			while (flag) {
				if (dis.available() > 0) {
					strInfo += dis.readUTF();
				} else {
					flag = false;
				}
			}
			dis.close();
		} catch (Exception e) {
			strInfo = null;
			e.printStackTrace();
		}
		return strInfo;

	}

	/**
	 * 验证文件是否存在
	 * 
	 * @param strFilePath
	 *            文件路径
	 * @return {@link Boolean}
	 */
	private boolean fileExists(String strFilePath) {
		return new File(strFilePath).exists();
	}

	/**
	 * 获取assets里面的配置
	 * 
	 * @param context
	 *            上下文
	 * @param strFileName
	 *            文件名
	 * @return {@link String} 文件内容字符串
	 */
	public String getFromAssets(Context context, String strFileName) {
		if (strFileName == null || strFileName.equals("") || context == null)
			return null;

		try {
			// The asset is parsed as writeUTF records rather than raw text; a missing asset lands
			// in the IOException branch and returns null.
			return streamToString(context.getAssets().open(strFileName));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取更新目录文件内容
	 * 
	 * @param strFileName
	 *            文件名
	 * @return {@link String} 文件内容字符串
	 */
	public String getFromUpdateDir(String strFileName) {
		String strContentPath = Utils.getUtils().getResDirectory()
				+ strFileName;
		String strContent = null;
		// A missing file gives null rather than an empty string, so callers can tell an absent
		// file from an empty one.
		if (!fileExists(strContentPath)) {
			return strContent;
		}
		try {
			FileInputStream is = new FileInputStream(strContentPath);
			// The file is read in one call into a buffer sized by available(), and the bytes are
			// decoded as UTF-8.
			byte[] b = new byte[is.available()];
			is.read(b);
			strContent = new String(b, "UTF-8");
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			strContent = null;
		}
		return strContent;
	}

	/**
	 * 写内容到更新目录文件
	 * 
	 * @param strFileName
	 *            文件名
	 * @param strInfo
	 *            写入的字符串
	 * @return void
	 */
	public void writeToUpdateDir(String strFileName, String strInfo) {
	
		String strContentPath = Utils.getUtils().getResDirectory()
				+ strFileName;
		try {
			if (!fileExists(strContentPath)) {
				new File(strContentPath).createNewFile();
			}
			// append is false, so each write replaces the earlier content of the file instead of
			// adding to it.
			FileOutputStream fos = new FileOutputStream(new File(
					strContentPath), false);
			fos.write(strInfo.getBytes());
			fos.close();
		} catch (Exception e) {

		}

	}

	/**
	 * 获取activity组件的元数据
	 * 
	 * @param context
	 *            上下文
	 * @param metaDataName
	 *            元数据的名称
	 * @return {@link String} 返回元数据的值
	 */
	public String getActivityMetaData(Context context, String metaDataName) {
		try {
			PackageManager packageManager = context.getPackageManager();
			// context must be an Activity; only NameNotFoundException is caught, so any other
			// Context type throws from this cast.
			ComponentName componentName = ((Activity) context)
					.getComponentName();
			ActivityInfo info = packageManager.getActivityInfo(
					componentName, PackageManager.GET_META_DATA);
			return info.metaData.getString(metaDataName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
