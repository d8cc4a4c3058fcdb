package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the map SDK's map view (a renderer, the SDK is not served here): a plain View that
 * draws a background for the map type (satellite dark green, else light grey), then its map's
 * overlays and info window at their points, and hands a tap to its map. Destroyed, it shows and
 * does nothing.
 */
public class TextureMapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private boolean destroyed;

    public TextureMapView(Context context) {
        super(context);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onCreate(Context context, Bundle savedInstanceState) {
    }

    /** The stand-in draws no zoom buttons: the setting is only logged. */
    public void showZoomControls(boolean show) {
        Log.i(BaiduMap.TAG, "zoomControls " + show);
    }

    public void onDestroy() {
        map.clear();
        destroyed = true;
        Log.i(BaiduMap.TAG, "destroyed");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (destroyed) {
            return;
        }
        canvas.drawColor(map.mapType == BaiduMap.MAP_TYPE_SATELLITE ? 0xFF2E4A2E : 0xFFECEAE4);
        for (Overlay overlay : map.overlays) {
            overlay.draw(canvas, map);
        }
        if (map.infoWindow != null) {
            RectF r = map.infoWindow.bounds(map);
            canvas.drawBitmap(map.infoWindow.bitmap.bitmap, r.left, r.top, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!destroyed && event.getAction() == MotionEvent.ACTION_UP) {
            map.tap(event.getX(), event.getY());
        }
        return !destroyed;
    }
}
