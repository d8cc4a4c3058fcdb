/*
 * Result object returned by the engine's frame and bitmap recognition calls.
 */
package dalravex.exocrengine;

import android.graphics.Bitmap;

/**
 * 引擎识别出的一张卡：卡类型、正反面和裁出的卡面图。
 */
public class CardInfo {
    public int cardType;
    public int side;// 1 正面 2 反面
    public Bitmap stdCardIm;
}
