/*
 * Checks that ImageCompressModule turns a base64 PNG into a base64 JPEG whose string length stays
 * within a limit given in kilobytes. The result must be the same whether or not the input has a
 * data URL prefix. Two overlapping direct calls must each receive one result.
 */
package com.melvirex.pht.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.melvirex.pht.example.AppHarness;
import com.melvirex.pht.example.AppSandbox;

import org.json.JSONArray;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ImageCompressTest extends AppSandbox {

    @Test
    public void callsBackAJpegWithinTheSizeWithOrWithoutDataPrefix() throws Exception {
        AppHarness app = start();
        int[] noise = new int[1200 * 900];
        // A fixed seed makes the noise, and so the expected output, the same on every run.
        Random random = new Random(1);
        for (int i = 0; i < noise.length; i++) {
            // OR-ing in 0xff000000 makes each pixel fully opaque. nextInt(0xffffff) supplies the
            // RGB part.
            noise[i] = 0xff000000 | random.nextInt(0xffffff);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(noise, 1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String base64 = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        app.run("ImageCompressModule.imageCompress \"" + base64 + "\" 30");
        app.run("ImageCompressModule.imageCompress \"data:image/png;base64," + base64 + "\" 30");

        // Output lines read "callback <name> <json>", so splitting at most into three on spaces
        // leaves the JSON argument array; its first entry is the image.
        String image = new JSONArray(out.get(0).split(" ", 3)[2]).getString(0);
        assertEquals(out.get(0), out.get(1));
        // With a limit of 30, the base64 string may be at most 30 × 1024 = 30720 characters.
        assertTrue(image.length() <= 30 * 1024);
        byte[] jpeg = Base64.decode(image, Base64.NO_WRAP);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
        // The bytes 0xff 0xd8 are the JPEG start-of-image marker.
        assertEquals((byte) 0xff, jpeg[0]);
        assertEquals((byte) 0xd8, jpeg[1]);
        // 1200×900 comes back as 375×281, keeping the 4:3 ratio: 1200 / 3.2 = 375, and 900 / 3.2 =
        // 281.25, truncated to 281.
        assertEquals(375, bounds.outWidth);
        assertEquals(281, bounds.outHeight);

        // a second call before the first is done: each callback gets one result
        ImageCompressModule module = (ImageCompressModule) app.modules.get("ImageCompressModule");
        List<Object> first = new ArrayList<>(), second = new ArrayList<>();
        // Both calls are made before waiting, so both are pending at once. Each list must then
        // hold exactly one result, equal to the command path's image.
        module.imageCompress(base64, 30, a -> first.add(a[0]));
        module.imageCompress(base64, 30, a -> second.add(a[0]));
        app.run("wait 0");
        assertEquals(Arrays.asList(image), first);
        assertEquals(Arrays.asList(image), second);
    }
}
