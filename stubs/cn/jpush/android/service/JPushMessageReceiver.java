package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

/**
 * Stand-in for the JPush SDK's receiver base class (the push service is not served here): it
 * turns the stand-in service's alias answer into onAliasOperatorResult.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra(JPushInterface.EXTRA_ALIAS)) {
            onAliasOperatorResult(context, new JPushMessage(intent.getStringExtra(JPushInterface.EXTRA_ALIAS),
                    intent.getIntExtra(JPushInterface.EXTRA_SEQUENCE, 0), intent.getIntExtra(JPushInterface.EXTRA_CODE, 0)));
        }
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
