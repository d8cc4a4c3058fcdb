package dalravex.exocrengine;

import android.graphics.Bitmap;

/**
 * Stand-in for the recognition SDK's native engine (a native library that no package serves).
 * It keeps the extract mode it is given and finds no card in any camera frame or picture, so
 * every scan and photo recognition runs to its failure, time-out or cancel path.
 */
public class DALRAVEXEngine {
    private static int extractMode, extractMargin;

    /** Keeps the extract mode and the frame margin. */
    public static void nativeSetExtractImageMode2(int mode, int margin) {
        extractMode = mode;
        extractMargin = margin;
    }

    /**
     * Reads one NV21 camera frame. A found card is returned, its corners (x1,y1 .. x4,y4) go to
     * vertex and the frame's faults (close, out, angle, reflective, focus) to errors. The stand-in
     * finds none: null, vertex and errors left as they are.
     */
    public static CardInfo nativeRecoFrame(byte[] nv21, int width, int height, int cardType,
                                           double[] vertex, boolean[] errors) {
        return null;
    }

    /** Reads a still picture; the stand-in finds no card: null. */
    public static CardInfo nativeRecoBitmap(Bitmap bitmap, int cardType) {
        return null;
    }
}
