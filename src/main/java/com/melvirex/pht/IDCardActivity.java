/*
 * Starts the vendor ID-card scan with this object as its callback and turns every outcome into one
 * map, which is passed to the JS callback saved in openDetecte. The map holds a code, plus the
 * result's type when a result object exists. openDetecte must run first, because each outcome
 * invokes the stored callback.
 */
package com.melvirex.pht;

import android.app.Activity;
import android.graphics.Bitmap;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;

import dalravex.exocrengine.EXIDCardResult;
import dalravex.idcard.IDCardManager;

/**
 * 身份证扫描：打开扫描页（type 为 "front" 扫人像面，否则国徽面），结束时把 code 回调给 JS
 * （0 成功，1 取消，-1 失败，-2 超时，-3 无后置摄像头）
 */
public class IDCardActivity implements IDCardManager.IDCallBack {
    private Callback callback;

    public void openDetecte(String type, Activity activity, Callback callback) {
        this.callback = callback;
        IDCardManager.getInstance().recognizeWithSide(this, activity, "front".equals(type));
    }

    private void invoke(int code, EXIDCardResult result) {
        WritableMap map = Arguments.createMap();
        map.putInt("code", code);
        // Only onRecSuccess passes a result, so type appears only on success.
        if (result != null) {
            map.putInt("type", result.type);
        }
        callback.invoke(map);
    }

    @Override
    public void onRecSuccess(int errorCode, EXIDCardResult result) {
        invoke(errorCode, result);
    }

    @Override
    public void onRecFailed(int errorCode, Bitmap bitmap) {
        // The failure image is dropped; only the code reaches JS.
        invoke(errorCode, null);
    }

    @Override
    public void onRecCanceled(int errorCode) {
        invoke(errorCode, null);
    }

    @Override
    public void onCameraDenied() {
        invoke(-3, null);
    }
}
