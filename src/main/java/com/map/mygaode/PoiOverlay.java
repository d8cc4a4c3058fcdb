/*
 * Turns the last PoiResult given to setData into one marker option per POI, which
 * OverlayManager.addToMap then places on the map. Each marker carries the POI's name, address and
 * coordinates in its extra info.
 */
package com.map.mygaode;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

/**
 * POI 检索结果的覆盖物：每个 POI 一个标点
 */
public class PoiOverlay extends OverlayManager {
    private PoiResult mPoiResult;

    public PoiOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    /**
     * This only stores the result; markers are built later, when addToMap calls getOverlayOptions.
     */
    public void setData(PoiResult poiResult) {
        mPoiResult = poiResult;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<>();
        // A missing result or a missing POI list yields an empty list, so addToMap then only
        // clears the previously recorded overlays.
        if (mPoiResult == null || mPoiResult.getAllPoi() == null) {
            return options;
        }
        for (PoiInfo poi : mPoiResult.getAllPoi()) {
            // 与 MapViewManager.setMarks 相同的 extraInfo，点击标点时显示名称和地址
            Bundle bundle = new Bundle();
            bundle.putString("title", poi.name);
            bundle.putString("snippet", poi.address);
            bundle.putDouble("latitude", poi.location.latitude);
            bundle.putDouble("longitude", poi.location.longitude);
            // Every marker uses the same drawable icon, positioned at the POI's location.
            options.add(new MarkerOptions().position(poi.location).extraInfo(bundle)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)));
        }
        return options;
    }
}
