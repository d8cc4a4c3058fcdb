/*
 * Holds the card-scanning settings and session state in one process-wide instance, and routes scan
 * results back to the caller. Public setters store text, colors, icons, timeouts and margins,
 * which the capture screen later reads through the package-private getters. A scan begins with one
 * of the recognize overloads, which stores a DataCallBack or a ViewEvent and launches
 * CaptureActivity. That activity hands over its Handler through setmContext, and results come back
 * through nativeOnDetected, customNativeOnDetected and the other ViewEvent relays. Photo
 * recognition runs QuadPhoto.photoRec either inline or on a new thread and answers through
 * PhotoCallBack, while the static result field is shared by every path.
 */
package dalravex.cardrec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;

import dalravex.engine.EngineManager;
import dalravex.exocrengine.CardInfo;
import dalravex.exocrengine.EXDRCardResult;
import dalravex.exocrengine.EXIDCardResult;
import dalravex.exocrengine.DALRAVEXEngine;
import dalravex.exocrengine.EXVECardResult;
import dalravex.utils.LogUtils;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

/*
 * 
 *         基本信息：SDK外部接口和数据传递工具类 为外部和内部进行数据进行传递或直接作为外部接口
 */

public class RecCardManager {

	/** 单例 */
	private static class LazyHolder {
		/**
		 * Created the first time getInstance touches the holder class; JVM class initialization
		 * makes this happen once, even when several threads call at the same time.
		 */
		private static RecCardManager INSTANCE = new RecCardManager();
	}

	/**
	 * 
	 * @return 返回RecCardManager单例。
	 */
	public static RecCardManager getInstance() {
		return LazyHolder.INSTANCE;
	}

	/**
	 * 构造方法，各参数的初始值
	 */
	private RecCardManager() {
		// Defaults are applied once for the life of the singleton, so any value a caller sets
		// stays in force for later scans until it is set again.
		tipMarginTop = 400;
		tipText = "不要再相似背景环境使用";
		errorTextSize = 40;
		pointErrorText = "缺角，请放置到屏幕中间";
		angleErrorText = "变形过大，请放正一点";
		areaErrorText = "距离太远，请靠近屏幕一些";
		tipTextSize = 40;
		// Stored without alpha; getTipTextColor adds full opacity, so this default reads back as
		// opaque white.
		tipTextColor = 0xFFFFFF;
		photoRecUseOriginalImg = false;
		isShowLogo = true;
		showPhoto = true;
		showTip = false;
		useLog = true;
		useEdit = true;
		timeOut = 10000;
		useTimeOut = false;
		autoFlash = true;
		// Starts as SCAN_SUCCESS, but nativeOnDetected resets it to SCAN_FAILED after every
		// delivery, so a new status must be set before each report.
		status = Status.SCAN_SUCCESS;
		isSave = true;
		isNative = true;
		mMargin = 10;
		editFrameColor = 0xFF1A6CC7;
		// Replaces the static result on first construction; setResult and the photo paths
		// overwrite it directly afterwards.
		result = new CardInfo();
	}

	// return边距
	int getMargin() {
		return mMargin;

	}

	// return轮廓颜色
	int getEditActFrameColor() {
		// ORing with 0xff000000 forces full alpha whatever the caller passed, so 0x1A6CC7 and
		// 0x001A6CC7 both become 0xFF1A6CC7.
		return editFrameColor | 0xff000000;
	}

	// return轮廓长宽限制提示信息
	String getAreaErrorText() {
		return areaErrorText;
	}

	// return轮廓角度限制提示信息
	String getAngleErrorText() {
		return angleErrorText;
	}

	// return LOGO是否显示
	boolean isShowLogo() {
		return isShowLogo;
	}

	// return 是否开启自动闪光灯
	boolean isAutoFlash() {
		return autoFlash;
	}

	// return 识别超时时间
	long getTimeOut() {
		return timeOut;
	}

	// return 是否使用timeout
	boolean isUseTimeOut() {
		return useTimeOut;
	}

	// return 是否显示调试信息
	boolean isUseLog() {
		return useLog;
	}

	// return 是否使用编辑
	boolean isUseEdit() {
		return useEdit;
	}

	// return 文本提示大小
	int getTipTextSize() {
		return tipTextSize;
	}

	// return 文本提示颜色
	int getTipTextColor() {
		// Same alpha forcing as the frame color, so the default 0xFFFFFF is returned as
		// 0xFFFFFFFF.
		return tipTextColor | 0xff000000;
	}

	// return 文本提示信息
	String getTipText() {
		return tipText;
	}

	// return 文本提示信息与顶部边距
	int getTipMarginTop() {
		return tipMarginTop;
	}

	// return 区域错误提示文本大小
	int getErrorTextSize() {
		return errorTextSize;
	}

