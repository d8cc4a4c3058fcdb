/*
 * Sends error and info messages to android.util.Log under one shared tag; any caller can flip the
 * public static flag at runtime.
 */
package dalravex.utils;

import android.util.Log;

/**
 * 识别SDK的日志，isDebug 为 true 时才输出。
 */
public class LogUtils {
    private static final String TAG = "dalravex";
    public static boolean isDebug = false;

    public static void e(String msg) {
        if (isDebug)
            Log.e(TAG, msg);
    }

    public static void i(String msg) {
        if (isDebug)
            Log.i(TAG, msg);
    }
}
