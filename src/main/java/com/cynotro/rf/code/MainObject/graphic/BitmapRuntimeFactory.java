package com.cynotro.rf.code.MainObject.graphic;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cynotro.rf.code.MainObject.ImageOps;
import com.cynotro.rf.version.normal.StaticHelper;

/**
 * Decodes and frees bitmaps, and reports their memory to the runtime when useHack is set.
 */
public class BitmapRuntimeFactory {
	private final boolean useHack;

	public BitmapRuntimeFactory(boolean useHack) {
		this.useHack = useHack;
	}

	/**
	 * Decodes drawable id; when a "&lt;name&gt;_0x1mask" drawable exists, it becomes the alpha of
	 * the result.
	 */
	public Bitmap decodeResource(Resources res, int id, String name, BitmapFactory.Options options) {
		Bitmap bitmap = BitmapFactory.decodeResource(res, id, options);
		if (bitmap != null && name != null) {
			// getIdentifier gives 0 when no mask drawable exists, and the bitmap is then kept as
			// it is.
			int maskId = res.getIdentifier(name + "_0x1mask", "drawable", StaticHelper.getContext().getPackageName());
			bitmap = ImageOps.composeAlphaFromBmp(res, bitmap, maskId);
		}
		// Counted after composing, so the tracked size is that of the bitmap returned.
		allocate(bitmap);
		return bitmap;
	}

	public void allocate(Bitmap bitmap) {
		if (useHack && bitmap != null) {
			StaticGraphicManager.getRuntime().trackAlloc(bitmap.getByteCount());
		}
	}

	/**
	 * Recycles the bitmap; null and already recycled bitmaps are ignored.
	 */
	public void free(Bitmap bitmap) {
		// Skipping recycled bitmaps keeps the same bytes from being counted as freed twice.
		if (bitmap != null && !bitmap.isRecycled()) {
			if (useHack) {
				// The size is read before recycle.
				StaticGraphicManager.getRuntime().trackFree(bitmap.getByteCount());
			}
			bitmap.recycle();
		}
	}
}
