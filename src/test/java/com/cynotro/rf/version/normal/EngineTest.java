package com.cynotro.rf.version.normal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.cynotro.rf.code.AppController.Layers.Layer;
import com.cynotro.rf.code.AppController.Layers.LayerManager;
import com.cynotro.rf.code.AppController.Manipulator.ObjectManipulator;
import com.cynotro.rf.code.AppController.Zoom.ZoomControl;
import com.cynotro.rf.code.Data.Help.DataCrypt;
import com.cynotro.rf.code.Data.ObscuredSharedPreferences;
import com.cynotro.rf.code.MainObject.HostelObject.HostelObject;
import com.cynotro.rf.code.MainObject.HostelObject.Transform.BoundingPoints.CornerPoint;
import com.cynotro.rf.code.MainObject.HostelObject.Transform.TransformObject;
import com.cynotro.rf.code.MainObject.HostelObject.fsm.StateEdited;
import com.cynotro.rf.code.Util.MathHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the canvas rests on: where a sticker lies and how handles change it, what a touch
 * hits, the order of the layer, the view's zoom, the edit mode and the stored data.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	private static float width(TransformObject t) {
		float[] c = t.getCorners();
		return (float) Math.hypot(c[2] - c[0], c[3] - c[1]);
	}

	@Test
	public void scaleActsAboutTheOriginSoAnAddedStickerLandsUnderTheFinger() {
		LayerManager lm = new LayerManager();
		lm.prepareViewsMeasure(800, 480);
		lm.enableZoomContoller(400, 240);
		HostelObject workspace = new HostelObject(Layer.Type.WORKSPACE, 400, 240);
		lm.getLayer(Layer.Type.WORKSPACE).addObject(workspace);
		lm.zoom(3, 0.5f, 0.5f);
		HostelObject sticker = new HostelObject(Layer.Type.OBJECTS, 40, 20);
		new ObjectManipulator(lm).transformAdded(sticker, workspace, 300, 200);
		RectF r = sticker.getTransform().getBoundingRect();
		assertEquals(300, r.centerX(), 0.5);
		assertEquals(200, r.centerY(), 0.5);
		assertEquals("the same size on the screen at any zoom", 40, r.width(), 0.5);
		assertTrue(lm.getLayer(Layer.Type.OBJECTS).getObjects().contains(sticker));
	}

	@Test
	public void cornerHandlesResizeWithTheOppositeCornerFixedAndNeverTurnTheStickerInsideOut() {
		TransformObject t = new TransformObject(100, 50);
		t.moveTouch(4, 20, 10);
		assertArrayEquals(new float[] { 0, 0, 120, 0, 120, 60, 0, 60 }, t.getCorners(), 0.01f);
		t.moveTouch(1, 10, 0);
		assertArrayEquals(new float[] { 10, 0, 120, 0, 120, 60, 10, 60 }, t.getCorners(), 0.01f);
		t.moveTouch(10, 15, 99);
		assertEquals("a side handle moves along its axis only", 125, width(t), 0.01);

		t.moveTouchDiagonal(4, 40, 0);
		float[] c = t.getCorners();
		assertEquals("in proportion", 60f / 125f, (c[7] - c[1]) / (c[2] - c[0]), 0.001);
		assertEquals(10, c[0], 0.01);

		float[] before = t.getCorners();
		t.moveTouch(4, -1000, 0);
		assertArrayEquals("a drag past the opposite corner is refused", before, t.getCorners(), 0.01f);
		t.moveTouchesDiagonal(40, 0);
		assertTrue("closing fingers shrink", width(t) < 125 * (1 + 40f / 125));
	}

	@Test
	public void skewHandleMovesOneCornerAndTheRotateHandleTurnsAboutTheCentre() {
		TransformObject t = new TransformObject(100, 100);
		t.moveTouch(8, 30, 10);
		assertArrayEquals(new float[] { 0, 0, 100, 0, 130, 110, 0, 100 }, t.getCorners(), 0.01f);

		TransformObject r = new TransformObject(100, 100);
		r.rotate(100, 50, 50, 0);
		float[] c = r.getCorners();
		assertEquals("a quarter turn clockwise", 100, c[0], 0.01);
		assertEquals(0, c[1], 0.01);
		assertEquals(50, (c[0] + c[4]) / 2, 0.01);
	}

	@Test
	public void hitTestFollowsTheTurnedQuadAndRangesDoNotOverlap() {
		CornerPoint[] diamond = { new CornerPoint(50, 0), new CornerPoint(100, 50), new CornerPoint(50, 100), new CornerPoint(0, 50) };
		assertTrue(MathHelper.PolyHitPointTest(diamond, 50, 50));
		assertFalse("the box corner is outside the diamond", MathHelper.PolyHitPointTest(diamond, 5, 5));
		assertTrue(MathHelper.between2(5, 0, 5));
		assertFalse(MathHelper.between2(5, 5, 95));
	}

	@Test
	public void theTopmostStickerIsPickedAndTheLayerKeepsItsCurrentOne() {
		LayerManager lm = new LayerManager();
		lm.setCurrentLayer(Layer.Type.OBJECTS);
		Layer layer = lm.getLayer(Layer.Type.OBJECTS);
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
		StateEdited.restoreMode();
		assertEquals("nothing saved: nothing changes", StateEdited.MODE.MODE_PRO, StateEdited.getMode());
		for (int i = 0; i < 3; i++) {
			StateEdited.saveMode();
			StateEdited.setMode(StateEdited.MODE.MODE_DELETED);
		}
		StateEdited.restoreMode();
		assertEquals(StateEdited.MODE.MODE_PRO, StateEdited.getMode());
		StateEdited.setMode(StateEdited.MODE.MODE_SIMPLE);
		StateEdited.restoreMode();
		assertEquals(StateEdited.MODE.MODE_SIMPLE, StateEdited.getMode());
	}

	@Test
	public void panLimitKeepsTheImageOnScreenAndTheOriginalZoomUndoesTheFit() {
		Matrix m = new Matrix();
		ZoomControl z = new ZoomControl(m, 400, 300, 800, 480);
		z.setPanLimited(true);
		z.zoom(4, 0.5f, 0.5f);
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
		back.setScale(k, k, 200, 150);
		back.preTranslate(z.getOriginalShiftXCoord(), z.getOriginalShiftYCoord());
		back.mapPoints(p);
		assertEquals(123, p[0], 0.01);
		assertEquals(45, p[1], 0.01);
	}

	@Test
	public void projectFileNeedsItsKeyAndObscuredPreferencesReadBackButAreNotPlain() throws Exception {
		byte[] sealed = DataCrypt.Encrypt("device-a", "projects".getBytes("UTF-8"));
		assertEquals("projects", new String(DataCrypt.Decrypt("device-a", sealed), "UTF-8"));
		try {
			assertFalse("another device's key does not open the file",
					new String(DataCrypt.Decrypt("device-b", sealed), "ISO-8859-1").equals("projects"));
		} catch (javax.crypto.BadPaddingException expected) {
		}

		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences plain = app.getSharedPreferences("ShopHelperPres", Context.MODE_PRIVATE);
		SharedPreferences obscured = new ObscuredSharedPreferences(app, plain);
		assertFalse(obscured.getBoolean("pack_upgrade_pro", false));
		obscured.edit().putBoolean("pack_upgrade_pro", true).commit();
		assertTrue(obscured.getBoolean("pack_upgrade_pro", false));
		assertFalse(plain.getString("pack_upgrade_pro", "").contains("true"));
		plain.edit().putString("pack_upgrade_pro", "true").commit();
		assertFalse("a value written in plain is not taken", obscured.getBoolean("pack_upgrade_pro", false));
	}
}
