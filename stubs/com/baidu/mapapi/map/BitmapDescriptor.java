package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * Stand-in for the map SDK's image of a marker or info window (the renderer is not served here).
 */
public class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
