package com.baidu.mapapi.map;

/**
 * Stand-in for the map SDK's base-map place (the renderer is not served here); the stand-in map
 * draws no places of its own, so none is ever tapped.
 */
public class MapPoi {
}
