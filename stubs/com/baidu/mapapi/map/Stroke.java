package com.baidu.mapapi.map;

/**
 * Stand-in for the map SDK's outline (the renderer is not served here): width in pixels and colour.
 */
public class Stroke {
    final int width;
    final int color;

    public Stroke(int width, int color) {
        this.width = width;
        this.color = color;
    }
}
