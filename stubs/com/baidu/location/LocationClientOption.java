package com.baidu.location;

/**
 * Stand-in for the location SDK's options (the SDK is not served here). The stand-in client
 * reports the device's last known position once, so GPS, coordinate type and interval change
 * nothing.
 */
public class LocationClientOption {
    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }
}
