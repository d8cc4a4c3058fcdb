/*
 * Turns an engine CardInfo into a Parcelable ID-card result. decode copies the recognized side and
 * the standardized card image, and returns null when the engine gave no CardInfo.
 */
package dalravex.exocrengine;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 身份证识别结果，由引擎的 CardInfo 抽取。
 */
public class EXIDCardResult implements Parcelable {
    public int type;// 1 人像面 2 国徽面
    public Bitmap stdCardIm;

    public static EXIDCardResult decode(CardInfo info) {
        if (info == null)
            return null;
        EXIDCardResult result = new EXIDCardResult();
        result.type = info.side;
        result.stdCardIm = info.stdCardIm;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The side is written before the bitmap, so anything reading the parcel must read the int
        // first and then the Parcelable.
        dest.writeInt(type);
        dest.writeParcelable(stdCardIm, flags);
    }
}
