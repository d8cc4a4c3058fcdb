/*
 * Process-wide singleton that holds the settings and per-session state for ID card scanning,
 * starts CaptureActivity and sends results back to the caller. recognizeWithSide picks one of two
 * modes from isCustom, which setView sets. With a custom view, results go through ViewEvent.
 * Otherwise they go through IDCallBack. The capture screen registers itself through setmContext,
 * which also captures its Handler, and then reports through the on* methods. The custom-mode
 * control methods (stop, continue, pause, flash, photo) post numbered messages to that Handler.
 * Photo recognition runs IDPhoto either on the caller's thread or on a new thread, then delivers
 * on the UI thread.
 */
package dalravex.idcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import dalravex.engine.EngineManager;
import dalravex.exocrengine.EXIDCardResult;
import dalravex.exocrengine.DALRAVEXEngine;
import dalravex.utils.LogUtils;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

public class IDCardManager {

    /**
     * Bit flags that can be ORed together; setScanMode always passes BOARDER|DETECT, which is 4|8
     * = 12, to the native engine.
     */
    final int EXTRACT_IDCARD_IMAGE_MODE_FAST    = 1;
    final int EXTRACT_IDCARD_IMAGE_MODE_FINE    = 2;
    final int EXTRACT_IDCARD_IMAGE_MODE_BOARDER = 4;
    final int EXTRACT_IDCARD_IMAGE_MODE_DETECT  = 8;
    /**
     * Bounds that setScanMode clamps the scan frame margin to, inclusive.
     */
    private final int MIN_MARGIN                        = 1;
    private final int MAX_MARGIN                        = 20;

    private boolean photoRecUseOriginalImg = false;
    private boolean isRecPhotoHard;
    private boolean Pause = false;
    private boolean useLog = true;
    private boolean autoFlash = true;
    private double density;
    private long timeOut = 10000;
    private boolean useTimeOut = false;
    /**
     * Starts as FAIL and is reset to FAIL both before each launch and after each report, so a
     * session that ends without setStatus being called reports a failure.
     */
    private int status = IDCallBack.CARD_CODE_FAIL;
    /**
     * Stored value only; each recognizeWithSide call forces it back to ID_IMAGEMODE_HIGH.
     */
    private int scanMode = ID_IMAGEMODE_HIGH;
    private int scanFrameColor = 0xff1a6cc7;
    private int tipRightColor = 0xff1a6cc7;
    private int tipErrorColor = 0xffff0000;
    private boolean isFront = true;
    private int tipTextSize = 24;
    private int mMargin = 10;

    private String packageName = null;

    private boolean isOrientationPortrait = false;
    /**
     * Time of the last recognizeWithSide call that was accepted; both overloads share it for a
     * one-second debounce.
     */
    private long recordTime;

    public boolean isScreenFlagSecure() {
        return isScreenFlagSecure;
    }

    public void setScreenFlagSecure(boolean screenFlagSecure) {
        isScreenFlagSecure = screenFlagSecure;
    }

    private boolean isScreenFlagSecure;

    public boolean isRecPhotoHard() {
        return isRecPhotoHard;
    }

    private boolean isUseQuadAlgorithm = false;

    boolean isUseQuadAlgorithm() {
        return isUseQuadAlgorithm;
    }

    public void setUseQuadAlgorithm(boolean useQuadAlgorithm) {
        isUseQuadAlgorithm = useQuadAlgorithm;
    }

    /**
     * 获取扫描框边缘距离
     */
    int getMargin(){
        return mMargin;
    }

    /**
     * The holder class is initialised on the first getInstance call, so the singleton is built
     * lazily, and JVM class initialisation makes that creation happen once even across threads.
     */
    private static class LazyHolder {
        private static IDCardManager INSTANCE = new IDCardManager();
    }

    /**
     * Starts with an empty result; each session later nulls or replaces it.
     */
    private IDCardManager() {
        result = new EXIDCardResult();
    }

    public static IDCardManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    public String getPackageName() {
        return packageName;
    }

    public void isDebug(boolean isD) {
        LogUtils.isDebug = isD;
    }

