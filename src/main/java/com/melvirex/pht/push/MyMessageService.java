package com.melvirex.pht.push;

import cn.jpush.android.service.JCommonService;

/**
 * Extends JCommonService with no overrides, so it adds no behavior.
 */
public class MyMessageService extends JCommonService {

}
