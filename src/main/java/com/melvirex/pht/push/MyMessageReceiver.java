/*
 * Receives JPush alias operation results and logs the alias at debug level after the base class
 * handles them.
 */
package com.melvirex.pht.push;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

public class MyMessageReceiver extends JPushMessageReceiver {
    public static final String REC_TAG = "receiver";

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        Log.d("", jPushMessage.getAlias());
    }
}
