/*
 * An Fsm whose draw hands the object to its current state, one of the shared constants below. Its
 * image, alpha, hue, mirroring and demo flag decide how it looks, and getData and the
 * HostelObjectData constructor carry the same fields to and from storage. A TransformObject places
 * the image in the view. It is rebuilt whenever the bitmap changes, but it keeps the layer's zoom
 * matrix. Bitmaps come from the shared bitmap factory in StaticGraphicManager and go back to it
 * through setImage and free.
 */
package com.cynotro.rf.code.MainObject.HostelObject;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.cynotro.rf.code.AppController.Layers.Layer;
import com.cynotro.rf.code.Data.XML.HostelObjectData;
import com.cynotro.rf.code.MainObject.HostelObject.Transform.BoundingPoints;
import com.cynotro.rf.code.MainObject.HostelObject.Transform.TransformObject;
import com.cynotro.rf.code.MainObject.HostelObject.fsm.HostelObjectState;
import com.cynotro.rf.code.MainObject.HostelObject.fsm.StateEdited;
import com.cynotro.rf.code.MainObject.HostelObject.fsm.StateNormal;
import com.cynotro.rf.code.MainObject.HostelObject.fsm.StateSelected;
import com.cynotro.rf.code.MainObject.HostelObject.fsm.base.StateTouchedCenter;
import com.cynotro.rf.code.MainObject.graphic.StaticGraphicManager;
import com.cynotro.rf.code.Util.fsm.Fsm;
import com.cynotro.rf.version.normal.StaticHelper;

/**
 * An image on the scene: a sticker, the workspace photo or the paint layer. Its state decides how
 * it is drawn and what a touch on it does.
 */
public class HostelObject extends Fsm<HostelObjectState> {
	/**
	 * Each constant is a single instance shared by every HostelObject; the object is passed to the
	 * state, as draw does.
	 */
	public static final HostelObjectState STATE_NORMAL = new StateNormal();
	public static final HostelObjectState STATE_SELECTED = new StateSelected();
	public static final HostelObjectState STATE_EDITED = new StateEdited();
	public static final HostelObjectState STATE_TOUCHED_CENTER = new StateTouchedCenter();
	/**
	 * From here on there are ten distinct StateEdited instances. They differ from each other and
	 * from STATE_EDITED by identity, but they behave as StateEdited defines.
	 */
	public static final HostelObjectState STATE_TOUCHED_CENTER_ICON = new StateEdited();
	public static final HostelObjectState STATE_TOUCHED_ROTATE = new StateEdited();
	public static final HostelObjectState STATE_TOUCHED_LEFT_TOP = new StateEdited();
	public static final HostelObjectState STATE_TOUCHED_LEFT_BOTTOM = new StateEdited();
	public static final HostelObjectState STATE_TOUCHED_RIGHT_TOP = new StateEdited();
	public static final HostelObjectState STATE_TOUCHED_RIGHT_BOTTOM = new StateEdited();
	public static final HostelObjectState STATE_TOUCHED_LEFT = new StateEdited();
	public static final HostelObjectState STATE_TOUCHED_RIGHT = new StateEdited();
	public static final HostelObjectState STATE_TOUCHED_TOP = new StateEdited();
	public static final HostelObjectState STATE_TOUCHED_BOTTOM = new StateEdited();

	/** Hue of each channel, 0..180; 90 leaves the channel as it is. */
	public static class Hue {
		public Integer Red = 90;
		public Integer Green = 90;
		public Integer Blue = 90;
	}

	protected Bitmap image;
	/**
	 * Filtering smooths the bitmap when the matrix scales or rotates it.
	 */
	protected Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	protected int alpha = 255;
	protected TransformObject transform;

	private final Layer.Type layerType;
	private String resourceName;
	private final Hue hue = new Hue();
	private boolean flipped = false;
	private boolean demo = false;
	private Typeface demoFont;
	private String amazonASIN = "none";

	public HostelObject(Layer.Type layerType, int width, int height) {
		this.layerType = layerType;
		transform = new TransformObject(width, height);
		// Every object starts in the normal state.
		changeStateTo(STATE_NORMAL);
	}

