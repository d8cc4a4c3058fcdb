package com.netease.nis.quicklogin.listener;

/**
 * Stand-in for the sign-in SDK's token listener (the SDK is not served here).
 */
public interface QuickLoginTokenListener {
    void onGetTokenSuccess(String YDToken, String accessCode);

    void onGetTokenError(String YDToken, String msg);
}