	// return 位置错误提示信息
	String getPointErrorText() {
		return pointErrorText;
	}

	// return 是否显示提示文本
	boolean isShowTip() {
		return showTip;
	}

	// return 是否显示图库窗口
	boolean isShowPhoto() {
		return showPhoto;
	}

	// return 是否ProGuard
	public String getPackageName() {
		return packageName;
	}

	// return 窗口是否暂停录制
	boolean isPause() {
		return Pause;
	}

	// return 提示窗口图标
	Bitmap getPhotoIcon() {
		return photoIcon;
	}

	// return 是否提示窗口图标
	boolean isHasPhotoIcon() {
		return hasPhotoIcon;
	}

	// return 打开自动闪光灯图标
	Bitmap getFlashOnIcon() {
		return flashOnIcon;
	}

	// return 关闭自动闪光灯图标
	Bitmap getFlashIcon() {
		return flashIcon;
	}

	// return 是否有闪光灯图标
	boolean isHasFlashIcon() {
		return hasFlashIcon;
	}

	// return 返回按钮图标
	Bitmap getBackIcon() {
		return backIcon;
	}

	// return 是否有返回面按钮图标
	boolean isHasBackIcon() {
		return hasBackIcon;
	}

	// return 边框外view
	View getCustomView() {
		// The view is held only through a soft reference, so this can return null even after
		// setView received a view; callers must check for null.
		if (customView != null)
			return customView.get();
		return null;
	}

	// return 是否是自定义view
	boolean isCustom() {
		return isCustom;
	}

	// return 是否存盘
	boolean isSave() {
		return isSave;
	}

	// return 是否原生系统识别
	boolean isNative() {
		return isNative;
	}

	// return 返回给appcontext
	Context getAppContext() {
		return appContext;
	}

	// return 设置卡类型
	cardType getmCardType() {
		return mCardType;
	}

	// return 四个点的坐标
	double[] getVertex() {
		return vertex;
	}

	// return 全景图片
	Bitmap getFullImage() {
		return fullImage;
	}

	// 提示窗口失败的照片
	void setFailedBitmap(Bitmap failedBitmap) {
		// A soft reference lets the failure image be reclaimed under memory pressure;
		// nativeOnDetected then passes null to onRecFailed.
		this.failedBitmap = new SoftReference<>(failedBitmap);
	}

	void setStatus(Status status) {
		this.status = status;
	}

	void setSave(boolean isSave) {
		this.isSave = isSave;
	}

	void setNative(boolean isNative) {
		this.isNative = isNative;
	}

	void setVertex(double[] vertex) {
		this.vertex = vertex;
	}

	/**
	 * Writes the static field that is shared with recPhoto and both async paths; whichever path
	 * writes last wins.
	 */
	void setResult(CardInfo result) {
		RecCardManager.result = result;
	}

	void setFullImage(Bitmap fullImage) {
		this.fullImage = fullImage;
	}

	// return photo是否返回原图
	boolean isPhotoRecUseOriginalImg() {
		return photoRecUseOriginalImg;
	}

	/**
	 * Static, while every other field belongs to the instance; it is written by setResult and each
	 * photo path, and read then cleared by the two native dispatch methods.
	 */
	private static CardInfo result;// 结果
	private double[] vertex;// x1,x2,x3,x4,y1,y2,y3,y4;
	private boolean isSave;// 是否存图
	private boolean isNative;// 是否原生系统识别
	private int mMargin;// 边距
	private int editFrameColor;// 轮廓颜色
	private String areaErrorText;// 轮廓长宽限制提示信息
	private String angleErrorText;// 轮廓角度限制提示信息
	private boolean isShowLogo;// LOGO是否显示
	private boolean autoFlash;// 是否开启自动闪光灯
	private long timeOut;// 识别超时时间
	private boolean useTimeOut;// 是否使用timeout
	private boolean useLog;// 是否显示调试信息
	private boolean useEdit;// 是否使用编辑
	private Status status;// 识别状态
	private int tipTextSize;// 文本提示大小
	private int tipTextColor;// 文本提示颜色
	private String tipText;// 文本提示信息
	private int tipMarginTop;// 文本提示信息与顶部边距
	private int errorTextSize;// 区域错误提示文本大小
	private String pointErrorText;// 位置错误提示信息
	private boolean showTip;// 是否显示提示文本
	private boolean showPhoto;// 是否显示图库窗口
	private boolean isRecPhotoHard;// 图片识别是否为硬件编码
	private boolean photoRecUseOriginalImg;// photo是否返回原图
	private ViewEvent viewEvent;// ViewEvent回调接口
	/**
	 * Changed only by the custom-view controls below: pausing sets it, while stopping and
	 * continuing clear it.
	 */
	private boolean Pause = false;// 窗口是否暂停录制
	private SoftReference<Bitmap> failedBitmap;// 提示窗口失败的照片
	private boolean hasPhotoIcon = false;// 是否提示窗口图标
	private Bitmap photoIcon = null;// 提示窗口图标
	private boolean hasFlashIcon = false;// 是否有闪光灯图标
	private Bitmap flashIcon = null;// 关闭自动闪光灯图标
	private Bitmap flashOnIcon = null;// 打开自动闪光灯图标
	private boolean hasBackIcon = false;// 是否有返回面按钮图标
	private Bitmap backIcon = null;// 返回按钮图标
	/**
	 * Soft reference, so a view the caller no longer holds can be reclaimed, after which
	 * getCustomView returns null.
	 */
	private SoftReference<View> customView;// 边框外view是否是自定义view

