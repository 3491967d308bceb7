/*
 * Keeps the running Application in a static field set in onCreate. getInstance and getContext
 * return null before that call and the same object after it.
 */
package com.lorvirio.utils;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application  {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
