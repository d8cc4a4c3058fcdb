/*
 * A React Native module named "MPush" that sets JPush aliases from JS and lets other native code
 * emit device events to JS. The constructor stores its context in a static field. sendEvent
 * therefore does nothing until the module has been created. Exceptions from emit are printed, not
 * rethrown.
 */
package com.melvirex.pht.push;

import cn.jpush.android.api.JPushInterface;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class PushModule extends ReactContextBaseJavaModule {

    //注意这里，首先需要获取reactContext对象，然后通过reactContext对象创建的监听getJSModule方法向RN发送事件--这里的context是通过构造方法传递过来的
    private static ReactContext context;

    public PushModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    public static ReactContext getContext() {
        return context;
    }

    /**
     * Static, so native code without a module reference can emit. params is sent as the event
     * payload.
     */
    public static void sendEvent(String eventName, WritableMap params) {
        if (context != null) {
            try {
                context
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(eventName, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @ReactMethod
    public void setAlias(int sequence, String alias) {
        // Uses the current Activity as the context, which is null when no activity is attached.
        // sequence identifies this request in the result delivered to the receiver.
        JPushInterface.setAlias(getCurrentActivity(), sequence, alias);
    }

    public static final String REACT_CLASS = "MPush";

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
