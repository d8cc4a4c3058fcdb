/*
 * Exposes calls to JavaScript for reopening a password field's keyboard, reading a field's checked
 * result through a callback, and tearing fields down. Each call goes straight to the static
 * name-to-view registries kept by the two view managers. So a call only finds fields whose options
 * prop has already filed them under a name.
 */
package com.melvitix.keyboard;

import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public class KeyboardNativeModule extends ReactContextBaseJavaModule {

    public KeyboardNativeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "KeyboardNativeModule";
    }

    @ReactMethod
    public void clearAndOpenPeKbd(String name) {
        PEPwdInputManager.clearAndOpenPeKbd(name);
    }

    @ReactMethod
    public void getPeKbdResult(ReadableMap peKbdInfo, Callback callback) {
        // Missing keys become empty strings. The lookup goes to the text-input registry, where an
        // unknown name gives code -9.
        String name = peKbdInfo.hasKey("name") ? peKbdInfo.getString("name") : "";
        String pubKey = peKbdInfo.hasKey("pubKey") ? peKbdInfo.getString("pubKey") : "";
        callback.invoke(PETextInputManager.getResult(name, pubKey));
    }

    @ReactMethod
    public void destroyAllKbd() {
        PETextInputManager.destroy();
        PEPwdInputManager.destroy();

    }

    @ReactMethod
    public void destroyKbd(String name) {
        PETextInputManager.destroy(name);
        PEPwdInputManager.destroy(name);
    }

    public void onNewIntent(Intent intent) {

    }

}