    /**
     * Held weakly so this long-lived singleton does not keep a finished capture activity in
     * memory.
     */
    private WeakReference<CaptureActivity> mCaptureAct;
    /**
     * Soft reference, so the custom view can be garbage collected under memory pressure; getView
     * then returns null.
     */
    private SoftReference<View>    viewSoftReference;

    private IDCallBack idCallBack;
    private ViewEvent  viewEvent;

    /**
     * Handler of the running CaptureActivity, taken in setmContext; each control method posts its
     * message code here.
     */
    private Handler recoHandler;
    // 外面的上下文对象
    private Context appContext;

    boolean isPause() {
        return Pause;
    }

    void setAppContext(Context context) {
        appContext = context;
    }

    Context getAppContext() {
        return appContext;
    }

    boolean isPhotoRecUseOriginalImg() {
        return photoRecUseOriginalImg;
    }

    boolean isUseLog() {
        return useLog;
    }

    private boolean hasScanLine = false;
    private Bitmap scanLine = null;
    private boolean hasFlashIcon = false;
    private Bitmap flashIcon = null;
    private Bitmap flashOnIcon = null;
    private boolean hasPhotoIcon = false;
    private Bitmap photoIcon = null;
    private boolean hasBackIcon = false;
    private Bitmap backIcon = null;

    boolean isHasScanLine() {
        return hasScanLine;
    }

    Bitmap getScanLine() {
        return scanLine;
    }

    boolean isHasFlashIcon() {
        return hasFlashIcon;
    }

    Bitmap getFlashIcon() {
        return flashIcon;
    }

    Bitmap getFlashOnIcon() {
        return flashOnIcon;
    }

    boolean isHasPhotoIcon() {
        return hasPhotoIcon;
    }

    Bitmap getPhotoIcon() {
        return photoIcon;
    }

    boolean isHasBackIcon() {
        return hasBackIcon;
    }

    Bitmap getBackIcon() {
        return backIcon;
    }

    int getTipTextSize() {
        return tipTextSize;
    }

    String getTipFrontRightText() {
        return tipFrontRightText;
    }

    String getTipFrontErrorText() {
        return tipFrontErrorText;
    }

    int getTipRightColor() {
        return tipRightColor;
    }

    int getTipErrorColor() {
        return tipErrorColor;
    }

    String getTipBackRightText() {
        return tipBackRightText;
    }

    String getTipBackErrorText() {
        return tipBackErrorText;
    }

    boolean isAutoFlash() {
        return autoFlash;
    }

    long getTimeOut() {
        return timeOut;
    }

    boolean isUseTimeOut() {
        return useTimeOut;
    }

    boolean isCustom() {
        return isCustom;
    }

    void setStatus(int status) {
        this.status = status;
    }

    boolean isShowPhoto() {
        return showPhoto;
    }

    boolean isShowLogo() {
        return showLogo;
    }

    void setResult(EXIDCardResult result) {
        this.result = result;
    }

    boolean isFront() {
        return isFront;
    }

    /**
     * Returns null if setView was never called, was called with null, or the view has been
     * collected.
     */
    View getView() {
        return viewSoftReference!=null&&viewSoftReference.get()!=null?viewSoftReference.get():null;
    }

    public static final int ID_IMAGEMODE_LOW    = 0;
    public static final int ID_IMAGEMODE_MEDIUM = 1;
    public static final int ID_IMAGEMODE_HIGH   = 2;

    /**
     * ORing 0xff000000 forces full opacity, so a colour given without alpha, such as 0x1a6cc7,
     * becomes 0xff1a6cc7.
     */
    int getScanFrameColor() {
        return 0xff000000 | scanFrameColor;
    }

    boolean isOrientationPortrait() {
        return isOrientationPortrait;
    }

    /**
     * Passing null also clears recoHandler, and the control methods then do nothing until a new
     * capture activity registers.
     */
    void setmContext(CaptureActivity mContext) {
        mCaptureAct = new WeakReference<>(mContext);
        if(mContext!=null){
            recoHandler =  mContext.getmHandler();
        }else{
            recoHandler = null;
        }

    }

