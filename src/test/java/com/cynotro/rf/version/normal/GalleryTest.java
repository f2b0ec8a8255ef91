/*
 * Robolectric tests that run the gallery and editor screens through button clicks and then check
 * files, stored entries, preferences, started intents and dialogs. Each test begins in the light
 * version with no wallpaper recorded. saved writes projects straight to storage the way the
 * editor's save does, and the test then opens the gallery on them with openGallery. AppHost starts
 * devices and editors, runs pending work, and reports the intents that were started. Intents are
 * read with AppHost.nextStarted, and dialogs through the Robolectric shadows. WallpaperShadow
 * receives whatever the share dialog sets as the wallpaper.
 */
package com.cynotro.rf.version.normal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.cynotro.rf.code.Data.XML.ApplicationXMLData;
import com.cynotro.rf.code.Data.XML.DataManager;
import com.cynotro.rf.code.Data.XML.HostelObjectData;
import com.cynotro.rf.code.Data.XML.HostelViewData;
import com.cynotro.rf.code.HostelView.HostelView;
import com.cynotro.rf.code.Util.ViewHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WallpaperShadow.class)
public class GalleryTest {
	private Context app;
	private SharedPreferences prefs;

	@Before
	public void freeVersion() {
		// The field is static on the shadow, so it is cleared here; otherwise a wallpaper set in
		// an earlier test would pass the not-null checks.
		WallpaperShadow.wallpaper = null;
		// The light version is set before every test, since the demo label and the demo marks
		// checked below belong to it.
		StaticHelper.setVersion(StaticHelper.VersionLight);
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** Stores projects as the editor's save does: a screenshot each and their entries. */
	private void saved(int... ids) {
		AppHost.setUpDevice();
		Activity host = Robolectric.buildActivity(Activity.class).get();
		ApplicationXMLData data = new ApplicationXMLData();
		for (int id : ids) {
			// Each screenshot is a flat grey whose shade comes from its id: 1 gives 0xff404040, 2
			// gives 0xff808080, 3 gives 0xffc0c0c0.
			Bitmap shot = Bitmap.createBitmap(160, 120, Bitmap.Config.RGB_565);
			shot.eraseColor(0xff000000 | id * 0x404040);
			ViewHelper.SaveBitmapToFile(shot, new File(ViewHelper.GetApplicationDataPath()), DataManager.GetScreenShotFileName(id));
			data.add(id, new HostelViewData(HostelView.WORKSPACE_TYPE.TEMPLATE1, null, null, HostelView.ROTATE.NULL, id,
					new ArrayList<HostelObjectData>(), 0, null));
		}
		// Every entry is written in one call, using the value getIMEICrypt returns; the delete
		// test passes the same value when it loads the data back.
		DataManager.saveAppDataToXML(host, data, ViewHelper.getIMEICrypt(app.getContentResolver()));
	}

	private GalleryActivity openGallery() {
		AppHost.setUpDevice();
		// Each call builds a fresh gallery on whatever is stored at that moment, and then lets
		// AppHost run so that loading can finish before the checks.
		Intent intent = new Intent(app, GalleryActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		AppHost.run(500);
		return gallery;
	}

	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info set, the checks below expect a message instead of a started
		// network screen.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	private Dialog share(GalleryActivity gallery) {
		gallery.findViewById(R.id.ib_gallery_btn_share).performClick();
		// Only the newest dialog is returned, so callers reopen the share dialog before each
		// button they test.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void savedProjectsShowNewestFirstAndOnesPastTheDemoLimitCarryTheLabel() throws Exception {
		// With nothing stored yet, the gallery shows its empty text.
		assertEquals(View.VISIBLE, openGallery().findViewById(R.id.empty_text).getVisibility());

		saved(1, 2, 3);
		EditActivity editor = AppHost.openEditor();
		editor.findViewById(R.id.workspace_btn_cogwheel).performClick();
		// Saving from the editor, after the three projects written directly, creates project 4.
		editor.findViewById(R.id.ib_worspace_btn_save).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.run(300);
		editor.myTimer.cancel();
		File[] copies = new File(Environment.getExternalStorageDirectory(), "Rotten Friends").listFiles();
		assertEquals(1, copies.length);
		Bitmap copy = BitmapFactory.decodeFile(copies[0].getPath()), shot = BitmapFactory.decodeFile(DataManager.GetScreenShotFilePath(4));
		int redder = 0;
		// Every fourth pixel of the screenshot is sampled, and a sample counts when the copy's red
		// is more than 40 above the screenshot's at the same point. More than 100 such samples
		// mark the copy as carrying the demo label.
		for (int x = 0; x < shot.getWidth(); x += 4) {
			for (int y = 0; y < shot.getHeight(); y += 4) {
				redder += Color.red(copy.getPixel(x, y)) > Color.red(shot.getPixel(x, y)) + 40 ? 1 : 0;
			}
		}
		assertTrue("the copy on the memory card carries the demo label: " + redder, redder > 100);

		GalleryActivity gallery = openGallery();
		Gallery list = (Gallery) gallery.findViewById(R.id.gallery);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(View.GONE, gallery.findViewById(R.id.empty_text).getVisibility());
		// Four projects are listed and the gallery's id is 4, the newest, since the newest comes
		// first.
		assertEquals(4, gallery.getId());
		// The label shows once the newest project's screenshot has loaded.
		AppHost.runUntil(() -> list.getChildAt(0).findViewById(R.id.gallery_item_demo).getVisibility() == View.VISIBLE, 15000);
	}

	@Test
	public void editOpensTheProjectShownInTheEditor() throws Exception {
		saved(1, 2);
		GalleryActivity gallery = openGallery();
		assertTrue("the gallery hands over and ends its process", AppHost.click(gallery.findViewById(R.id.ib_gallery_btn_edit)));
		Intent edit = AppHost.nextStarted();
		assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
		// Project 2 is the newest of the two, so it is the one shown and handed to the editor.
		assertEquals(2, edit.getIntExtra("PE_VIEW_ID_FROM_GALLERY", 0));
	}

	@Test
	public void deleteAsksThenRemovesTheProjectItsFilesItsEntryAndItsDemoMark() throws Exception {
		saved(1, 2);
		// Project 2 is marked as a demo so that the test can check the mark is cleared along with
		// the project.
		DataManager.AddDemoId(prefs, 2);
		GalleryActivity gallery = openGallery();
		gallery.findViewById(R.id.ib_gallery_btn_delete).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(gallery.getString(R.string.edit_delete_message), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.run(200);
		assertFalse(new File(DataManager.GetScreenShotFilePath(2)).exists());
		assertTrue(new File(DataManager.GetScreenShotFilePath(1)).exists());
		ApplicationXMLData data = DataManager.load(gallery, ViewHelper.getIMEICrypt(app.getContentResolver()));
		// After the delete, id 2 counts as free again while id 1 is still taken; the gallery then
		// shows project 1.
		assertTrue(data.checkForNewId(2));
		assertFalse(data.checkForNewId(1));
		assertFalse(DataManager.IsDemoProject(prefs, 2));
		assertEquals(1, gallery.getId());
	}

	@Test
	public void shareOpensTheDialogForTheProjectAndTheListRefreshesWhenItCloses() throws Exception {
		saved(1);
		GalleryActivity gallery = openGallery();
		final int[] refreshed = { 0 };
		((Gallery) gallery.findViewById(R.id.gallery)).getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				refreshed[0]++;
			}
		});
		Dialog dialog = share(gallery);
		assertTrue(dialog.isShowing());
		dialog.dismiss();
		AppHost.run(100);
		// Dismissing the dialog must notify the adapter exactly once.
		assertEquals(1, refreshed[0]);
	}

	@Test
	public void shareSetsTheWallpaperMailsTheImageAndOpensTheNetworkScreens() throws Exception {
		saved(1);
		GalleryActivity gallery = openGallery();
		share(gallery).findViewById(R.id.share_button_wallpaper).performClick();
		Bitmap wallpaper = WallpaperShadow.wallpaper;
		assertNotNull(wallpaper);
		// The wallpaper has the saved screenshot's width of 160.
		assertEquals(160, wallpaper.getWidth());

		share(gallery).findViewById(R.id.share_button_mail).performClick();
		Intent chooser = AppHost.nextStarted();
		// The mail button starts a chooser, and the send intent sits in its EXTRA_INTENT with the
		// screenshot file as the stream.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(Uri.fromFile(new File(DataManager.GetScreenShotFilePath(1))), mail.getParcelableExtra(Intent.EXTRA_STREAM));

		share(gallery).findViewById(R.id.share_button_facebook).performClick();
		Intent facebook = AppHost.nextStarted();
		assertEquals(FBActivity.class.getName(), facebook.getComponent().getClassName());
		assertEquals(1, facebook.getIntExtra("viewId", 0));

		share(gallery).findViewById(R.id.share_button_vk).performClick();
		Intent vk = AppHost.nextStarted();
		assertEquals(VKActivity.class.getName(), vk.getComponent().getClassName());
		assertEquals(1, vk.getIntExtra("viewId", 0));

		offline();
		// Offline, none of the three network buttons starts anything, and each shows the
		// check-connection message; the wallpaper button is not part of this loop.
		for (int id : new int[] { R.id.share_button_mail, R.id.share_button_facebook, R.id.share_button_vk }) {
			share(gallery).findViewById(id).performClick();
			assertNull(AppHost.nextStarted());
			assertEquals(gallery.getString(R.string.system_message_check_internet_connection),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
	}

	@Test
	public void shareFromTheEditorSavesTheProjectFirst() throws Exception {
		EditActivity editor = AppHost.openEditor();
		editor.findViewById(R.id.edit_share_smallup_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_button_wallpaper).performClick();
		AppHost.run(200);
		// The editor starts with nothing saved, so the share has to store the project as id 1 with
		// its screenshot before the wallpaper is set.
		assertEquals(1, editor.getHostelView().getId());
		assertTrue(new File(DataManager.GetScreenShotFilePath(1)).isFile());
		assertNotNull(WallpaperShadow.wallpaper);
		editor.myTimer.cancel();
	}

	@Test
	public void videoButtonShowsTheSamplesAndATapPlaysOne() throws Exception {
		// Every sample reports a duration of 400 with no preparation delay, so playback ends
		// within the 5000 allowed below.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
		GalleryActivity gallery = openGallery();
		gallery.findViewById(R.id.ib_gallery_btn_screamface).performClick();
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.previewLayout).getVisibility());
		ImageView preview = (ImageView) gallery.findViewById(R.id.previewIV1);
		assertTrue(preview.getDrawable() instanceof BitmapDrawable);

		preview.performClick();
		View play = gallery.findViewById(R.id.previewIV1_play), play2 = gallery.findViewById(R.id.previewIV2_play);
		// The play mark is hidden while its sample plays; starting the second shows the first's
		// mark again, and the second's mark comes back when its playback ends.
		assertEquals(View.GONE, play.getVisibility());
		gallery.findViewById(R.id.previewIV2).performClick();
		assertEquals("the other sample ends the first", View.VISIBLE, play.getVisibility());
		assertEquals(View.GONE, play2.getVisibility());
		AppHost.runUntil(() -> play2.getVisibility() == View.VISIBLE, 5000);
	}
}
