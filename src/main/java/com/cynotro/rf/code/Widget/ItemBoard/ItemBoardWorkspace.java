/*
 * Wires the workspace board's buttons; each click marks its button selected, logs an analytics
 * event and runs its action. Actions that launch another app go through start, and the activity's
 * result is then handed to resultPickPicture, resultCapturePicture or resultCrop, which load the
 * returned image into the activity's HostelView. The camera path is stored before capture, since
 * resultCapturePicture ignores the returned intent.
 */
package com.cynotro.rf.code.Widget.ItemBoard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.cynotro.rf.code.Data.XML.ApplicationXMLData;
import com.cynotro.rf.code.Data.XML.DataManager;
import com.cynotro.rf.code.HostelView.HostelView;
import com.cynotro.rf.code.Social.facebook.SDK.Util;
import com.cynotro.rf.code.Util.Analytics.GAHelper;
import com.cynotro.rf.code.Util.ViewHelper;
import com.cynotro.rf.code.Util.ViewSelector;
import com.cynotro.rf.code.Widget.AniqroidTools.SlidingTray;
import com.cynotro.rf.code.Widget.Dialog.DialogFactory;
import com.cynotro.rf.code.Widget.TextViewExt;
import com.cynotro.rf.version.normal.CustomPhotoPick;
import com.cynotro.rf.version.normal.EditActivity;
import com.cynotro.rf.version.normal.R;
import com.cynotro.rf.version.normal.StaticHelper;

import java.io.File;

/**
 * The workspace board: a photo from the picker or the camera as the background, save, rotate,
 * crop and share. The path of the background photo is kept here for the whole app.
 */
public class ItemBoardWorkspace extends ItemBoard
{
	/**
	 * Request codes given to startActivityForResult; they must stay distinct so each result can be
	 * told apart.
	 */
	public static final int REQUEST_PICK_PICTURE = 291;
	public static final int REQUEST_CAPTURE_PICTURE = 294;
	public static final int REQUEST_CROP_PICTURE = 1101;

	/**
	 * Static, so the path outlives this board; the camera action and a picked file both set it.
	 */
	private static String filePath;

	private final EditActivity activity;
	private final ViewSelector selector = new ViewSelector();

	public static void setFilePath(String path)
	{
		filePath = path;
	}

	public static String getFilePath()
	{
		return filePath;
	}

