package com.cynotro.rf.code.MainObject.HostelObject.fsm;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.cynotro.rf.code.AppController.Manipulator.TouchManipulator;
import com.cynotro.rf.code.MainObject.HostelObject.HostelObject;
import com.cynotro.rf.code.MainObject.HostelObject.Transform.BoundingPoints;
import com.cynotro.rf.code.MainObject.HostelObject.Transform.BoundingPoints.CornerPoint;
import com.cynotro.rf.code.MainObject.graphic.Sprite;
import com.cynotro.rf.code.MainObject.graphic.SpriteManager;
import com.cynotro.rf.code.MainObject.graphic.StaticGraphicManager;
import com.cynotro.rf.code.MainObject.graphic.StaticGraphicManager.Sprites;

/**
 * Being edited: the image, a frame and the handles of the current edit mode. The handles are
 * placed where they are drawn, so touches find them there. The edit mode is one value shared by
 * every object.
 */
public class StateEdited extends HostelObjectState {
	public static enum MODE { MODE_SIMPLE, MODE_SIMPLE_LINEAR, MODE_PRO, MODE_DELETED }

	/**
	 * These are static, so a change affects every object being edited.
	 */
	private static MODE mode = MODE.MODE_SIMPLE;
	private static MODE savedMode = null;
	private static boolean extRectMode = false;
	private static boolean drawRecycle = false;

	public static MODE getMode() {
		return mode;
	}

	public static void setMode(MODE value) {
		mode = value;
	}

	/**
	 * Remembers the mode to come back to; MODE_DELETED is never remembered, so calling this on
	 * every move keeps the mode from before the first call.
	 */
	public static void saveMode() {
		// For example, SIMPLE is saved, then DELETED is set; saving again still keeps SIMPLE.
		if (mode != MODE.MODE_DELETED) {
			savedMode = mode;
		}
	}

	/**
	 * Goes back to the remembered mode, once; with nothing remembered it does nothing.
	 */
	public static void restoreMode() {
		if (savedMode != null) {
			mode = savedMode;
			savedMode = null;
		}
	}

	public static boolean isExtRectMode() {
		return extRectMode;
	}

	public static void setExtRectMode(boolean value) {
		extRectMode = value;
	}

	public static void setDrawRecycle(boolean value) {
		drawRecycle = value;
	}

	@Override
	public void draw(HostelObject instance, Canvas canvas) {
		instance.drawImage(canvas);
		// The red frame marks that releasing now deletes the object.
		instance.drawFrame(canvas, mode == MODE.MODE_DELETED ? Color.RED : Color.YELLOW, 2);

		BoundingPoints bp = instance.getTransform().getBoundingPoints();
		// In this mode the handles sit on the enlarged, axis-aligned screen bounds instead of the
		// real corners.
		if (extRectMode) {
			RectF r = instance.getTransform().getExternalRect();
			bp = new BoundingPoints(new float[] { r.left, r.top, r.right, r.top, r.right, r.bottom, r.left, r.bottom });
		}
		CornerPoint lt = bp.getLeftTopPoint(), rt = bp.getRightTopPoint();
		CornerPoint rb = bp.getRightBottomPoint(), lb = bp.getLeftBottomPoint();
		float cx = (lt.x + rt.x + rb.x + lb.x) / 4, cy = (lt.y + rt.y + rb.y + lb.y) / 4;

		SpriteManager sm = StaticGraphicManager.getSpriteManager();
		Sprite rotate = sm.get(Sprites.ICON_PIVOT_ROTATE_RT);
		// The rotate icon goes beyond the right-top corner and the move icon beyond the bottom
		// midpoint, so neither covers the handles there.
		drawOutside(canvas, rotate, cx, cy, rt.x, rt.y);
		drawOutside(canvas, sm.get(Sprites.ICON_MOVE_BOTTOM), cx, cy, (lb.x + rb.x) / 2, (lb.y + rb.y) / 2);

		// Each draw records the sprite's place for touch tests. Sprites drawn later lie on top.
		sm.get(Sprites.ICON_PIVOT_LT).draw(canvas, lt.x, lt.y);
		sm.get(Sprites.ICON_PIVOT_LB).draw(canvas, lb.x, lb.y);
		sm.get(Sprites.ICON_PIVOT_RT).draw(canvas, rt.x, rt.y);
		sm.get(Sprites.ICON_PIVOT_RB).draw(canvas, rb.x, rb.y);
		// In other modes these side sprites are not drawn, so they keep whatever place was last
		// recorded unless cleared.
		if (mode == MODE.MODE_PRO || mode == MODE.MODE_SIMPLE_LINEAR) {
			sm.get(Sprites.ICON_PIVOT_LEFT_PRO).draw(canvas, (lt.x + lb.x) / 2, (lt.y + lb.y) / 2);
			sm.get(Sprites.ICON_PIVOT_RIGHT_PRO).draw(canvas, (rt.x + rb.x) / 2, (rt.y + rb.y) / 2);
			sm.get(Sprites.ICON_PIVOT_TOP_PRO).draw(canvas, (lt.x + rt.x) / 2, (lt.y + rt.y) / 2);
			sm.get(Sprites.ICON_PIVOT_BOTTOM_PRO).draw(canvas, (lb.x + rb.x) / 2, (lb.y + rb.y) / 2);
		}

		// The recycle icon needs both the flag and a known recycle rect.
		if (drawRecycle && TouchManipulator.recycleRect != null) {
			sm.get(Sprites.ICON_RECYCLE).draw(canvas, TouchManipulator.recycleRect.centerX(), TouchManipulator.recycleRect.centerY());
		}
	}

	/**
	 * Draws the sprite beyond the point (x, y), on the line from the centre through it, so it
	 * does not cover the handle at that point.
	 */
	private static void drawOutside(Canvas canvas, Sprite sprite, float cx, float cy, float x, float y) {
		float dx = x - cx, dy = y - cy;
		float length = (float) Math.sqrt(dx * dx + dy * dy);
		// For example, a 40-pixel-wide icon is placed 48 pixels beyond the point.
		float gap = sprite.getBitmap().getWidth() * 1.2f;
		if (length > 0) {
			x += dx / length * gap;
			y += dy / length * gap;
		}
		sprite.draw(canvas, x, y);
	}
}
