/*
 * Draws the scan screen's gallery button, using the icon configured in RecCardManager or otherwise
 * a green circle with a label.
 */
package dalravex.cardrec;

import android.content.Context;
import android.graphics.Canvas;

/**
 * 图库按钮；设置了图标时画图标
 */
class Photo {
	private final float w, h;

	Photo(float w, float h, Context context) {
		this.w = w;
		this.h = h;
	}

	void draw(Canvas canvas, Context context) {
		RecCardManager m = RecCardManager.getInstance();
		// The canvas is rotated a quarter turn counter-clockwise, and the button is centred on the
		// current origin.
		canvas.rotate(-90);
		ViewUtil.drawButton(canvas, w, h, m.isHasPhotoIcon() ? m.getPhotoIcon() : null, 0xFF2E7D32, "相册");
	}
}
