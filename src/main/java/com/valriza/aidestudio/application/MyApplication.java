/*
 * Calls ADRTLogCatReader.onContext with this application before the framework onCreate, then keeps
 * the instance in a static field that getContext returns.
 */
package com.valriza.aidestudio.application;

import adrt.ADRTLogCatReader;

import android.app.Application;

public class MyApplication extends Application {

    private static MyApplication mContext;

    @Override
    public void onCreate() {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate();
        mContext = this;
    }

    public static MyApplication getContext() {
        return mContext;
    }
}
