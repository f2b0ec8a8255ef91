package com.cynotro.rf.code.Widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cynotro.rf.version.normal.StaticHelper;

/**
 * An image view of a sticker that carries the sticker's drawable name and id, its Amazon ASIN
 * ("none" when it has none), and its demo and enabled flags.
 */
public class ImageViewExt extends ImageView {
	private String imageResourceStr;
	private int imageResource;
	private Bitmap imageBitmap;
	/**
	 * "none" marks a missing ASIN, never null.
	 */
	private String amazonASIN = "none";
	private boolean demo = false;
	private boolean enabled = true;

	public ImageViewExt(Context context) {
		super(context);
	}

	public ImageViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the drawable name, and the id of the drawable of that name.
	 */
	public void setImageResourceStr(String name) {
		imageResourceStr = name;
		if (name != null) {
			// getIdentifier returns 0 when no drawable has that name. A null name keeps the
			// previous id.
			imageResource = StaticHelper.getRes().getIdentifier(name, "drawable", StaticHelper.getContext().getPackageName());
		}
	}

	public String getImageResourceStr() {
		return imageResourceStr;
	}

	public void setImageResId(int id) {
		imageResource = id;
	}

	public int getImageResource() {
		return imageResource;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// Kept so getImageBitmap returns what was set here. setImageResource and setImageDrawable
		// leave it unchanged.
		imageBitmap = bitmap;
		super.setImageBitmap(bitmap);
	}

	public void setImageBitmap(Bitmap bitmap, int resId) {
		// setImageBitmap alone keeps the previous id.
		imageResource = resId;
		setImageBitmap(bitmap);
	}

	public Bitmap getImageBitmap() {
		return imageBitmap;
	}

	public void setAmazonASIN(String asin) {
		amazonASIN = asin;
	}

	public String getAmazonASIN() {
		return amazonASIN;
	}

	public void setDemo(boolean demo) {
		this.demo = demo;
	}

	public boolean isDemo() {
		return demo;
	}

	/**
	 * Separate from View.setEnabled, so it does not change how the view takes touches.
	 */
	public void enable(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean enabled() {
		return enabled;
	}
}
