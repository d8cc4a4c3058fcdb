/*
 * Draws the scan screen's back button, using the icon configured in RecCardManager or otherwise a
 * blue circle with a label.
 */
package dalravex.cardrec;

import android.content.Context;
import android.graphics.Canvas;

/**
 * 返回按钮；设置了图标时画图标
 */
class Back {
	private final float w, h;

	Back(float w, float h, Context context) {
		this.w = w;
		this.h = h;
	}

	void draw(Canvas canvas, Context context) {
		RecCardManager m = RecCardManager.getInstance();
		// Rotates the canvas a quarter turn counter-clockwise. drawButton centres on the origin,
		// so the caller must translate to the button's centre first.
		canvas.rotate(-90);
		ViewUtil.drawButton(canvas, w, h, m.isHasBackIcon() ? m.getBackIcon() : null, 0xFF1A6CC7, "返回");
	}
}
