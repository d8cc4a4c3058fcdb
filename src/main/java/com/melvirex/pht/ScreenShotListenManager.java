package com.melvirex.pht;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * 截屏监听：每秒查看系统截屏目录，开始监听后新出现的图片即为截屏，回调其路径
 */
public class ScreenShotListenManager {
    private static final long INTERVAL = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Set<String> mKnownPaths = new HashSet<>();
    private OnScreenShotListener mListener;

    private final Runnable mCheck = new Runnable() {
        @Override
        public void run() {
            for (String path : listImages()) {
                if (mKnownPaths.add(path) && mListener != null) {
                    mListener.onShot(path);
                }
            }
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    private ScreenShotListenManager() {
    }

    public static ScreenShotListenManager newInstance(Context context) {
        return new ScreenShotListenManager();
    }

    public void setListener(OnScreenShotListener listener) {
        mListener = listener;
    }

    public void startListen() {
        // 已有的截屏不回调
        mKnownPaths.clear();
        mKnownPaths.addAll(listImages());
        mHandler.removeCallbacks(mCheck);
        mHandler.postDelayed(mCheck, INTERVAL);
    }

    public void stopListen() {
        mHandler.removeCallbacks(mCheck);
    }

    private static Set<String> listImages() {
        Set<String> paths = new HashSet<>();
        for (String type : new String[]{Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM}) {
            File[] files = new File(Environment.getExternalStoragePublicDirectory(type), "Screenshots").listFiles();
            if (files != null) {
                for (File file : files) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        return paths;
    }

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }
}
