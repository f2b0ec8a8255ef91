package com.cynotro.rf.code.MainObject.graphic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.cynotro.rf.version.normal.StaticHelper;

/**
 * A handle or icon image drawn on the scene. It remembers where it was drawn last, so touches can
 * be tested against it; until it is drawn again after clear(), it covers nothing.
 */
public class Sprite {
	private final int drawableId;
	private Bitmap bitmap;
	private final Rect bounds = new Rect();

	public Sprite(int drawableId) {
		this.drawableId = drawableId;
	}

	public Bitmap getBitmap() {
		if (bitmap == null) {
			// Decoded on first use and then kept.
			bitmap = BitmapFactory.decodeResource(StaticHelper.getRes(), drawableId);
		}
		return bitmap;
	}

	/**
	 * Draws the sprite centred on (cx, cy) and remembers that place.
	 */
	public void draw(Canvas canvas, float cx, float cy) {
		Bitmap b = getBitmap();
		// For example, a 40x40 sprite at (100, 100) gets bounds from 80,80 to 120,120.
		int left = (int) (cx - b.getWidth() / 2f), top = (int) (cy - b.getHeight() / 2f);
		bounds.set(left, top, left + b.getWidth(), top + b.getHeight());
		canvas.drawBitmap(b, left, top, null);
	}

	public void clear() {
		bounds.setEmpty();
	}

	/**
	 * Where the sprite was drawn, grown by enlarge pixels on every side; empty when not drawn.
	 */
	public Rect getBoundingRect(int enlarge) {
		Rect r = new Rect(bounds);
		// An empty rect stays empty, so an undrawn sprite never matches a touch, whatever the
		// enlargement.
		if (!r.isEmpty()) {
			r.inset(-enlarge, -enlarge);
		}
		return r;
	}
}
