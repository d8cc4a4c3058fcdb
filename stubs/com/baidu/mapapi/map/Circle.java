package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * Stand-in for the map SDK's circle (the renderer is not served here): filled and outlined,
 * its radius in metres scaled to the map's zoom.
 */
public class Circle extends Overlay {
    private final CircleOptions options;

    Circle(CircleOptions options) {
        this.options = options;
    }

    @Override
    void draw(Canvas canvas, BaiduMap map) {
        PointF p = map.toScreen(options.center);
        float r = map.metersToPixels(options.radius, options.center.latitude);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(options.fillColor);
        canvas.drawCircle(p.x, p.y, r, fill);
        if (options.stroke != null) {
            Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setStrokeWidth(options.stroke.width);
            stroke.setColor(options.stroke.color);
            canvas.drawCircle(p.x, p.y, r, stroke);
        }
    }
}
