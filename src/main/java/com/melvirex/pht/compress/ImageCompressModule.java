package com.melvirex.pht.compress;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 图片压缩模块
 */
public class ImageCompressModule extends ReactContextBaseJavaModule implements ImageCompressListener{
    /**
     * JavaScript looks the module up by this name.
     */
    private static final String REACT_CLASS = "ImageCompressModule";
    /**
     * One callback per call still running. The tasks run one after another (AsyncTask.execute), so
     * results come back in the order of the calls.
     */
    private final Queue<Callback> callbacks = new ConcurrentLinkedQueue<>();

    public ImageCompressModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return REACT_CLASS;

    }

    @ReactMethod
    public void imageCompress(String base64, int sizeKb, final Callback callback) {
        //调用方法
        callbacks.add(callback);
        // The size limit is passed as text because the task takes only String parameters; the
        // result comes back through onCompressEnd.
        new ImageCompressTask( this).execute(base64, sizeKb + "");

    }


    @Override
    public void onCompressStart() {

    }

    @Override
    public void onCompressEnd(String data) {
        callbacks.poll().invoke(data);
    }
}
