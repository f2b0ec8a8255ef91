/*
 * Shows a dialog with four share targets for a view's screenshot: wallpaper, mail, Facebook and
 * VK. Built from a view id, a press goes through showShareDialog, which uses the screenshot file
 * already stored for that id. Built from a HostelView, a press goes through
 * showSaveAndShareDialog, which first saves the view and its screenshot via initPath, then shares
 * and dismisses. Mail, Facebook and VK need a network connection. The ViewSelector highlights the
 * pressed button, and an outside touch is the only path that calls the OnShareDialogDismiss
 * listener.
 */
package com.cynotro.rf.code.Widget.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cynotro.rf.code.Ad.sessionm.MPoints;
import com.cynotro.rf.code.Data.XML.ApplicationXMLData;
import com.cynotro.rf.code.Data.XML.DataManager;
import com.cynotro.rf.code.HostelView.HostelView;
import com.cynotro.rf.code.Social.facebook.SDK.Util;
import com.cynotro.rf.code.Util.Analytics.GAHelper;
import com.cynotro.rf.code.Util.ViewHelper;
import com.cynotro.rf.code.Util.ViewSelector;
import com.cynotro.rf.version.normal.FBActivity;
import com.cynotro.rf.version.normal.R;
import com.cynotro.rf.version.normal.ShopActivity;
import com.cynotro.rf.version.normal.VKActivity;

public class ShareDialog extends Dialog {
	/**
	 * Action codes passed as buttonId to showShareDialog and showSaveAndShareDialog; any other
	 * value shares nothing.
	 */
	static final int WALLPAPER = 1;
	static final int MAIL = 2;
	static final int FACEBOOK = 3;
	static final int VK = 4;
	
	/**
	 * Id of the view whose screenshot is shared; set by the id constructor, or taken from the
	 * HostelView inside initPath.
	 */
	int viewId = 0;
	/**
	 * Screenshot file path, recomputed by each share call before use.
	 */
	String path = null;
	Bitmap screenshot;
	
	/**
	 * Null when built from an id; whether it is set decides which share method a button calls.
	 */
	HostelView view;
	Activity activity;
	
	ViewSelector selector = new ViewSelector();
	
	OnShareDialogDismiss onShareDialogDismiss;
	
	public ShareDialog(Activity activity, int id) {
		super (activity, R.style.ColorDialog);
		this.activity = activity;
		viewId = id;
	}
	
	public ShareDialog(Activity activity, HostelView view) {
		super(activity, R.style.ColorDialog);
		
		this.activity = activity;
		this.view = view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_share);

		Typeface tf = ViewHelper.CreateMainFont(getContext().getAssets());

		final Button wallpButton = (Button)findViewById(R.id.share_button_wallpaper);
		wallpButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Clears every button's highlight before marking this one.
				selector.selectAll(false);
				selector.select(wallpButton, true);
				
				 if (view == null)
					 showShareDialog(WALLPAPER);
				 else
					 showSaveAndShareDialog(WALLPAPER);
				 
