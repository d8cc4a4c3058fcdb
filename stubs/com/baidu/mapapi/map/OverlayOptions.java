package com.baidu.mapapi.map;

/**
 * Stand-in for the map SDK's overlay description (the renderer is not served here): makes the
 * overlay that BaiduMap.addOverlay puts on the map.
 */
public abstract class OverlayOptions {
    abstract Overlay create();
}
