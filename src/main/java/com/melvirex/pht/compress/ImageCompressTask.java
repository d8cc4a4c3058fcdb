/*
 * Decodes a Base64 image to a Bitmap in the background and passes it to
 * BitmapAndStringUtils.compressByBitmap. It then re-encodes the result as JPEG at falling quality
 * until its Base64 text fits a kilobyte limit. The listener hears of the start before the work and
 * gets the final string after it, both on the main thread.
 */
package com.melvirex.pht.compress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import com.melvirex.pht.BitmapAndStringUtils;

import java.io.ByteArrayOutputStream;

/**
 * 图片压缩异步线程
 */
public class ImageCompressTask extends AsyncTask<String, Void, String> {

    ImageCompressListener imageCompressListener = null;

    public ImageCompressTask(ImageCompressListener imageCompressListener) {
        this.imageCompressListener = imageCompressListener;
    }

    /**
     * Expects params[0] as the image string and params[1] as the limit in KB, written in decimal
     * digits.
     */
    @Override
    protected String doInBackground(String... params) {
        //转为bmp对象
        Bitmap bitmap = base64ToBitmap(params[0]);
        //缩略图
        Bitmap thumbnailBit = BitmapAndStringUtils.compressByBitmap(bitmap, 375,800);
        //开始压缩
        return convertIconToString(thumbnailBit, Integer.parseInt(params[1]));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (imageCompressListener != null) {
            imageCompressListener.onCompressStart();
        }
    }


    /***
     * 本方法会在异步任务结束后执行,方法参数result即是doInBackground的返回值
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (imageCompressListener != null) {
            imageCompressListener.onCompressEnd(result);
        }
    }

    /**
     * 对图片进行压缩
     *
     * @param bitmap
     * @param maxSizeKb
     * @return
     */
    public String convertIconToString(Bitmap bitmap, int maxSizeKb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();//字节数组输出流
        String image = "";
        // Quality only falls from 100 in steps of 5 or 20, so it stays a multiple of 5 and both
        // loops stop at 0.
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        // Integer division: with a 100 KB limit, 350 KB gives 350/100 = 3, so quality drops by 20
        // to 80; 150 KB gives 1, so it drops by 5.
        while (baos.toByteArray().length / 1024 > maxSizeKb && quality > 0) {
            if (baos.toByteArray().length / 1024 / maxSizeKb < 2 || quality <= 20) {
                quality -= 5;
            } else {
                quality -= 20;
            }
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // Base64 text is about 4/3 of the JPEG byte count, so bytes that fit can still give text
        // over the limit, and the next loop lowers quality by 5 until the text fits.
        image = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
        //Base64方式压缩后继续压缩
        while ((image.length() / 1024.0) > maxSizeKb && quality > 0) {
            quality -= 5;
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            image = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
        }
        return image;
    }

    /**
     * base64转为bitmap
     *
     * @param base64Data
     * @return
     */
    public Bitmap base64ToBitmap(String base64Data) {
        if (base64Data.indexOf("base64,") != -1) {
            // Adding 7 skips the text "base64,", dropping any data URL header before it.
            int beginIndex = base64Data.indexOf("base64,") + 7;
            base64Data = base64Data.substring(beginIndex);
        }
        byte[] bytes = Base64.decode(base64Data, Base64.NO_WRAP);

        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

}
