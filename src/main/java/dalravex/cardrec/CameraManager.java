/*
 * Holds one shared back camera for the scan screen. openDriver opens it and attaches the preview
 * callback, startPreview needs an opened camera and a surface holder, and closeDriver detaches the
 * callback and releases the camera. The other methods do nothing, or return null, while no camera
 * is open, including after Camera.open fails.
 */
package dalravex.cardrec;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

import dalravex.utils.LogUtils;

/**
 * 后置摄像头：打开、预览、取帧、拍照和闪光灯，两个扫描界面共用。
 */
public final class CameraManager {
	private static final CameraManager cameraManager = new CameraManager();
	private Camera camera;

	public static CameraManager get() {
		return cameraManager;
	}

	/** 打开后置摄像头，预览旋转 degrees 度，每帧交给 callback；autoFlash 时拍照闪光灯为自动 */
	public void openDriver(int degrees, boolean autoFlash, Camera.PreviewCallback callback) {
		// A second open while a camera is held is ignored, so its degrees, flash and callback
		// arguments are not applied.
		if (camera != null)
			return;
		try {
			// Camera.open() takes the first back-facing camera. It returns null when there is none
			// and throws when the camera is busy or access is denied, leaving camera null in both
			// cases.
			camera = Camera.open();
		} catch (RuntimeException e) {
			LogUtils.e("openDriver:" + e);
		}
		if (camera == null)
			return;
		if (autoFlash)
			setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
		camera.setDisplayOrientation(degrees);
		camera.setPreviewCallback(callback);
	}

	public void startPreview(SurfaceHolder holder) {
		if (camera == null)
			return;
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			LogUtils.e("startPreview:" + e);
		}
	}

	public void stopPreview() {
		if (camera != null)
			camera.stopPreview();
	}

	public void closeDriver() {
		if (camera != null) {
			// The callback is cleared before release so that no frame reaches the activity after
			// closing. Nulling the field lets openDriver open the camera again.
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}

	/** 预览帧的宽高，摄像头未打开时为null */
	public Camera.Size getPreviewSize() {
		return camera == null ? null : camera.getParameters().getPreviewSize();
	}

	public void takePicture(Camera.PictureCallback callback) {
		if (camera != null)
			camera.takePicture(null, null, callback);
	}

	public void enableFlashlight() {
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}

	public void disableFlashlight() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	private void setFlashMode(String mode) {
		if (camera == null)
			return;
		Camera.Parameters parameters = camera.getParameters();
		List<String> modes = parameters.getSupportedFlashModes();
		// Modes the camera does not support, and devices that report no flash modes at all (a null
		// list), are skipped without error.
		if (modes != null && modes.contains(mode)) {
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}
	}
}
