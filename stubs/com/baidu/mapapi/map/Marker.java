package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;

/**
 * Stand-in for the map SDK's marker (the renderer is not served here): its icon drawn at its
 * position, and the bundle given with it.
 */
public class Marker extends Overlay {
    private final MarkerOptions options;

    Marker(MarkerOptions options) {
        this.options = options;
    }

    public Bundle getExtraInfo() {
        return options.extraInfo;
    }

    RectF bounds(BaiduMap map) {
        return map.place(options.position, options.icon.bitmap, options.anchorX, options.anchorY, 0);
    }

    @Override
    void draw(Canvas canvas, BaiduMap map) {
        RectF r = bounds(map);
        canvas.drawBitmap(options.icon.bitmap, r.left, r.top, null);
    }
}