	private String packageName = null;// 是否ProGuard

	// Handler
	private Handler recoHandler;

	// 全景图片
	@Deprecated
	private Bitmap fullImage = null;
	private cardType mCardType;// 设置卡类型
	private Context appContext;// 返回给appcontext
	/**
	 * Weak reference, so the manager does not keep a finished capture activity alive; it is filled
	 * by setmContext.
	 */
	private WeakReference<CaptureActivity> mCaptureAct = null;// 保存产生的CaptureActivity
	private DataCallBack callBack;// 结果回调接口
	private boolean isCustom;// 是否是自定义view
	// 图片编码常量
	private final int EXTRACT_IDCARD_IMAGE_MODE_FAST = 0x00000001,
			EXTRACT_IDCARD_IMAGE_MODE_FINE = 0x00000002,
			EXTRACT_IDCARD_IMAGE_MODE_BOARDER = 0x00000004,
			EXTRACT_IDCARD_IMAGE_MODE_DETECT = 0x00000008;
	/**
	 * Bounds used by setScanMode to clamp the margin.
	 */
	private static final int MIN_MARGIN = 1, MAX_MARGIN = 20;
	// 设置识别图像质量的枚举
	public enum scanMode {
		IMAGEMODE_LOW, IMAGEMODE_MEDIUM, IMAGEMODE_HIGH
	}

	// 设置卡类型的枚举
	public enum cardType {
		/**
		 * Only IDCARD, DRCARD and VECARD get a typed Parcelable in the dispatch and photo methods
		 * below; every other type yields null for the particular result.
		 */
		DALRAVEXCardTypeIDCARD, DALRAVEXCardTypeVECARD, DALRAVEXCardTypeDRCARD, DALRAVEXCardTypeIDCARD_TMP,
		DALRAVEXCardTypeGAJMLWNDTXZ00, DALRAVEXCardTypeGAJMLWNDTXZ13,
		DALRAVEXCardTypeTWJMLWNDTXZ15, DALRAVEXCardTypePASSPORT, DALRAVEXCardTypeVECARD_2RDPAGE,
		DALRAVEXCardTypeQYYYZZ3IN1, DALRAVEXCardTypeHKIDCARD, DALRAVEXCardTypeBEIJINGTONG,
		DALRAVEXCardTypeIDCARDFOREGIN, DALRAVEXCardTypeGANGAOTAI, DALRAVEXCardTypeIDCARDAOMEN
	}

	/**
	 * 打印log信息：
	 * 
	 */
	public void isDebug(boolean debug) {
		// Sets a static flag on LogUtils, so it changes logging for the whole process and not only
		// for this manager.
		LogUtils.isDebug = debug;
	}

	/** 截图开关 ： false（允许截图）true（不允许截图）*/
	public boolean isScreenFlagSecure() {
		return isScreenFlagSecure;
	}

	/** 截图开关 ： false（允许截图）true（不允许截图）*/
	public void setScreenFlagSecure(boolean isScreenFlagSecure) {
		this.isScreenFlagSecure = isScreenFlagSecure;
	}

	private boolean isTimeOutTakePhoto;
	private boolean isScreenFlagSecure;

	/** 图片识别是否为硬件编码 默认为false */
	public boolean isRecPhotoHard() {
		return isRecPhotoHard;
	}

	/** 超时拍照 */
	boolean isTimeOutTakePhoto() {
		return isTimeOutTakePhoto;
	}

	/** 设置图片识别是否为硬件编码 */
	public void setRecPhotoHard(boolean isRecPhotoHard) {
		this.isRecPhotoHard = isRecPhotoHard;
	}

	/** 设置photo是否返回原图 默认为false */
	public void setPhotoRecUseOriginalImg(boolean photoRecUseOriginalImg) {
		this.photoRecUseOriginalImg = photoRecUseOriginalImg;
	}

	/** 是否显示调试信息 */
	public void setUseLog(boolean useLog) {
		this.useLog = useLog;
	}

