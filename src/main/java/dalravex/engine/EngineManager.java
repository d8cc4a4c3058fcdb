/*
 * Stores the Activity passed to initEngine as a weak reference in a process-wide singleton and
 * hands it back through getActivity.
 */
package dalravex.engine;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 保存初始化时传入的Activity，异步图片识别在其UI线程回调。
 */
public class EngineManager {
    private static final EngineManager INSTANCE = new EngineManager();
    /**
     * The reference is weak, so the engine does not keep a finished Activity in memory.
     * getActivity returns null before initEngine is called or after the Activity is collected.
     */
    private WeakReference<Activity> activity;

    public static EngineManager getInstance() {
        return INSTANCE;
    }

    /** 初始化：传入当前Activity */
    public void initEngine(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        return activity == null ? null : activity.get();
    }
}
