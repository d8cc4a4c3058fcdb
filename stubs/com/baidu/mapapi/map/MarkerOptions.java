package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the map SDK's marker description (the renderer is not served here). The anchor is
 * the point of the icon put on the position, bottom centre unless set; title and dragging are
 * not shown by the stand-in map.
 */
public class MarkerOptions extends OverlayOptions {
    float anchorX = 0.5f;
    float anchorY = 1.0f;
    BitmapDescriptor icon;
    LatLng position;
    Bundle extraInfo;

    public MarkerOptions anchor(float x, float y) {
        anchorX = x;
        anchorY = y;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions extraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    @Override
    Overlay create() {
        return new Marker(this);
    }
}
