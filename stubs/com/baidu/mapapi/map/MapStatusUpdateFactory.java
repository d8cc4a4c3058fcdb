package com.baidu.mapapi.map;

/**
 * Stand-in for the map SDK's status change factory (the renderer is not served here).
 */
public class MapStatusUpdateFactory {
    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }
}
