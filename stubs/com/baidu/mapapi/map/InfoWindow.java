package com.baidu.mapapi.map;

import android.graphics.RectF;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the map SDK's info window (the renderer is not served here): an image whose bottom
 * centre sits yOffset pixels below its position (negative: above), and what a tap on it runs.
 */
public class InfoWindow {
    final BitmapDescriptor bitmap;
    final OnInfoWindowClickListener listener;
    private final LatLng position;
    private final int yOffset;

    public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
        this.bitmap = bitmap;
        this.position = position;
        this.yOffset = yOffset;
        this.listener = listener;
    }

    RectF bounds(BaiduMap map) {
        return map.place(position, bitmap.bitmap, 0.5f, 1.0f, yOffset);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }
}
