package com.netease.nis.quicklogin.helper;

/**
 * Stand-in for the sign-in SDK's page style (the SDK is not served here). The stand-in shows no
 * page, so it only keeps what it is given.
 */
public class UnifyUiConfig {
    private final boolean dialogMode;
    private final String option;

    public UnifyUiConfig(boolean dialogMode, String option) {
        this.dialogMode = dialogMode;
        this.option = option;
    }
}
