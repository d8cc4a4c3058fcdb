/*
 * Registers the password view with React Native and keeps a static name-to-view registry. The
 * native module uses that registry to read results, reopen the keyboard and destroy fields. The
 * options prop is the only entry point. It fills a default for every absent key, files the view
 * under its name, then configures it in three steps: keyboard attributes, drawing attributes,
 * public key. The editText field only tracks the view most recently created or configured.
 */
package com.melvitix.keyboard;

import android.app.Activity;
import android.view.WindowManager;

import com.melvitix.powerenter.PEEditTextAttrSet;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class PEPwdInputManager extends SimpleViewManager<PEPwdInput> {

    private static final String REACT_CLASS = "RCTPEPwdInput";

    private static PEPwdInput editText;
    private static HashMap<String, PEPwdInput> container = new HashMap<>();

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected PEPwdInput createViewInstance(ThemedReactContext reactContext) {
        editText = new PEPwdInput(reactContext);
        // 隐藏系统软键盘
        Activity currentActivity = reactContext.getCurrentActivity();
        // The activity window's soft-input mode is set to hidden, so the system keyboard stays
        // down when this view is created.
        currentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return editText;
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
        // Maps the event the receiver emits onto the onTextChangeFinish prop on the JavaScript
        // side.
        builder.put("onTextChangeFinish", MapBuilder.of("registrationName", "onTextChangeFinish"));
        return builder.build();
    }

    @ReactProp(name = "options")
    public void setOptions(PEPwdInput view, @Nullable ReadableMap optionsMap) {
        editText = view;

        PEEditTextAttrSet attrSet = new PEEditTextAttrSet();
        HashMap<String, Object> viewSet = new HashMap<>();
        String pubKey = null;
        if (optionsMap != null) {
            // Fields without a name share the key "password". A later field with the same name
            // replaces the earlier one in the registry.
            String name = "password";
            if (optionsMap.hasKey("name")) {
                name = optionsMap.getString("name");
            }
            // pubKey becomes empty when the key is absent and stays null when options is null.
            // setPubKey skips both cases.
            pubKey = optionsMap.hasKey("pubKey") ? optionsMap.getString("pubKey") : "";
            container.put(name, editText);
            // editText 设置相关属性
            attrSet.name = name;
            attrSet.clearWhenOpenKbd = optionsMap.hasKey("clearWhenOpenKbd") ? optionsMap.getBoolean("clearWhenOpenKbd") : true;
            attrSet.softkbdType = optionsMap.hasKey("softkbdType") ? (short) optionsMap.getInt("softkbdType") : (short) 1;
            attrSet.softkbdMode = optionsMap.hasKey("softkbdMode") ? (short) optionsMap.getInt("softkbdMode") : (short) 0;
            attrSet.kbdRandom = optionsMap.hasKey("kbdRandom") ? optionsMap.getBoolean("kbdRandom") : true;
            attrSet.kbdVibrator = optionsMap.hasKey("kbdVibrator") ? optionsMap.getBoolean("kbdVibrator") : true;
            attrSet.whenMaxCloseKbd = optionsMap.hasKey("whenMaxCloseKbd") ? optionsMap.getBoolean("whenMaxCloseKbd") : false;
            attrSet.minLength = optionsMap.hasKey("minLength") ? optionsMap.getInt("minLength") : 6;
            // Both length limits default to 6, the same as the default slot count.
            attrSet.maxLength = optionsMap.hasKey("maxLength") ? optionsMap.getInt("maxLength") : 6;
            attrSet.encryptType = optionsMap.hasKey("encryptType") ? optionsMap.getInt("encryptType") : 0;
            attrSet.inScrollView = optionsMap.hasKey("inScrollView") ? optionsMap.getBoolean("inScrollView") : true;
            attrSet.immersiveStyle = optionsMap.hasKey("immersiveStyle") ? optionsMap.getBoolean("immersiveStyle") : true;
            attrSet.accept = optionsMap.hasKey("accept") ? optionsMap.getString("accept") : ".*";
            // These drawing defaults match the field initialisers in PEPwdInput, so a missing key
            // and an untouched view look the same.
            int passwordNumber = optionsMap.hasKey("passwordNumber") ? optionsMap.getInt("passwordNumber") : 6;
            double passwordRadius = optionsMap.hasKey("passwordRadius") ? optionsMap.getDouble("passwordRadius") : 10;
            String passwordColor = optionsMap.hasKey("passwordColor") ? optionsMap.getString("passwordColor") : "#111111";
            String divisionLineColor = optionsMap.hasKey("divisionLineColor") ? optionsMap.getString("divisionLineColor") : "#111111";
            double divisionLineSize = optionsMap.hasKey("divisionLineSize") ? optionsMap.getDouble("divisionLineSize") : 1;
            String bgColor = optionsMap.hasKey("bgColor") ? optionsMap.getString("bgColor") : "#111111";
            double bgSize = optionsMap.hasKey("bgSize") ? optionsMap.getDouble("bgSize") : 1;
            double bgCorner = optionsMap.hasKey("bgCorner") ? optionsMap.getDouble("bgCorner") : 0;

            viewSet.put("passwordNumber", passwordNumber);
            viewSet.put("passwordRadius", passwordRadius);
            viewSet.put("passwordColor", passwordColor);
            viewSet.put("divisionLineColor", divisionLineColor);
            viewSet.put("divisionLineSize", divisionLineSize);
            viewSet.put("bgColor", bgColor);
            viewSet.put("bgSize", bgSize);
            viewSet.put("bgCorner", bgCorner);
        }
        view.setOptions(editText, attrSet);
        view.setAttr(editText, viewSet);
        view.setPubKey(editText, pubKey);
    }

    public static WritableMap getPasswordResult(String name, String pubKey) {
        WritableMap result = Arguments.createMap();
        // An unregistered name gives code -9 and an empty value.
        PEPwdInput pwdInput = container.get(name);
        if(pwdInput != null) {
            // The current epoch time in milliseconds, as a decimal string, is handed to getValue.
            String timestamp = Long.toString(new Date().getTime());
            // The caller's key replaces whatever key the options prop set, before the validity
            // check runs. Only a check result of 0 fills value, hash, contentDegree and
            // contentType.
            pwdInput.setPublicKey(pubKey);
            int validate = pwdInput.validity_check();
            result.putInt("code", validate);
            if (validate == 0) {
                result.putString("value", pwdInput.getValue(timestamp));
                result.putString("hash", pwdInput.getHash());
                result.putString("contentDegree", pwdInput.getContentDegree());
                result.putInt("contentType", pwdInput.getContentType());
            } else {
                result.putString("value", "");
            }
        } else {
            result.putInt("code", -9);
            result.putString("value", "");
        }
        return result;
    }

    public static void clearAndOpenPeKbd(String name) {
        try {
            PEPwdInput pwdInput = container.get(name);
            if(pwdInput != null) {
                // Clears the entered text, then reopens the keyboard. An unknown name does
                // nothing.
                pwdInput.clear();
                pwdInput.openPEKbd();
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public static void destroy() {
        // Each field is torn down in its own try block, so one failure is printed and the rest
        // still run. The registry is emptied afterwards.
        for (String name: container.keySet()) {
            try {
                container.get(name).onDestroy();
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        container.clear();
    }

    public static void destroy(String name) {
        try {
            // For an unknown name, remove returns null, and the exception that follows is caught
            // and printed.
            container.remove(name).onDestroy();
        } catch (Exception e) {
            System.out.println(e);
        }
    }
}
