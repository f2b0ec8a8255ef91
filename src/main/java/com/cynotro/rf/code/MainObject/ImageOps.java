package com.cynotro.rf.code.MainObject;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap operations on sticker images.
 */
public class ImageOps {

	/**
	 * Returns a copy of image whose alpha comes from the mask drawable, scaled to the image: a
	 * white, opaque mask pixel keeps the image pixel, a black or transparent one hides it. With
	 * maskResId 0, or a mask that fails to decode, the image is returned as it is.
	 */
	public static Bitmap composeAlphaFromBmp(Resources res, Bitmap image, int maskResId) {
		if (maskResId == 0 || image == null) {
			return image;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The mask is decoded at its own pixel size; it is fitted to the image just below.
		options.inScaled = false;
		Bitmap mask = BitmapFactory.decodeResource(res, maskResId, options);
		if (mask == null) {
			return image;
		}
		int w = image.getWidth(), h = image.getHeight();
		if (mask.getWidth() != w || mask.getHeight() != h) {
			Bitmap scaled = Bitmap.createScaledBitmap(mask, w, h, true);
			mask.recycle();
			mask = scaled;
		}
		int[] pixels = new int[w * h];
		int[] alpha = new int[w * h];
		image.getPixels(pixels, 0, w, 0, 0, w, h);
		mask.getPixels(alpha, 0, w, 0, 0, w, h);
		mask.recycle();
		for (int i = 0; i < pixels.length; i++) {
			// The mask's alpha times its red channel, then times the image's alpha. An opaque mask
			// with red 128 over an opaque pixel gives 128.
			int a = ((alpha[i] >>> 24) * ((alpha[i] >> 16) & 0xff) / 255) * (pixels[i] >>> 24) / 255;
			pixels[i] = (a << 24) | (pixels[i] & 0x00ffffff);
		}
		// A new bitmap is returned; the input image is left for the caller to keep or free.
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}
}
