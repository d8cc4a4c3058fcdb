/*
 * Callbacks a custom scan view implements for corner points, brightness, frame errors, timeout,
 * back, results, camera denial, and refreshes on continue or pause.
 */
package dalravex.cardrec;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Parcelable;

import dalravex.exocrengine.CardInfo;

/**
 * 自定义view扫描界面的回调接口
 */
public interface ViewEvent {
	/** 每帧只报一个错误 */
	enum ErrorType {
		IMAGE_NO_ERROR, IMAGE_AREA_ERROR, IMAGE_POINT_ERROR, IMAGE_ANGLE_ERROR,
		IMAGE_REFLECTIVE_ERROR, IMAGE_FOCUS_ERROT
	}

	/** 卡片四个角点 */
	void onDrawRect(PointF pA, PointF pB, PointF pC, PointF pD);

	/**
	 * orientation is one of the viewfinder's orientation constants.
	 */
	void imageOnErrorWithOrientation(ErrorType errorType, int orientation);

	void onRecoTimeOut(Bitmap failImg);

	/** 画面亮度 */
	void onLightChange(float value);

	void onBack();

	/** 识别完成（扩展结果），没有结果时为null */
	void onRecoCompleted(Parcelable result);

	/** 识别完成（原始结果），没有结果时为null */
	void onRecoCompletedCommon(CardInfo result);

	void onCameraDenied();

	void refreshScanViewByRecoContinue();

	void refreshScanViewByRecoPause();
}
