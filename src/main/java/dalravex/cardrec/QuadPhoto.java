/*
 * Recognizes a still image by passing it, together with the card type's ordinal, to the native
 * engine.
 */
package dalravex.cardrec;

import android.graphics.Bitmap;

import dalravex.exocrengine.CardInfo;
import dalravex.exocrengine.DALRAVEXEngine;

/**
 * 图片识别：交给引擎，没有识别出卡时返回null
 */
class QuadPhoto {
	static CardInfo photoRec(Bitmap bitmap, RecCardManager.cardType type) {
		return DALRAVEXEngine.nativeRecoBitmap(bitmap, type.ordinal());
	}
}
