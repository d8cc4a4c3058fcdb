/*
 * A React Native module named "RNMapGaode" that starts external navigation and controls the shared
 * map view. Both navigation methods call MapUtils with gcj02 coordinates and a fixed source
 * string. On any exception they pass {name, code: -2} to the callback. On success the callback is
 * never invoked, so JS should not wait on it. clearMap and destoryMap forward to MapViewManager's
 * static methods.
 */
package com.map.mygaode;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

/**
 * 暴露给 rn 的接口方法
 */
public class RNMapGaodeModule extends ReactContextBaseJavaModule {

    private final ReactApplicationContext reactContext;

    public RNMapGaodeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "RNMapGaode";
    }

    /**
     * 导航：百度地图
     * @param latitude
     * @param longitude
     */
    @ReactMethod
    public void goToBaiduNaviActivity(String latitude, String longitude, Callback callback) {
        try {
            // "39.9" and "116.4" become "39.9,116.4".
            String destination = latitude + "," + longitude;
            MapUtils.goToBaiduNaviActivity(reactContext, null, destination,
                    "gcj02", null, null, null, null,
                    "com.melvirex.pht");
        } catch (Exception e) {
            WritableMap errMsg = Arguments.createMap();
            errMsg.putString("name","baidu");
            errMsg.putInt("code", -2);
            // Only failures invoke the callback, so it runs at most once per call.
            callback.invoke(errMsg);
        }
    }

    /**
     * 导航：高德地图
     * @param latitude
     * @param longitude
     */
    @ReactMethod
    public void goToGaodeNaviActivity(String latitude, String longitude, Callback callback) {
        try {
            // String.valueOf returns a String argument unchanged, except that null becomes "null".
            MapUtils.goToGaodeNaviActivity(reactContext,"com.melvirex.pht",null,null,null, String.valueOf(latitude),
                    String.valueOf(longitude),null,0,0,null);
        } catch (Exception e) {
            WritableMap errMsg = Arguments.createMap();
            errMsg.putString("name","gaode");
            errMsg.putInt("code", -2);
            callback.invoke(errMsg);
        }
    }

    /*
     * 清空当前View上的所有覆盖物
     * */
    @ReactMethod
    public void clearMap(){
        MapViewManager.clearMap();
    }

    /*
     * 销毁这个View
     * */
    @ReactMethod
    public void destoryMap(String name){
        MapViewManager.destoryMap(name);
    }
}
