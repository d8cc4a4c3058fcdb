package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the map SDK's initializer (the SDK is not served here): keeps the application
 * context that the stand-ins read resources from.
 */
public class SDKInitializer {
    private static Context context;

    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
