/*
 * Shows the saved projects in a full-screen Gallery and acts on the one selected. onCreate builds
 * the layout, puts the board from ItemBoardFactory into the bottom tray and asks DataManager for
 * the project data. It then fills the adapter from appData, with the ids in reverse order. A
 * delete goes through the remove dialog to removeProject, which clears the project's files, its
 * appData entry, the saved project file and its demo mark before dropping the adapter item. The
 * back key first hides the sample-video panel when it is shown, and otherwise returns to the main
 * menu.
 */
package com.cynotro.rf.version.normal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Gallery;

import com.cynotro.rf.code.Ad.Crosspromo.SamplesPreviewController;
import com.cynotro.rf.code.Data.XML.ApplicationXMLData;
import com.cynotro.rf.code.Data.XML.DataManager;
import com.cynotro.rf.code.Util.Analytics.GAHelper;
import com.cynotro.rf.code.Util.ViewHelper;
import com.cynotro.rf.code.Widget.AniqroidTools.SlidingTray;
import com.cynotro.rf.code.Widget.Gallery.GalleryAdapterUIL;
import com.cynotro.rf.code.Widget.ItemBoard.ItemBoardFactory;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * The saved projects, newest first, one screenshot at a time; the tray below edits, shares or
 * deletes the one shown, or shows the sample videos.
 */
public class GalleryActivity extends BaseRewardsActivity {
	private static final int DIALOG_REMOVE = StaticHelper.DIALOG_GALLERY_REMOVE_MESSAGE;

	private Gallery gallery;
	private GalleryAdapterUIL adapter;
	private ApplicationXMLData appData;
	private SharedPreferences prefs;
	private SamplesPreviewController samplesPreviewController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why these two steps
		// come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.gallery_activity);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		gallery = (Gallery) findViewById(R.id.gallery);
		adapter = new GalleryAdapterUIL(this);
		gallery.setAdapter(adapter);

		SlidingTray tray = (SlidingTray) findViewById(R.id.panelBottom);
		((FrameLayout) tray.getContent()).addView(ItemBoardFactory.CreateGallery(this, tray));
		tray.open();

		findViewById(R.id.gallery_btn_esc).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toMainMenu();
			}
		});

		// appData stays null until dataLoaded runs, and a failed load leaves it null; showProjects
		// and removeProject then add or remove no project.
		DataManager.loadCallback(this, new DataManager.OnApplicationXMLDataLoaded() {
			@Override
			public void dataLoaded(ApplicationXMLData data) {
				appData = data;
			}

			@Override
			public void dataFailToLoad() {
			}
		});
		showProjects();
	}

	private void showProjects() {
		if (appData != null) {
			List<Integer> ids = appData.getIds();
			// Reverses the list that getIds returns, in place, so the last id in appData's order
			// becomes the first item shown.
			Collections.reverse(ids);
			for (Integer id : ids) {
				adapter.addData(new GalleryAdapterUIL.GalleryData(id));
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * The id of the project shown, or 0 when there is none.
	 */
	public int getId() {
		// Gallery reports -1 when nothing is selected, for example with an empty adapter, and that
		// maps to 0 here.
		int position = gallery.getSelectedItemPosition();
		if (position < 0 || position >= adapter.getCount()) {
			return 0;
		}
		return adapter.getData(position).id;
	}

	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
		findViewById(R.id.empty_text).setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the panel of sample videos.
	 */
	public void changeToVideoMode() {
		// The controller is created and initialised once; later calls only make the panel visible
		// again.
		if (samplesPreviewController == null) {
			samplesPreviewController = new SamplesPreviewController(this);
			samplesPreviewController.init();
		}
		findViewById(R.id.previewLayout).setVisibility(View.VISIBLE);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != DIALOG_REMOVE) {
			return super.onCreateDialog(id);
		}
		return new AlertDialog.Builder(this)
				.setMessage(R.string.edit_delete_message)
				.setPositiveButton(R.string.system_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The selection is read when Yes is pressed, not when the dialog was
						// built, because the Activity keeps the created dialog for this id and
						// reuses it.
						removeProject(gallery.getSelectedItemPosition());
					}
				})
				.setNegativeButton(R.string.system_no, null)
				.create();
	}

	/**
	 * Deletes the project at position: its files, its entry in the project file and its demo
	 * mark.
	 */
	private void removeProject(int position) {
		if (appData == null || position < 0 || position >= adapter.getCount()) {
			return;
		}
		// The id is read before removeData, which shifts the positions of the items after this
		// one.
		int id = adapter.getData(position).id;
		String data = ViewHelper.GetApplicationDataPath();
		String[] files = { DataManager.GetScreenShotFilePath(id), DataManager.GetCameraFilePath(id),
				DataManager.GetCropFilePath(id), data + DataManager.GetLayerFileName(id) };
		for (String path : files) {
			// File.delete returns false for a file that is not there; the result is ignored, so a
			// project missing some of its files is still removed.
			new File(path).delete();
		}
		appData.remove(id);
		DataManager.saveAppDataToXML(this, appData, ViewHelper.getIMEICrypt(getContentResolver()));
		DataManager.RemoveDemoId(prefs, id);
		adapter.removeData(position);
		notifyDataSetChanged();
		GAHelper.SendEvent(this, "GalleryActivity", "Dialog", "project deleted");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the sample-video panel first; a second back then leaves for the menu.
			View preview = findViewById(R.id.previewLayout);
			if (preview.getVisibility() == View.VISIBLE) {
				preview.setVisibility(View.GONE);
			} else {
				toMainMenu();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void toMainMenu() {
		Intent intent = new Intent(this, MainMenuActivity.class);
		// CLEAR_TOP reuses a main menu already in the task and ends the screens above it; finish
		// also ends this one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
