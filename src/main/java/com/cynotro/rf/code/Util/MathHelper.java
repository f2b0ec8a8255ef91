package com.cynotro.rf.code.Util;

import com.cynotro.rf.code.MainObject.HostelObject.Transform.BoundingPoints.CornerPoint;

/**
 * Small geometry and range helpers.
 */
public class MathHelper {

	/**
	 * True when value lies in the half-open range (low, high], so ranges that share an edge do not
	 * overlap.
	 */
	public static boolean between2(float value, float low, float high) {
		// between2(5, 0, 5) is true and between2(0, 0, 5) is false.
		return value > low && value <= high;
	}

	/**
	 * Even-odd test of the point against the polygon given by its corners in order (for a quad:
	 * left-top, right-top, right-bottom, left-bottom).
	 */
	public static boolean PolyHitPointTest(CornerPoint[] poly, float x, float y) {
		boolean inside = false;
		for (int i = 0, j = poly.length - 1; i < poly.length; j = i++) {
			CornerPoint a = poly[i];
			CornerPoint b = poly[j];
			// Counts edges crossed by a ray going right from the point. The first test skips edges
			// that do not straddle y, horizontal ones included, so the division never meets b.y ==
			// a.y.
			if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
				inside = !inside;
			}
		}
		return inside;
	}
}