	/**
	 * 设置View用于扫描界面进行分析。
	 * 
	 */
	public void setView(View view) {
		// A null view is also wrapped, so customView is never null after this call; isCustom is
		// the flag that actually marks custom mode.
		customView = new SoftReference<View>(view);
		if (view != null) {
			isCustom = true;
		} else {
			isCustom = false;
		}
	}

	/**
	 * 设置超时时间，开启超时处理
	 * 
	 * @param time
	 *            默认10秒
	 */
	public void setTimeOut(long time) {
		// Calling this always switches the timeout on, and no method in this class switches
		// useTimeOut back off; timeOut stays at 10000 ms until it is set here.
		useTimeOut = true;
		timeOut = time;
	}

	/**
	 * 设置是否开启自动闪光灯。
	 * 
	 * 
	 */
	public void setAutoFlash(boolean isAutoFlash) {
		autoFlash = isAutoFlash;
	}

	/**
	 * 设置识别图像质量，同时也决定边距
	 *
	 */
	public void setScanMode(scanMode mode, int margin) {
		// Clamps the margin to the range [1, 20], so 0 becomes 1 and 25 becomes 20; the clamped
		// value is both stored and sent to the engine.
		if (margin < MIN_MARGIN)
			margin = MIN_MARGIN;
		if (margin > MAX_MARGIN)
			margin = MAX_MARGIN;
		mMargin = margin;
		// The extraction mode combines BOARDER (0x04) and DETECT (0x08) into 0x0C, and it is sent
		// together with the clamped margin.
		DALRAVEXEngine.nativeSetExtractImageMode2(
				EXTRACT_IDCARD_IMAGE_MODE_BOARDER
						| EXTRACT_IDCARD_IMAGE_MODE_DETECT, margin);

	}

	/**
	 * 设置packageName，使用混淆必须设置为当前包的排除混淆。
	 * 
	 */
	@Deprecated
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/** 设置边框颜色
	 * 
	 * @param color
	 *            边框颜色
	 */
	public void setEditFrameColor(int color) {
		this.editFrameColor = color;
	}

	/**
	 * 边框长宽限制提示文本大小
	 * 
	 * @param errorTextSize
	 *            默认40
	 */
	public void setErrorTextSize(int errorTextSize) {
		this.errorTextSize = errorTextSize;
	}

	/**
	 * 边框位置限制提示信息内容
	 * 
	 * @param pointErrorText
	 *            默认"缺角，请放置到屏幕中间"
	 */
	public void setPointErrorText(String pointErrorText) {
		this.pointErrorText = pointErrorText;
	}

	/**
	 * 边框角度限制提示信息内容
	 * 
	 * @param angleErrorText
	 *            默认"变形过大，请放正一点"
	 */
	public void setAngleErrorText(String angleErrorText) {
		this.angleErrorText = angleErrorText;
	}

	/**
	 * 边框长宽限制提示信息内容
	 * 
	 * @param areaErrorText
	 *            默认"距离太远，请靠近屏幕一些"
	 */
	public void setAreaErrorText(String areaErrorText) {
		this.areaErrorText = areaErrorText;
	}

	/**
	 * 图库选取直接识别、默认开启
	 * 
	 */
	public void setShowPhoto(boolean showPhoto) {
		this.showPhoto = showPhoto;
	}

	/**
	 * 显示logo信息、默认开启
	 * 
	 */
	public void setShowLogo(boolean isShowLogo) {
		this.isShowLogo = isShowLogo;
	}

	/**
	 * 显示提示信息、默认关闭
	 * 
	 */
	public void setShowTip(boolean showTip) {
		this.showTip = showTip;
	}

	/**
	 * 提示信息距离顶部距离、默认400
	 * 
	 */
	public void setTipMarginTop(int tipMarginTop) {
		this.tipMarginTop = tipMarginTop;
	}

	/**
	 * 提示信息、默认“不要再相似背景环境使用”
	 * 
	 */
	public void setTipText(String tipText) {
		// Null or empty text is ignored, so the previous or default tip stays.
		if (tipText == null || "".equals(tipText))
			return;
		this.tipText = tipText;
	}

	/** 
	 * 提示信息文本大小、默认40
	 * 
	 * @param tipTextSize
	 *            文本大小
	 */
	public void setTipTextSize(int tipTextSize) {
		// Zero or negative sizes are ignored, so the default of 40 or the last valid size stays.
		if (tipTextSize > 0)
			this.tipTextSize = tipTextSize;

	}

	/** 提示信息文本颜色，默认白色
	 * 
	 * @param tipTextColor
	 *            文本颜色
	 */
	public void setTipTextColor(int tipTextColor) {
		this.tipTextColor = tipTextColor;
	}

