/*
 * Hosts the React Native root component pht. From onCreate it covers the screen with a full-screen
 * native splash dialog until dismissSplash is called.
 */
package com.melvirex.pht;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {

    private Dialog splash;

    @Override
    protected String getMainComponentName() {
        return "pht";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 原生启动页，JS加载完成后由 finishNativeSplash 关闭
        ImageView image = new ImageView(this);
        image.setImageResource(R.drawable.splash);
        // A full-screen theme without a title bar. Because the dialog is not cancelable, Back
        // cannot close it before dismissSplash runs.
        splash = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        splash.setContentView(image);
        splash.setCancelable(false);
        splash.show();
    }

    /**
     * Hides the splash after num milliseconds (0: at once).
     */
    public void dismissSplash(int num) {
        // Dismissal is posted to the main looper, because dialogs must be touched on the UI
        // thread; this lets the method be called from any thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                splash.dismiss();
            }
        }, num);
    }
}
