package com.zenmerel;

import android.content.Context;
import android.os.Bundle;

// 空实现
public class GameSDK {

    private static GameSDK gameSdk = null;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static GameSDK getGameSDK() {
        if (gameSdk == null) {
            gameSdk = new GameSDK();
        }
        return gameSdk;
    }

    /**
     * 初始化APP
     */
    public void initApp(Context context, CallBack callBack){
        // With a null context or callback, no callback is ever made.
        if(context == null ||  callBack == null)
            return;
        // Invokes the callback synchronously, before initApp returns, with two nulls and 0.
        callBack.callBack(null,null,0);
    }

    public void exec_sdk(Context context, Bundle bd){

    }

    /**
     * 登录
     */
    public int login(Context context, CallBack callBack){
        return 0;
    }

    /**
     * 支付
     */
    public int pay(Context context, Bundle bd, CallBack cb){
        return 0;
    }

    /**
     * 角色状态改变
     */
    public void statusChanged(Context context, int statusCode){

    }

    /**
     * APP进入前台
     */
    public int AppForeground(Context context){
        return 0;
    }

}
