/*
 * Runs the native engine on a still bitmap as an ID card. When the manager is set to use the
 * original image, it replaces the result's standardized card image with the whole photo.
 */
package dalravex.idcard;

import android.graphics.Bitmap;

import dalravex.cardrec.RecCardManager;
import dalravex.exocrengine.DALRAVEXEngine;
import dalravex.exocrengine.EXIDCardResult;

/**
 * 身份证图片识别：交给引擎，没有识别出卡时返回null
 */
class IDPhoto {
    EXIDCardResult photoRec(Bitmap photo) {
        EXIDCardResult result = EXIDCardResult.decode(DALRAVEXEngine.nativeRecoBitmap(photo,
                RecCardManager.cardType.DALRAVEXCardTypeIDCARD.ordinal()));
        // A null result is returned unchanged.
        if (result != null && IDCardManager.getInstance().isPhotoRecUseOriginalImg()) {
            result.stdCardIm = photo;
        }
        return result;
    }
}
