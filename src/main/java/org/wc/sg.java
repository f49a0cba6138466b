/*
 * Hosts a Cocos2d-x game whose native library is loaded when the class initializes, and connects
 * that game to Java services. onCreate registers a MasterHandler on the application object, and
 * the handler routes commands to the SDK, asset-copy, APK-download, settings and logo methods. SDK
 * results are wrapped in Messages and sent to the GL view through handleMsg. While the activity is
 * paused they wait in pendingMessages, and onResume delivers them in order. Update-directory
 * setup, asset copying and the resumable APK download run on their own threads. Download progress
 * reaches the native updateProgress through mHandler and the GL thread's event queue.
 */
package org.wc;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.guitar.guide.InitGuitarGuide;
import com.payload.BaidumsspEntry;
import com.umeng.analytics.MobclickAgent;
import com.zenmerel.CallBack;
import com.zenmerel.GameSDK;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import wch.mmo.xsg.R;

public class sg extends Cocos2dxActivity {
    /**
     * Message codes for mHandler, posted only by the download thread: one per chunk read, and one
     * at the end.
     */
    private final int DOWN_UPDATE = 1;
    private final int DOWN_OVER = 2;

    /**
     * Both are set by install just before the download thread starts, and that thread reads them.
     */
    private String apkUrl = "";
    private String saveFileName = "";

    private MasterHandler masterHandler;

    /**
     * Written by the download thread. The queued progress runnable reads whatever values are
     * current when it runs on the GL thread, not the values at the moment the message was sent.
     */
    private int offsetDownload = 0;
    private int totalDownload = 0;

    /**
     * True from onPause or onStop until onResume. handleMsg checks it to decide whether a message
     * is buffered or sent at once.
     */
    private boolean isPause;
    /**
     * Cleared in onStop only when no foreground process carries this package name, so the next
     * onResume calls GameSDK.AppForeground once.
     */
    private boolean isAppForeground = true;

    /**
     * Messages held while paused. onResume drains them from index 0, so they are delivered in
     * arrival order.
     */
    private Vector<Message> pendingMessages = new Vector<Message>();

