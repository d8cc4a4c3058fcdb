package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the JPush SDK (a push service, not served here). It keeps the context given to
 * init and answers setAlias the way the push service does: with a broadcast to the app's
 * receiver declared for RECEIVER_MESSAGE, which JPushMessageReceiver turns into
 * onAliasOperatorResult.
 */
public class JPushInterface {
    public static final String ACTION_RECEIVER_MESSAGE = "cn.jpush.android.intent.RECEIVER_MESSAGE";
    public static final String EXTRA_ALIAS = "alias";
    public static final String EXTRA_SEQUENCE = "sequence";
    public static final String EXTRA_CODE = "code";

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setAlias(Context context, int sequence, String alias) {
        Context target = context != null ? context : appContext;
        Intent intent = new Intent(ACTION_RECEIVER_MESSAGE);
        intent.setPackage(target.getPackageName());
        intent.putExtra(EXTRA_ALIAS, alias);
        intent.putExtra(EXTRA_SEQUENCE, sequence);
        intent.putExtra(EXTRA_CODE, 0);
        target.sendBroadcast(intent);
    }
}
