/*
 * Initializes the map SDK and Fresco at process start, exposes the instance statically, and holds
 * one MainActivity.MyHandler reference that callers set and read.
 */
package com.pritarix.citizens;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.pritarix.citizens.ui.MainActivity;

public class MyApplication extends Application {

    private static MyApplication mInstance;
    // 记录handler
    private MainActivity.MyHandler myHandler;

    @Override
    public void onCreate() {
        // 在使用SDK各组件之前初始化context信息，传入ApplicationContext
        super.onCreate();
        SDKInitializer.initialize(this);
        Fresco.initialize(this.getApplicationContext());
        // Assigned after both SDK calls, so getInstance() returns null until onCreate has run.
        mInstance = this;
    }

    /**
     * 获取APP实例
     *
     * @return
     */
    public static MyApplication getInstance() {
        return mInstance;
    }

    public MainActivity.MyHandler getMyHandler() {
        return myHandler;
    }

    /**
     * Until this is called, getMyHandler returns null.
     */
    public void setMyHandler(MainActivity.MyHandler myHandler) {
        this.myHandler = myHandler;
    }
}
