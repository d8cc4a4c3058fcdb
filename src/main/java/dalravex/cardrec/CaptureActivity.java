/*
 * Runs a card-scanning screen. onResume opens the shared back camera with this activity as the
 * preview callback, and preview starts once the surface exists. While scanning is on and the
 * manager is not paused, each frame goes to the native engine. A found card, a gallery or camera
 * photo, a timeout and Back each end in a RecCardManager call: the default view then finishes the
 * activity, while custom-view mode leaves that decision to the manager. RecCardManager drives
 * pause, resume, gallery and flash by posting messages to the handler returned by getmHandler, and
 * the timeout Runnable is re-armed whenever scanning restarts.
 */
package dalravex.cardrec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import dalravex.exocrengine.CardInfo;
import dalravex.exocrengine.DALRAVEXEngine;
import dalravex.utils.LogUtils;

/**
 * 扫描界面：后置摄像头预览，上面是 ViewfinderView（自定义view模式下是 setView 的view）。
 * 每帧交给引擎识别，成功、失败、超时和取消都经 RecCardManager 回调。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final int REQUEST_PHOTO = 1006;
	private RecCardManager manager;
	private ViewfinderView viewfinderView;
	private SurfaceHolder holder;
	/**
	 * scanning starts as true, so the first onResume arms the timeout. hasSurface makes sure
	 * preview starts only after surfaceCreated. showTakePhoto is set when photo capture replaces
	 * live scanning after a timeout.
	 */
	private boolean hasSurface, scanning = true, showTakePhoto;
	private byte[] lastFrame;// 最近一帧，超时时作为失败的图片

	// RecCardManager 的控制消息
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Codes other than the five handled are ignored. For 1005 and 1007, msg.obj must be a
			// non-null Boolean, or the cast and unboxing throw.
			switch (msg.what) {
			case 1002:// 停止识别
				// Stop always stops the camera preview, while pause leaves that choice to msg.obj.
				setScanning(false, true);
				break;
			case 1004:// 继续识别
				setScanning(true, true);
				break;
			case 1005:// 暂停识别，obj：是否停止预览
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
	 * The timeout is posted on mHandler, so it runs on the main thread; removeCallbacks with this
	 * same object cancels it.
	 */
	private final Runnable timeOut = new Runnable() {
		@Override
		public void run() {
			onTimeOut();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = RecCardManager.getInstance();
		// FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
		if (manager.isScreenFlagSecure())
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Layout and view ids are looked up by name through reflection, so these resources must
		// exist in the package the manager reports.
		setContentView(id("layout", "dalravex_capture"));
		holder = ((SurfaceView) findViewById(id("id", "dalravex_preview"))).getHolder();
		viewfinderView = (ViewfinderView) findViewById(id("id", "dalravex_viewfinder"));
		viewfinderView.setActivity(this);
		View customView = manager.getCustomView();
		// In custom mode the supplied view takes the built-in viewfinder's place in the same
		// parent. It is detached from any old parent first, because a view can have only one
		// parent, which matters when the same view is reused across scans.
		if (manager.isCustom() && customView != null) {
			viewfinderView.setVisibility(View.GONE);
			if (customView.getParent() != null)
				((ViewGroup) customView.getParent()).removeView(customView);
			((ViewGroup) viewfinderView.getParent()).addView(customView);
		}
		// The manager is given this activity here, and onDestroy sets it back to null so the
		// manager does not keep a finished activity.
		manager.setmContext(this);
	}

	private int id(String type, String name) {
		return ViewUtil.getResourseIdByName(manager.getPackageName(), type, name);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The preview is rotated by 90 degrees. The camera is opened here and released in onPause,
		// so it is free while the activity is in the background.
		CameraManager.get().openDriver(90, manager.isAutoFlash(), this);
		// When the surface already exists, as when returning from a pause, preview starts now;
		// otherwise surfaceCreated starts it.
		if (hasSurface)
			CameraManager.get().startPreview(holder);
		else
			holder.addCallback(this);
		if (scanning)
			armTimeOut();
	}

	@Override
	protected void onPause() {
		// The timeout is cancelled before the camera is released so that it cannot fire while
		// paused; onResume re-arms it with the full delay.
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
		// Preview starts on surface creation only while scanning, so a paused scan stays still
		// after its surface is recreated.
		if (scanning)
			CameraManager.get().startPreview(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	Handler getmHandler() {
		return mHandler;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = CameraManager.get().getPreviewSize();
		// Frames are dropped while scanning is off, while the manager reports a pause, or when the
		// camera is closed and size is therefore null.
		if (!scanning || manager.isPause() || size == null)
			return;
		// Keeps the latest frame so that frameBitmap can turn it into the image reported on
		// timeout.
		lastFrame = data;
		// The engine fills vertex with four corners as x,y pairs and e with five error flags; a
		// non-null CardInfo means a card was read.
		double[] vertex = new double[8];
		boolean[] e = new boolean[5];// close, out, angle, reflective, focus
		CardInfo info = DALRAVEXEngine.nativeRecoFrame(data, size.width, size.height,
				manager.getmCardType().ordinal(), vertex, e);
		// The orientation is always portrait in this method; it is passed on to the viewfinder and
		// to imageOnError.
		int orientation = ViewfinderView.ORIENTATION_PORTRAIT;
		if (manager.isCustom()) {
			// Average brightness comes from every 64th byte of the luminance plane (the first
			// width×height bytes of an NV21 frame). Example: at 640×480 that is 4800 samples; if
			// each is 128, the sum is 614,400, and 614,400×64/307,200 = 128.
			long sum = 0;
			for (int i = 0; i < size.width * size.height; i += 64)
				sum += data[i] & 0xff;
			manager.onLightChanged(sum * 64f / (size.width * size.height));
			manager.customDrawRect(point(vertex, 0), point(vertex, 2), point(vertex, 4), point(vertex, 6));
		}
		// On success the corners go to the manager and the method returns, so the viewfinder is
		// not updated for this frame.
		if (info != null) {
			manager.setVertex(vertex);
			onCardFound(info);
			return;
		}
		viewfinderView.setQuad(vertex);
		viewfinderView.setOrientation(orientation);
		// Any raised flag is shown on the viewfinder. In custom mode the flags are also reported,
		// reordered as focus, reflective, close, out, angle. A frame with no flag clears the
		// viewfinder.
		if (e[0] || e[1] || e[2] || e[3] || e[4]) {
			viewfinderView.setErrorInfo(e[0], e[1], e[2], e[3], e[4]);
			if (manager.isCustom())
				manager.imageOnError(e[4], e[3], e[0], e[1], e[2], orientation);
			viewfinderView.drawViewfinder();
		} else {
			viewfinderView.clear();
		}
	}

	/**
	 * An exact (0,0) pair counts as no point. Example: a vertex array beginning 0, 0, 10, 20 gives
	 * null for i=0 and (10, 20) for i=2.
	 */
	private static PointF point(double[] vertex, int i) {
		return vertex[i] == 0 && vertex[i + 1] == 0 ? null : new PointF((float) vertex[i], (float) vertex[i + 1]);
	}

	/**
	 * The result is stored first so that the manager calls below can read it. In custom mode
	 * scanning pauses with the preview still running and the manager decides what comes next;
	 * otherwise success is reported and the activity finishes.
	 */
	private void onCardFound(CardInfo info) {
		manager.setResult(info);
		if (manager.isCustom()) {
			// 自定义view决定继续识别或返回
			setScanning(false, false);
			manager.customNativeOnDetected(true);
		} else {
			manager.setStatus(Status.SCAN_SUCCESS);
			manager.nativeOnDetected();
			finish();
		}
	}

	// 图库或拍照的图片
	private void onPhoto(Bitmap bitmap) {
		// bitmap is null when gallery decoding failed in onActivityResult.
		CardInfo info = QuadPhoto.photoRec(bitmap, manager.getmCardType());
		if (info != null) {
			onCardFound(info);
		} else if (manager.isCustom()) {
			manager.customNativeOnDetected(false);
		} else {
			manager.setFailedBitmap(bitmap);
			manager.setStatus(Status.SCAN_FAILED);
			manager.nativeOnDetected();
			finish();
		}
	}

	private void armTimeOut() {
		// Removing first keeps at most one timeout pending, and nothing is posted when the manager
		// disables timeouts.
		mHandler.removeCallbacks(timeOut);
		if (manager.isUseTimeOut())
			mHandler.postDelayed(timeOut, manager.getTimeOut());
	}

	private void onTimeOut() {
		// The failure image is built before branching, so both failure paths get the latest frame,
		// or null if no frame has arrived.
		Bitmap failed = frameBitmap();
		if (manager.isCustom()) {
			setScanning(false, false);
			manager.onTimeOut(failed);
		} else if (manager.isTimeOutTakePhoto()) {
			// 超时后改为拍照识别
			setScanning(false, false);
			// Scanning stops with the preview left on. The flag is readable through
			// isShowTakePhoto before the viewfinder is redrawn.
			showTakePhoto = true;
			viewfinderView.drawViewfinder();
		} else {
			manager.setFailedBitmap(failed);
			manager.setStatus(Status.SCAN_FAILED);
			manager.nativeOnDetected();
			finish();
		}
	}

	private Bitmap frameBitmap() {
		Camera.Size size = CameraManager.get().getPreviewSize();
		if (lastFrame == null || size == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Preview frames are NV21, so YuvImage compresses the whole frame to JPEG at quality 90,
		// which is then decoded back into a Bitmap.
		new YuvImage(lastFrame, ImageFormat.NV21, size.width, size.height, null)
				.compressToJpeg(new Rect(0, 0, size.width, size.height), 90, out);
		return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
	}

	private void setScanning(boolean on, boolean stream) {
		// Turning on restarts preview when the surface exists and re-arms the timeout. Turning off
		// cancels the timeout and stops the preview only when stream is true.
		scanning = on;
		mHandler.removeCallbacks(timeOut);
		if (on) {
			if (hasSurface)
				CameraManager.get().startPreview(holder);
			armTimeOut();
		} else if (stream) {
			CameraManager.get().stopPreview();
		}
	}

	private void setFlash(boolean on) {
		if (on)
			CameraManager.get().enableFlashlight();
		else
			CameraManager.get().disableFlashlight();
		// The viewfinder is told the new state and redrawn, so the flash button shows it.
		viewfinderView.setbLight(on);
		viewfinderView.drawViewfinder();
	}

	public boolean isShowTakePhoto() {
		return showTakePhoto;
	}

	public void takePhoto() {
		CameraManager.get().takePicture(new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				// The camera's JPEG bytes go through onPhoto exactly like a gallery image.
				onPhoto(BitmapFactory.decodeByteArray(data, 0, data.length));
			}
		});
	}

	public void onPhotoBtnClickID() {
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
				REQUEST_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other requests, cancelled picks and empty results are ignored, and the scanning state
		// stays unchanged.
		if (requestCode != REQUEST_PHOTO || resultCode != RESULT_OK || data == null)
			return;
		Bitmap bitmap = null;
		// try-with-resources closes the stream; any error while opening or decoding leaves bitmap
		// null.
		try (InputStream in = getContentResolver().openInputStream(data.getData())) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			LogUtils.e("onActivityResult:" + e);
		}
		onPhoto(bitmap);
	}

	@Override
	public void onBackPressed() {
		// The status is set before nativeOnDetected so that the callback sees a cancel; onBack
		// then notifies the manager before the activity finishes.
		manager.setStatus(Status.SCAN_CANCEL);
		manager.nativeOnDetected();
		manager.onBack();
		finish();
	}
}
