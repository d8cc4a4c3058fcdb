/*
 * Hands React Native the app's own native modules and view managers, which it requests when it
 * builds its instance. Each call creates fresh objects. Modules receive the React context, while
 * view managers are built without arguments.
 */
package com.melvirex.pht;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.landania.keyboard.PassGuardEditInputManager;
import com.landania.keyboard.PassGuardEditInputModule;
import com.landania.keyboard.PassGuardInputManager;
import com.landania.keyboard.RNCmbcKeyboardModule;
import com.map.mygaode.MapViewManager;
import com.map.mygaode.RNMapGaodeModule;
import com.melvirex.pht.push.PushModule;
import com.melvitix.keyboard.KeyboardNativeModule;
import com.melvitix.keyboard.PEPwdInputManager;
import com.melvitix.keyboard.PETextInputManager;

import java.util.Arrays;
import java.util.List;

/**
 * Registers the app's own native modules and view managers with React Native.
 */
public class AppPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Arrays.asList gives a fixed-size list, so adding a module means adding another
        // constructor call here, together with its import.
        return Arrays.<NativeModule>asList(
                new AppNativeModule(reactContext),
                new PushModule(reactContext),
                new KeyboardNativeModule(reactContext),
                new PassGuardEditInputModule(reactContext),
                new RNCmbcKeyboardModule(reactContext),
                new RNMapGaodeModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Each entry here exposes one native view type to JS; a view manager that is not listed
        // cannot be used from JS.
        return Arrays.<ViewManager>asList(
                new PEPwdInputManager(),
                new PETextInputManager(),
                new PassGuardEditInputManager(),
                new PassGuardInputManager(),
                new MapViewManager());
    }
}
