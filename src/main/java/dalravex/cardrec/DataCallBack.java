package dalravex.cardrec;

import android.graphics.Bitmap;
import android.os.Parcelable;

import dalravex.exocrengine.CardInfo;

/**
 * 默认扫描界面的结果回调接口
 */
public interface DataCallBack {
	/** 识别成功（原始结果CardInfo） */
	void onRecSuccess(Status status, CardInfo result);

	/** 识别成功（身份证、驾驶证、行驶证的扩展结果，其他卡类型为null） */
	void onRecParticularSuccess(Status status, Parcelable result);

	/** 识别失败或超时，返回失败的图片 */
	void onRecFailed(Status status, Bitmap failBitmap);

	/** 用户取消 */
	void onRecCanceled(Status status);

	/** 没有后置摄像头 */
	void onCameraDenied();
}
