/*
 * Stores the application context in a static field during onCreate so that static helpers can
 * reach it; getAppContext returns null before then.
 */
package com.mivorio.dev802625.app908685;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the helpers that are called without one.
 */
public class MivorioApplication extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
