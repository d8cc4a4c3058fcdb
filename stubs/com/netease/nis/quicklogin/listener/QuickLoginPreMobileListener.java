package com.netease.nis.quicklogin.listener;

/**
 * Stand-in for the sign-in SDK's number prefetch listener (the SDK is not served here).
 */
public interface QuickLoginPreMobileListener {
    void onGetMobileNumberSuccess(String YDToken, String mobileNumber);

    void onGetMobileNumberError(String YDToken, String msg);
}