	HostelObject(Layer.Type layerType, Bitmap image, String resourceName) {
		// The transform is sized from the bitmap, so the image must not be null here.
		this(layerType, image.getWidth(), image.getHeight());
		this.image = image;
		this.resourceName = resourceName;
	}

	/**
	 * Rebuilds a saved sticker; throws when its drawable no longer exists.
	 */
	public HostelObject(Resources res, HostelObjectData data) {
		// decode runs before the delegated constructor, so a missing drawable throws before any
		// state is set up.
		this(data.layerType, decode(res, data.resName), data.resName);
		transform.setCorners(data.corners);
		alpha = data.alpha;
		hue.Red = data.hueRed;
		hue.Green = data.hueGreen;
		hue.Blue = data.hueBlue;
		flipped = data.flipped;
		demo = data.demo;
		amazonASIN = data.amazonASIN == null ? "none" : data.amazonASIN;
	}

	private static Bitmap decode(Resources res, String resName) {
		int id = res.getIdentifier(resName, "drawable", StaticHelper.getContext().getPackageName());
		// getIdentifier returns 0 for an unknown name. The exception thrown here is what
		// Layer.copy catches before returning null.
		if (id == 0) {
			throw new IllegalArgumentException("No drawable named " + resName);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		return StaticGraphicManager.getBitmapFactory().decodeResource(res, id, resName, options);
	}

	public HostelObjectData getData() {
		HostelObjectData data = new HostelObjectData();
		data.resName = resourceName;
		data.layerType = layerType;
		data.corners = transform.getCorners();
		data.alpha = alpha;
		data.hueRed = hue.Red;
		data.hueGreen = hue.Green;
		data.hueBlue = hue.Blue;
		data.flipped = flipped;
		data.demo = demo;
		data.amazonASIN = amazonASIN;
		return data;
	}

	public static void setMode(StateEdited.MODE mode) {
		StateEdited.setMode(mode);
	}

	public StateEdited.MODE getMode() {
		return StateEdited.getMode();
	}

	public TransformObject getTransform() {
		return transform;
	}

	public Layer.Type getLayerType() {
		return layerType;
	}

	public int getImageWidth() {
		return image.getWidth();
	}

	public int getImageHeight() {
		return image.getHeight();
	}

	public String getResourceName() {
		return resourceName;
	}

	public int getAlpha() {
		return alpha;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public Hue getHue() {
		return hue;
	}

	/**
	 * Sets one channel: 1 red, 2 green, 3 blue.
	 */
	public void setHue(int channel, int value) {
		// Channel numbers other than 1, 2 and 3 are ignored.
		switch (channel) {
			case 1: hue.Red = value; break;
			case 2: hue.Green = value; break;
			case 3: hue.Blue = value; break;
			default: break;
		}
	}

	/**
	 * Mirrors the image left to right; true turns it over from how it is now.
	 */
	public void flip(boolean turn) {
		// false leaves the mirroring unchanged; true always toggles it.
		if (turn) {
			flipped = !flipped;
		}
	}

	public void setDemo(boolean demo, Typeface font) {
		this.demo = demo;
		this.demoFont = font;
	}

	public boolean isDemo() {
		return demo;
	}

	public void setAmazonASIN(String asin) {
		amazonASIN = asin == null ? "none" : asin;
	}

	public String getAmazonASIN() {
		return amazonASIN;
	}

	/**
	 * Turns the image itself by deg about its centre and starts the transform again on the turned
	 * image. Returns where the old image rectangle lies once turned, so callers can shift other
	 * objects by its left and top.
	 */
	public RectF rotate(int deg, boolean navQ) {
		// Example: a 200 x 100 image turned by 90 about (100, 50) maps to the rectangle with left
		// 50, top -50, right 150 and bottom 150, and the new bitmap is 100 x 200.
		int w = image.getWidth(), h = image.getHeight();
		Matrix m = new Matrix();
		m.setRotate(deg, w / 2f, h / 2f);
		RectF rect = new RectF(0, 0, w, h);
		m.mapRect(rect);
		// setImage frees the old bitmap and starts a fresh transform, so earlier moves, scaling
		// and corner positions are lost.
		setImage(Bitmap.createBitmap(image, 0, 0, w, h, m, true));
		return rect;
	}

	public void setNewBackgroundImage(Bitmap bitmap) {
		setImage(bitmap);
	}

	private void setImage(Bitmap bitmap) {
		Bitmap old = image;
		image = bitmap;
		TransformObject fresh = new TransformObject(bitmap.getWidth(), bitmap.getHeight());
		// The new transform fits the new bitmap's size but keeps the layer's zoom matrix, so the
		// object still draws through the shared view zoom.
		fresh.setZoomMatrix(transform.getZoomMatrix());
		transform = fresh;
		// Skips freeing when the same bitmap is set again, because freeing it would release the
		// image now in use.
		if (old != bitmap) {
			StaticGraphicManager.getBitmapFactory().free(old);
		}
	}

	public void free() {
		StaticGraphicManager.getBitmapFactory().free(image);
	}

	public void draw(Canvas canvas) {
		getCurrentState().draw(this, canvas);
	}

	/**
	 * Draws the image with its transform, alpha, hue, mirroring and demo mark.
	 */
	public void drawImage(Canvas canvas) {
		// Skips drawing when there is no bitmap or the bitmap has been recycled.
		if (image == null || image.isRecycled()) {
			return;
		}
		Matrix m = transform.getViewMatrix();
		if (flipped) {
			// The mirror is applied about the image centre before the view mapping, so the sticker
			// flips in place rather than shifting sideways.
			m.preScale(-1, 1, image.getWidth() / 2f, image.getHeight() / 2f);
		}
		// The shared paint is set up again on every draw, so the color filter must be cleared
		// explicitly when the hue is neutral.
		paint.setAlpha(alpha);
		if (hue.Red != 90 || hue.Green != 90 || hue.Blue != 90) {
			ColorMatrix cm = new ColorMatrix();
			// Example: Red 180 doubles red (180 / 90 = 2), 45 halves it and 0 removes it; alpha
			// keeps a scale of 1.
			cm.setScale(hue.Red / 90f, hue.Green / 90f, hue.Blue / 90f, 1);
			paint.setColorFilter(new ColorMatrixColorFilter(cm));
		} else {
			paint.setColorFilter(null);
		}
		canvas.drawBitmap(image, m, paint);
		if (demo) {
			Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
			text.setColor(Color.RED);
			text.setAlpha(200);
			text.setTypeface(demoFont);
			text.setTextAlign(Paint.Align.CENTER);
			// The text size is a quarter of the image width in image units, and the canvas takes
			// the view matrix, so the mark grows and turns with the sticker.
			text.setTextSize(image.getWidth() / 4f);
			// save and restore keep the concatenated matrix from affecting later drawing on the
			// same canvas.
			canvas.save();
			canvas.concat(transform.getViewMatrix());
			canvas.drawText("DEMO", image.getWidth() / 2f, image.getHeight() / 2f, text);
			canvas.restore();
		}
	}

	/**
	 * Outlines the object's quad on the screen.
	 */
	public void drawFrame(Canvas canvas, int color, float width) {
		BoundingPoints bp = transform.getBoundingPoints();
		Path path = new Path();
		// Joins the corners left-top, right-top, right-bottom, left-bottom; close() draws the last
		// edge back to the start.
		path.moveTo(bp.getLeftTopPoint().x, bp.getLeftTopPoint().y);
		path.lineTo(bp.getRightTopPoint().x, bp.getRightTopPoint().y);
		path.lineTo(bp.getRightBottomPoint().x, bp.getRightBottomPoint().y);
		path.lineTo(bp.getLeftBottomPoint().x, bp.getLeftBottomPoint().y);
		path.close();
		Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
		frame.setStyle(Paint.Style.STROKE);
		frame.setColor(color);
		frame.setStrokeWidth(width);
		canvas.drawPath(path, frame);
	}
}
