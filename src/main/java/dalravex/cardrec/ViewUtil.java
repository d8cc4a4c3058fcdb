/*
 * Helpers for the scan UI: resource ids looked up by name through reflection, a rectangle around a
 * centre point, and a round button or icon drawn around the canvas origin.
 */
package dalravex.cardrec;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import dalravex.utils.LogUtils;

public class ViewUtil {
	/**
	 * 按名字取资源id。packageName 为 null 时取应用自己的包（混淆时由 setPackageName 给出）。
	 */
	public static int getResourseIdByName(String packageName, String type, String name) {
		if (packageName == null)
			packageName = RecCardManager.getInstance().getAppContext().getPackageName();
		try {
			// Reads the static field name of the class <package>.R$<type>, for example R$layout.
			// Any failure, such as a missing class or field, returns 0, which is not a valid
			// resource id.
			return Class.forName(packageName + ".R$" + type).getField(name).getInt(null);
		} catch (Exception e) {
			LogUtils.e("getResourseIdByName:" + e);
			return 0;
		}
	}

	public static Rect rectGivenCenter(Point center, int width, int height) {
		// Integer halving trims odd sizes. Example: centre (10,10) with width 5 gives left 8 and
		// right 12, which is 4 wide.
		return new Rect(center.x - width / 2, center.y - height / 2, center.x + width / 2,
				center.y + height / 2);
	}

	/** 以原点为中心画按钮：有图标画图标，否则画一个圆和一个字 */
	public static void drawButton(Canvas canvas, float w, float h, Bitmap icon, int color, String word) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF box = new RectF(-w / 2, -h / 2, w / 2, h / 2);
		if (icon != null) {
			// The icon is stretched to fill the w×h box.
			canvas.drawBitmap(icon, null, box, paint);
			return;
		}
		paint.setColor(color);
		canvas.drawOval(box, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(h / 3);
		paint.setTextAlign(Paint.Align.CENTER);
		// A text size of h/3 with the baseline h/9 below the origin roughly centres a short label
		// vertically.
		canvas.drawText(word, 0, h / 9, paint);
	}
}