				 GAHelper.SendEvent(getContext(), "EditActivity", "EditEffects", "share wallpaper");
			}
		});
		
		final Button mailButton = (Button)findViewById(R.id.share_button_mail);
		mailButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Without a connection only the alert appears: no highlight, share or analytics
				// event.
				if (!ViewHelper.CheckInternetConnection (getContext ())) {
					Util.showAlert (getContext (), getContext ().getString (R.string.system_warning), getContext ().getString (R.string.system_message_check_internet_connection));
					return;
				}
				selector.selectAll(false);
				selector.select(mailButton, true);
				
				if (view == null)
					showShareDialog(MAIL);
				else
					showSaveAndShareDialog(MAIL);
				
				GAHelper.SendEvent(getContext(), "EditActivity", "EditEffects", "share mail");
			}
		});
		
		final Button share_button_facebook = (Button)findViewById(R.id.share_button_facebook);
		share_button_facebook.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (!ViewHelper.CheckInternetConnection (getContext ())) {
					Util.showAlert (getContext (), getContext ().getString (R.string.system_warning), getContext ().getString (R.string.system_message_check_internet_connection));
					return;
				}
				selector.selectAll(false);
				selector.select(share_button_facebook, true);
				
				if (view == null)
					showShareDialog(FACEBOOK);
				else
					showSaveAndShareDialog(FACEBOOK);
				
				GAHelper.SendEvent(getContext(), "EditActivity", "EditEffects", "share facebook");
			}
		});
				
		final Button share_button_vk = (Button)findViewById(R.id.share_button_vk);
		share_button_vk.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (!ViewHelper.CheckInternetConnection (getContext ())) {
					Util.showAlert (getContext (), getContext ().getString (R.string.system_warning), getContext ().getString (R.string.system_message_check_internet_connection));
					return;
				}
				
				selector.selectAll(false);
				selector.select(share_button_vk, true);
				
				if (view == null)
					showShareDialog(VK);
				else
					showSaveAndShareDialog(VK);
				
				GAHelper.SendEvent(getContext(), "EditActivity", "EditEffects", "share vkontakte");
			}
		});
		
		wallpButton.setTypeface(tf);
		share_button_vk.setTypeface(tf);
		mailButton.setTypeface(tf);
		share_button_facebook.setTypeface(tf);
		
		((TextView)findViewById(R.id.text_view)).setTypeface(tf);
		
		// Registers all four buttons so selectAll can reset their highlight together.
		selector.addView(share_button_vk);
		selector.addView(mailButton);
		selector.addView(share_button_facebook);
		selector.addView(wallpButton);
	}
		
	/**
	 * Offers an upgrade: Yes opens ShopActivity and No cancels. Because the alert is not
	 * cancelable, back or an outside touch cannot close it.
	 */
	public void showProjectLimitedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder (getContext ());
		builder.setMessage (R.string.app_upgrade_full);
		builder.setPositiveButton (getContext ().getString (R.string.system_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent ();
				intent.setClass (getContext (), ShopActivity.class);
				getContext ().startActivity (intent);
			}
		});
		builder.setNegativeButton (getContext ().getString (R.string.system_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel ();
			}
		});
		builder.setCancelable (false);
		AlertDialog alert = builder.create ();
		alert.show ();
	}
	
	/**
	 * Shares the screenshot already stored for viewId without saving first, and leaves the dialog
	 * open with the highlight cleared. Facebook and VK receive viewId, not the path.
	 */
	public void showShareDialog(int buttonId) {
		path = DataManager.GetScreenShotFilePath (viewId);

		switch (buttonId) {
			case WALLPAPER:
				createWallpaper ();
				break;
				
			case MAIL:
				String share_tex = "";
		
				// The GoogleMode resource chooses between two mail body texts.
				if (getContext ().getResources ().getBoolean (R.bool.GoogleMode))
					share_tex = getContext().getString (R.string.share_mail_text);
				else
					share_tex = getContext().getString (R.string.share_mail_text_amazon);
						
				ViewHelper.SendMail (path, getContext().getString (R.string.share_mail_subject), share_tex, getContext ());		
				break;
				
			case FACEBOOK:
				FBActivity.StartSharing (viewId, getContext ());
				break;

			case VK:
				VKActivity.StartSharing (viewId, getContext ());
				break;
				
			default :
				break;
		}

		selector.selectAll(false);
	}

	/**
	 * Sets the wallpaper from the file at path. If the path is invalid or decoding gives null,
	 * nothing is set, but the wallpaper action is still logged to MPoints. Errors from
	 * setWallpaper are sent to analytics instead of being thrown.
	 */
	public void createWallpaper () {
		Bitmap ivBmp = null;

		if (ViewHelper.IsValidPath (path))
			ivBmp = BitmapFactory.decodeFile (path);

		if (ivBmp != null) {
			try {
				getContext ().setWallpaper (ivBmp);
			} catch (Throwable e) {
				GAHelper.SendE (e, true);
			}
		}

		MPoints.LogAction(MPoints.ActionWallpaper);
	}
	
	/**
	 * Saves before sharing, so path and viewId point to the freshly saved screenshot. Each handled
	 * action shows the save-success toast, and the dialog is then dismissed without calling the
	 * dismiss listener.
	 */
	public void showSaveAndShareDialog(int buttonId) {
		initPath ();

		switch (buttonId) {

			case WALLPAPER:
				createWallpaper();
				Toast.makeText (getContext (), R.string.edit_save_message_success, Toast.LENGTH_SHORT ).show ();
				break;
			case MAIL:
				String share_tex = "";
		
				if (getContext ().getResources ().getBoolean (R.bool.GoogleMode))
					share_tex = getContext ().getString (R.string.share_mail_text);
				else
					share_tex = getContext ().getString (R.string.share_mail_text_amazon);
						
				ViewHelper.SendMail (path, getContext ().getString (R.string.share_mail_subject), share_tex, getContext ());
				Toast.makeText (getContext (), R.string.edit_save_message_success, Toast.LENGTH_SHORT ).show ();
				GAHelper.SendEvent (getContext (), "EditActivity", "ShareDialog", "save: project saved other");
				break;
			case FACEBOOK:
				FBActivity.StartSharing (viewId, getContext ());
				Toast.makeText (getContext (), R.string.edit_save_message_success, Toast.LENGTH_SHORT ).show ();
				GAHelper.SendEvent (getContext (), "EditActivity", "ShareDialog", "save: project saved facebook");
				break;
			case VK:
				VKActivity.StartSharing (viewId, getContext ());
				Toast.makeText (getContext (), R.string.edit_save_message_success, Toast.LENGTH_SHORT ).show ();
				GAHelper.SendEvent (getContext (), "EditActivity", "ShareDialog", "save: project saved vkontakte");
				break;
				
			default:
				break;
		}

		dismiss ();
	}

	/**
	 * With a view, this captures its screenshot, loads app data keyed by the encrypted device id,
	 * and saves the view and screenshot. It then takes path and viewId from view.getId(). Without
	 * a view it only recomputes path from viewId, then returns path.
	 */
	public String initPath() {
		if (view != null) {
			screenshot = view.getScreenshot(getContext ());
			
			ApplicationXMLData appData = DataManager.load (activity, ViewHelper.getIMEICrypt (getContext ().getContentResolver ()));
			DataManager.save (view , screenshot, activity, false, appData, false);
			
			path = DataManager.GetScreenShotFilePath (view.getId ());
			// viewId must be updated here because Facebook and VK sharing look the image up by id,
			// not by path.
			viewId = view.getId ();
		}
		else
			path = DataManager.GetScreenShotFilePath (viewId);

		return path;
	}

	public OnShareDialogDismiss getOnShareDialogDismiss() {
		return onShareDialogDismiss;
	}

	public void setOnShareDialogDismiss(OnShareDialogDismiss onShareDialogDismiss) {
		this.onShareDialogDismiss = onShareDialogDismiss;
	}

	/**
	 * An ACTION_UP outside the decor view's hit rectangle clears the highlight, notifies the
	 * listener if one is set, dismisses the dialog and consumes the event. Other touches go to
	 * Dialog.
	 */
	public boolean onTouchEvent (MotionEvent event) {
		if (event.getAction () == MotionEvent.ACTION_UP) {
			Rect r = new Rect (0, 0, 0, 0);
			this.getWindow ().getDecorView ().getHitRect (r); 
			
			boolean intersects = r.contains ((int) event.getX (), (int) event.getY ());
			if (!intersects) { 
				selector.selectAll (false);
				
				if (this.onShareDialogDismiss != null)
					this.onShareDialogDismiss.onDismiss ();
				
				this.dismiss ();	
				return true;
			}
		}
		
		return super.onTouchEvent (event);    
	}
	
	public interface OnShareDialogDismiss {		
		void onDismiss();
	}
}
