/*
 * Tests screens reached from the editor and from start-up: the photo picker, the intermediary
 * screen that routes by a mode number, its progress-bar mode, and the ad screen. For the picker,
 * MediaStoreProvider is registered under the media store authority and serves JPEG files that
 * photo writes into the cache directory. The picker lists those files and the editor receives the
 * tapped one, and the test then checks its path and decoded width. Native graphics mode makes
 * Bitmap work on real pixels, so compressed files decode back to their actual widths.
 */
package com.cynotro.rf.version.normal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.cynotro.rf.code.Util.Collections.ItemCell;
import com.cynotro.rf.code.Widget.ItemBoard.ItemBoardWorkspace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
	/** The device's media store: the pictures it lists, and their thumbnails. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Files the provider serves, in insertion order. The list is static, so the test can fill
		 * it before the picker queries, and every provider instance shares it, which is why the
		 * test clears it first.
		 */
		static final List<File> images = new ArrayList<File>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores projection, selection and sort order. Each call returns every file as a row
			// of a 1-based id and its path in list order, so any name ordering comes from the
			// picker.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA });
			for (int i = 0; i < images.size(); i++) {
				cursor.addRow(new Object[] { i + 1, images.get(i).getPath() });
			}
			return cursor;
		}

		@Override
		public AssetFileDescriptor openTypedAssetFile(Uri uri, String mime, Bundle opts, CancellationSignal signal) {
			try {
				// Maps the id back to the list: a URI ending in 2 gives index 1, the second file.
				// A non-numeric segment, an out-of-range id or a file that cannot be opened all
				// surface as IllegalArgumentException.
				File f = images.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
				return new AssetFileDescriptor(ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY), 0, f.length());
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
		}

		@Override
		public String getType(Uri uri) {
			// Every entry is reported as JPEG, which matches what photo writes.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The provider is read-only: inserts return no URI, and deletes and updates change
			// zero rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Writes a w by 100 pixel JPEG into the cache directory and returns the file. Only the width
	 * differs between photos, so the editor's image width later shows which one was picked.
	 */
	private static File photo(String name, int w) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap b = Bitmap.createBitmap(w, 100, Bitmap.Config.ARGB_8888);
		// The fill colour depends on the width and is made opaque by the top byte, so different
		// widths give different pixels.
		b.eraseColor(0xff000000 | w * 997);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/**
	 * Opens the picker with the intent the editor asked to start for a result. It waits up to 10 s
	 * until the grid has one child for each served image.
	 */
	private static CustomPhotoPick openPicker(ShadowActivity.IntentForResult request) throws Exception {
		final CustomPhotoPick pick = Robolectric.buildActivity(CustomPhotoPick.class, request.intent).setup().get();
		final GridView grid = (GridView) pick.findViewById(R.id.gallery_items);
		AppHost.runUntil(() -> grid.getChildCount() == MediaStoreProvider.images.size(), 10000);
		return pick;
	}

	@Test
	public void thePickerShowsTheMediaStoreAndGivesTheEditorTheTappedPhoto() throws Exception {
		// Three photos are added out of name order: c (150 wide), a (130) and b (170).
		MediaStoreProvider.images.clear();
		MediaStoreProvider.images.add(photo("c.jpg", 150));
		MediaStoreProvider.images.add(photo("a.jpg", 130));
		MediaStoreProvider.images.add(photo("b.jpg", 170));
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// The tutorial is turned off and the workspace file path is reset before the editor opens.
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putBoolean("TutorialManager", false).commit();
		ItemBoardWorkspace.setFilePath(null);

		EditActivity editor = AppHost.openEditor();
		// The cogwheel opens the workspace tools. Their gallery button asks for a photo with a
		// result request, which openPicker then replays.
		editor.findViewById(R.id.workspace_btn_cogwheel).performClick();
		AppHost.run(200);
		editor.findViewById(R.id.ib_worspace_btn_gallery).performClick();
		ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
		CustomPhotoPick pick = openPicker(request);
		GridView grid = (GridView) pick.findViewById(R.id.gallery_items);
		String tapped = ((ItemCell) grid.getChildAt(1)).getItem().getTitle();
		// Sorted by name the grid holds a, b, c, so child 1 is b.jpg.
		assertTrue("the grid is in name order", ((ItemCell) grid.getChildAt(0)).getItem().getTitle().endsWith("a.jpg"));
		// Waits for the thumbnail of the cell about to be tapped to load before tapping it.
		AppHost.runUntil(() -> ((ItemCell) grid.getChildAt(1)).getItem().getThumb() != null, 5000);

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertTrue(pick.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		// The picker returns the tapped title as the FilePath extra, together with RESULT_OK.
		Intent picked = shadowOf(pick).getResultIntent();
		assertEquals(tapped, picked.getStringExtra("FilePath"));

		// Feeds the picker's result back to the editor as the platform would, then gives it 1.5 s
		// to load the background.
		shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, picked);
		AppHost.run(1500);
		assertEquals(tapped, editor.getHostelView().getBackgroundFilePath());
		// Width 170 identifies b.jpg. This confirms the editor loaded index 1 of the name order,
		// not index 1 of the provider's list, which is a.jpg at 130.
		assertEquals("b.jpg, the second in name order", 170, editor.getSceneController().getWorkspace().getImageWidth());

		editor.findViewById(R.id.workspace_btn_cogwheel).performClick();
		editor.findViewById(R.id.ib_worspace_btn_gallery).performClick();
		request = shadowOf(editor).getNextStartedActivityForResult();
		pick = openPicker(request);
		// The second visit leaves through the back button, which cancels. The editor must keep its
		// background and un-highlight the gallery button.
		pick.findViewById(R.id.back_btn).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pick).getResultCode());
		shadowOf(editor).receiveResult(request.intent, Activity.RESULT_CANCELED, shadowOf(pick).getResultIntent());
		AppHost.run(500);
		assertEquals("back leaves the editor as it was", tapped, editor.getHostelView().getBackgroundFilePath());
		assertFalse("nor the gallery button highlighted", editor.findViewById(R.id.ib_worspace_btn_gallery).isSelected());
		// Cancels the editor's timer before the test returns.
		editor.myTimer.cancel();
	}

	/**
	 * Starts the intermediary screen in the given mode and adds the gallery project id only when
	 * it is positive. It gives the screen window focus before returning it.
	 */
	private static IntermediaryActivity intermediary(int test, int projectId) {
		AppHost.setUpDevice();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntermediaryActivity.class).putExtra("test", test);
		if (projectId > 0) {
			intent.putExtra("PE_VIEW_ID_FROM_GALLERY", projectId);
		}
		ActivityController<IntermediaryActivity> c = Robolectric.buildActivity(IntermediaryActivity.class, intent).setup();
		c.windowFocusChanged(true);
		return c.get();
	}

	@Test
	public void intermediaryScreenOpensTheScreenItsModeNames() {
		// Mode 1 opens the editor and finishes. Mode 2 opens the main menu with
		// FLAG_ACTIVITY_CLEAR_TOP, mode 4 opens the gallery, and mode 5 opens the editor with the
		// project id passed through.
		assertTrue(intermediary(1, 0).isFinishing());
		assertEquals(EditActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());

		intermediary(2, 0);
		Intent menu = AppHost.nextStarted();
		assertEquals(MainMenuActivity.class.getName(), menu.getComponent().getClassName());
		assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		intermediary(4, 0);
		assertEquals(GalleryActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());

		intermediary(5, 7);
		Intent edit = AppHost.nextStarted();
		assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(7, edit.getIntExtra("PE_VIEW_ID_FROM_GALLERY", 0));
	}

	@Test
	public void progressBarFillsAndClosesItselfOrClosesEarlyWhenDismissed() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// showProgressBar starts the intermediary screen in mode 3.
		IntermediaryActivity.showProgressBar(host);
		Intent asked = shadowOf(host).getNextStartedActivity();
		assertEquals(3, asked.getIntExtra("test", 0));

		IntermediaryActivity loading = intermediary(3, 0);
		assertEquals(View.VISIBLE, loading.findViewById(R.id.loading_view).getVisibility());
		ProgressBar bar = (ProgressBar) loading.findViewById(R.id.adprogress_progressBar);
		// The bar is expected to pass 40 while the screen is still open, then stand at 100 once
		// the screen finishes by itself.
		AppHost.runUntil(() -> bar.getProgress() >= 40, 5000);
		assertFalse(loading.isFinishing());
		AppHost.runUntil(loading::isFinishing, 5000);
		assertEquals(100, bar.getProgress());

		IntermediaryActivity early = intermediary(3, 0);
		// dismissProgressBar, called with another activity, closes an open progress screen early.
		IntermediaryActivity.dismissProgressBar(host);
		AppHost.run(100);
		assertTrue(early.isFinishing());
	}

	@Test
	public void adScreenClosesWithNoAdOnBackAndOnItsBroadcast() {
		ActivityController<AdMobActivity> c = Robolectric.buildActivity(AdMobActivity.class).setup();
		assertFalse(c.get().isFinishing());
		// With no ad available, the screen finishes itself within 1.2 s.
		AppHost.run(1200);
		assertTrue("no ad to show: it closes itself", c.get().isFinishing());

		AdMobActivity back = Robolectric.buildActivity(AdMobActivity.class).setup().get();
		// Back finishes the screen and sends the back-pressed broadcast, which is the newest
		// broadcast recorded.
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(back.isFinishing());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("com.cynotro.rf.action.backButtonPressed", sent.get(sent.size() - 1).getAction());

		AdMobActivity told = Robolectric.buildActivity(AdMobActivity.class).setup().get();
		// The finish broadcast, sent here from the screen itself, also closes it once 100 ms have
		// passed.
		told.sendBroadcast(new Intent("com.cynotro.rf.action.finishAdActivity"));
		AppHost.run(100);
		assertTrue(told.isFinishing());
	}
}
