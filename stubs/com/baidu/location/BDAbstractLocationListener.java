package com.baidu.location;

/**
 * Stand-in for the location SDK's listener (the SDK is not served here): told each position found.
 */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
