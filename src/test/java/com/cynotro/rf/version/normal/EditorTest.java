/*
 * Drives the photo editor under Robolectric as a user would. Each test opens it through AppHost,
 * touches the canvas and the sticker strip with made-up MotionEvents, clicks its buttons and
 * answers its dialogs. It then checks the scene's objects layer, the workspace image and the
 * static edit settings. The touch helpers draw a frame into an off-screen bitmap between events,
 * so handle positions are worked out as they are on screen. Camera and crop results are produced
 * by writing a JPEG where the editor's intent asks and delivering RESULT_OK.
 */
package com.cynotro.rf.version.normal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cynotro.rf.code.AppController.Layers.Layer;
import com.cynotro.rf.code.AppController.SceneController;
import com.cynotro.rf.code.Data.XML.ApplicationXMLData;
import com.cynotro.rf.code.Data.XML.DataManager;
import com.cynotro.rf.code.Data.XML.HostelObjectData;
import com.cynotro.rf.code.Data.XML.HostelViewData;
import com.cynotro.rf.code.HostelView.HostelView;
import com.cynotro.rf.code.MainObject.HostelObject.HostelObject;
import com.cynotro.rf.code.MainObject.HostelObject.Transform.BoundingPoints;
import com.cynotro.rf.code.MainObject.HostelObject.fsm.StateEdited;
import com.cynotro.rf.code.MainObject.graphic.StaticGraphicManager;
import com.cynotro.rf.code.Util.ViewHelper;
import com.cynotro.rf.code.Widget.ImageButtonStates;
import com.cynotro.rf.code.Widget.ImageViewExt;
import com.cynotro.rf.code.Widget.ItemBoard.ItemBoardWorkspace;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * NATIVE graphics mode makes Bitmap and Canvas really draw, which frame, the photo helper and the
 * image sizes checked below rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
	/**
	 * The editor of the running test; leave cancels its timer, and tests that reopen the editor
	 * store the new one here.
	 */
	private EditActivity editor;

	@Before
	public void freeVersionWithoutTutorial() {
		StaticHelper.setVersion(StaticHelper.VersionLight);
		StaticHelper.setContentPackagesAvailable(true);
		HostelView.CURRENT_STATE = HostelView.STATE_MT;
		StateEdited.setMode(StateEdited.MODE.MODE_SIMPLE);
		ItemBoardWorkspace.setFilePath(null);
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putBoolean("TutorialManager", false).commit();
	}

	@After
	public void leave() {
		if (editor != null) {
			// Cancels the editor's timer so it stops scheduling work once the test is over.
			editor.myTimer.cancel();
		}
	}

	private SceneController scene() {
		return editor.getSceneController();
	}

	private Layer objects() {
		return scene().getLayerManager().getLayer(Layer.Type.OBJECTS);
	}

	private HostelObject workspace() {
		return scene().getWorkspace();
	}

	/** Lets a frame be drawn, as the screen does after each touch, so the handles are placed. */
	private void frame() {
		// The ARGB bitmap is drawn into and then dropped; only the effects of drawing on the view
		// matter.
		Bitmap b = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		editor.getHostelView().draw(new Canvas(b));
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Single-pointer events with no meta keys, each carrying the current time as both its down
		// time and its event time.
		editor.getHostelView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** One finger from (x, y) by (dx, dy) in steps, then up, drawing a frame between events. */
	private void drag(float x, float y, float dx, float dy) {
		frame();
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Five equal steps: dx = -100 moves by -20, -40, -60, -80 and -100, with a frame after
		// each so every position is seen; the up event lands on the last one.
		for (int i = 1; i <= 5; i++) {
			touch(MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5);
			frame();
		}
		touch(MotionEvent.ACTION_UP, x + dx, y + dy);
		frame();
	}

	private void tapCanvas(float x, float y) {
		frame();
		touch(MotionEvent.ACTION_DOWN, x, y);
		// No move event comes between down and up, and a frame is drawn before and after.
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
	}

	/** A touch on the sticker strip, in screen coordinates. */
	private void stripTouch(int action, float rawX, float rawY) {
		View strip = editor.editActivity_ext_itemBoard.ibObjects.getScrollView();
		int[] at = new int[2];
		strip.getLocationOnScreen(at);
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
		// Raw screen coordinates become the strip's own by subtracting its screen position: a
		// strip at (0, 400) gets (60, 440) as (60, 40). A drag can therefore leave the strip, as
		// the dragged-sticker test does.
		e.offsetLocation(-at[0], -at[1]);
		strip.dispatchTouchEvent(e);
	}

	private float[] cellCentre(int index) {
		View cell = editor.editActivity_ext_itemBoard.ibObjects.getScrollView().getChildAt(index);
		int[] at = new int[2];
		cell.getLocationOnScreen(at);
		// Centre of the index-th cell in screen coordinates, the form that stripTouch expects.
		return new float[] { at[0] + cell.getWidth() / 2f, at[1] + cell.getHeight() / 2f };
	}

	/** Taps a sticker of the strip: it lands in the middle of the screen. */
	private HostelObject addSticker(int index) {
		float[] c = cellCentre(index);
		stripTouch(MotionEvent.ACTION_DOWN, c[0], c[1]);
		stripTouch(MotionEvent.ACTION_UP, c[0], c[1]);
		// Lets posted work run before reading the objects layer's current object, which is the
		// sticker just added.
		AppHost.run(100);
		frame();
		return objects().getCurrentObject();
	}

	private static float[] centre(HostelObject o) {
		// Centre of the bounding rect, the point the move and drop checks compare with a 2-pixel
		// tolerance.
		RectF r = o.getTransform().getBoundingRect();
		return new float[] { r.centerX(), r.centerY() };
	}

	private void click(int id) {
		editor.findViewById(id).performClick();
		// 200 ms of main-thread time lets click handlers that post work finish before the next
		// check.
		AppHost.run(200);
	}

	private static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private File photo(String name, int w, int h) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff336699);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	private void result(int requestCode, Intent data) throws Exception {
		// Delivers RESULT_OK and data to the screen the editor last started for a result, then
		// runs 1.5 s so the editor can load the picture.
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
		AppHost.run(1500);
	}

	@Test
	public void newProjectOpensOnTheTemplateWithTheObjectsBoard() throws Exception {
		editor = AppHost.openEditor();
		// A new project opens on the 640×480 template in the objects state with the objects board,
		// one view in innerFrame, and mask stickers as the strip's first group.
		assertEquals(640, workspace().getImageWidth());
		assertEquals(480, workspace().getImageHeight());
		assertSame(scene().STATE_OBJECTS, scene().getCurrentState());
		assertSame(editor.editActivity_ext_itemBoard.ibObjects, editor.editActivity_ext_itemBoard.current);
		assertEquals(1, ((android.widget.FrameLayout) editor.findViewById(R.id.innerFrame)).getChildCount());
		ImageViewExt first = (ImageViewExt) ((android.view.ViewGroup) editor.editActivity_ext_itemBoard.ibObjects.getScrollView().getChildAt(0)).getChildAt(0);
		assertTrue(first.getImageResourceStr().startsWith("ib_content_groupmask_"));
		assertNotEquals("the strip's cells know their drawable", 0, first.getImageResource());
	}

	@Test
	public void tappedOrDraggedStickerLandsOnTheCanvas() throws Exception {
		editor = AppHost.openEditor();
		// A tap adds the first sticker in the edited state, shows the left panel and marks the
		// view as changed.
		HostelObject tapped = addSticker(0);
		assertNotNull(tapped);
		assertSame(HostelObject.STATE_EDITED, tapped.getCurrentState());
		assertEquals("ib_content_groupmask_00_0001_saw1", tapped.getResourceName());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_activity_objects_leftpanel).getVisibility());
		assertTrue(editor.getHostelView().isUpdated());

		float[] c = cellCentre(1);
		stripTouch(MotionEvent.ACTION_DOWN, c[0], c[1]);
		// The drag leaves the strip upwards: a small move, then out to y 200, then up at (500,
		// 200), where the sticker's centre must land within 2 px.
		stripTouch(MotionEvent.ACTION_MOVE, c[0] + 5, c[1] - 60);
		stripTouch(MotionEvent.ACTION_MOVE, c[0] + 10, 200);
		stripTouch(MotionEvent.ACTION_UP, 500, 200);
		AppHost.run(100);
		HostelObject dragged = objects().getCurrentObject();
		assertEquals(2, objects().getObjects().size());
		assertEquals("ib_content_groupmask_00_001_devil", dragged.getResourceName());
		float[] at = centre(dragged);
		assertEquals(500, at[0], 2);
		assertEquals(200, at[1], 2);
	}

	@Test
	public void aTapOnAGapOfTheStripAddsNothing() throws Exception {
		editor = AppHost.openEditor();
		addSticker(0);
		View strip = editor.editActivity_ext_itemBoard.ibObjects.getScrollView();
		int[] at = new int[2];
		strip.getLocationOnScreen(at);
		// A point 5 px in from the strip's right end, at half its height, is taken as a spot with
		// no cell; the sticker count must stay at 1.
		float gapX = at[0] + strip.getWidth() - 5, gapY = at[1] + strip.getHeight() / 2f;
		stripTouch(MotionEvent.ACTION_DOWN, gapX, gapY);
		stripTouch(MotionEvent.ACTION_UP, gapX, gapY);
		AppHost.run(100);
		assertEquals(1, objects().getObjects().size());
	}

	@Test
	public void tapSelectsDragMovesAndATapOutsideDeselects() throws Exception {
		editor = AppHost.openEditor();
		HostelObject a = addSticker(0);
		// Deselects and resets the sticker first, so the tap alone must select it again.
		objects().setCurrentObject(null);
		a.changeStateTo(HostelObject.STATE_NORMAL);
		float[] c = centre(a);
		tapCanvas(c[0], c[1]);
		assertSame(a, objects().getCurrentObject());
		assertSame(HostelObject.STATE_EDITED, a.getCurrentState());

		// The centre follows the drag: a centre at (400, 240) ends near (300, 290).
		drag(c[0], c[1], -100, 50);
		float[] moved = centre(a);
		assertEquals(c[0] - 100, moved[0], 2);
		assertEquals(c[1] + 50, moved[1], 2);

		// (150, 100) is taken as a spot off the sticker; a tap there clears the selection and
		// returns the sticker to normal.
		tapCanvas(150, 100);
		assertNull(objects().getCurrentObject());
		assertSame(HostelObject.STATE_NORMAL, a.getCurrentState());
	}

	@Test
	public void handlesResizeInEachModeAndTheRotateHandleTurns() throws Exception {
		editor = AppHost.openEditor();
		HostelObject a = addSticker(0);
		BoundingPoints bp = a.getTransform().getBoundingPoints();
		// w is the length of the top edge; in simple mode, dragging the right-bottom corner by
		// (40, 10) must lengthen it by 40 and keep that edge level.
		float w = bp.getRightTopPoint().x - bp.getLeftTopPoint().x;

		drag(bp.getRightBottomPoint().x, bp.getRightBottomPoint().y, 40, 10);
		bp = a.getTransform().getBoundingPoints();
		assertEquals("simple: the corner follows the finger", w + 40, bp.getRightTopPoint().x - bp.getLeftTopPoint().x, 2);
		assertEquals(bp.getLeftTopPoint().y, bp.getRightTopPoint().y, 0.5);

		StateEdited.setMode(StateEdited.MODE.MODE_SIMPLE_LINEAR);
		float before = a.getTransform().getBoundingRect().width();
		// Linear mode must grow the box while keeping height/width within 0.02 of the ratio it had
		// before the drag.
		float ratio = a.getTransform().getBoundingRect().height() / before;
		drag(bp.getRightBottomPoint().x, bp.getRightBottomPoint().y, 30, 0);
		RectF r = a.getTransform().getBoundingRect();
		assertTrue("linear: the size grows", r.width() > before);
		assertEquals("linear: in proportion", ratio, r.height() / r.width(), 0.02);

		StateEdited.setMode(StateEdited.MODE.MODE_PRO);
		bp = a.getTransform().getBoundingPoints();
		// In skew mode, after the right-bottom corner moves by (20, 30), the left-bottom corner
		// keeps its x and the bottom edge's ends differ in y by more than 5 px.
		float lbX = bp.getLeftBottomPoint().x;
		drag(bp.getRightBottomPoint().x, bp.getRightBottomPoint().y, 20, 30);
		bp = a.getTransform().getBoundingPoints();
		assertEquals("skew: only that corner moves", lbX, bp.getLeftBottomPoint().x, 0.5);
		assertNotEquals(bp.getLeftBottomPoint().y, bp.getRightBottomPoint().y, 5);

		StateEdited.setMode(StateEdited.MODE.MODE_SIMPLE);
		frame();
		// The rotate handle's rect is read from its sprite after a frame has placed it.
		android.graphics.Rect rotate = StaticGraphicManager.getSpriteManager().get(StaticGraphicManager.Sprites.ICON_PIVOT_ROTATE_RT).getBoundingRect(0);
		float[] c = centre(a);
		// Drags the handle straight down to the point mirrored across the sticker's centre height:
		// handle y 100 and centre y 240 give a move of 280, to y 380.
		drag(rotate.centerX(), rotate.centerY(), 0, 2 * (c[1] - rotate.centerY()));
		bp = a.getTransform().getBoundingPoints();
		assertTrue("the top edge is no longer level", Math.abs(bp.getLeftTopPoint().y - bp.getRightTopPoint().y) > 10);
	}

	@Test
	public void twoFingersScaleTheLastSelectedSticker() throws Exception {
		editor = AppHost.openEditor();
		HostelObject a = addSticker(0);
		float w = a.getTransform().getBoundingRect().width();
		long t = SystemClock.uptimeMillis();
		// Two pointers with ids 0 and 1; the first event adds pointer 1 as a second finger, and
		// the rest move both.
		MotionEvent.PointerProperties[] p = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		p[0].id = 0;
		p[1].id = 1;
		// Finger x positions per event, all at y 240: the gap grows from 200 px to 520 px, and the
		// sticker must widen by more than 20 px.
		float[][] xs = { { 300, 500 }, { 260, 540 }, { 200, 600 }, { 140, 660 } };
		View view = editor.getHostelView();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 240, 0));
		for (int i = 0; i < xs.length; i++) {
			MotionEvent.PointerCoords[] c = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			c[0].x = xs[i][0];
			c[0].y = 240;
			c[1].x = xs[i][1];
			c[1].y = 240;
			// The index 1 is shifted into the action for POINTER_DOWN, which is how Android
			// encodes which finger went down.
			int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			// The arguments after the coordinates give no meta or button state, precision 1 on
			// both axes, and zero for device, edge flags, source and flags.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		assertTrue("wider after spreading the fingers", a.getTransform().getBoundingRect().width() > w + 20);
	}

	@Test
	public void deleteByButtonWithConfirmOrAlertAndByDroppingOnTheBin() throws Exception {
		editor = AppHost.openEditor();
		// With no sticker selected, the delete button only shows the failure message.
		objects().setCurrentObject(null);
		click(R.id.ib_btn_objects_delete);
		assertEquals(editor.getString(R.string.edit_delete_message_fail), shadowOf(alert()).getMessage().toString());

		HostelObject a = addSticker(0);
		click(R.id.ib_btn_objects_delete);
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.run(100);
		assertFalse(objects().getObjects().contains(a));
		assertNull(objects().getCurrentObject());

		HostelObject b = addSticker(1);
		float[] c = centre(b);
		// Drags the second sticker's centre to (790, 240), the bin spot in this 800×480 frame;
		// dropping it there removes the sticker and brings back the simple edit mode.
		drag(c[0], c[1], 790 - c[0], 240 - c[1]);
		assertFalse("dropped on the bin", objects().getObjects().contains(b));
		assertEquals("the edit mode comes back after the bin", StateEdited.MODE.MODE_SIMPLE, StateEdited.getMode());

		HostelObject d = addSticker(0);
		c = centre(d);
		frame();
		// Moves over the bin, draws a frame there, then moves away and lifts at (400, 100): the
		// sticker must stay.
		touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
		touch(MotionEvent.ACTION_MOVE, 790, 240);
		frame();
		touch(MotionEvent.ACTION_MOVE, 785, 238);
		touch(MotionEvent.ACTION_MOVE, 400, 100);
		touch(MotionEvent.ACTION_UP, 400, 100);
		assertTrue("dragged over the bin and away, it stays", objects().getObjects().contains(d));
	}

	@Test
	public void flipCopyAndCommit() throws Exception {
		editor = AppHost.openEditor();
		HostelObject a = addSticker(2);
		assertFalse(a.getData().flipped);
		View flip = editor.findViewById(R.id.ib_btn_objects_flip);
		long t = SystemClock.uptimeMillis();
		// Flip and copy are pressed with touch events at (5, 5) inside each button rather than
		// with performClick.
		flip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		flip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		assertTrue(a.getData().flipped);

		View copy = editor.findViewById(R.id.ib_btn_objects_copy);
		copy.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		copy.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		// The copy becomes the current, edited sticker with the same resource, and the original
		// goes back to normal.
		HostelObject b = objects().getCurrentObject();
		assertNotEquals(a, b);
		assertEquals(a.getResourceName(), b.getResourceName());
		assertSame(HostelObject.STATE_NORMAL, a.getCurrentState());
		assertSame(HostelObject.STATE_EDITED, b.getCurrentState());

		// Commit, once confirmed, merges the stickers into the photo: the objects layer empties,
		// the fixed photo becomes layer1.jpg and the width stays 640.
		click(R.id.ib_btn_objects_commit);
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.run(300);
		assertTrue(objects().getObjects().isEmpty());
		assertTrue("the photo is now the fixed image", ItemBoardWorkspace.getFilePath().endsWith("/layer1.jpg"));
		assertEquals(640, workspace().getImageWidth());
	}

	@Test
	public void colourBarsChangeTheSelectedSticker() throws Exception {
		editor = AppHost.openEditor();
		HostelObject a = addSticker(0);
		// The bars act on the selected sticker: transparency 100 gives alpha 100, red 150 gives
		// red 150, and contrast 40 sets both green and blue to 40.
		click(R.id.ib_btn_objects_setting_bars);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_activity_objects_rightpanel).getVisibility());
		((SeekBar) editor.findViewById(R.id.ib_seekbar_transparent)).setProgress(100);
		((SeekBar) editor.findViewById(R.id.ib_seekbar_hue_red)).setProgress(150);
		assertEquals(100, a.getAlpha());
		assertEquals(150, a.getHue().Red.intValue());
		((SeekBar) editor.findViewById(R.id.ib_seekbar_contrast)).setProgress(40);
		assertEquals(40, a.getHue().Green.intValue());
		assertEquals(40, a.getHue().Blue.intValue());
	}

	@Test
	public void touchModeButtonAndPanLock() throws Exception {
		editor = AppHost.openEditor();
		HostelObject a = addSticker(0);
		ImageButtonStates states = (ImageButtonStates) editor.findViewById(R.id.workspace_btn_states);
		// The touch-state button cycles through move-and-rotate, zoom and move, then back to
		// move-and-rotate. In zoom the sticker leaves the edited state, and an upward drag of 100
		// px raises the zoom factor.
		states.performClick();
		assertEquals(HostelView.STATE_ZOOM, HostelView.CURRENT_STATE);
		assertSame("zoom mode edits no sticker", HostelObject.STATE_NORMAL, a.getCurrentState());
		float before = scene().getLayerManager().getZoomXYKoeff().x;
		drag(400, 300, 0, -100);
		assertTrue("an upward drag zooms in", scene().getLayerManager().getZoomXYKoeff().x > before);

		states.performClick();
		assertEquals(HostelView.STATE_MOVE, HostelView.CURRENT_STATE);
		states.performClick();
		assertEquals(HostelView.STATE_MT, HostelView.CURRENT_STATE);
		assertSame(HostelObject.STATE_EDITED, a.getCurrentState());
		// A fourth click returns to zoom; switching boards must then set move-and-rotate again,
		// both on the button and in CURRENT_STATE.
		states.performClick();
		click(R.id.workspace_btn_cogwheel);
		assertEquals("a board switch shows move-and-rotate and sets it", HostelView.STATE_MT, states.getCurrentState());
		assertEquals(HostelView.STATE_MT, HostelView.CURRENT_STATE);

		View lock = editor.findViewById(R.id.workspace_btn_lock);
		// Pan is limited at the start, and the lock button turns the limit off.
		assertTrue(scene().getLayerManager().getZoomControl().isPanLimited());
		lock.performClick();
		assertFalse(scene().getLayerManager().getZoomControl().isPanLimited());
	}

	@Test
	public void cogwheelSwitchesBoardsAndTheWorkspaceBoardRotatesTheWorkspace() throws Exception {
		editor = AppHost.openEditor();
		HostelObject a = addSticker(0);
		// The cogwheel switches to the workspace state and board. Rotating there swaps 640×480 to
		// 480×640 and turns the sticker with it, so its top edge ends vertical.
		click(R.id.workspace_btn_cogwheel);
		assertSame(scene().STATE_WORKSPACE, scene().getCurrentState());
		assertSame(editor.editActivity_ext_itemBoard.ibWorkspace, editor.editActivity_ext_itemBoard.current);

		click(R.id.ib_worspace_btn_rotate);
		assertEquals(480, workspace().getImageWidth());
		assertEquals(640, workspace().getImageHeight());
		assertTrue(editor.getHostelView().isUpdated());
		BoundingPoints bp = a.getTransform().getBoundingPoints();
		assertEquals("the sticker turns with the photo", bp.getLeftTopPoint().x, bp.getRightTopPoint().x, 0.5);

		click(R.id.workspace_btn_help);
		String help = ((TextView) editor.findViewById(R.id.main_menu_help1_txt)).getText().toString();
		// The help text shown depends on the board; the workspace's starts with "Photo".
		assertTrue("the workspace's own help", help.startsWith("Photo"));

		click(R.id.workspace_btn_cogwheel);
		assertSame(scene().STATE_OBJECTS, scene().getCurrentState());
	}

	@Test
	public void groupAndEditModePickers() throws Exception {
		editor = AppHost.openEditor();
		click(R.id.ib_btn_group);
		// Picking the zombie group reloads the strip, whose first cell and group label must have
		// changed after 500 ms.
		assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_activity_choose_group_scroll).getVisibility());
		click(R.id.btn_group_zombie);
		AppHost.run(500);
		View cell = editor.editActivity_ext_itemBoard.ibObjects.getScrollView().getChildAt(0);
		assertTrue(((ImageViewExt) ((android.view.ViewGroup) cell).getChildAt(0)).getImageResourceStr().startsWith("ib_content_groupzombie_"));
		assertEquals(editor.getString(R.string.edit_group_zombie), editor.editActivity_ext_itemBoard.ibObjects.getBtnGroupTxt().getText().toString());

		// Aliens, then mask, with no wait between them: after both loads the strip must show mask
		// stickers and no loading dialog may still be showing.
		editor.findViewById(R.id.btn_group_aliens).performClick();
		click(R.id.btn_group_mask);
		AppHost.run(800);
		cell = editor.editActivity_ext_itemBoard.ibObjects.getScrollView().getChildAt(0);
		assertTrue("two loads at once: the last group shows", ((ImageViewExt) ((android.view.ViewGroup) cell).getChildAt(0)).getImageResourceStr().startsWith("ib_content_groupmask_"));
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			assertFalse("no loading dialog is left open", d.isShowing());
		}

		click(R.id.ib_btn_emode);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_activity_editmode_scroll).getVisibility());
		// The advanced edit mode is MODE_PRO and labels the button as skew.
		click(R.id.btn_editmode_advanced);
		assertEquals(StateEdited.MODE.MODE_PRO, StateEdited.getMode());
		assertEquals(editor.getString(R.string.edit_mode_skew), editor.editActivity_ext_itemBoard.ibObjects.getBtnEditModeTxt().getText().toString());

		CheckBox extRect = (CheckBox) editor.findViewById(R.id.chkExtRect);
		extRect.performClick();
		assertTrue(StateEdited.isExtRectMode());
		extRect.performClick();
		CheckBox big = (CheckBox) editor.findViewById(R.id.chkBigTouches);
		// setChecked(true) comes first, so the next click unchecks: big touches go off, then back
		// on with a second click.
		big.setChecked(true);
		big.performClick();
		assertFalse(StaticHelper.isBigTouchesMode());
		big.performClick();
		assertTrue(StaticHelper.isBigTouchesMode());
	}

	/** The workspace board's camera button, and a shot of that size written where it asks. */
	private void shoot(int w, int h) throws Exception {
		// The camera intent's EXTRA_OUTPUT names the file the editor will read, and the made-up
		// shot is moved there before the result comes back.
		click(R.id.ib_worspace_btn_camera);
		Intent camera = shadowOf(editor).peekNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(photo("shot.jpg", w, h).renameTo(new File(out.getPath())));
		result(ItemBoardWorkspace.REQUEST_CAPTURE_PICTURE, new Intent());
	}

	@Test
	public void aCameraPhotoBecomesTheBackgroundAndANewOneDropsTheTurn() throws Exception {
		editor = AppHost.openEditor();
		addSticker(0);
		click(R.id.workspace_btn_cogwheel);
		// A 400×300 shot replaces the template, clears the stickers and returns to the objects
		// state.
		shoot(400, 300);
		assertEquals(400, workspace().getImageWidth());
		assertTrue("a new photo clears the stickers", objects().getObjects().isEmpty());
		assertSame(scene().STATE_OBJECTS, scene().getCurrentState());

		click(R.id.workspace_btn_cogwheel);
		click(R.id.ib_worspace_btn_rotate);
		// After a turn, a 250×150 shot keeps its width of 250 and resets the turn to NULL.
		shoot(250, 150);
		assertEquals(250, workspace().getImageWidth());
		assertEquals(HostelView.ROTATE.NULL, editor.getHostelView().getData().rotate);
	}

	@Test
	public void cropOfANewProjectSavesItFirstAndItReopensCroppedAndTurned() throws Exception {
		editor = AppHost.openEditor();
		click(R.id.workspace_btn_cogwheel);
		click(R.id.ib_worspace_btn_crop);
		Intent crop = shadowOf(editor).peekNextStartedActivityForResult().intent;
		// Crop on an unsaved project first saves the template as camera1.jpg and sends that as the
		// crop input, with cropped1.jpg as the output.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertTrue("the template, saved as the project's photo", crop.getData().getPath().endsWith("/files/camera1.jpg"));
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue("the project's own crop file", out.getPath().endsWith("/files/cropped1.jpg"));
		assertTrue(photo("cut.jpg", 120, 90).renameTo(new File(out.getPath())));
		// The 120×90 cut is loaded as the photo.
		result(1101, new Intent());
		assertEquals(120, workspace().getImageWidth());

		click(R.id.ib_worspace_btn_rotate);
		click(R.id.ib_worspace_btn_save);
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.run(300);
		// Reopening project 1 through the gallery extra shows the cut turned, at 90×120, so the
		// turn was saved with the project.
		editor = AppHost.openEditor(new Intent(editor, EditActivity.class).putExtra("PE_VIEW_ID_FROM_GALLERY", 1));
		assertEquals(90, workspace().getImageWidth());
		assertEquals(120, workspace().getImageHeight());
	}

	@Test
	public void aProjectWhoseFileCannotBeReadOpensOnTheTemplate() throws Exception {
		AppHost.setUpDevice();
		new File(ViewHelper.GetApplicationDataPath()).mkdirs();
		ApplicationXMLData data = new ApplicationXMLData();
		// A project file holding one template entry, written with the key "another device" instead
		// of this device's getIMEICrypt value.
		data.add(1, new HostelViewData(HostelView.WORKSPACE_TYPE.TEMPLATE1, null, null, HostelView.ROTATE.NULL, 1,
				new ArrayList<HostelObjectData>(), 0, null));
		DataManager.saveAppDataToXML(org.robolectric.Robolectric.buildActivity(Activity.class).get(), data, "another device");
		// Opening that id must fall back to the template, with a single workspace view.
		editor = AppHost.openEditor(new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("PE_VIEW_ID_FROM_GALLERY", 1));
		assertEquals(640, workspace().getImageWidth());
		assertEquals("one workspace, not two", 1, ((android.widget.FrameLayout) editor.findViewById(R.id.innerFrame)).getChildCount());
	}

	@Test
	public void saveWritesTheProjectAndReopeningShowsItsStickersWhereTheyWere() throws Exception {
		editor = AppHost.openEditor();
		HostelObject a = addSticker(0);
		float[] c = centre(a);
		// Moves the sticker and sets hue channel 1 to 30, so its corners and red value can be
		// compared after reopening.
		drag(c[0], c[1], -120, -60);
		a.setHue(1, 30);
		float[] before = a.getTransform().getCorners();
		click(R.id.workspace_btn_cogwheel);
		click(R.id.ib_worspace_btn_save);
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.run(300);
		// The first save gets id 1, clears the changed flag, writes the screenshot and one project
		// entry, and a gallery built afterwards selects that project.
		int id = editor.getHostelView().getId();
		assertEquals(1, id);
		assertFalse(editor.getHostelView().isUpdated());
		assertTrue(new File(DataManager.GetScreenShotFilePath(id)).isFile());
		ApplicationXMLData data = DataManager.load(editor, ViewHelper.getIMEICrypt(editor.getContentResolver()));
		assertEquals(1, data.getSise());
		GalleryActivity gallery = org.robolectric.Robolectric.buildActivity(GalleryActivity.class).setup().get();
		assertEquals("listed in the gallery", id, gallery.getId());

		EditActivity reopened = AppHost.openEditor(new Intent(editor, EditActivity.class).putExtra("PE_VIEW_ID_FROM_GALLERY", id));
		editor = reopened;
		assertEquals(1, objects().getObjects().size());
		HostelObject back = objects().getObjects().get(0);
		assertEquals(a.getResourceName(), back.getResourceName());
		assertEquals(30, back.getHue().Red.intValue());
		float[] after = back.getTransform().getCorners();
		// Eight values, the x and y of the four corners, each kept within 0.01.
		for (int i = 0; i < 8; i++) {
			assertEquals(before[i], after[i], 0.01);
		}
		assertEquals("one workspace, not two", 1, ((android.widget.FrameLayout) reopened.findViewById(R.id.innerFrame)).getChildCount());
	}

	@Test
	public void aSaveWhoseProjectFileCannotBeWrittenLeavesTheChangesUnsaved() throws Exception {
		editor = AppHost.openEditor();
		addSticker(0);
		// A directory made at the project file's path stops the save from writing the file, so the
		// view must stay marked as changed.
		assertTrue(new File(ViewHelper.GetApplicationDataPath() + ApplicationXMLData.fileName).mkdirs());
		click(R.id.workspace_btn_cogwheel);
		click(R.id.ib_worspace_btn_save);
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.run(300);
		assertTrue(editor.getHostelView().isUpdated());
	}

	@Test
	public void aPickerResultWithoutAPictureOnADeviceWithNoPicturesKeepsThePhoto() throws Exception {
		// Registers ScreensTest's media provider under "media" with no images, then sends a picker
		// result (request 105) with an empty intent; the 640-wide template must stay.
		org.robolectric.Robolectric.setupContentProvider(ScreensTest.MediaStoreProvider.class, "media");
		ScreensTest.MediaStoreProvider.images.clear();
		editor = AppHost.openEditor();
		editor.onActivityResult(105, Activity.RESULT_OK, new Intent());
		AppHost.run(1500);
		assertEquals(640, workspace().getImageWidth());
	}

	@Test
	public void backLeavesAtOnceOrAsksAboutUnsavedChanges() throws Exception {
		editor = AppHost.openEditor();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With nothing changed, back starts the main menu and ends the process, which AppHost
		// turns into ProcessEnded.
		try {
			editor.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		} catch (AppHost.ProcessEnded ended) {
			// as Android would, the next screen starts
		}
		assertEquals(MainMenuActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());

		editor = AppHost.openEditor();
		addSticker(0);
		// With a sticker added, back asks first, and cancel keeps the editor open.
		editor.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		AlertDialog quit = alert();
		assertEquals(editor.getString(R.string.edit_quit_message), shadowOf(quit).getMessage().toString());
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse("cancel stays", editor.isFinishing());

		editor.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Yes saves and then leaves; run returning true shows the process was ended, and one
		// project is on file.
		assertTrue("save, then the menu", AppHost.run(1500));
		assertEquals(1, DataManager.load(editor, ViewHelper.getIMEICrypt(editor.getContentResolver())).getSise());
		assertEquals(MainMenuActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());

		editor = AppHost.openEditor();
		addSticker(0);
		editor.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The neutral button leaves without saving.
		alert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue("exit without saving", AppHost.run(300));
		assertEquals(MainMenuActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
	}

	@Test
	public void tutorialStepsFollowEachOther() throws Exception {
		// Turns the tutorial on, overriding the setup, and walks its first steps: next, close,
		// then the cogwheel shows the next step.
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putBoolean("TutorialManager", true).commit();
		editor = AppHost.openEditor();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.tutorial_edit_layout1).getVisibility());
		click(R.id.tutorial_edit_btn_next1);
		assertEquals(View.GONE, editor.findViewById(R.id.tutorial_edit_layout1).getVisibility());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.tutorial_edit_layout3_objects1).getVisibility());
		click(R.id.tutorial_edit_layout3_objects1_close);
		assertEquals(View.GONE, editor.findViewById(R.id.tutorial_edit_layout3_objects1).getVisibility());
		click(R.id.workspace_btn_cogwheel);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.tutorial_edit_layout1_next1).getVisibility());
	}

	@Test
	public void demoStickersAreDemoOnlyWithoutTheContentPacks() throws Exception {
		editor = AppHost.openEditor();
		// With content packs on, the third mask sticker is not a demo. With them off, the third
		// zombie sticker is one: it shows the upgrade message and makes the layer report demo
		// objects.
		assertFalse("the free version has every pack", addSticker(2).isDemo());

		StaticHelper.setContentPackagesAvailable(false);
		click(R.id.ib_btn_group);
		click(R.id.btn_group_zombie);
		AppHost.run(500);
		HostelObject demo = addSticker(2);
		assertTrue(demo.isDemo());
		assertEquals(editor.getString(R.string.app_upgrade_full_demo), shadowOf(alert()).getMessage().toString());
		assertTrue(scene().getLayerManager().checkDemoObjects());
	}
}
