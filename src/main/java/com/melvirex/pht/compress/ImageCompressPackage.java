/*
 * Exposes the image compression native module to React Native, adding one module for each
 * application context and no view managers.
 */
package com.melvirex.pht.compress;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 图片压缩
 */
public class ImageCompressPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a new module, so its queue of pending callbacks belongs to that context
        // alone.
        return Arrays.<NativeModule>asList(new ImageCompressModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
