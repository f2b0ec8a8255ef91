package com.cynotro.rf.code.MainObject.HostelObject.Transform;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.cynotro.rf.version.normal.StaticHelper;

/**
 * Where an object's image lies on the workspace image: its four corners in image units
 * (left-top, right-top, right-bottom, left-bottom). The zoom matrix maps image units to the view;
 * deltas passed in are in image units.
 */
public class TransformObject {
	/**
	 * Index of each corner's x in corners; its y is the next slot.
	 */
	private static final int LT = 0, RT = 2, RB = 4, LB = 6;
	/** A side may not get shorter than this, in image units. */
	private static final float MIN_SIDE = 8f;

	private final int width;
	private final int height;
	private float[] corners;
	private Matrix zoomMatrix = new Matrix();

	public TransformObject(int width, int height) {
		this.width = width;
		this.height = height;
		corners = new float[] { 0, 0, width, 0, width, height, 0, height };
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Corners are copied in both directions, so a caller's array never aliases the stored one.
	 * setCorners needs eight values.
	 */
	public float[] getCorners() {
		return corners.clone();
	}

	public void setCorners(float[] corners) {
		this.corners = corners.clone();
	}

	/**
	 * The stored matrix itself is returned and kept, so changing it changes every later mapping to
	 * the view.
	 */
	public Matrix getZoomMatrix() {
		return zoomMatrix;
	}

	public void setZoomMatrix(Matrix zoomMatrix) {
		this.zoomMatrix = zoomMatrix;
	}

	/**
	 * Maps the object's own image (width x height) onto its corners.
	 */
	public Matrix getMatrix() {
		Matrix m = new Matrix();
		// Four point pairs allow a full perspective mapping, so corners dragged freely still map
		// the whole image.
		m.setPolyToPoly(new float[] { 0, 0, width, 0, width, height, 0, height }, 0, corners, 0, 4);
		return m;
	}

	/**
	 * Object image to view: the object's matrix followed by the zoom.
	 */
	public Matrix getViewMatrix() {
		Matrix m = getMatrix();
		// postConcat applies the zoom after the object's own mapping.
		m.postConcat(zoomMatrix);
		return m;
	}

	public void translate(float dx, float dy) {
		for (int i = 0; i < 8; i += 2) {
			corners[i] += dx;
			corners[i + 1] += dy;
		}
	}

	/**
	 * Scales about the image origin, so the position scales too.
	 */
	public void scale(float sx, float sy) {
		// For example, scale(2, 2) turns corner (10, 5) into (20, 10), so the object moves away
		// from the origin as it grows.
		for (int i = 0; i < 8; i += 2) {
			corners[i] *= sx;
			corners[i + 1] *= sy;
		}
	}

	public void rotate(float deg, float px, float py) {
		Matrix m = new Matrix();
		m.setRotate(deg, px, py);
		m.mapPoints(corners);
	}

	/**
	 * Turns the object about its centre by the angle the touch moved through, seen from that
	 * centre on the screen.
	 */
	public void rotate(float x, float y, float oldX, float oldY) {
		float[] c = center();
		// The touch points are on the screen, so the centre is mapped there before measuring
		// angles. The rotation itself is applied in image units.
		float[] v = c.clone();
		zoomMatrix.mapPoints(v);
		// For example, a touch moving from straight right of the centre to straight below it gives
		// 90 degrees. A jump across the left side gives nearly 360 degrees, which turns the object
		// to the same place.
		double angle = Math.atan2(y - v[1], x - v[0]) - Math.atan2(oldY - v[1], oldX - v[0]);
		rotate((float) Math.toDegrees(angle), c[0], c[1]);
	}

	/**
	 * Drags one handle. 1..4: corners LT, LB, RT, RB, resizing along the object's own axes with the
	 * opposite corner fixed; 5..8: the same corners moved freely (perspective); 9..12: sides
	 * LEFT, RIGHT, TOP, BOTTOM moved along their axis.
	 */
	public void moveTouch(int handle, float dx, float dy) {
		float[] before = corners.clone();
		// u and v are unit vectors along the top and left sides. du and dv are the drag measured
		// along them.
		float[] u = axis(LT, RT), v = axis(LT, LB);
		float du = dx * u[0] + dy * u[1];
		float dv = dx * v[0] + dy * v[1];
		switch (handle) {
			// The dragged corner takes both parts and each neighbour only one, so the sides stay
			// parallel and the opposite corner does not move.
			case 1: move(LT, du, dv, u, v); move(RT, 0, dv, u, v); move(LB, du, 0, u, v); break;
			case 2: move(LB, du, dv, u, v); move(LT, du, 0, u, v); move(RB, 0, dv, u, v); break;
			case 3: move(RT, du, dv, u, v); move(LT, 0, dv, u, v); move(RB, du, 0, u, v); break;
			case 4: move(RB, du, dv, u, v); move(RT, du, 0, u, v); move(LB, 0, dv, u, v); break;
			case 5: shift(LT, dx, dy); break;
			case 6: shift(LB, dx, dy); break;
			case 7: shift(RT, dx, dy); break;
			case 8: shift(RB, dx, dy); break;
			case 9: move(LT, du, 0, u, v); move(LB, du, 0, u, v); break;
			case 10: move(RT, du, 0, u, v); move(RB, du, 0, u, v); break;
			case 11: move(LT, 0, dv, u, v); move(RT, 0, dv, u, v); break;
			case 12: move(LB, 0, dv, u, v); move(RB, 0, dv, u, v); break;
			default: break;
		}
		// A result that is inside out or too small is replaced by the corners from before the
		// drag.
		keepIfValid(before);
	}

	/**
	 * Resizes in proportion by dragging corner 1..4 (LT, LB, RT, RB) along the diagonal; the
	 * opposite corner stays fixed.
	 */
	public void moveTouchDiagonal(int corner, float dx, float dy) {
		// Pairs of (moved, anchor) for corners 1..4: each corner and the one diagonally opposite.
		int[] pair = { LT, RB, LB, RT, RT, LB, RB, LT };
		if (corner < 1 || corner > 4) {
			return;
		}
		int moved = pair[(corner - 1) * 2], anchor = pair[(corner - 1) * 2 + 1];
		float ax = corners[anchor], ay = corners[anchor + 1];
		float gx = corners[moved] - ax, gy = corners[moved + 1] - ay;
		float length2 = gx * gx + gy * gy;
		if (length2 == 0) {
			return;
		}
		// The factor is the drag projected on the diagonal over the diagonal's length squared.
		// With a diagonal of (100, 0) and a drag of (10, 0), it is 1 + 1000 / 10000 = 1.1.
		scaleAbout(ax, ay, 1 + (dx * gx + dy * gy) / length2);
	}

	/**
	 * Two-finger resize about the centre, along the object's own axes. dx and dy are the fingers'
	 * gesture deltas, negative while the fingers spread: the width changes by -dx and the height
	 * by -dy.
	 */
	public void moveTouchesDiagonal(float dx, float dy) {
		float[] before = corners.clone();
		float[] c = center();
		float[] u = axis(LT, RT), v = axis(LT, LB);
		float w = side(LT, RT), h = side(LT, LB);
		if (w == 0 || h == 0) {
			return;
		}
		// For example, w = 100 and dx = -20 give sx = 1.2, so the width becomes 120.
		float sx = (w - dx) / w, sy = (h - dy) / h;
		for (int i = 0; i < 8; i += 2) {
			float px = corners[i] - c[0], py = corners[i + 1] - c[1];
			// Each corner's offset from the centre is split along u and v, and each part is scaled
			// by its own factor.
			float pu = (px * u[0] + py * u[1]) * (sx - 1), pv = (px * v[0] + py * v[1]) * (sy - 1);
			corners[i] += pu * u[0] + pv * v[0];
			corners[i + 1] += pu * u[1] + pv * v[1];
		}
		keepIfValid(before);
	}

	public BoundingPoints getBoundingPoints() {
		float[] pts = corners.clone();
		zoomMatrix.mapPoints(pts);
		return new BoundingPoints(pts);
	}

	/**
	 * Axis-aligned bounds on the screen.
	 */
	public RectF getBoundingRect() {
		float[] pts = corners.clone();
		zoomMatrix.mapPoints(pts);
		// The rect starts at the first corner rather than empty, so the union is not pulled toward
		// the origin.
		RectF r = new RectF(pts[0], pts[1], pts[0], pts[1]);
		for (int i = 2; i < 8; i += 2) {
			r.union(pts[i], pts[i + 1]);
		}
		return r;
	}

	/**
	 * The screen bounds grown by StaticHelper.ExternalRectKoeff on every side.
	 */
	public RectF getExternalRect() {
		RectF r = getBoundingRect();
		// A negative inset grows the rect.
		r.inset(-StaticHelper.ExternalRectKoeff, -StaticHelper.ExternalRectKoeff);
		return r;
	}

	private float[] center() {
		// This is the midpoint of the LT-RB diagonal. It is the true centre for a parallelogram,
		// but not for a perspective quad.
		return new float[] { (corners[LT] + corners[RB]) / 2, (corners[LT + 1] + corners[RB + 1]) / 2 };
	}

	private float side(int a, int b) {
		return (float) Math.hypot(corners[b] - corners[a], corners[b + 1] - corners[a + 1]);
	}

	private float[] axis(int from, int to) {
		float length = side(from, to);
		// A side of zero length gives a zero axis, so moves along it do nothing.
		if (length == 0) {
			return new float[] { 0, 0 };
		}
		return new float[] { (corners[to] - corners[from]) / length, (corners[to + 1] - corners[from + 1]) / length };
	}

	private void move(int corner, float du, float dv, float[] u, float[] v) {
		shift(corner, du * u[0] + dv * v[0], du * u[1] + dv * v[1]);
	}

	private void shift(int corner, float dx, float dy) {
		corners[corner] += dx;
		corners[corner + 1] += dy;
	}

	private void scaleAbout(float ax, float ay, float f) {
		float[] before = corners.clone();
		for (int i = 0; i < 8; i += 2) {
			corners[i] = ax + (corners[i] - ax) * f;
			corners[i + 1] = ay + (corners[i + 1] - ay) * f;
		}
		keepIfValid(before);
	}

	/**
	 * Undoes a change that would turn the object inside out or shrink a side below MIN_SIDE.
	 */
	private void keepIfValid(float[] before) {
		// The shoelace sum is twice the signed area. With y pointing down, a 0,0 to w,h object
		// gives 2wh > 0, and a mirrored one gives a negative sum.
		float area = 0;
		for (int i = 0; i < 8; i += 2) {
			int j = (i + 2) % 8;
			area += corners[i] * corners[j + 1] - corners[j] * corners[i + 1];
		}
		if (area <= 0 || side(LT, RT) < MIN_SIDE || side(RT, RB) < MIN_SIDE
				|| side(RB, LB) < MIN_SIDE || side(LB, LT) < MIN_SIDE) {
			corners = before;
		}
	}
}
