package com.cynotro.rf.code.MainObject.HostelObject;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cynotro.rf.code.AppController.Layers.Layer;
import com.cynotro.rf.code.MainObject.graphic.StaticGraphicManager;

/**
 * Builds scene objects from drawables and image files.
 */
public class HostelFactory {

	/**
	 * From a drawable at its stored size. A sticker (isWorkspace false) gets the alpha of its
	 * "&lt;resName&gt;_0x1mask" drawable; a workspace image is used as it is.
	 */
	public static HostelObject Create(Resources res, int resId, String resName, Layer.Type type, boolean isWorkspace) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Keeps the drawable's own pixel size whatever the screen density.
		options.inScaled = false;
		// The name is passed only for stickers; null leaves a workspace image without a mask.
		Bitmap image = StaticGraphicManager.getBitmapFactory().decodeResource(res, resId, isWorkspace ? null : resName, options);
		return new HostelObject(type, image, resName);
	}

	/**
	 * From an image file; when the file can't be decoded, an empty image of the same kind stands
	 * in, so the scene still has a workspace.
	 */
	public static HostelObject Create(String filePath, Layer.Type type) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 takes 2 bytes per pixel, half of ARGB_8888, and keeps no alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap image = filePath == null ? null : BitmapFactory.decodeFile(filePath, options);
		if (image == null) {
			// The blank 800 by 480 image at 2 bytes per pixel takes 768,000 bytes.
			image = Bitmap.createBitmap(800, 480, Bitmap.Config.RGB_565);
		}
		StaticGraphicManager.getBitmapFactory().allocate(image);
		return new HostelObject(type, image, filePath);
	}
}