	/** 设置图库图标，默认使用内置图标
	 * 
	 * @param r
	 *            包含资源的resources
	 * @param id
	 *            资源id
	 */
	public void setPhotoIcon(Resources r, int id) {
		try {
			// decodeResource returns null for a resource it cannot decode; the flag is raised only
			// for a non-null bitmap, and otherwise it keeps its previous value.
			photoIcon = BitmapFactory.decodeResource(r, id);
			if (photoIcon != null)
				hasPhotoIcon = true;
		} catch (Exception e) {
			hasPhotoIcon = false;
		}
	}

	/** 设置自动闪光灯图标，默认使用内置图标
	 * 
	 * @param r
	 *            包含资源的resources
	 * @param onId
	 *            打开闪光灯资源id
	 * @param offId
	 *            关闭闪光灯资源id
	 */
	public void setFlashIcon(Resources r, int onId, int offId) {
		try {
			flashOnIcon = BitmapFactory.decodeResource(r, onId);
			flashIcon = BitmapFactory.decodeResource(r, offId);
			// Both bitmaps must decode for the flag to be raised; if only one decodes, the flag
			// keeps its previous value.
			if (flashIcon != null && flashOnIcon != null)
				hasFlashIcon = true;
		} catch (Exception e) {
			hasFlashIcon = false;
		}
	}

	/** 设置返回面按钮图标，默认使用内置图标
	 * 
	 * @param r
	 *            包含资源的resources
	 * @param id
	 *            资源id
	 */
	public void setBackIcon(Resources r, int id) {
		try {
			backIcon = BitmapFactory.decodeResource(r, id);
			if (backIcon != null)
				hasBackIcon = true;
		} catch (Exception e) {
			hasBackIcon = false;
		}
	}

	// return ViewEvent回调
	void customDrawRect(PointF pA, PointF pB, PointF pC, PointF pD) {
		// Each missing precondition is logged separately before the combined check, so the log
		// shows why a rectangle was not forwarded.
		LogUtils.i("customDrawRect-isCustom->" + isCustom);
		if (pA == null || pB == null || pC == null || pD == null) {
			LogUtils.i("customDrawRect-Point->null");
		}
		if (viewEvent == null) {
			LogUtils.i("customDrawRect-viewEvent->null");
		}
		// Forwarded only in custom-view mode, with a registered ViewEvent and all four corners
		// present; otherwise the call only logs.
		if (pA != null && pB != null && pC != null && pD != null
				&& isCustom && viewEvent != null) {
			LogUtils.i(pA.toString() + "," + pB.toString() + ","
					+ pC.toString() + "," + pD.toString());
			viewEvent.onDrawRect(pA, pB, pC, pD);
		}
	}

	// return ViewEvent回调
	void imageOnError(boolean isFocusError, boolean isReflective,
			boolean isClose, boolean isOut, boolean isAngleError,
			int orientation) {
		LogUtils.i("isFocusError:" + isFocusError + ",isReflective:"
				+ isReflective + ",isClose:" + isClose + ",isOut:" + isOut
				+ ",isAngleError:" + isAngleError);
		if (viewEvent == null)
			return;
		// When every flag is false, the view still gets one call with IMAGE_NO_ERROR rather than
		// no call at all.
		if (!(isFocusError || isReflective || isClose || isOut || isAngleError)) {
			viewEvent.imageOnErrorWithOrientation(ViewEvent.ErrorType.IMAGE_NO_ERROR,
					orientation);
			return;
		}
		// Only one error is reported per call, in the priority order close, out, angle,
		// reflective, focus; for example, isOut and isReflective both true gives IMAGE_POINT_ERROR
		// alone.
		if (isClose) {
			viewEvent.imageOnErrorWithOrientation(ViewEvent.ErrorType.IMAGE_AREA_ERROR,
					orientation);
		} else if (isOut) {
			viewEvent.imageOnErrorWithOrientation(ViewEvent.ErrorType.IMAGE_POINT_ERROR,
					orientation);

		} else if (isAngleError) {
			viewEvent.imageOnErrorWithOrientation(ViewEvent.ErrorType.IMAGE_ANGLE_ERROR,
					orientation);
		} else if (isReflective) {
			viewEvent.imageOnErrorWithOrientation(
					ViewEvent.ErrorType.IMAGE_REFLECTIVE_ERROR, orientation);
		} else if (isFocusError) {
			viewEvent.imageOnErrorWithOrientation(ViewEvent.ErrorType.IMAGE_FOCUS_ERROT,
					orientation);
		}
	}

	// return ViewEvent回调
	void onTimeOut(Bitmap failImg) {
		// A null image drops the timeout event entirely instead of reporting it without a picture.
		if (viewEvent != null && failImg != null) {
			viewEvent.onRecoTimeOut(failImg);
		}
	}

	// return ViewEvent回调
	void onLightChanged(float value) {
		// Light readings are passed only to callers in custom-view mode.
		if (viewEvent != null && isCustom)
			viewEvent.onLightChange(value);
	}