    /**
     * 识别结束后，回调结果
     */
    void onCardDectected() {
        // Picks the IDCallBack method from status. TIMEOUT and FAIL pass the standard card image
        // when result holds one, and null otherwise. A status outside the four codes calls
        // nothing, but the state below is still cleared.
        if (idCallBack != null) {
            switch (status) {
                case IDCallBack.CARD_CODE_CANCEL :
                    idCallBack.onRecCanceled(IDCallBack.CARD_CODE_CANCEL);
                    break;

                case IDCallBack.CARD_CODE_SUCCESS :
                    idCallBack.onRecSuccess(IDCallBack.CARD_CODE_SUCCESS, result);
                    break;

                case IDCallBack.CARD_CODE_TIMEOUT :
                    if (result != null) {
                        if (result.stdCardIm == null) {
                            idCallBack.onRecFailed(IDCallBack.CARD_CODE_TIMEOUT, null);
                        } else {
                            idCallBack.onRecFailed(IDCallBack.CARD_CODE_TIMEOUT, result.stdCardIm);
                        }
                    } else {
                        idCallBack.onRecFailed(IDCallBack.CARD_CODE_TIMEOUT, null);
                    }
                    break;

                case IDCallBack.CARD_CODE_FAIL :
                    if (result != null) {
                        if (result.stdCardIm == null) {
                            idCallBack.onRecFailed(IDCallBack.CARD_CODE_FAIL, null);
                        } else {
                            idCallBack.onRecFailed(IDCallBack.CARD_CODE_FAIL, result.stdCardIm);
                        }
                    } else {
                        idCallBack.onRecFailed(IDCallBack.CARD_CODE_FAIL, null);
                    }
                    break;
            }
        }
        // Clearing the callback makes the report one-shot, so a second call does nothing until
        // recognizeWithSide sets a new callback; result and status are reset for the next session.
        idCallBack = null;
        result = null;
        this.setStatus(IDCallBack.CARD_CODE_FAIL);
    }

    /**
     * Forwards back navigation once, then drops the listener, so later events in the session reach
     * no ViewEvent.
     */
    void onBack() {
        if (viewEvent != null) {
            viewEvent.onBack();
            viewEvent = null;
        }
    }

    /**
     * Only forwarded in custom mode; the default flow handles timeout through status and
     * onCardDectected instead.
     */
    void onTimeOut() {
        if (isCustom) {
            if (viewEvent != null) {
                viewEvent.onTimeOut();
            }
        }
    }

    void onLightChanged(float lux) {
        if (isCustom) {
            if (viewEvent != null) {
                viewEvent.onLightChanged(lux);
            }
        }
    }

    /**
     * Unlike the other forwarders, this does not check isCustom; it hands over the shared result,
     * or null when hasResult is false.
     */
    void onCardDectectedCustom(boolean hasResult) {
        if (viewEvent != null) {
            if (hasResult) {
                viewEvent.onCardDetected(result);
            } else {
                viewEvent.onCardDetected(null);
            }
        }
    }

    void onRecoErrorWithWrongSide() {
        if (isCustom) {
            if (viewEvent != null) {
                viewEvent.onRecoErrorWithWrongSide();
            }
        }
    }

    private boolean showLogo  = true;
    private boolean showPhoto = true;
    private boolean isCustom  = false;

    public void setAutoFlash(boolean autoFlash) {
        this.autoFlash = autoFlash;
    }

    public void setUseLog(boolean useLog) {
        this.useLog = useLog;
    }

    public void setPhotoRecUseOriginalImg(boolean photoRecUseOriginalImg) {
        this.photoRecUseOriginalImg = photoRecUseOriginalImg;
    }

    /**
     * A non-null view switches to custom mode; null switches back to the default scan page.
     * Because of this, recognizeWithSide accepts only one of its two overloads at a time.
     */
    public void setView(View view){
        viewSoftReference = new SoftReference<>(view);
        if (view != null) {
            isCustom = true;
        } else {
            isCustom = false;
        }
    }

    /**
     * Setting any timeout also turns the timeout on; no method in this class sets useTimeOut back
     * to false.
     */
    public void setTimeOut(long timeOut) {
        this.useTimeOut = true;
        this.timeOut = timeOut;
    }

