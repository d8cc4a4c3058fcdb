package com.baidu.mapapi.map;

import android.graphics.Canvas;

/**
 * Stand-in for the map SDK's overlay (the renderer is not served here): a thing on the map that
 * draws itself where the map puts its point.
 */
public abstract class Overlay {
    abstract void draw(Canvas canvas, BaiduMap map);
}
