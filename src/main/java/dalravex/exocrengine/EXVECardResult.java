/*
 * Copies the standardized card image out of an engine CardInfo into a Parcelable result. decode
 * returns null for a null CardInfo, and writeToParcel writes only that one Bitmap.
 */
package dalravex.exocrengine;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 行驶证识别结果，由引擎的 CardInfo 抽取。
 */
public class EXVECardResult implements Parcelable {
    public Bitmap stdCardIm;

    public static EXVECardResult decode(CardInfo info) {
        if (info == null)
            return null;
        EXVECardResult result = new EXVECardResult();
        // The bitmap is assigned by reference, so the result and the CardInfo share one Bitmap
        // object.
        result.stdCardIm = info.stdCardIm;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(stdCardIm, flags);
    }
}