    /**
     * Custom-view launch. Calls made less than 1000 ms after the last accepted one are dropped
     * silently. For example, calls at t=0 and t=600 ms start one session. A third call at t=1100
     * ms is accepted, because t=600 ms never updated recordTime.
     */
    public void recognizeWithSide(ViewEvent eventsListener, Context context, boolean isFront) {
        if (System.currentTimeMillis() - recordTime < 1000) {
            return;
        } else {
            recordTime = System.currentTimeMillis();
        }
        if (isCustom) {
            this.viewEvent = eventsListener;

            this.isFront = isFront;

            // Clears the previous session's result and status before the new screen can report.
            result = null;
            this.setStatus(IDCallBack.CARD_CODE_FAIL);
            // Requires at least one back-facing camera; otherwise the listener gets onCameraDenied
            // and no activity starts.
            if (this.hardwareSupportCheck()) {
                setScanMode(ID_IMAGEMODE_HIGH,mMargin);
                Intent intent = new Intent(context, CaptureActivity.class);
                // CaptureActivity must read the side flag under this exact key.
                intent.putExtra("isFont", isFront);
                context.startActivity(intent);
                // Keeps the application context rather than the caller's, so an Activity passed in
                // is not retained.
                appContext = context.getApplicationContext();
            } else {
                if (eventsListener != null) {
                    eventsListener.onCameraDenied();
                }
            }
        } else {
            LogUtils.e("调用自定义视图识别前需调用setView(view)接口设置自定义视图");
        }
    }

    /**
     * Default scan-page launch; it refuses to run while a custom view is set, and logs instead. It
     * uses the same debounce as the custom overload.
     */
    public void recognizeWithSide(IDCallBack behaviorListener, Context context, boolean isFront) {
        if (System.currentTimeMillis() - recordTime < 1000) {
            return;
        } else {
            recordTime = System.currentTimeMillis();
        }
        if (!isCustom) {
            this.idCallBack = behaviorListener;

            this.isFront = isFront;

            result = null;
            this.setStatus(IDCallBack.CARD_CODE_FAIL);
            if (hardwareSupportCheck()) {
                setScanMode(ID_IMAGEMODE_HIGH,mMargin);
                Intent intent = new Intent(context, CaptureActivity.class);
                intent.putExtra("isFont", isFront);
                context.startActivity(intent);
                appContext = context.getApplicationContext();
            } else if (idCallBack != null) {
                idCallBack.onCameraDenied();
            }
        } else {
            LogUtils.e("调用setView(view)接口后，不能调用默认扫描页识别，可以传入空值以关闭自定义扫描页接口");
        }
    }

    /**
     * Runs recognition on the calling thread. A null result counts as failure, and the original
     * bitmap is handed back.
     */
    public void recPhoto(Bitmap photo, PhotoCallBack callBack) {
        IDPhoto idPhoto = new IDPhoto();
        EXIDCardResult idCardResult = idPhoto.photoRec(photo);
        if (idCardResult != null) {
            callBack.onPhotoRecSuccess(idCardResult);
        } else {
            callBack.onPhotoRecFailed(photo);
        }
    }

    private PhotoCallBack photoCallBack = null;