	public ItemBoardWorkspace(final EditActivity context, SlidingTray panel, View b)
	{
		super(context, R.layout.edit_activity_ib_bottom_workspace, panel, b);
		activity = context;

		// Touches on the board itself must not reach the scene underneath.
		findViewById(R.id.ib_worspace_linearlayout).setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});

		button(R.id.ib_worspace_btn_gallery, "gallery", new Runnable()
		{
			public void run()
			{
				// The picker is expected to return the chosen path in the "FilePath" extra that
				// resultPickPicture reads.
				start(new Intent(activity, CustomPhotoPick.class), REQUEST_PICK_PICTURE);
			}
		});
		button(R.id.ib_worspace_btn_camera, "camera", new Runnable()
		{
			public void run()
			{
				// A fixed file name, so each capture overwrites the previous camera photo.
				File photo = new File(ViewHelper.GetApplicationDataPath() + "/files/camera.jpg");
				// The folder must exist before the camera app writes to it.
				photo.getParentFile().mkdirs();
				setFilePath(photo.getPath());
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
				start(intent, REQUEST_CAPTURE_PICTURE);
			}
		});
		button(R.id.ib_worspace_btn_save, "save", new Runnable()
		{
			public void run()
			{
				// Unlike the other actions, this leaves the button selected while the dialog
				// shows.
				activity.showDialog(StaticHelper.DIALOG_EDIT_SAVE_MESSAGE);
			}
		});
		button(R.id.ib_worspace_btn_rotate, "rotate", new Runnable()
		{
			public void run()
			{
				// Rotating changes only the view's state; invalidate is needed to redraw it.
				activity.getHostelView().rotate90();
				activity.getHostelView().invalidate();
				selector.selectAll(false);
			}
		});
		button(R.id.ib_worspace_btn_crop, "crop", new Runnable()
		{
			public void run()
			{
				HostelView view = activity.getHostelView();
				// Saved first, so the project has its id and a file to crop, the template too.
				DataManager.save(view, activity, false, null, true);
				// A cropped file is preferred, so a second crop starts from the first crop's
				// result.
				String source = view.getCroppedFilePath() != null ? view.getCroppedFilePath() : view.getBackgroundFilePath();
				if (!ViewHelper.IsValidPath(source))
				{
					Util.showAlert(activity, activity.getString(R.string.system_warning), activity.getString(R.string.system_file_not_found));
					selector.selectAll(false);
					return;
				}
				// The output path depends on the project id, which is why the save above must come
				// first.
				File cropped = new File(DataManager.GetCropFilePath(view.getId()));
				cropped.getParentFile().mkdirs();
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(Uri.fromFile(new File(source)), "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropped));
				start(intent, REQUEST_CROP_PICTURE);
			}
		});
		button(R.id.ib_worspace_btn_share, "share", new Runnable()
		{
			public void run()
			{
				DialogFactory.createShareDialog(activity, activity.getHostelView()).show();
				selector.selectAll(false);
			}
		});

		Typeface tf = ViewHelper.CreateMainFont(context.getAssets());
		int[] texts = { R.id.ib_worspace_btn_gallery_text, R.id.ib_worspace_btn_camera_text, R.id.ib_worspace_btn_save_text,
				R.id.ib_worspace_btn_rotate_text, R.id.ib_worspace_btn_crop_text, R.id.ib_worspace_btn_share_text };
		for (int id : texts)
		{
			((TextViewExt) findViewById(id)).setTypeface(tf);
		}
	}

	/**
	 * Order matters: clearing the group before selecting this button leaves only it selected while
	 * the action runs.
	 */
	private void button(int id, final String name, final Runnable action)
	{
		final View button = findViewById(id);
		selector.addView(button);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selector.selectAll(false);
				ViewSelector.select(button, true);
				GAHelper.SendEvent(activity, "EditActivity", "Workspace", name);
				action.run();
			}
		});
	}

	/**
	 * Starts another app for a result; when none can do it, an alert says so.
	 */
	private void start(Intent intent, int requestCode)
	{
		// Catches any failure, for example when no installed app handles the intent.
		try
		{
			activity.startActivityForResult(intent, requestCode);
		}
		catch (Throwable e)
		{
			Util.showAlert(activity, activity.getString(R.string.system_warning), activity.getString(R.string.system_some_error));
		}
		// Runs on success and on failure, so the selection is always cleared once the launch was
		// tried.
		selector.selectAll(false);
	}

	public ViewSelector getSelector()
	{
		return selector;
	}

	public void save(Activity context, HostelView view, ApplicationXMLData appData)
	{
		DataManager.save(view, context, false, appData, false);
	}

	/**
	 * The picker's result: the chosen file becomes the background.
	 */
	public void resultPickPicture(int requestCode, Intent data)
	{
		selector.selectAll(false);
		// A null intent or a missing extra leaves the background unchanged.
		String path = data == null ? null : data.getStringExtra("FilePath");
		if (path != null)
		{
			setFilePath(path);
			showBackground();
		}
	}

	/**
	 * The camera's result: the photo it wrote becomes the background.
	 */
	public void resultCapturePicture(int requestCode, Intent data)
	{
		selector.selectAll(false);
		showBackground();
	}

	/**
	 * The crop's result: the cropped file replaces the background image.
	 */
	public void resultCrop(Intent data)
	{
		selector.selectAll(false);
		HostelView view = activity.getHostelView();
		// Reads the same path that was given to the crop app as its output.
		view.crop(activity, DataManager.GetCropFilePath(view.getId()));
		view.setUpdated(true);
		view.invalidate();
	}

	private void showBackground()
	{
		HostelView view = activity.getHostelView();
		view.initWorkspace(HostelView.WORKSPACE_TYPE.FILE_PATH);
		// Marks the project as changed, then invalidate redraws it with the new background.
		view.setUpdated(true);
		view.invalidate();
	}
}
