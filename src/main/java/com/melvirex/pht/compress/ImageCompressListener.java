package com.melvirex.pht.compress;

/**
 * 压缩图片监听器
 */

public interface ImageCompressListener {
    /**
     * 开始
     */
    void onCompressStart();

    /**
     * 结束
     * @param data
     */
    void onCompressEnd(String data);
}