	// return ViewEvent回调
	void onBack() {
		if (viewEvent != null) {
			viewEvent.onBack();
			// Clearing the listener after onBack makes every later ViewEvent relay in this class
			// drop its events until a recognize call registers a new ViewEvent.
			viewEvent = null; 
		}
	}

	// 设备有后置摄像头时 return true
	private boolean hardwareSupportCheck() {
		// Only a back-facing camera counts, so a device that has only a front camera is reported
		// as having no camera.
		return checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	private static boolean checkCameraFacing(final int facing) {
		// Walks every camera index with one reused CameraInfo and stops at the first matching
		// facing; with zero cameras the loop is skipped and the method returns false.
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

	// Native CallBack 引擎回调
	void nativeOnDetected() {
		Parcelable parResult = null;
		// The DataCallBack method that runs is chosen by the status that was set before this call.
		switch (status) {
		case SCAN_SUCCESS:
			// mCardType comes from the last recognize call; for any other type parResult stays
			// null, but the common result is still delivered.
			switch (mCardType) {
			case DALRAVEXCardTypeIDCARD:
				parResult = EXIDCardResult.decode(result);
				break;
			case DALRAVEXCardTypeDRCARD:
				parResult = EXDRCardResult.decode(result);
				break;
			case DALRAVEXCardTypeVECARD:
				parResult = EXVECardResult.decode(result);
				break;
			default:
				break;
			}
			if (callBack != null) {
				// The typed result is delivered before the common CardInfo.
				callBack.onRecParticularSuccess(status, parResult);
				callBack.onRecSuccess(status, result);

			}
			break;
		case SCAN_FAILED:
			// No failure callback is made if setFailedBitmap was never called; if the soft
			// reference has been cleared, null is passed instead.
			if (callBack != null && failedBitmap != null) {
				callBack.onRecFailed(status, failedBitmap.get());

			}
			break;
		case SCAN_CANCEL:
			if (callBack != null) {
				callBack.onRecCanceled(status);
			}
			break;
		default:
			break;
		}
		// Clearing result and callBack makes delivery one-shot, so a second call reaches no
		// callback; resetting status means the next delivery counts as a failure unless a new
		// status is set first.
		result = null;
		callBack = null;
		setStatus(Status.SCAN_FAILED);
	}

	// Native CallBack 引擎回调
	void customNativeOnDetected(boolean hasRect) {
		Parcelable parResult = null;
		// When hasRect is false, both callbacks receive null instead of a separate failure method
		// being called.
		if (hasRect) {
			switch (mCardType) {
			case DALRAVEXCardTypeIDCARD:
				parResult = EXIDCardResult.decode(result);
				break;
			case DALRAVEXCardTypeDRCARD:
				parResult = EXDRCardResult.decode(result);
				break;
			case DALRAVEXCardTypeVECARD:
				parResult = EXVECardResult.decode(result);
				break;
			default:
				break;
			}
			// Same order as nativeOnDetected, with the typed result first; viewEvent is not
			// cleared here, so later results in the same session still reach it.
			if (viewEvent != null) {
				viewEvent.onRecoCompleted(parResult);
				viewEvent.onRecoCompletedCommon(result);
			}

		} else {
			if (viewEvent != null) {
				viewEvent.onRecoCompleted(null);
				viewEvent.onRecoCompletedCommon(null);
			}
		}
		result = null;
	}

	// 结果回调识别接口,卡类型,回调对象
	public void recognize(DataCallBack callBack, Context activity,
			final cardType type) {
		// Forces isCustom false, which turns off this class's custom-view relays and controls for
		// this scan even if setView was called.
		mCardType = type;
		isCustom = false;
		setNative(true);
		this.callBack = callBack;
		boolean hasCamera = hardwareSupportCheck();
		if (hasCamera) {
			// Sends the stored margin to the engine again before each scan, so the extraction mode
			// is set even if setScanMode was never called.
			setScanMode(scanMode.IMAGEMODE_HIGH, mMargin);
			activity.startActivity(new Intent(activity, CaptureActivity.class));
			// Only the application context is kept, so the singleton does not hold on to the
			// caller's activity.
			appContext = activity.getApplicationContext();
		} else {
			callBack.onCameraDenied();
		}
	}

	// 自定义view识别接口
	public void recognize(ViewEvent viewEvent, Context activity,
			final cardType type) {
		// Leaves isCustom as setView last set it, so calling setView with a view beforehand is
		// what enables the custom relays and controls.
		this.mCardType = type;
		setNative(true);
		this.viewEvent = viewEvent;
		boolean hasCamera = hardwareSupportCheck();
		if (hasCamera) {
			setScanMode(scanMode.IMAGEMODE_HIGH, mMargin);
			activity.startActivity(new Intent(activity, CaptureActivity.class));
			appContext = activity.getApplicationContext();
		} else {
			viewEvent.onCameraDenied();

		}
	}

	/** 图片识别,
	 * 
	 * @param callBack
	 *            结果回调对象
	 * @param stdCardIm
	 *            传入API图片
	 * @param type
	 *            卡类型
	 * 
	 */
	public void recPhoto(PhotoCallBack callBack, Bitmap stdCardIm,
			final cardType type) {
		// Runs on the caller's thread; a null from photoRec counts as a failure, and the input
		// bitmap is handed back.
		CardInfo result = QuadPhoto.photoRec(stdCardIm, type);
		// Also published to the shared static field, which overwrites any camera result not yet
		// delivered.
		RecCardManager.result = result;
		// 抽取关键字段
		if (result != null) {
			Parcelable parResult = null;
			switch (type) {
			case DALRAVEXCardTypeIDCARD:
				parResult = EXIDCardResult.decode(result);
				if (isPhotoRecUseOriginalImg())
					((EXIDCardResult) parResult).stdCardIm = stdCardIm;
				break;
			case DALRAVEXCardTypeDRCARD:
				parResult = EXDRCardResult.decode(result);
				if (isPhotoRecUseOriginalImg())
					((EXDRCardResult) parResult).stdCardIm = stdCardIm;
				break;
			case DALRAVEXCardTypeVECARD:
				parResult = EXVECardResult.decode(result);
				if (isPhotoRecUseOriginalImg())
					((EXVECardResult) parResult).stdCardIm = stdCardIm;
				break;
			default:
				break;
			}
			// The common result comes before the typed one, the reverse of the camera callbacks;
			// parResult is null for types other than the three handled.
			callBack.onPhotoRecSuccess(result);
			callBack.onPhotoRecParticularSuccess(parResult);
		} else {
			callBack.onPhotoRecFailed(stdCardIm);
		}
	}

	/** 多线程图片识别,
	 * 
	 * @param activity
	 *            当前所在的activity
	 * @param callBack
	 *            结果回调对象
	 * @param stdCardIm
	 *            传入API图片
	 * @param type
	 *            卡类型
	 * 
	 */
	public void recPhotoAsync(final PhotoCallBack callBack,
			final Bitmap stdCardIm, final cardType type, final Activity activity) {
		// Without a callback there is nowhere to report, so no thread is started.
		if (callBack == null) {
			LogUtils.e("无callBack");
			return;
		}

		// Each call starts a new plain thread; concurrent calls each overwrite the static result,
		// and the last write stays.
		new Thread() {
			@Override
			public void run() {
				final CardInfo result = QuadPhoto.photoRec(stdCardIm, type);
				RecCardManager.result = result;
				// 抽取关键字段
				if (result != null) {
					Parcelable parResult = null;
					switch (type) {
					case DALRAVEXCardTypeIDCARD:
						//身份证扩展
						parResult = EXIDCardResult.decode(result);
						if (isPhotoRecUseOriginalImg())
							 ((EXIDCardResult) parResult).stdCardIm = stdCardIm;
						break;
					case DALRAVEXCardTypeDRCARD:
						//驾驶证扩展
						parResult = EXDRCardResult.decode(result);
						if (isPhotoRecUseOriginalImg())
							 ((EXDRCardResult) parResult).stdCardIm = stdCardIm;
						break;
					case DALRAVEXCardTypeVECARD:
						//行驶证扩展
						parResult = EXVECardResult.decode(result);
						if (isPhotoRecUseOriginalImg())
							 ((EXVECardResult) parResult).stdCardIm = stdCardIm;
						break;
					default:
						break;
					}
					final Parcelable finalParResult = parResult;
					// Both callbacks are posted to the given activity's UI thread, so
					// PhotoCallBack methods run on the main thread even though recognition did
					// not.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callBack.onPhotoRecSuccess(result);
							callBack.onPhotoRecParticularSuccess(finalParResult);
						}
					});

				} else {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callBack.onPhotoRecFailed(stdCardIm);

						}
					});

				}
			}
		}.start();
	}

	/**
	 * 多线程图片识别<br/>
	 * 默认使用EngineManager获取的当前Activity
	 * 
	 * @param callBack
	 *            返回结果回调
	 * @param stdCardIm
	 *            传入API图片
	 * @param type
	 *            卡类型
	 * 
	 */
	public void recPhotoAsync(final PhotoCallBack callBack,
			final Bitmap stdCardIm, final cardType type) {
		if (callBack == null) {
			LogUtils.e("无callBack");
			return;
		}
		new Thread() {
			@Override
			public void run() {
				final CardInfo result = QuadPhoto.photoRec(stdCardIm, type);
				RecCardManager.result = result;
				// The activity is looked up only after recognition finishes, from the one
				// EngineManager has stored.
				final Activity activity = EngineManager.getInstance()
						.getActivity();
				if (activity == null) {
					// With no stored activity the thread ends without any callback, although the
					// static result has already been overwritten.
					LogUtils.e("请确认是否进行了初始化！");
					return;
				}
				// 抽取关键字段
				if (result != null) {
					Parcelable parResult = null;
					switch (type) {
					case DALRAVEXCardTypeIDCARD:
						parResult = EXIDCardResult.decode(result);
						if (isPhotoRecUseOriginalImg())
							 ((EXIDCardResult) parResult).stdCardIm = stdCardIm;
						break;
					case DALRAVEXCardTypeDRCARD:
						parResult = EXDRCardResult.decode(result);
						if (isPhotoRecUseOriginalImg())
							 ((EXDRCardResult) parResult).stdCardIm = stdCardIm;
						break;
					case DALRAVEXCardTypeVECARD:
						parResult = EXVECardResult.decode(result);
						if (isPhotoRecUseOriginalImg())
							 ((EXVECardResult) parResult).stdCardIm = stdCardIm;
						break;
					default:
						break;
					}
					final Parcelable finalParResult = parResult;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callBack.onPhotoRecSuccess(result);
							callBack.onPhotoRecParticularSuccess(finalParResult);
						}
					});

				} else {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callBack.onPhotoRecFailed(stdCardIm);

						}
					});

				}
			}
		}.start();
	}

	/**
	 * 返回内部识别界面的Activity（setView后有效）
	 * 
	 */
	public Activity getActivity() {
		// Returns an activity only in custom-view mode, and the weak reference can still return
		// null once the activity is gone.
		if (isCustom && mCaptureAct != null) {
			return mCaptureAct.get();
		}
		return null;
	}

	/**
	 * 内部View开启图库 （setView后有效）
	 * 
	 */
	public void openPhoto() {
		if (isCustom && recoHandler != null) {
			// Each control method only posts a message code to the handler supplied by
			// setmContext; before that handler exists, the call does nothing.
			Message message = recoHandler.obtainMessage(1006);
			recoHandler.sendMessage(message);
		}
	}

	/**
	 * 内部View停止识别画面录制（setView后有效）
	 * 
	 */
	public void stopRecognize() {
		if (isCustom) {
			// Stopping clears the pause flag, just as continuing does.
			Pause = false;
			if (recoHandler != null) {
				Message message = recoHandler.obtainMessage(1002);
				recoHandler.sendMessage(message);
			}
		}
	}

	/**
	 * 内部View继续识别画面录制（setView后有效）
	 * 
	 */
	public void continueRecognizeWithSide() {
		if (isCustom) {
			Pause = false;
			// Without a ViewEvent the resume message is never sent, although Pause has already
			// been cleared.
			if (recoHandler != null && viewEvent != null) {
				viewEvent.refreshScanViewByRecoContinue();
				Message message = recoHandler.obtainMessage(1004);
				recoHandler.sendMessage(message);
			}
		}
	}

	/**
	 * 内部View暂停识别画面录制（setView后有效）
	 */
	public void pauseRecognizeWithStopStream(boolean isStopStream) {
		if (isCustom && viewEvent != null) {
			Pause = true;
			// Pause is set and the view refreshed even when no handler is available yet.
			viewEvent.refreshScanViewByRecoPause();
			if (recoHandler != null) {

				// isStopStream travels boxed as the message's obj, for the handler to read.
				Message message = recoHandler.obtainMessage(1005,
						isStopStream);
				recoHandler.sendMessage(message);
			}
		}
	}

	/**
	 * 内部View开启或关闭闪光（setView后有效）
	 */
	public void setFlash(boolean isFlashOn) {
		if (isCustom) {
			if (recoHandler != null) {
				// The flash state travels boxed in the message's obj; outside custom mode this
				// call does nothing.
				Message message = recoHandler.obtainMessage(1007, isFlashOn);
				recoHandler.sendMessage(message);
			}
		}
	}

	void setmContext(CaptureActivity captureAct) {
		// A null activity also clears the handler, which makes every custom-view control method
		// above do nothing.
		mCaptureAct = new WeakReference<CaptureActivity>(captureAct);
		if (captureAct != null)
			recoHandler = captureAct.getmHandler();
		else
			recoHandler = null;

	}

	/**
	 * 异步识别接口
	 *
	 */
	public interface PhotoCallBack {
		/**
		 * 识别结果（原始结果CardInfo）
		 *
		 */
		public void onPhotoRecSuccess(CardInfo param);

		/**
		 * 识别结果（特殊结果如EXOCRCardTypeIDCARD的EXIDCardResult，其他卡类型为null）
		 *
		 */
		public void onPhotoRecParticularSuccess(Parcelable parcelable);

		/**
		 * 识别失败，返回传入的图片
		 *
		 */
		public void onPhotoRecFailed(Bitmap failBitmap);

	}

}
