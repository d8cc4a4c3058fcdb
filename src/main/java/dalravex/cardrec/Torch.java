/*
 * Draws the flash button from the static ViewfinderView.bLight state, choosing the on or off icon
 * when icons are configured, or otherwise an orange or grey circle.
 */
package dalravex.cardrec;

import android.content.Context;
import android.graphics.Canvas;

/**
 * 闪光灯按钮：开为橙色，关为灰色；设置了图标时画图标
 */
class Torch {
	private final float w, h;

	Torch(float w, float h, Context context) {
		this.w = w;
		this.h = h;
	}

	void draw(Canvas canvas, Context context) {
		RecCardManager m = RecCardManager.getInstance();
		// The state is read from a static field, so all viewfinders share it.
		boolean on = ViewfinderView.bLight;
		canvas.rotate(-90);
		ViewUtil.drawButton(canvas, w, h, m.isHasFlashIcon() ? (on ? m.getFlashOnIcon() : m.getFlashIcon()) : null,
				on ? 0xFFE65100 : 0xFF616161, "闪光");
	}
}
