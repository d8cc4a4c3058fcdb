/*
 * Creates the app's React Native host, which runs the bundled JS entry index with the core,
 * image-compression and app packages. It also loads the native libraries at startup.
 */
package com.melvirex.pht;

import android.app.Activity;
import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.melvirex.pht.compress.ImageCompressPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // Returning false disables the development server, so the JS bundle packaged in the
            // app is used.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // React Native asks each package for its modules and view managers; AppPackage
            // supplies the app's own.
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new ImageCompressPackage(),
                    new AppPackage());
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The native libraries React Native depends on must be loaded before the host creates its
        // instance.
        SoLoader.init(this, false);
    }

    // 初始化第三方SDK（推送）
    public static void initSdk(Activity activity) {
        // This is static and separate from onCreate, so push starts only when some code passes an
        // Activity here.
        JPushInterface.init(activity);
    }
}