    static {
        try {
            System.loadLibrary("game");
        } catch(Exception e) {
            Log.v("error:", ".so文件加载失败");
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the activity. Both cases queue native calls onto the GL thread rather than calling
     * native code from this thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    mGLView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress(offsetDownload, totalDownload);
                        }
                    });
                    break;

                case DOWN_OVER:
                    // Opens the system package installer on the saved file. FLAG_ACTIVITY_NEW_TASK
                    // is required because the start goes through the application context, not an
                    // activity. Afterwards the progress is reset to 0 of 0.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + saveFileName),
                                          "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    GameApp.app.startActivity(intent);
                    mGLView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress(0, 0);
                        }
                    });
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Resumable download into saveFileName. If a partial file exists, the request asks only for
     * the bytes after its current length.
     */
    private Runnable mdownApkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(apkUrl);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                long offset = 0;
                File file = new File(saveFileName);
                if (file.exists()) {
                    offset = file.length();
                    conn.setRequestProperty("Range", "bytes=" + offset + "-");
                }
                conn.connect();
                // Anything other than 206 means the server ignored the Range header and sent the
                // whole file. Offset is therefore reset, and the file is opened without append so
                // it is overwritten.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    offset = 0;
                }

                int length = conn.getContentLength();
                if (length > 0) {
                    // Content length covers only the remaining bytes, so the existing part is
                    // added back. Example: 300000 bytes already on disk with a 206 reply of 700000
                    // gives a total of 1000000, and progress starts at 300000.
                    totalDownload = length + (int)offset;
                    InputStream is = conn.getInputStream();
                    FileOutputStream fos = new FileOutputStream(file, offset > 0);

                    int count = 0;
                    byte[] buffer = new byte[1024];
                    int numread = 0;
                    // Reads in chunks of at most 1024 bytes and posts a DOWN_UPDATE for each
                    // chunk, so a 1 MB file produces about a thousand progress messages.
                    while ((numread = is.read(buffer)) > 0) {
                        count += numread;
                        offsetDownload = count + (int)offset;
                        //更新进度
                        mHandler.sendEmptyMessage(DOWN_UPDATE);

                        fos.write(buffer, 0, numread);
                    }
                    //下载完了
                    mHandler.sendEmptyMessage(DOWN_OVER);
                    fos.close();
                    is.close();
                } else {
                    // An unknown (-1) or zero content length skips writing but still sends
                    // DOWN_OVER, which opens the installer on whatever file is already there.
                    mHandler.sendEmptyMessage(DOWN_OVER);
                }
                conn.disconnect();
            } catch (MalformedURLException e) {
                // These failures are only printed. No DOWN_OVER is sent, so the installer does not
                // open and the native progress is not reset.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sets the application and the handler before super.onCreate, and sends HANDLER_INIT_APP to
     * masterHandler after it. The GL view and logos are therefore attached only once the SDK's
     * initApp callback runs initActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Application 赋值.
        GameApp.setApplication((GameApp) getApplication());

        masterHandler = new MasterHandler();
        GameApp.app.setHandler(masterHandler);
        // 更新目录.
        Utils.getUtils().getUpdateDirPath();
        // 设置版本号。
        GameApp.app.strVersionCode = getVersionCode();
        // Must come after strVersionCode is set, because the background task compares version.o
        // against it.
        handleUpdateDir();
        super.onCreate(savedInstanceState);
        Utils.getUtils().sendMsg(masterHandler, GameApp.HANDLER_INIT_APP, null);
        isPause = false;
        BaidumsspEntry.Start(this);
        InitGuitarGuide.init(this);
    }

    /**
     * Runs only from the initApp callback. Until then mGLView, bottomLogo and companyLogo are
     * null, so handleMsg and HANDLER_LOGO_DISAPPEAR depend on it having run.
     */
    private void initActivity() {
        super.setPackageName(getApplication().getPackageName());
        setContentView(R.layout.game_demo);
        // Create GL view
        this.mGLView = findViewById(R.id.game_gl_surfaceview);
        this.mGLView.setTextField(findViewById(R.id.textField));
        this.bottomLogo = findViewById(R.id.bottom);
        this.bottomLogo.setBackgroundColor(Color.WHITE);
        this.companyLogo = findViewById(R.id.splash);
    }

    /**
     * The task runs on a fresh thread and calls Looper.prepare, so the dialog helper has a Looper
     * on that thread. With no network, Looper.loop blocks the thread until the dialog callback
     * ends the process. The directory reset and the online-config update then happen only when a
     * network is available.
     */
    private void handleUpdateDir() {
        class UpdateDirTask implements Runnable {
            @Override
            public void run() {
                Looper.prepare();
                // 先检查是否有网络服务。
                if (!Utils.getUtils().isNetworkAvailable()) {
                    Utils.getUtils()
                         .showDialog(
                                     sg.this, "提示", "当前未设置网络，确认退出游戏！",
                                     new CallBack() {
                                         @Override
                                         public void callBack(String data,String msg,int code) {
                                             System.exit(1);
                                             // 杀掉进程
                                             Process.killProcess(Process.myPid());
                                         }
                                     });
                    Looper.loop();
                }
                // True when version.o is missing or differs from the installed version code. For
                // example, a stored "12" against an installed "13" wipes and recreates the
                // resource directories.
                if (needCreateUpdateDir()) {
                    Utils.getUtils().removeUpdateContent(GameApp.app.arrResDir);
                    Utils.getUtils().createDir(GameApp.app.arrResDir);
                }
                // 友盟
                MobclickAgent.updateOnlineConfig(GameApp.app);
            }
        }
        new Thread(new UpdateDirTask()).start();
    }

    /**
     * Started from MasterHandler when an exec-SDK message carries msgID 20, so the copy runs off
     * the main thread.
     */
    private void handleCopyAssets() {
        class CopyAssetsTask implements Runnable {
            @Override
            public void run() {
                copyAssets();
            }
        }
        new Thread(new CopyAssetsTask()).start();
    }

    /**
     * fileList.o holds an int entry count, an int record length, then fixed-length GBK names
     * padded to that length (trimmed after decoding). copyInfo.o stores how many entries have been
     * handled, so a restart skips that many records. Example: index 3 with 64-byte records skips
     * 192 bytes and resumes at the fourth name.
     */
    private void copyAssets() {
        InputStream is;
        String copyCfg;
        int nIndex;
        try {
            copyCfg = Config.getConfig().getFromUpdateDir("copyInfo.o");
            if (copyCfg == null || copyCfg.equals("")) {
                nIndex = 0;
            } else {
                nIndex = Integer.parseInt(copyCfg);
            }

            is = GameApp.app.getAssets().open("fileList.o");
            DataInputStream dis = new DataInputStream(is);
            // Copies only when fewer entries have been handled than the count. The loop below then
            // stops on available(), not on the count.
            if (nIndex < dis.readInt()) {
                int nLen = dis.readInt();
                dis.skipBytes(nIndex * nLen);
                byte[] b = new byte[nLen];
                // Each asset is written to TEMP first and renamed into place, so a partially
                // written copy never appears under its final name.
                File tmpf = new File(GameApp.app.updateDirPath + "/TEMP");
                if (!tmpf.exists()) {
                    tmpf.createNewFile();
                }
                byte[] buffer = new byte[1024];
                int nCount = 0;
                while (dis.available() > 0) {
                    dis.readFully(b);
                    nIndex++;
                    String strFile = new String(b, "GBK");
                    strFile = strFile.trim();
                    File f = new File(GameApp.app.updateDirPath + "/" + strFile);
                    // A target that already exists counts as done, and the index is saved before
                    // moving on.
                    if (f.exists()) {
                        Config.getConfig()
                              .writeToUpdateDir("copyInfo.o", String.valueOf(nIndex));
                        continue;
                    }
                    InputStream assetBatchFile = GameApp.app.getAssets().open(strFile);
                    OutputStream myOutput = new FileOutputStream(tmpf);
                    int nReadCount = 0;
                    try {
                        while ((nReadCount = assetBatchFile.read(buffer)) > 0) {
                            myOutput.write(buffer, 0, nReadCount);
                        }
                        myOutput.close();
                        assetBatchFile.close();
                        // Checks again after the copy. If the target appeared in the meantime it
                        // is kept, and TEMP is left for the next entry to overwrite.
                        if (f.exists()) {
                            Config.getConfig()
                                  .writeToUpdateDir("copyInfo.o", String.valueOf(nIndex));
                            continue;
                        }
                        tmpf.renameTo(f);
                        Config.getConfig()
                              .writeToUpdateDir("copyInfo.o", String.valueOf(nIndex));
                        System.out.println("成功拷贝:" + strFile);
                        nCount++;
                    } catch (IOException e1) {
                        System.out.println("拷贝失败文件:" + strFile);
                        myOutput.close();
                        assetBatchFile.close();
                        break;
                    }
                    // Runs after every tenth successful copy, counting only entries that were
                    // actually copied, not skipped ones.
                    if (nCount % 10 == 0) {
                        System.gc();
                    }
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                System.gc();
            }
            is.close();
            dis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean needCreateUpdateDir() {
        String version = Config.getConfig().getFromUpdateDir("version.o");
        return (version == null || !version.equals(GameApp.app.strVersionCode));
    }

    /**
     * Appending the int versionCode to an empty string gives its decimal text, for example 13
     * gives "13". The result is empty if the package lookup fails.
     */
    private String getVersionCode() {
        String strVersionCode = "";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            strVersionCode += pi.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            strVersionCode = "";
        }
        return strVersionCode;
    }

    public void setNetwork() {
        Intent intent = null;
        // GINGERBREAD_MR1 is API 10. Newer systems open the general settings screen, and older
        // ones open the wireless settings.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            intent = new Intent(Settings.ACTION_SETTINGS);
        } else {
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GameApp.app.startActivity(intent);
    }

    private void install(Bundle data) {
        apkUrl = data.getString("fileName");
        // The "fileName" value is a full URL, and the part after its last '/' is appended directly
        // to the resource directory. For example, ".../game_2.apk" becomes the resource directory
        // plus "game_2.apk".
        saveFileName =
            Utils.getUtils().getResDirectory() + apkUrl.substring(apkUrl.lastIndexOf('/') + 1);
        new Thread(mdownApkRunnable).start();
    }

    /**
     * Buffers the message while paused. Otherwise it passes the message to the GL view, which
     * requires initActivity to have run.
     */
    private void handleMsg(Message msg) {
        if (isPause) {
            pendingMessages.add(msg);
        } else {
            mGLView.SendMesage(msg);
        }
    }

    private void login(Bundle data) {
        // The SDK result goes back to the game as message 4, with uid, sid and code in its data.
        GameSDK.getGameSDK().login(this, new CallBack() {
            @Override
            public void callBack(String uid, String sid, int errorCode) {
                Bundle data = new Bundle();
                data.putString("uid", uid);
                data.putString("sid", sid);
                data.putInt("code", errorCode);
                Message msg = new Message();
                msg.setData(data);
                msg.what = 4;
                handleMsg(msg);
            }
        });
    }

    private void pay(Bundle data) {
        // The payment result is sent as message 5. The price is stored under the key "count".
        GameSDK.getGameSDK().pay(this, data, new CallBack() {
            @Override
            public void callBack(String orderId, String price, int errorCode) {
                Bundle data = new Bundle();
                data.putString("orderId", orderId);
                data.putString("count", price);
                data.putInt("code", errorCode);
                Message msg = new Message();
                msg.setData(data);
                msg.what = 5;
                handleMsg(msg);
            }
        });
    }

    private void initApp(Bundle data) {
        // The layout is built only when the SDK reports that initialization is finished.
        GameSDK.getGameSDK().initApp(this, new CallBack() {
            @Override
            public void callBack(String data, String msg,int code) {
                initActivity();
            }
        });
    }

    /**
     * Returns true when a running process named like this package has IMPORTANCE_FOREGROUND. A
     * null process list counts as background.
     */
    private boolean isAppOnForeground() {
        ActivityManager activityManager =
            (ActivityManager) getApplicationContext().getSystemService(
                                                                       Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<RunningAppProcessInfo> appProcesses =
            activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                && appProcess.importance
                    == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    private static native void updateProgress(int offset, int total);

    /**
     * Called on every resume so the native side can recheck the network after the user returns,
     * for example from setNetwork.
     */
    private static native void nativeNetworkSetting();

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟统计
        MobclickAgent.onPause(this);
        // Messages arriving from here on are buffered until onResume.
        isPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟统计
        MobclickAgent.onResume(this);
        // 回到APP尝试查看是否有网络.
        nativeNetworkSetting();
        if (!isAppForeground) {
            GameSDK.getGameSDK().AppForeground(this);
            isAppForeground = true;
        }
        // Must be cleared before the drain. Otherwise handleMsg would put each drained message
        // straight back into the list, and the loop would never end.
        isPause = false;
        while (!pendingMessages.isEmpty()) {
            handleMsg(pendingMessages.remove(0));
        }
        GameSDK.getGameSDK().statusChanged(this, GameApp.ACTIVITY_STATUS_RESUME);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only marks the app as backgrounded when the process is no longer foreground, so stopping
        // for another activity of the same app does not count.
        if (!isAppOnForeground()) {
            isAppForeground = false;
        }
        isPause = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GameSDK.getGameSDK()
               .statusChanged(this, GameApp.ACTIVITY_STATUS_CONFIGURATION_CHANGED);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Passes focus changes to the native side through JNILib.
        JNILib.handleOnWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GameSDK.getGameSDK()
               .statusChanged(this, GameApp.ACTIVITY_STATUS_DESTROY);
    }

    /**
     * Built in onCreate on the main thread and shared through GameApp. Each message type is
     * dispatched to one of the private methods.
     */
    final class MasterHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (msg.what) {
                case GameApp.HANDLER_EXEC_SDK:
                    if (data.getInt("msgID") == 20) {
                        handleCopyAssets();
                    } else {
                        GameSDK.getGameSDK().exec_sdk(sg.this, data);
                    }
                    break;
                case GameApp.HANDLER_SDK_LOGIN:
                    login(data);
                    break;
                case GameApp.HANDLER_SDK_PAY:
                    pay(data);
                    break;
                case GameApp.HANDLER_APK_INSTALL:
                    install(data);
                    break;
                case GameApp.HANDLER_SET_NETWORK:
                    setNetwork();
                    break;
                case GameApp.HANDLER_LOGO_DISAPPEAR:
                    // Assumes initActivity has already filled these views.
                    bottomLogo.setVisibility(View.GONE);
                    companyLogo.setVisibility(View.GONE);
                    break;
                case GameApp.HANDLER_INIT_APP:
                    initApp(data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Declared here but assigned only in initActivity.
     */
    private Cocos2dxGLSurfaceView mGLView;
    private ImageView bottomLogo;
    private ImageView companyLogo;
}
