/*
 * Adds a subclass's overlay options to a Baidu map and records the overlays the map returns.
 * Subclasses supply the options through getOverlayOptions, and callers then invoke addToMap.
 */
package com.map.mygaode;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 把一组覆盖物加到地图上，并记下加上的覆盖物（mOverlayList），以便下次整体移除
 */
public abstract class OverlayManager {
    /**
     * The list is static, so every manager instance shares it, and each addToMap replaces its
     * contents.
     */
    public static List<Overlay> mOverlayList = new ArrayList<>();

    protected BaiduMap mBaiduMap;

    public OverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    /**
     * 要加到地图上的覆盖物
     */
    public abstract List<OverlayOptions> getOverlayOptions();

    /**
     * 将覆盖物添加至地图，mOverlayList 换成这次加上的覆盖物
     */
    public void addToMap() {
        // Clearing first means the list only holds overlays from the most recent call.
        mOverlayList.clear();
        for (OverlayOptions options : getOverlayOptions()) {
            mOverlayList.add(mBaiduMap.addOverlay(options));
        }
    }
}
