/*
 * Starts the vendor bank-card scan with this object as its callback. The JS callback saved by
 * openDetecte is invoked only from onRecFailed, with a map holding just the error code.
 */
package com.melvirex.pht;

import android.app.Activity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;

import dalravex.bankcard.BankCardManager;

/**
 * 银行卡扫描：交给识别厂商的银行卡模块，结束时把 code 回调给 JS
 */
public class IDBankCardActivity implements BankCardManager.BankCallBack {
    private Callback callback;

    public void openDetecte(Activity activity, Callback callback) {
        // The callback is stored before recognition starts, because onRecFailed reads it.
        this.callback = callback;
        BankCardManager.recognize(this, activity);
    }

    @Override
    public void onRecFailed(int errorCode) {
        WritableMap map = Arguments.createMap();
        map.putInt("code", errorCode);
        callback.invoke(map);
    }
}
