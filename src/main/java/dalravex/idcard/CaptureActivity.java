/*
 * Shows a rear-camera preview in a full-screen FrameLayout, covered either by the caller's custom
 * view or by the inner ScanView, and passes each preview frame to the native engine until the
 * expected side of an ID card is read. Every outcome goes to the IDCardManager singleton. In
 * custom mode it goes through the manager's custom callbacks and the activity stays open.
 * Otherwise the activity sets a status code, calls onCardDectected and finishes. The scanning flag
 * gates frame handling, preview starts and the timeout, and it changes only in setScanning, which
 * keeps the timeout and the preview in step. mHandler lets the manager pause, resume, open the
 * gallery or switch the flash on the main thread.
 */
package dalravex.idcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.InputStream;

import dalravex.cardrec.CameraManager;
import dalravex.cardrec.RecCardManager;
import dalravex.cardrec.ViewUtil;
import dalravex.exocrengine.DALRAVEXEngine;
import dalravex.exocrengine.EXIDCardResult;
import dalravex.utils.LogUtils;

/**
 * 身份证扫描界面：后置摄像头预览，上面是扫描框（自定义view模式下是 setView 的view）。
 * 扫描 "isFont" 指定的一面，成功、失败、超时和取消都经 IDCardManager 回调。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Request code for the gallery pick; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int REQUEST_PHOTO = 1006;
    /**
     * Width over height of the card outline, 85.6 / 54 ≈ 1.585; onSizeChanged sizes the scan frame
     * with it.
     */
    private static final float CARD_RATIO = 85.6f / 54f;
    private IDCardManager manager;
    private ScanView scanView;
    private SurfaceHolder holder;
    /**
     * scanning starts true, so the first onResume arms the timeout. hasSurface decides whether
     * preview can start at once or must wait for surfaceCreated. wrongSide switches ScanView to
     * the error tip and color.
     */
    private boolean isFront, hasSurface, scanning = true, wrongSide, flashOn;

    // IDCardManager 的控制消息
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any msg.what other than these five codes is ignored.
            switch (msg.what) {
                case 1002:// 停止识别
                    // Passing true for stream stops the camera preview as well as frame handling.
                    setScanning(false, true);
                    break;
                case 1004:// 继续识别，面可能已改
                    isFront = manager.isFront();
                    // Clearing wrongSide makes ScanView draw the normal tip again.
                    // setScanning(true, ...) restarts the preview if a surface exists and re-arms
                    // the timeout.
                    wrongSide = false;
                    setScanning(true, true);
                    if (scanView != null) {
                        scanView.invalidate();
                    }
                    break;
                case 1005:// 暂停识别，obj：是否停止预览
                    // msg.obj must hold a Boolean here and in case 1007.
                    setScanning(false, (Boolean) msg.obj);
                    break;
                case 1006:// 打开图库
                    onPhotoBtnClickID();
                    break;
                case 1007:// 闪光灯，obj：开或关
                    setFlash((Boolean) msg.obj);
                    break;
            }
        }
    };

    /**
     * Posted by armTimeOut. In custom mode only frame handling pauses; the preview keeps running
     * and the caller gets onTimeOut and can resume. The default mode reports CARD_CODE_TIMEOUT and
     * closes the activity.
     */
    private final Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            if (manager.isCustom()) {
                setScanning(false, false);
                manager.onTimeOut();
            } else {
                manager.setStatus(IDCardManager.IDCallBack.CARD_CODE_TIMEOUT);
                manager.onCardDectected();
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = IDCardManager.getInstance();
        // When the extra is absent, the front side is expected.
        isFront = getIntent().getBooleanExtra("isFont", true);
        setRequestedOrientation(manager.isOrientationPortrait() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // FLAG_SECURE keeps this window out of screenshots and off non-secure displays.
        if (manager.isScreenFlagSecure()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        SurfaceView preview = new SurfaceView(this);
        root.addView(preview);
        holder = preview.getHolder();
        // The custom view is used only in custom mode and only when it is non-null; otherwise a
        // ScanView is built. Every use of scanView is either null-checked or sits in a
        // default-mode branch.
        View customView = manager.getView();
        if (manager.isCustom() && customView != null) {
            // A View can have only one parent, and addView throws if it already has one, so the
            // view is detached first.
            if (customView.getParent() != null) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            root.addView(customView);
        } else {
            scanView = new ScanView(this);
            root.addView(scanView);
        }
        setContentView(root);
        // Registers this activity with the manager; onDestroy clears the registration.
        manager.setmContext(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera opens on every resume and closes in onPause. The rotation is 90 for portrait
        // and 0 for landscape, and this activity is passed as the Camera.PreviewCallback.
        CameraManager.get().openDriver(manager.isOrientationPortrait() ? 90 : 0, manager.isAutoFlash(), this);
        // After a pause the surface may still exist, so preview restarts directly; on the first
        // start, surfaceCreated starts it instead.
        if (hasSurface) {
            CameraManager.get().startPreview(holder);
        } else {
            holder.addCallback(this);
        }
        // onPause removes the timeout, so each resume while scanning starts the full timeout
        // again.
        if (scanning) {
            armTimeOut();
        }
    }

    @Override
    protected void onPause() {
        // The timeout is cancelled before the camera is released, so it cannot fire while the
        // activity is hidden.
        mHandler.removeCallbacks(timeOut);
        CameraManager.get().closeDriver();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        manager.setmContext(null);
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        // A paused scan keeps the surface but leaves preview off until setScanning(true, ...).
        if (scanning) {
            CameraManager.get().startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With this false, onResume re-adds the holder callback instead of starting preview on a
        // destroyed surface.
        hasSurface = false;
    }

    /**
     * Package-private, so classes in this package can post the control messages handled in
     * mHandler.
     */
    Handler getmHandler() {
        return mHandler;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = CameraManager.get().getPreviewSize();
        // Frames are dropped while scanning is off, while the manager reports a pause, and before
        // the camera has a preview size.
        if (!scanning || manager.isPause() || size == null) {
            return;
        }
        if (manager.isCustom()) {
            // Brightness estimate: every 64th of the first width*height bytes (the Y plane in NV21
            // frames) is summed, and the sum is scaled by 64 / pixel count to give a mean from 0
            // to 255. For 640x480 there are 4800 samples; if each is 128, the sum is 614400 and
            // 614400*64/307200 = 128.
            long sum = 0;
            for (int i = 0; i < size.width * size.height; i += 64) {
                sum += data[i] & 0xff;
            }
            manager.onLightChanged(sum * 64f / (size.width * size.height));
        }
        // The two trailing arrays are new for each frame and are not read afterwards. A null
        // CardInfo decodes to null, and that frame is skipped.
        EXIDCardResult result = EXIDCardResult.decode(DALRAVEXEngine.nativeRecoFrame(data, size.width, size.height,
                RecCardManager.cardType.DALRAVEXCardTypeIDCARD.ordinal(), new double[8], new boolean[5]));
        if (result != null) {
            onResult(result);
        }
    }

    // 识别出一面：正确的一面结束识别，另一面提示
    private void onResult(EXIDCardResult result) {
        // Side codes are 1 for front and 2 for back. With isFront true, a back-side read (type 2)
        // is rejected and scanning continues.
        if (result.type != (isFront ? 1 : 2)) {
            // Scanning stays on in both modes. Custom mode tells the caller, while default mode
            // sets wrongSide so ScanView redraws with the error tip and color.
            if (manager.isCustom()) {
                manager.onRecoErrorWithWrongSide();
            } else {
                wrongSide = true;
                scanView.invalidate();
            }
            return;
        }
        // The result is stored before any callback, so the callback can read it from the manager.
        manager.setResult(result);
        if (manager.isCustom()) {
            // Custom mode stops frame handling but keeps the preview running behind the caller's
            // view.
            setScanning(false, false);
            manager.onCardDectectedCustom(true);
        } else {
            manager.setStatus(IDCardManager.IDCallBack.CARD_CODE_SUCCESS);
            manager.onCardDectected();
            finish();
        }
    }

    /**
     * The pending timeout is removed first, so re-arming never leaves two timers. Nothing is
     * posted unless the manager enables timeouts, and the delay is in milliseconds, as postDelayed
     * expects.
     */
    private void armTimeOut() {
        mHandler.removeCallbacks(timeOut);
        if (manager.isUseTimeOut()) {
            mHandler.postDelayed(timeOut, manager.getTimeOut());
        }
    }

    /**
     * on controls frame handling. Turning on restarts the preview when a surface exists and
     * re-arms the timeout. Turning off cancels the timeout, and stream then decides whether the
     * preview also stops.
     */
    private void setScanning(boolean on, boolean stream) {
        scanning = on;
        mHandler.removeCallbacks(timeOut);
        if (on) {
            if (hasSurface) {
                CameraManager.get().startPreview(holder);
            }
            armTimeOut();
        } else if (stream) {
            CameraManager.get().stopPreview();
        }
    }

    private void setFlash(boolean on) {
        if (on) {
            CameraManager.get().enableFlashlight();
        } else {
            CameraManager.get().disableFlashlight();
        }
        // Recorded after the camera call, so the flash button's next redraw shows the on icon and
        // color.
        flashOn = on;
        if (scanView != null) {
            scanView.invalidate();
        }
    }

    public void onPhotoBtnClickID() {
        // Picks from external images; the choice returns to onActivityResult under REQUEST_PHOTO.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                REQUEST_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request or empty data returns early and leaves scanning as it
        // was.
        if (requestCode != REQUEST_PHOTO || resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap photo = null;
        // try-with-resources closes the stream. Any failure is logged and leaves photo null, and
        // the null photo is still passed to photoRec.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            photo = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            LogUtils.e("onActivityResult:" + e);
        }
        EXIDCardResult result = new IDPhoto().photoRec(photo);
        if (result != null) {
            // A recognized photo goes through the same side check as a camera frame, so a
            // wrong-side photo only shows the wrong-side tip.
            onResult(result);
        } else if (manager.isCustom()) {
            manager.onCardDectectedCustom(false);
        } else {
            // 失败回调带上所选的图片
            result = new EXIDCardResult();
            result.stdCardIm = photo;
            manager.setResult(result);
            manager.setStatus(IDCardManager.IDCallBack.CARD_CODE_FAIL);
            manager.onCardDectected();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back reports CARD_CODE_CANCEL and then onBack, in both custom and default modes.
        manager.setStatus(IDCardManager.IDCallBack.CARD_CODE_CANCEL);
        manager.onCardDectected();
        manager.onBack();
        finish();
    }

    /**
     * 默认扫描页：扫描框外变暗，框、提示、扫描线、logo 和按钮按 IDCardManager 的设置画
     */
    private class ScanView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float dp = getResources().getDisplayMetrics().density;
        /**
         * The logo is looked up by name once, when the view is built.
         */
        private final Bitmap logo = BitmapFactory.decodeResource(getResources(), drawable("dalravex_logo"));
        private final RectF frame = new RectF(), back = new RectF(), flash = new RectF(), photo = new RectF();
        private int linePos;

        ScanView(Context context) {
            super(context);
        }

        private int drawable(String name) {
            // Resources are searched in the package the manager names, or in this app's package
            // when that is null; getIdentifier gives 0 if no drawable has that name.
            String pkg = manager.getPackageName();
            return getResources().getIdentifier(name, "drawable", pkg != null ? pkg : getPackageName());
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The margin is a percentage of the width on each side. With w=1080 and margin 10,
            // m=108, fw=864 and fh=864/1.585≈545.
            int m = w * manager.getMargin() / 100;
            float fw = w - 2 * m, fh = fw / CARD_RATIO, b = 24 * dp, r = 48 * dp;
            // Height-limited case, for example w=1920, h=1080, margin 10: m=192, fw=1536 and
            // fh≈969 > 696, so fh=696 and fw≈1103.
            if (fh > h - 2 * m) {
                fh = h - 2 * m;
                fw = fh * CARD_RATIO;
            }
            frame.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
            // Buttons are 48dp squares inset 24dp: back top-left, flash top-right, photo
            // bottom-right. onTouchEvent hit-tests the same rectangles.
            back.set(b, b, b + r, b + r);
            flash.set(w - b - r, b, w - b, b + r);
            photo.set(w - b - r, h - b - r, w - b, h - b);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth(), h = getHeight();
            paint.setStyle(Paint.Style.FILL);
            // Four rectangles dim everything outside the frame with black at alpha 0x99 (60%) and
            // leave the card area clear.
            paint.setColor(0x99000000);
            canvas.drawRect(0, 0, w, frame.top, paint);
            canvas.drawRect(0, frame.bottom, w, h, paint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
            canvas.drawRect(frame.right, frame.top, w, frame.bottom, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3 * dp);
            paint.setColor(manager.getScanFrameColor());
            canvas.drawRect(frame, paint);
            // The line moves 4dp per draw and wraps at the frame height; with dp 3 and height 545
            // it goes 12, 24, … 540, 7. The 30 ms re-post continues only while scanning and the
            // scan line are on.
            if (manager.isHasScanLine() && scanning) {
                Bitmap line = manager.getScanLine();
                linePos = (linePos + (int) (4 * dp)) % (int) frame.height();
                canvas.drawBitmap(line, null, new RectF(frame.left, frame.top + linePos, frame.right,
                        frame.top + linePos + line.getHeight()), null);
                postInvalidateDelayed(30);
            }
            String tip = isFront ? (wrongSide ? manager.getTipFrontErrorText() : manager.getTipFrontRightText())
                    : (wrongSide ? manager.getTipBackErrorText() : manager.getTipBackRightText());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(wrongSide ? manager.getTipErrorColor() : manager.getTipRightColor());
            paint.setTextSize(manager.getTipTextSize() * dp);
            // Shrinks the tip so it fits in 90% of the width. With size 16, dp 3 (48px) and a tip
            // measuring 1200px on w=1080, the size becomes 48*972/1200≈38.9; a tip that already
            // fits keeps its size.
            paint.setTextSize(Math.min(paint.getTextSize(), paint.getTextSize() * w * 0.9f / paint.measureText(tip)));
            paint.setTextAlign(Paint.Align.CENTER);
            // The baseline sits one tip size above the top of the frame.
            canvas.drawText(tip, w / 2f, frame.top - manager.getTipTextSize() * dp, paint);
            // An icon is passed only when the manager enables it; otherwise null is passed along
            // with the color and label.
            button(canvas, back, manager.isHasBackIcon() ? manager.getBackIcon() : null, 0xFF1A6CC7, "返回");
            button(canvas, flash, manager.isHasFlashIcon() ? (flashOn ? manager.getFlashOnIcon()
                    : manager.getFlashIcon()) : null, flashOn ? 0xFFE65100 : 0xFF616161, "闪光");
            if (manager.isShowPhoto()) {
                button(canvas, photo, manager.isHasPhotoIcon() ? manager.getPhotoIcon() : null, 0xFF2E7D32, "相册");
            }
            if (manager.isShowLogo()) {
                // Drawn bottom-left, inset from the bottom by the same amount the back button is
                // inset from the top.
                canvas.drawBitmap(logo, back.left, h - back.top - logo.getHeight(), null);
            }
        }

        private void button(Canvas canvas, RectF box, Bitmap icon, int color, String word) {
            // drawButton gets only the width and height, so it draws relative to the origin moved
            // to the box centre; save/restore undoes the move for the next button.
            canvas.save();
            canvas.translate(box.centerX(), box.centerY());
            ViewUtil.drawButton(canvas, box.width(), box.height(), icon, color, word);
            canvas.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Buttons react on press; every other action returns false.
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            float x = event.getX(), y = event.getY();
            if (back.contains(x, y)) {
                onBackPressed();
            } else if (flash.contains(x, y)) {
                setFlash(!flashOn);
            } else if (photo.contains(x, y) && manager.isShowPhoto()) {
                onPhotoBtnClickID();
            }
            return true;
        }
    }
}
