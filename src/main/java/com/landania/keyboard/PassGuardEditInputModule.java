/*
 * Exposes PassGuardEditInputManager's name-based lookups to JavaScript as the native module
 * PassGuardEditInput. Each method passes its arguments straight to the manager's static method of
 * the same name, so it reads the same registry the views were filed in. Any result goes back
 * through a single callback call, since a ReactMethod returns void.
 */
package com.landania.keyboard;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;

public class PassGuardEditInputModule extends ReactContextBaseJavaModule {

    private final ReactApplicationContext reactContext;

    public PassGuardEditInputModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void inputEquals(String name1, String name2, final Callback callback){
        boolean res = PassGuardEditInputManager.inputEquals(name1, name2);
        callback.invoke(res);
    }

    @ReactMethod
    public void getPassGuardResult(String name, final Callback callback){
        String res = PassGuardEditInputManager.getPassGuardResult(name);
        callback.invoke(res);
    }

    @ReactMethod
    public void getPassGuardLength(String name, final Callback callback){
        int res = PassGuardEditInputManager.getPassGuardLength(name);
        callback.invoke(res);
    }

    @ReactMethod
    public void checkMatch(String name, final Callback callback){
        boolean res = PassGuardEditInputManager.checkMatch(name);
        callback.invoke(res);
    }

    @ReactMethod
    public void getPassLevel(String name, final Callback callback){
        // The bridge cannot carry an int[], so the first two elements are copied into a
        // WritableArray.
        int[] res = PassGuardEditInputManager.getPassLevel(name);

        WritableArray array = new WritableNativeArray();
        array.pushInt(res[0]);
        array.pushInt(res[1]);

        callback.invoke(array);
    }

    @ReactMethod
    public void clear(String name){
        PassGuardEditInputManager.clear(name);
    }

    @ReactMethod
    public void StartPassGuardKeyBoard(String name){
        PassGuardEditInputManager.StartPassGuardKeyBoard(name);
    }

    @ReactMethod
    public void StopPassGuardKeyBoard(String name){
        PassGuardEditInputManager.StopPassGuardKeyBoard(name);
    }

    @Override
    public String getName() {
        return "PassGuardEditInput";
    }
}
