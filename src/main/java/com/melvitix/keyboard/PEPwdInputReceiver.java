/*
 * Turns the keyboard's broadcast for one password field into an onTextChangeFinish event for
 * JavaScript. PEPwdInput creates one receiver per options update, bound to the field and its name.
 * onReceive drops broadcasts for other names and runs the same validity check and result fields as
 * PEPwdInputManager.getPasswordResult. It then sends the event to the field's view id.
 */
package com.melvitix.keyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melvitix.powerenter.PEEditText;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Date;

public class PEPwdInputReceiver extends BroadcastReceiver {

    private PEEditText pePwdInput;
    private String kbdName;

    public PEPwdInputReceiver(PEEditText pePwdInput, String kbdName) {
        super();
        this.pePwdInput = pePwdInput;
        this.kbdName = kbdName;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String info = intent.getStringExtra("PEKbdInfo");
        String name = intent.getStringExtra("PEKbdName");
        // length is 0 when the broadcast carries no such extra.
        int length = intent.getIntExtra("length", 0);
        // Every password field's receiver hears the broadcast: only the named field answers.
        if (!TextUtils.equals(name, kbdName)) {
            return;
        }

        WritableMap event = Arguments.createMap();
        event.putString("PEKbdInfo", info);
        event.putString("PEKbdName", name);
        event.putInt("length", length);

        // The current epoch milliseconds, as a decimal string, are passed to getValue, as in the
        // manager.
        String timestamp = Long.toString(new Date().getTime());
        int validate = pePwdInput.validity_check();
        event.putInt("code", validate);
        if (validate == 0) {
            event.putString("value", pePwdInput.getValue(timestamp));
            event.putString("hash", pePwdInput.getHash());
            event.putString("contentDegree", pePwdInput.getContentDegree());
            event.putInt("contentType", pePwdInput.getContentType());
        } else {
            event.putString("value", "");
        }

        // The cast holds because the views are created with the React context the manager
        // receives.
        ReactContext reactContext = (ReactContext) pePwdInput.getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(pePwdInput.getId(), "onTextChangeFinish", event);

    }

}
