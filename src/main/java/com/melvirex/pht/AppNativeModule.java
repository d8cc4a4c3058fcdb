/*
 * Exposes a React Native module that lets JavaScript act on the foreground activity and on the
 * device. It can block or allow screenshots, set orientation, start ID card and bank card scans,
 * open URLs, videos and local files, read manifest meta-data, watch for screenshots, get a one-tap
 * login token, launch a WeChat mini program and post a local notification. Results reach
 * JavaScript in three ways: a Callback taking a map with a code, a Promise, or device events such
 * as onShot and launchVideo sent through sendEvent. Many methods call getCurrentActivity(), so
 * they need an activity in the foreground when JavaScript calls them. The only state that changes
 * between calls is the screenshot listener held in mManager.
 */
package com.melvirex.pht;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

class AppNativeModule extends ReactContextBaseJavaModule implements ActivityEventListener {
    private static final String TAG = "AppNativeModule";
    /**
     * The application context passed to the constructor, used where no activity is needed, as in
     * openFile and getAppMetaValue.
     */
    private Context myContext;
    /**
     * Null until the first delayed run of setSnoptListen; removeSnoptListen stops it but keeps the
     * reference.
     */
    private ScreenShotListenManager mManager;

    public AppNativeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.myContext = reactContext;
    }


    @ReactMethod
    public void allowScreenshot() {
        // Window flags must be changed on the UI thread, so the change is posted there;
        // getCurrentActivity() is read again inside run(), so an activity must exist both at call
        // time and when the Runnable runs.
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing FLAG_SECURE lets screenshots and screen recordings capture this window
                // again.
                getCurrentActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        });
    }

    @ReactMethod
    public void forbidScreenshot() {
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With FLAG_SECURE set, the system blocks screenshots and screen capture of this
                // window.
                getCurrentActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        });
    }

    @ReactMethod
    public void setViewMode(String str) {
        // The match ignores case; any other value, such as "auto", leaves the current orientation
        // unchanged.
        if (str.equalsIgnoreCase("portrait")) {
            getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (str.equalsIgnoreCase("landscape")) {
            getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @ReactMethod
    public void launchIDCardScan(ReadableMap params, Callback callback) {
        // Defaults to "front" when the map has no "type"; the value goes unchanged to
        // IDCardActivity.openDetecte together with the current activity and the JavaScript
        // callback.
        String type = "front";
        if (params.hasKey("type"))
            type = params.getString("type");
        IDCardActivity activity = new IDCardActivity();
        activity.openDetecte(type, getCurrentActivity(), callback);
    }

    @ReactMethod
    public void launchBrowser(ReadableMap params) {
        String url = "";
        if (params.hasKey("url"))
            url = params.getString("url");
        Log.i("launch browser", "launchBrowser: " + url);
        try {
            Activity activity = getCurrentActivity();
            // With no current activity nothing is launched and JavaScript gets no reply; an empty
            // or missing url still reaches Uri.parse.
            if (null != activity) {
                final Intent intent = new Intent();
                // Asks the system to start the activity in a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            // Any failure, such as no app able to view the URI, is only logged, and nothing is
            // reported back to JavaScript.
            Log.i("launch browser", "launchBrowser: can not open browser: " + e.getMessage());
        }
    }

    @ReactMethod
    public void launchVideo(ReadableMap params) {
        String url = "";
        if (params.hasKey("url"))
            url = params.getString("url");
        try {
            Activity activity = getCurrentActivity();

            Uri uri = Uri.parse(url);
            String type = MimeTypeMap.getFileExtensionFromUrl(url);
            String mMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
            //设置包含文件信息的Uri和Mime类型（video/mp4）
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mMimeType);
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.i("launch video", "launchVideo: can not open video: " + e.getMessage());
            // Failures here include a null activity and having no app that can play the URI; both
            // are reported to JavaScript as a launchVideo event carrying a message.
            WritableMap map = Arguments.createMap();
            map.putString("message", "没有默认播放器");
            sendEvent(getReactApplicationContext(), "launchVideo", map);
        }
    }

    @ReactMethod
    public void showAd() {

    }

    @ReactMethod
    public void openFile(String type, String path, Callback callback) {
        try {
            File file = new File(path);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                //通过FileProvider创建一个URI
                Uri uri = FileProvider.getUriForFile(myContext, "com.melvirex.pht.provider", file);
                intent.setDataAndType(uri, type);
            } else {
                intent.setDataAndType(Uri.fromFile(file), type);
            }
            // The activity is started from the application context rather than an activity, which
            // is why FLAG_ACTIVITY_NEW_TASK is set above.
            myContext.startActivity(intent);
            WritableMap map = Arguments.createMap();
            // code 1 means the viewer activity was started; code -1 covers any exception, e.g. a
            // path outside the provider's configured paths or no app for the type.
            map.putInt("code", 1);
            callback.invoke(map);
        } catch (Exception e) {
            WritableMap map = Arguments.createMap();
            map.putInt("code", -1);
            callback.invoke(map);
        }
    }

    private void sendEvent(ReactContext reactContext, String eventName, WritableMap params) {
        // Emits through RCTDeviceEventEmitter, so JavaScript receives the map by subscribing to
        // eventName.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    @ReactMethod
    public void trackCustomKVEven(ReadableMap data) {
        if (data.hasKey("name")) {
            String name = data.getString("name");
        }
    }

    @ReactMethod
    public void trackCustomKVEvent(ReadableMap data) {
        Properties properties = new Properties();
        if (data.hasKey("name")) {
            String name = data.getString("name");
            if (data.toHashMap().size() > 0) {
                HashMap map = data.toHashMap();
                if (null != map) {
                    Set set = map.keySet();
                    Iterator iterator = set.iterator();
                    while (iterator.hasNext()) {
                        Object key = iterator.next();
                        properties.setProperty((String) key, map.get(key).toString());
                    }
                }

            }
        }
    }

    @ReactMethod
    public void launchBankIDCardScan(Callback callback) {
        IDBankCardActivity activity = new IDBankCardActivity();
        activity.openDetecte(getCurrentActivity(), callback);
    }

    @ReactMethod
    public void getAppMetaValue(ReadableMap data, Callback callback) {
        WritableMap map = Arguments.createMap();
        // The callback is invoked in both branches: with "value", which is null when the key is
        // absent, or with "message" when no name was passed.
        if (data.hasKey("name")) {
            String name = data.getString("name");
            map.putString("value", getAppMetaData(myContext, name));
            callback.invoke(map);
        } else {
            map.putString("message", "no name passed");
            callback.invoke(map);
        }
    }

    /**
     * Reads a string from the meta-data of the application entry in the manifest. It returns null
     * for a null context, an empty key, a missing package, no meta-data, or a key whose value is
     * not a string.
     */
    public static String getAppMetaData(Context ctx, String key) {
        if (ctx == null || TextUtils.isEmpty(key)) {
            return null;
        }
        String resultData = null;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    Bundle bundle = applicationInfo.metaData;
                    if (bundle != null) {
                        resultData = bundle.getString(key);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return resultData;
    }

    @ReactMethod
    public void setSnoptListen(final int width, final int height) {
        //开始监听前的延迟
        int delay = 1000;
        if (getCurrentActivity() == null) {
            delay = 5000;
        }
        // new Handler() binds to the Looper of the thread that calls this method, so run()
        // executes on that thread after the delay.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (getCurrentActivity() == null) {
                    return;
                }
                // A listener set up by an earlier call stops before the new one starts.
                if (mManager != null) {
                    mManager.stopListen();
                }
                // Built for whichever activity is current when the delayed run executes, not when
                // JavaScript made the call.
                mManager = ScreenShotListenManager.newInstance(getCurrentActivity());
                //实现OnScreenShotListener接口，实现onShot方法,获取截屏后的图片的path
                mManager.setListener(new ScreenShotListenManager.OnScreenShotListener() {
                    public void onShot(String imagePath) {
                        Log.d(TAG, ">>>>>>>>>>>>>>> imagePath = " + imagePath);
                        //按分辨率压缩图片并转为字符串
                        Bitmap oldBitmap = BitmapAndStringUtils.compressByResolution(imagePath, width, height);
                        String imageString = BitmapAndStringUtils.convertIconToString(oldBitmap);
                        Log.d(TAG, ">>>>>>>>>>>>>>> imageString = " + imageString);
                        // 发送事件过去
                        WritableMap map = Arguments.createMap();
                        map.putString("imageString", imageString);
                        sendEvent(getReactApplicationContext(), "onShot", map);
                    }
                });
                //开始监听
                mManager.startListen();
            }
        }, delay);
    }

    @ReactMethod
    public void removeSnoptListen() {
        // Does nothing if setSnoptListen has never run; a later setSnoptListen call stops this
        // manager again before replacing it.
        if (mManager != null) {
            mManager.stopListen();
        }
    }

    @ReactMethod
    public void finishNativeSplash(int num) {
        try {
            ((MainActivity) getCurrentActivity()).dismissSplash(num);
            Log.d("MainActivityLog", "finishNativeSplash: ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void openMiniPro(String APP_ID, String originId, final Callback callback) {
        boolean isOpen = false;
        try {
            // The API is created and registered with the app id passed in, the WeChat app is
            // opened, and a launch request is sent for the release build of the mini program whose
            // original id is originId.
            final IWXAPI api = WXAPIFactory.createWXAPI(getReactApplicationContext().getBaseContext(), APP_ID, true);
            api.registerApp(APP_ID);
            api.openWXApp();
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = originId; // 填小程序原始id
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;//正式版本
            isOpen = api.sendReq(req);
            // The first callback argument is null as the error slot; the second is sendReq's
            // result, or false if anything before it threw.
            callback.invoke(null, isOpen);
        } catch (Exception e) {
            callback.invoke(null, isOpen);
        }
    }

    @Override
    public String getName() {
        return "AppNativeModule";
    }

    private static final String PREFERENCES_NAME_CHECK_BUSINESS = "preferencesNameCheckBefore";
    
    // React端调用，检查本地缓存中该key是否已保存
    @ReactMethod
    public void checkBefore(String key, final Promise promise) {
        Context context = getCurrentActivity();
        if(context != null) {
            // Reads a private preference store and resolves 1 only when the stored value equals
            // the key itself, e.g. key "bizA" stored as "bizA". A missing entry yields the default
            // "" and resolves null, and so does any other value or the lack of an activity.
            SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME_CHECK_BUSINESS, Context.MODE_PRIVATE);
            String cacheHookData = prefs.getString(key, "");
            if(cacheHookData.equals(key)) {
                promise.resolve(1);
                Log.d("MainActivityCheckBefore", key+"1");
            } else {
                promise.resolve(null);
                Log.d("MainActivityCheckBefore", key+"0");
            }
        } else {
            promise.resolve(null);
            Log.d("MainActivityCheckBefore", key+"0");
        }
    }

    @Override
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent intent) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @ReactMethod
    public void getMobileNumber(final ReadableMap data, final Callback callback) {
        final QuickLogin quickLogin;
        quickLogin = QuickLogin.getInstance();
        // The login SDK is set up with the "BUSINESS_ID" value and a dialog UI built from the
        // "option" string, both before any prefetch.
        quickLogin.init(getCurrentActivity(), data.getString("BUSINESS_ID"));
        QuickLoginUiConfig uiConfig = QuickLoginUiConfig.getDialogUiConfig(getCurrentActivity(), data.getString("option"));
        quickLogin.setUnifyUiConfig(uiConfig);
        try {
            // Two steps: prefetch the mobile number, then on success call onePass for a token.
            // Each path ends in a single callback: code 1 with YDToken and accessCode after the
            // login activity is closed, or code 0 from either error listener.
            quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
                @Override
                public void onGetMobileNumberSuccess(String protocolName, String mobileNumber) {
                    Log.d("AppNativeModule", "onGetMobileNumberSuccess:" + mobileNumber);
                    quickLogin.onePass(new QuickLoginTokenListener() {
                        @Override
                        public void onGetTokenError(String ydToken, String errormsg) {
                            Log.d("AppNativeModule", "获取失败:onGetTokenError" + errormsg);
                            WritableMap map = Arguments.createMap();
                            map.putInt("code", 0);
                            callback.invoke(map);
                        }

                        @Override
                        public void onGetTokenSuccess(String ydToken, String accessCode) {
                            Log.d("AppNativeModule", "onGetTokenSuccess");
                            quickLogin.quitActivity();
                            WritableMap map = Arguments.createMap();
                            map.putInt("code", 1);
                            map.putString("YDToken", ydToken);
                            map.putString("accessCode", accessCode);
                            callback.invoke(map);
                        }
                    });
                }

                @Override
                public void onGetMobileNumberError(String YDToken, String msg) {
                    Log.d("AppNativeModule", "获取失败:onGetMobileNumberError" + msg);
                    WritableMap map = Arguments.createMap();
                    map.putInt("code", 0);
                    callback.invoke(map);
                }
            });
        } catch (Exception e) {

        }
    }

    @ReactMethod
    public void initSdk() {
        MainApplication.initSdk(getCurrentActivity());
    }

    @ReactMethod
    public void showNotification(String title, String content) {
        Activity activity = getCurrentActivity();
        NotificationManager manger = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "default";
        // From Android 8 a notification must name a channel, so channel "chat" is created with
        // high importance. Below Android 8, "default" is passed to the builder and no channel is
        // created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = "chat";
            String channelName = "消息提醒";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setBypassDnd(true);//设置可以绕过，请勿打扰模式
            channel.enableLights(true);//设置呼吸灯闪烁
            channel.setLightColor(Color.RED);//设置灯光颜色
            channel.canShowBadge();
            channel.enableVibration(true);//设置是否震动
            channel.setVibrationPattern(new long[]{1000, 500, 2000});//设置震动模式
            // Creating a channel that already exists does not reset its importance, so these
            // settings take effect only the first time the channel is created.
            manger.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, channelId);

        //3.设置通知标题
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        builder.setContentTitle(title);
        //4.设置通知内容
        builder.setContentText(content);
        //5.设置通知小图标
        builder.setSmallIcon(android.R.drawable.ic_popup_reminder);
        builder.setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher));
        //6.设置通知发送时间
        builder.setWhen(System.currentTimeMillis());

        //设置优先级
        builder.setPriority(NotificationCompat.PRIORITY_MAX);

        //点击通知后自动消失
        builder.setAutoCancel(true);

        //7.将点击事件与通知绑定
        //7.1创建跳转事件
        Context context = activity.getApplicationContext();
        // A tap opens MainActivity with SINGLE_TOP and CLEAR_TOP, so an existing instance is
        // brought to the front instead of a new one being stacked on top.
        Intent intent = new Intent(context, MainActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0));

        Notification notification = builder.build();
        // The fixed id 1 means each new notification replaces the previous one instead of adding
        // another.
        manger.notify(1,
                notification);
    }
}
