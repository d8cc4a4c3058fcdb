package com.baidu.mapapi.map;

/**
 * Stand-in for the map SDK's status change (the renderer is not served here): the status to go to.
 */
public class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
