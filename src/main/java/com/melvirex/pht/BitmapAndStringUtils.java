/*
 * Shrinks bitmaps to fit a box, decodes image files with power-of-two subsampling before that
 * shrink, and encodes bitmaps as Base64 JPEG text.
 */
package com.melvirex.pht;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片缩放、读取与Base64转换
 */
public class BitmapAndStringUtils {

    /**
     * 缩小到 width × height 以内，保持宽高比；已经在范围内的原样返回
     */
    public static Bitmap compressByBitmap(Bitmap bitmap, int width, int height) {
        // The smaller ratio keeps both sides inside the box. For example, 4000×3000 into 1000×1000
        // gives min(0.25, 0.333) = 0.25, so the result is 1000×750.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        // Math.max(1, ...) keeps a very thin image from rounding to a zero side, which
        // createScaledBitmap rejects.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * 按分辨率读取图片文件，结果在 width × height 以内
     */
    public static Bitmap compressByResolution(String imagePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag the first decode only fills outWidth and outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int sampleSize = 1;
        // The sample size doubles while both halved sides still reach the box. For 4000×3000 into
        // 1000×1000: size 2 passes (2000, 1500); size 4 fails on 750, so the file is decoded at
        // 2000×1500.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // The subsampled decode stays no smaller than the box when the file is larger, so
        // compressByBitmap does the exact final fit.
        return compressByBitmap(BitmapFactory.decodeFile(imagePath, options), width, height);
    }

    /**
     * 图片转为JPEG的Base64字符串
     */
    public static String convertIconToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        // The bitmap is compressed as JPEG at quality 80. NO_WRAP yields a single line without
        // newline characters.
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }
}