    /**
     * 异步识别Photo
     *
     * @param photo
     * @param photoCallback
     */
    public void recPhotoAsync(final Bitmap photo, final PhotoCallBack photoCallback, final Activity activity) {
        photoCallBack = photoCallback;
        final IDPhoto photoRec = new IDPhoto();
        // Recognition runs on a new background thread, and the callback is posted to the given
        // activity's UI thread, so it never runs on the worker thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                final EXIDCardResult idCardResult = photoRec.photoRec(photo);
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (idCardResult == null) {
                            photoCallback.onPhotoRecFailed(photo);
                        } else {
                            photoCallback.onPhotoRecSuccess(idCardResult);
                        }
                    }
                });
            }
        }).start();
    }

    public void recPhotoAsync(final Bitmap photo, final PhotoCallBack photoCallback) {
        photoCallBack = photoCallback;
        final IDPhoto photoRec = new IDPhoto();
        new Thread(new Runnable() {

            @Override
            public void run() {
                final EXIDCardResult idCardResult = photoRec.photoRec(photo);

                // The activity comes from EngineManager. If none is registered, the result is
                // discarded after logging, and neither callback method is called.
                Activity activity = EngineManager.getInstance().getActivity();
                if (activity == null) {
                    LogUtils.e("请确认是否进行了初始化！");
                    return;
                }

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (idCardResult == null) {
                            photoCallback.onPhotoRecFailed(photo);
                        } else {
                            photoCallback.onPhotoRecSuccess(idCardResult);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Clamps the margin to [1, 20]. For example, 0 becomes 1, 35 becomes 20 and 10 stays 10. The
     * native extract mode is always 12, whatever scanMode is; scanMode is only stored.
     */
    public void setScanMode(int scanMode, int margin) {

        if (margin < MIN_MARGIN) {
            margin = MIN_MARGIN;
        }
        if (margin > MAX_MARGIN) {
            margin = MAX_MARGIN;
        }

        this.scanMode = scanMode;
        mMargin = margin;
        DALRAVEXEngine.nativeSetExtractImageMode2(EXTRACT_IDCARD_IMAGE_MODE_BOARDER | EXTRACT_IDCARD_IMAGE_MODE_DETECT, margin);
    }

    /**
     * Keeps the last clamped margin; it defaults to 10.
     */
    public void setScanMode(int scanMode) {
        this.scanMode = scanMode;
        DALRAVEXEngine.nativeSetExtractImageMode2(EXTRACT_IDCARD_IMAGE_MODE_BOARDER | EXTRACT_IDCARD_IMAGE_MODE_DETECT, mMargin);
    }

    public int getScanMode() {
        return scanMode;
    }
    /**
     * 设置包名
     *
     * @param packageName
     */
    @Deprecated
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Result codes: success and cancel are non-negative, and failures are negative.
     * onCardDectected passes the matching code as errorCode.
     */
    public interface IDCallBack {
        int CARD_CODE_SUCCESS = 0;
        int CARD_CODE_CANCEL  = 1;
        int CARD_CODE_FAIL    = -1;
        int CARD_CODE_TIMEOUT = -2;

        void onRecSuccess(int errorCode, EXIDCardResult result);

        void onRecFailed(int errorCode, Bitmap bitmap);

        void onRecCanceled(int errorCode);

        void onCameraDenied();
    }

    public interface PhotoCallBack {
        void onPhotoRecSuccess(EXIDCardResult result);

        void onPhotoRecFailed(Bitmap photo);
    }

    public double getDensity() {
        return density;
    }

    public void setDensity(double density) {
        this.density = density;
    }

    public void setRecPhotoHard(boolean recPhotoHard) {
        this.isRecPhotoHard = recPhotoHard;
    }

    /**
     * Returns the capture activity only in custom mode, and only while the weak reference has not
     * been cleared; otherwise null.
     */
    public Activity getActivity() {
        if(isCustom){
            if(mCaptureAct!=null){
                return mCaptureAct.get();
            }
        }
       return null;
    }

    /**
     * Posts code 1006 to the capture handler; it does nothing outside custom mode or when no
     * capture activity has registered.
     */
    public void openPhoto() {
        if(isCustom){
            if(recoHandler!=null){
                Message message = recoHandler.obtainMessage(1006);
                recoHandler.sendMessage(message);
            }
        }
    }

    public void stopRecognize() {
        if(isCustom){
            // Clears the paused flag and then posts code 1002.
            Pause = false;
            if(recoHandler!=null){
                Message message = recoHandler.obtainMessage(1002);
                recoHandler.sendMessage(message);
            }
        }
    }

    /**
     * @param isFont 正反面扫码标识
     */

    public void continueRecognizeWithSide(boolean isFont){
        // Needs both a registered handler and a ViewEvent. The side is updated, and the view
        // refreshed, before code 1004 is posted, so the handler runs against the new side.
        if(isCustom){
            Pause = false;
            if(recoHandler!=null){
               if(viewEvent!=null){
                   isFront = isFont;
                   viewEvent.refreshScanViewByRecoContnueWithSide(isFont);
                   Message message1 = recoHandler.obtainMessage(1004);
                   recoHandler.sendMessage(message1);
               }
            }
        }
    }

    /**
     * Sets Pause and notifies the view before posting code 1005. The stopStream flag travels boxed
     * as the Message obj. Without a ViewEvent, nothing happens at all.
     */
    public void pauseRecognizeWithStopStream(boolean stopStream) {
        if(isCustom){
            if(viewEvent!=null){
                Pause = true;
                viewEvent.onPauseRecognize();
                if(recoHandler!=null){
                    Message message = recoHandler.obtainMessage(1005,stopStream);
                    recoHandler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Posts code 1007 with the flash state boxed as the Message obj.
     */
    public void setFlash(boolean flash) {
        if(isCustom){
            if(recoHandler!=null){
                Message message = recoHandler.obtainMessage(1007, flash);
                recoHandler.sendMessage(message);
            }
        }
    }

    /**
     * Ignored in custom mode. The flag becomes true only when decoding returns a bitmap, and false
     * if decoding throws.
     */
    public void setScanLine(Resources resource, int resId) {
        if (!isCustom) {
            try {
                scanLine = BitmapFactory.decodeResource(resource, resId);
                if (scanLine != null) {
                    hasScanLine = true;
                }
            } catch (Exception e) {
                hasScanLine = false;
            }
        }
    }

    /**
     * Decodes both states; the flag becomes true only when both bitmaps decode.
     */
    public void setFlashIcon(Resources resource, int icon_on_res, int icon_off_res) {
        if (!isCustom) {
            try {
                flashOnIcon = BitmapFactory.decodeResource(resource, icon_on_res);
                flashIcon = BitmapFactory.decodeResource(resource, icon_off_res);
                if (flashIcon != null && flashOnIcon != null) {
                    hasFlashIcon = true;
                }
            } catch (Exception e) {
                hasFlashIcon = false;
            }
        }
    }

    public void setPhotoIcon(Resources resource, int resId) {
        if (!isCustom) {
            try {
                photoIcon = BitmapFactory.decodeResource(resource, resId);
                if (photoIcon != null) {
                    hasPhotoIcon = true;
                }
            } catch (Exception e) {
                hasPhotoIcon = false;
            }
        }
    }

    public void setBackIcon(Resources resource, int resId) {
        if (!isCustom) {
            try {
                backIcon = BitmapFactory.decodeResource(resource, resId);
                if (backIcon != null) {
                    hasBackIcon = true;
                }
            } catch (Exception e) {
                hasBackIcon = false;
            }
        }
    }

    public void setScanFrameColor(int scanFrameColor) {
        this.scanFrameColor = scanFrameColor;
    }

    public void setTipTextSize(int tipTextSize) {
        this.tipTextSize = tipTextSize;
    }

    public void setTipRightColor(int tipRightColor) {
        this.tipRightColor = tipRightColor;
    }

    public void setTipErrorColor(int tipErrorColor) {
        this.tipErrorColor = tipErrorColor;
    }

    /**
     * Default tip texts; the getters return the front or back pair, and the scan page chooses
     * between the right-side and wrong-side message.
     */
    private String tipFrontRightText = "请将身份证放在屏幕中央，人像面朝上";
    private String tipFrontErrorText = "检测到身份证国徽面，请将人像面朝上";
    private String tipBackRightText  = "请将身份证放在屏幕中央，国徽面朝上";
    private String tipBackErrorText  = "检测到身份证人像面，请将国徽面朝上";

    public void setTipFrontRightText(String tipFrontRightText) {
        this.tipFrontRightText = tipFrontRightText;
    }

    public void setTipFrontErrorText(String tipFrontErrorText) {
        this.tipFrontErrorText = tipFrontErrorText;
    }

    public void setTipBackRightText(String tipBackRightText) {
        this.tipBackRightText = tipBackRightText;
    }

    public void setTipBackErrorText(String tipBackErrorText) {
        this.tipBackErrorText = tipBackErrorText;
    }

    public void setShowPhoto(boolean showPhoto) {
        this.showPhoto = showPhoto;
    }

    public void setShowLogo(boolean showLogo) {
        this.showLogo = showLogo;
    }

    /**
     * Single shared result slot. setResult fills it, the onCardDectected methods read it, and it
     * is nulled at session start and after each default-mode report.
     */
    private EXIDCardResult result;

    public void setOrientationPortrait(boolean isOrientationPortrait) {
        this.isOrientationPortrait = isOrientationPortrait;
    }

    private boolean hardwareSupportCheck() {
        return this.checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * Walks every camera's info and returns true at the first one facing the requested direction;
     * with zero cameras the loop never runs and the result is false.
     */
    private static boolean checkCameraFacing(int facing) {
        final int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (facing == info.facing) {
                return true;
            }
        }
        return false;
    }
}
