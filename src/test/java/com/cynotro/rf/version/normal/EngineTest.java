/*
 * Robolectric tests that drive the canvas classes directly, with no activity: the layer manager
 * with its zoom, the object manipulator that places and picks stickers, a lone transform's
 * handles, the static edit mode, and a zoom control bound to a bare matrix. Each test builds its
 * own objects and reads back corners, bounding rects, states or matrix values. The edit mode is
 * static, so its value carries from one test to the next in the same process.
 */
package com.cynotro.rf.version.normal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.cynotro.rf.code.AppController.Layers.Layer;
import com.cynotro.rf.code.AppController.Layers.LayerManager;
import com.cynotro.rf.code.AppController.Manipulator.ObjectManipulator;
import com.cynotro.rf.code.AppController.Zoom.ZoomControl;
import com.cynotro.rf.code.MainObject.HostelObject.HostelObject;
import com.cynotro.rf.code.MainObject.HostelObject.Transform.TransformObject;
import com.cynotro.rf.code.MainObject.HostelObject.fsm.StateEdited;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the canvas rests on: where a sticker lies and how handles change it, what a touch
 * hits, the order of the layer, the view's zoom and the edit mode.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	@Test
	public void scaleActsAboutTheOriginSoAnAddedStickerLandsUnderTheFinger() {
		LayerManager lm = new LayerManager();
		// An 800 by 480 view showing a 400 by 240 workspace, zoomed 3 times about its centre
		// before the sticker is added.
		lm.prepareViewsMeasure(800, 480);
		lm.enableZoomController(400, 240);
		HostelObject workspace = new HostelObject(Layer.Type.WORKSPACE, 400, 240);
		lm.getLayer(Layer.Type.WORKSPACE).addObject(workspace);
		lm.zoom(3, 0.5f, 0.5f);
		HostelObject sticker = new HostelObject(Layer.Type.OBJECTS, 40, 20);
		// The sticker is dropped at screen point 300, 200; the checks that follow want its
		// bounding rect centred there and still 40 wide despite the zoom of 3.
		new ObjectManipulator(lm).transformAdded(sticker, workspace, 300, 200);
		RectF r = sticker.getTransform().getBoundingRect();
		assertEquals(300, r.centerX(), 0.5);
		assertEquals(200, r.centerY(), 0.5);
		assertEquals("the same size on the screen at any zoom", 40, r.width(), 0.5);
		assertTrue(lm.getLayer(Layer.Type.OBJECTS).getObjects().contains(sticker));
	}

	@Test
	public void aSideHandleMovesAlongItsAxisAndNoHandleTurnsTheStickerInsideOut() {
		TransformObject t = new TransformObject(100, 50);
		// Handle 10 is dragged by 15 across and 99 down; only the 15 is applied, so the right edge
		// goes from 100 to 115 and the height stays 50.
		t.moveTouch(10, 15, 99);
		float[] moved = { 0, 0, 115, 0, 115, 50, 0, 50 };
		assertArrayEquals("the right side moves sideways only", moved, t.getCorners(), 0.01f);
		// Moving handle 4 by -1000 across would carry it past the edge at x 0, so the corners stay
		// as the previous drag left them.
		t.moveTouch(4, -1000, 0);
		assertArrayEquals("a drag past the opposite corner is refused", moved, t.getCorners(), 0.01f);
	}

	@Test
	public void theTopmostStickerIsPickedAndTheLayerKeepsItsCurrentOne() {
		LayerManager lm = new LayerManager();
		lm.setCurrentLayer(Layer.Type.OBJECTS);
		Layer layer = lm.getLayer(Layer.Type.OBJECTS);
		// Both stickers cover 0 to 100 on each axis, so at point 50, 50 only their order decides
		// the pick, and at x 150 neither is hit.
		HostelObject a = new HostelObject(Layer.Type.OBJECTS, 100, 100);
		HostelObject b = new HostelObject(Layer.Type.OBJECTS, 100, 100);
		layer.addObject(a);
		layer.addObject(b);
		ObjectManipulator om = new ObjectManipulator(lm);
		assertSame("the last added is on top", b, om.getPicked(50, 50));
		layer.toForeground(a);
		assertSame(a, om.getPicked(50, 50));
		assertNull(om.getPicked(150, 50));

		layer.setCurrentObject(a);
		a.changeStateTo(HostelObject.STATE_EDITED);
		b.changeStateTo(HostelObject.STATE_EDITED);
		// With false, every object except the current one, a, goes back to normal; the call with
		// no argument resets a too but keeps it current.
		layer.unSelectObjects(false);
		assertSame(HostelObject.STATE_EDITED, a.getCurrentState());
		assertSame(HostelObject.STATE_NORMAL, b.getCurrentState());
		layer.unSelectObjects();
		assertSame(HostelObject.STATE_NORMAL, a.getCurrentState());
		assertSame("the current object stays current", a, layer.getCurrentObject());
		assertNull(layer.copy(null));
	}

	@Test
	public void theBinModeComesBackOnceHoweverOftenItIsSaved() {
		StateEdited.setMode(StateEdited.MODE.MODE_PRO);
		// Restoring with nothing saved keeps the mode that is set.
		StateEdited.restoreMode();
		assertEquals("nothing saved: nothing changes", StateEdited.MODE.MODE_PRO, StateEdited.getMode());
		// Three saves in a row, the last two made in the deleted mode, still give back the mode
		// held before the first save.
		for (int i = 0; i < 3; i++) {
			StateEdited.saveMode();
			StateEdited.setMode(StateEdited.MODE.MODE_DELETED);
		}
		StateEdited.restoreMode();
		assertEquals(StateEdited.MODE.MODE_PRO, StateEdited.getMode());
		StateEdited.setMode(StateEdited.MODE.MODE_SIMPLE);
		// The single saved mode was used up by the restore above, so this restore keeps simple.
		StateEdited.restoreMode();
		assertEquals(StateEdited.MODE.MODE_SIMPLE, StateEdited.getMode());
	}

	@Test
	public void panLimitKeepsTheImageOnScreenAndTheOriginalZoomUndoesTheFit() {
		Matrix m = new Matrix();
		// A 400 by 300 image in an 800 by 480 view fits at min(800/400, 480/300) = 1.6, the scale
		// the lower zoom limit is checked against.
		ZoomControl z = new ZoomControl(m, 400, 300, 800, 480);
		z.setPanLimited(true);
		z.zoom(4, 0.5f, 0.5f);
		// The 5000 pan to the right, at zoom 4, is clamped so that the image's left edge stays at
		// the view's left edge.
		z.pan(5000, 0);
		RectF r = new RectF(0, 0, 400, 300);
		m.mapRect(r);
		assertEquals("no gap at the left edge", 0, r.left, 0.5);
		z.zoom(0.01f, 0.5f, 0.5f);
		assertEquals("not smaller than the fit", 480f / 300f, m.mapRadius(1), 0.01);

		z.resetZoomState();
		float k = z.getOriginalZoom(400, 300);
		float[] p = { 123, 45 };
		m.mapPoints(p);
		Matrix back = new Matrix();
		// After the reset, shifting a point by the original shift and then scaling it by k about
		// the image centre 200, 150 undoes the matrix, so 123, 45 maps back to itself.
		back.setScale(k, k, 200, 150);
		back.preTranslate(z.getOriginalShiftXCoord(), z.getOriginalShiftYCoord());
		back.mapPoints(p);
		assertEquals(123, p[0], 0.01);
		assertEquals(45, p[1], 0.01);
	}
}
