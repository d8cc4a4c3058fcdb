package com.melvirex.pht;

import android.app.Activity;

import com.facebook.react.bridge.Callback;

/**
 * 开户身份证扫描：扫描身份证人像面，结果同 IDCardActivity
 */
public class IDBankCardActivity extends IDCardActivity {

    public void openDetecte(Activity activity, Callback callback) {
        openDetecte("front", activity, callback);
    }
}
