package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the search SDK's place (a server, the SDK is not served here).
 */
public class PoiInfo {
    public String name;
    public String address;
    public LatLng location;
}
