package com.baidu.mapapi.map;

import android.util.Log;

/**
 * Stand-in for the map SDK's UI settings (the renderer is not served here): the stand-in map has
 * no compass and no gestures, so each setting is only logged (tag "BaiduMap").
 */
public class UiSettings {
    public void setCompassEnabled(boolean enabled) {
        Log.i(BaiduMap.TAG, "compass " + enabled);
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        Log.i(BaiduMap.TAG, "zoomGestures " + enabled);
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        Log.i(BaiduMap.TAG, "scrollGestures " + enabled);
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        Log.i(BaiduMap.TAG, "rotateGestures " + enabled);
    }
}
