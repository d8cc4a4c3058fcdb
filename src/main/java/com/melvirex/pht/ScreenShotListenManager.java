/*
 * Detects screenshots by watching the internal and external image stores. On each change it
 * re-reads the newest image and reports its path to the listener only when the image was added
 * after startListen, is at most ten seconds old, has a screenshot-like path, and has not been
 * reported before. Call setListener and startListen, and call stopListen to unregister. Observers
 * run on the main thread, so the queries and callbacks happen there.
 */
package com.melvirex.pht;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 截屏监听：监听媒体库的新图片，开始监听后新加入、路径或名称像截屏的图片即为截屏，在主线程回调其路径，每张一次
 */
public class ScreenShotListenManager {
    /**
     * These are matched as substrings of the lower-cased path and cover English spellings and two
     * Chinese terms.
     */
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "截屏", "截图"};
    private static final String[] PROJECTION = {MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED};
    /** 超过 10 秒的图片不算新截屏 */
    private static final long MAX_AGE_SECONDS = 10;

    private final Context mContext;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the paths already reported. Set.add returns false for a repeat, which stops a second
     * report when the store changes again for the same image.
     */
    private final Set<String> mShotPaths = new HashSet<>();
    private OnScreenShotListener mListener;
    private final List<ContentObserver> mObservers = new ArrayList<>();
    /**
     * This is in milliseconds and is divided by 1000 before comparison, because DATE_ADDED holds
     * seconds.
     */
    private long mStartListenTime;

    private ScreenShotListenManager(Context context) {
        // Keeping only the application context means the manager does not keep the caller's
        // Activity alive.
        mContext = context.getApplicationContext();
    }

    public static ScreenShotListenManager newInstance(Context context) {
        return new ScreenShotListenManager(context);
    }

    public void setListener(OnScreenShotListener listener) {
        mListener = listener;
    }

    public void startListen() {
        // Earlier observers are removed first, so calling startListen twice does not double the
        // callbacks. The start time is reset so that older images are ignored.
        stopListen();
        mStartListenTime = System.currentTimeMillis();
        for (Uri uri : new Uri[]{MediaStore.Images.Media.INTERNAL_CONTENT_URI, MediaStore.Images.Media.EXTERNAL_CONTENT_URI}) {
            ContentObserver observer = new MediaContentObserver(uri);
            // Passing true also delivers changes under child URIs, such as individual image rows.
            mContext.getContentResolver().registerContentObserver(uri, true, observer);
            mObservers.add(observer);
        }
    }

    public void stopListen() {
        for (ContentObserver observer : mObservers) {
            mContext.getContentResolver().unregisterContentObserver(observer);
        }
        mObservers.clear();
    }

    /** 取媒体库里最新的一张图片，判断是否为新截屏 */
    private void handleMediaContentChange(Uri contentUri) {
        // Rows are sorted newest first, so only the first row is examined.
        try (Cursor cursor = mContext.getContentResolver().query(contentUri, PROJECTION, null, null,
                MediaStore.Images.ImageColumns.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            long dateAdded = cursor.getLong(1);
            long now = System.currentTimeMillis() / 1000;
            // Example: listening starts at 1,000,000,000,000 ms, which is 1,000,000,000 s. An
            // image added at 1,000,000,005 s and seen at 1,000,000,012 s is 7 s old and is
            // accepted. The path is recorded before the listener null check, so it counts as
            // reported even when no listener is set.
            if (path != null && dateAdded >= mStartListenTime / 1000 && now - dateAdded <= MAX_AGE_SECONDS
                    && isScreenShot(path) && mShotPaths.add(path) && mListener != null) {
                mListener.onShot(path);
            }
        } catch (SecurityException e) {
            // A query without storage read permission throws SecurityException; it is logged and
            // the change is ignored.
            e.printStackTrace();
        }
    }

    private static boolean isScreenShot(String path) {
        // Locale.ROOT keeps lower-casing independent of the device language.
        String lower = path.toLowerCase(Locale.ROOT);
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private class MediaContentObserver extends ContentObserver {
        private final Uri mContentUri;

        MediaContentObserver(Uri contentUri) {
            // Dispatching on mUiHandler makes onChange, the query and the listener run on the main
            // thread.
            super(mUiHandler);
            mContentUri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            handleMediaContentChange(mContentUri);
        }
    }

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }
}
