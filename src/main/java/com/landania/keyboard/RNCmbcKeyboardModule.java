/*
 * Exposes PassGuardInputManager's name-based lookups to JavaScript as the native module
 * RNCmbcKeyboard, with the same methods as PassGuardEditInputModule. Each method passes its
 * arguments straight to the manager's static method of the same name, so only views made by
 * PassGuardInputManager are found. Any result comes back through one callback call.
 */
package com.landania.keyboard;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;

public class RNCmbcKeyboardModule extends ReactContextBaseJavaModule {

    private final ReactApplicationContext reactContext;

    public RNCmbcKeyboardModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void inputEquals(String name1, String name2, final Callback callback){
        boolean res = PassGuardInputManager.inputEquals(name1, name2);
        callback.invoke(res);
    }

    @ReactMethod
    public void getPassGuardResult(String name, final Callback callback){
        String res = PassGuardInputManager.getPassGuardResult(name);
        callback.invoke(res);
    }

    @ReactMethod
    public void getPassGuardLength(String name, final Callback callback){
        int res = PassGuardInputManager.getPassGuardLength(name);
        callback.invoke(res);
    }

    @ReactMethod
    public void checkMatch(String name, final Callback callback){
        boolean res = PassGuardInputManager.checkMatch(name);
        callback.invoke(res);
    }

    @ReactMethod
    public void getPassLevel(String name, final Callback callback){
        // The int[] is copied element by element into a WritableArray because the bridge cannot
        // carry a Java array.
        int[] res = PassGuardInputManager.getPassLevel(name);

        WritableArray array = new WritableNativeArray();
        array.pushInt(res[0]);
        array.pushInt(res[1]);

        callback.invoke(array);
    }

    @ReactMethod
    public void clear(String name){
        PassGuardInputManager.clear(name);
    }

    @ReactMethod
    public void StartPassGuardKeyBoard(String name){
        PassGuardInputManager.StartPassGuardKeyBoard(name);
    }

    @ReactMethod
    public void StopPassGuardKeyBoard(String name){
        PassGuardInputManager.StopPassGuardKeyBoard(name);
    }

    @Override
    public String getName() {
        return "RNCmbcKeyboard";
    }
}
