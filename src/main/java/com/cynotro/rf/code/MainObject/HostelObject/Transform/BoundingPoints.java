package com.cynotro.rf.code.MainObject.HostelObject.Transform;

/**
 * The four corners of an object on the screen.
 */
public class BoundingPoints {
	public static class CornerPoint {
		public float x;
		public float y;

		public CornerPoint(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}

	private final CornerPoint leftTop;
	private final CornerPoint rightTop;
	private final CornerPoint rightBottom;
	private final CornerPoint leftBottom;

	/**
	 * Takes the corners as x,y pairs: left-top, right-top, right-bottom, left-bottom.
	 */
	public BoundingPoints(float[] pts) {
		// pts must hold at least eight values. Each corner gets its own CornerPoint, so later
		// writes to pts do not move it.
		leftTop = new CornerPoint(pts[0], pts[1]);
		rightTop = new CornerPoint(pts[2], pts[3]);
		rightBottom = new CornerPoint(pts[4], pts[5]);
		leftBottom = new CornerPoint(pts[6], pts[7]);
	}

	public BoundingPoints(BoundingPoints other) {
		this(new float[] {
				other.leftTop.x, other.leftTop.y, other.rightTop.x, other.rightTop.y,
				other.rightBottom.x, other.rightBottom.y, other.leftBottom.x, other.leftBottom.y });
	}

	/**
	 * Moves every corner px pixels further from the centre along its diagonal, so the quad grows
	 * by the touch tolerance on every side.
	 */
	public void narrow(int px) {
		CornerPoint[] all = { leftTop, rightTop, rightBottom, leftBottom };
		float cx = 0, cy = 0;
		for (CornerPoint p : all) {
			// The centre is the mean of the four corners; for example (0,0), (10,0), (10,10) and
			// (0,10) give (5,5).
			cx += p.x / 4;
			cy += p.y / 4;
		}
		for (CornerPoint p : all) {
			float dx = p.x - cx, dy = p.y - cy;
			float len = (float) Math.sqrt(dx * dx + dy * dy);
			// A corner lying on the centre has no direction to move in, so it stays where it is.
			if (len > 0) {
				p.x += dx / len * px;
				p.y += dy / len * px;
			}
		}
	}

	/**
	 * The getters return the stored corners, so changing a returned point changes this object.
	 */
	public CornerPoint getLeftTopPoint() {
		return leftTop;
	}

	public CornerPoint getRightTopPoint() {
		return rightTop;
	}

	public CornerPoint getRightBottomPoint() {
		return rightBottom;
	}

	public CornerPoint getLeftBottomPoint() {
		return leftBottom;
	}
}
