package com.cynotro.rf.code.AppController.Zoom;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Keeps the matrix that maps the workspace image to the view. It starts fitted: the whole image
 * shown as large as the view allows, centred. With the pan limit on, the image can't be zoomed
 * out below that fit nor moved so that it leaves a gap at an edge it could cover.
 */
public class ZoomControl {
	public interface OnPanLimitAchievedListener {
		void onPanLimitAchieved();
		void onPanLimitAchievedCancel();
	}

	/**
	 * Zoom bounds are relative to the fit: at most 16 times it, and without the pan limit down to
	 * a quarter of it.
	 */
	private static final float MAX_ZOOM = 16f;
	private static final float MIN_ZOOM_FREE = 0.25f;

	private final Matrix matrix;
	private final int imageWidth;
	private final int imageHeight;
	private int viewWidth;
	private int viewHeight;
	private boolean panLimited = false;
	private OnPanLimitAchievedListener panLimitAchievedListener;

	public ZoomControl(Matrix matrix, int imageWidth, int imageHeight, int viewWidth, int viewHeight) {
		this.matrix = matrix;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		resetZoomState();
	}

	public void setViewSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
		resetZoomState();
	}

	public void setPanLimitAchievedListener(OnPanLimitAchievedListener listener) {
		panLimitAchievedListener = listener;
	}

	public boolean isPanLimited() {
		return panLimited;
	}

	public void setPanLimited(boolean limited) {
		panLimited = limited;
		if (limited) {
			limit();
		}
	}

	public Matrix getTransformMatrix() {
		return matrix;
	}

	private float fitScale() {
		// Before the image or view has a size, 1 stands in, so nothing divides by zero.
		if (imageWidth <= 0 || imageHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
			return 1f;
		}
		// The smaller ratio shows the whole image.
		return Math.min((float) viewWidth / imageWidth, (float) viewHeight / imageHeight);
	}

	/**
	 * Back to the fitted view.
	 */
	public void resetZoomState() {
		float s = fitScale();
		// setScale resets the matrix, dropping any zoom and pan.
		matrix.setScale(s, s);
		// For example, a 1000x500 image in a 500x500 view scales by 0.5 and moves down 125.
		matrix.postTranslate((viewWidth - imageWidth * s) / 2f, (viewHeight - imageHeight * s) / 2f);
	}

	/**
	 * Multiplies the zoom by scale about a point given as fractions of the view size.
	 */
	public void zoom(float scale, float px, float py) {
		float fit = fitScale();
		float current = currentScale();
		float wanted = current * scale;
		float low = panLimited ? fit : fit * MIN_ZOOM_FREE;
		wanted = Math.max(low, Math.min(fit * MAX_ZOOM, wanted));
		// postScale multiplies the current scale, so the ratio is applied. With fit 1, current 2
		// and scale 10, the result is clamped to 16, so 8 is applied.
		float applied = wanted / current;
		matrix.postScale(applied, applied, px * viewWidth, py * viewHeight);
		if (panLimited) {
			limit();
		}
	}

	/**
	 * Moves the image by dx, dy view pixels.
	 */
	public void pan(float dx, float dy) {
		matrix.postTranslate(dx, dy);
		if (panLimited) {
			limit();
		}
	}

	/**
	 * The zoom that maps the fitted view back onto an iw x ih bitmap (see getScreenshot).
	 */
	public float getOriginalZoom(int iw, int ih) {
		// The inverse of the fit; a fit of 0.5 gives 2.
		return 1f / fitScale();
	}

	public float getOriginalShiftXCoord() {
		return (imageWidth - viewWidth) / 2f;
	}

	public float getOriginalShiftYCoord() {
		return (imageHeight - viewHeight) / 2f;
	}

	private float currentScale() {
		float[] v = new float[9];
		matrix.getValues(v);
		// The x scale alone is enough, since this class always scales both axes alike.
		return v[Matrix.MSCALE_X];
	}

	/**
	 * Pulls the image back inside the limits and tells the listener whether it had to.
	 */
	private void limit() {
		// The image rectangle in view pixels, showing where its edges lie now.
		RectF r = new RectF(0, 0, imageWidth, imageHeight);
		matrix.mapRect(r);
		float dx = correction(r.left, r.right, viewWidth);
		float dy = correction(r.top, r.bottom, viewHeight);
		// The listener hears on every call, either that the limit was reached or that it was not.
		if (dx != 0 || dy != 0) {
			matrix.postTranslate(dx, dy);
			if (panLimitAchievedListener != null) {
				panLimitAchievedListener.onPanLimitAchieved();
			}
		} else if (panLimitAchievedListener != null) {
			panLimitAchievedListener.onPanLimitAchievedCancel();
		}
	}

	private static float correction(float start, float end, int size) {
		float length = end - start;
		// An image no larger than the view is centred on that axis. For example, 250 tall in 500
		// with its top at 0 moves down 125.
		if (length <= size) {
			return (size - length) / 2f - start;
		}
		// A larger image may not leave a gap: an edge inside the view is pushed back out to the
		// view's edge.
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
