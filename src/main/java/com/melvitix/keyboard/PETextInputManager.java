/*
 * Registers the text-input view with React Native and files each configured view under its name in
 * a static registry. The native module queries that registry for results and teardown. The options
 * prop fills defaults for absent keys, registers the view, initialises its keyboard, then styles
 * the placeholder. The value prop writes text directly. No public key comes from the props, so
 * getResult applies the key its caller passes.
 */
package com.melvitix.keyboard;

import com.melvitix.powerenter.PEEditTextAttrSet;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Date;
import java.util.HashMap;

import javax.annotation.Nullable;

public class PETextInputManager extends SimpleViewManager<PETextInput> {

    private static final String REACT_CLASS = "RCTPETextInput";

    /**
     * Tracks only the view most recently created or given a prop. Lookups by name go through the
     * registry.
     */
    private static PETextInput editText;
    private static HashMap<String, PETextInput> container = new HashMap<>();

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactProp(name = "value")
    public void setValue(PETextInput view, String value) {
        editText = view;
        // Sets the text without touching the registry, so a field still needs its options prop
        // before getResult can find it.
        view.setValue(editText, value);
    }

    @Override
    protected PETextInput createViewInstance(ThemedReactContext reactContext) {
        editText = new PETextInput(reactContext);
        return editText;
    }

    @ReactProp(name = "options")
    public void setOptions(PETextInput petextInput, @Nullable ReadableMap optionsMap) {
        editText = petextInput;
        PEEditTextAttrSet attrSet = new PEEditTextAttrSet();
        HashMap<String, Object> peEditTextSet = new HashMap<>();
        if (optionsMap != null) {
            // Unnamed fields go under "password" in this registry, which is separate from the
            // password manager's. A repeated name replaces the earlier view.
            String name = "password";
            if (optionsMap.hasKey("name")) {
                name = optionsMap.getString("name");
            }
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
            // Text fields allow up to 16 characters by default, against 6 for password fields.
            attrSet.maxLength = optionsMap.hasKey("maxLength") ? optionsMap.getInt("maxLength") : 16;
            attrSet.encryptType = optionsMap.hasKey("encryptType") ? optionsMap.getInt("encryptType") : 0;
            attrSet.inScrollView = optionsMap.hasKey("inScrollView") ? optionsMap.getBoolean("inScrollView") : true;
            attrSet.immersiveStyle = optionsMap.hasKey("immersiveStyle") ? optionsMap.getBoolean("immersiveStyle") : true;
            attrSet.accept = optionsMap.hasKey("accept") ? optionsMap.getString("accept") : ".*";
            String placeholder = optionsMap.hasKey("placeholder") ? optionsMap.getString("placeholder") : "";
            String placeholderColor = optionsMap.hasKey("placeholderColor") ? optionsMap.getString("placeholderColor") : "#9BA7B6";
            // These defaults reach PETextInput.setPEEditTextAttr: an empty placeholder and size 14
            // unless the options say otherwise.
            double placeholderSize = optionsMap.hasKey("placeholderSize") ? optionsMap.getDouble("placeholderSize") : 14;
            peEditTextSet.put("placeholder", placeholder);
            peEditTextSet.put("placeholderColor", placeholderColor);
            peEditTextSet.put("placeholderSize", placeholderSize);
        }
        petextInput.setOptions(editText, attrSet);
        petextInput.setPEEditTextAttr(editText, peEditTextSet);
    }

    public static WritableMap getResult(String name, String pubKey) {
        WritableMap result = Arguments.createMap();
        // An unregistered name gives code -9 and an empty value. Otherwise the caller's key is set
        // and the validity check runs. Only code 0 fills value, hash, contentDegree and
        // contentType.
        PETextInput textInput = container.get(name);
        if(textInput != null) {
            // The current epoch milliseconds, as a decimal string, are handed to getValue.
            String timestamp = Long.toString(new Date().getTime());
            textInput.setPublicKey(pubKey);
            int validate = textInput.validity_check();
            result.putInt("code", validate);
            if (validate == 0) {
                result.putString("value", textInput.getValue(timestamp));
                result.putString("hash", textInput.getHash());
                result.putString("contentDegree", textInput.getContentDegree());
                result.putInt("contentType", textInput.getContentType());
            } else {
                result.putString("value", "");
            }
        } else {
            result.putInt("code", -9);
            result.putString("value", "");
        }
        return result;
    }

    public static void destroy() {
        // Each field gets its own try block, so a failing onDestroy is printed and the loop goes
        // on. The registry is cleared afterwards.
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
            // An unknown name gives null from remove, and the exception that follows is caught and
            // printed.
            container.remove(name).onDestroy();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

}
