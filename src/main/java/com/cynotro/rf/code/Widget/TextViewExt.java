package com.cynotro.rf.code.Widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A text view whose text can be shrunk to fit its width, never above the size it was made with.
 */
public class TextViewExt extends TextView {
	/**
	 * The text never shrinks below this size in pixels, though it may still be too wide at that
	 * size.
	 */
	private static final float MIN_SIZE = 6f;
	private final float maxSize;

	public TextViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
		// getTextSize returns pixels, so maxSize is in pixels. It is taken once, so later
		// setTextSize calls never raise the ceiling.
		maxSize = getTextSize();
	}

	/**
	 * Sets the largest text size, up to the original one, at which the text fits on one line.
	 */
	public void recalcFit() {
		// This is the room the text has inside the padding.
		final int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// A width of zero or less means the view has not been laid out yet. The fit is tried again
		// once, after layout, and only if a width has appeared by then.
		if (width <= 0) {
			post(new Runnable() {
				@Override
				public void run() {
					if (getWidth() > 0) {
						recalcFit();
					}
				}
			});
			return;
		}
		// The paint is copied so that trying sizes does not change the view's own paint.
		Paint paint = new Paint(getPaint());
		float size = maxSize;
		paint.setTextSize(size);
		String text = getText().toString();
		// The size steps down by 1 px until the text fits or reaches MIN_SIZE. For example, a 30
		// px text 300 px wide in a 200 px space ends near 20 px.
		while (size > MIN_SIZE && paint.measureText(text) > width) {
			size -= 1f;
			paint.setTextSize(size);
		}
		// The unit is pixels because size came from pixel values. Any other unit would scale it a
		// second time.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
