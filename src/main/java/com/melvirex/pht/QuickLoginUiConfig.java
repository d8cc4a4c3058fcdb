/*
 * Builds a new one-click-login UI config on each call, from the JS option string, passing true
 * alongside it to UnifyUiConfig.
 */
package com.melvirex.pht;

import android.content.Context;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;

/**
 * 一键登录页面配置：以弹窗形式展示，option 为 JS 传入的页面配置
 */
public class QuickLoginUiConfig extends UnifyUiConfig {

    private QuickLoginUiConfig(String option) {
        super(true, option);
    }

    public static QuickLoginUiConfig getDialogUiConfig(Context context, String option) {
        return new QuickLoginUiConfig(option);
    }
}
