/*
 * Decides when to offer the rating dialog and shows it. AppLaunched saves the first-launch time in
 * the PREF_APPRATER preferences. Once 15 days have passed since then, it asks ShowRateDialog for
 * the dialog on each later call until PREF_APPRATER_DONT_SHOW is set. Rate opens the store page
 * and sets that flag, later only closes the dialog, and cancel sets the flag without rating; every
 * button calls the optional finish listener before dismissing.
 */
package com.cynotro.rf.code.Util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.cynotro.rf.code.Util.Analytics.GAHelper;
import com.cynotro.rf.version.normal.R;
import com.cynotro.rf.version.normal.StaticHelper;

public class AppRater {
	private final static int DAYS_UNTIL_PROMPT = 15;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;

	public static void AppLaunched(final Activity activity) {
		final SharedPreferences prefs = activity.getSharedPreferences("PREF_APPRATER", Context.MODE_PRIVATE);
		if (prefs.getBoolean("PREF_APPRATER_DONT_SHOW", false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();
		// A stored 0 means no first launch has been recorded yet, so this call records the current
		// time.
		long dateFirstLaunch = prefs.getLong("PREF_APPRATER_DATE_FIRST_LAUNCH",
				0);

		if (dateFirstLaunch == 0) {
			dateFirstLaunch = System.currentTimeMillis();
			editor.putLong("PREF_APPRATER_DATE_FIRST_LAUNCH", dateFirstLaunch);
		}

		// 15 days is 15*24*60*60*1000 = 1,296,000,000 ms, which still fits in int before it is
		// added to the long timestamp.
		if (System.currentTimeMillis() >= dateFirstLaunch
				+ (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
			activity.runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					// The key PREF_APPRATER_DAYS_PROMT is set only if the user rates; no finish
					// listener is passed.
					ShowRateDialog(activity, prefs, "PREF_APPRATER_DAYS_PROMT", null);
				}
			});

		}

		// Commits the first-launch time; on later launches the editor holds no changes.
		editor.commit();
	}

	public static interface OnFinishDialogListener {
		public void onFinish();
	}

	public static boolean ShowRateDialog(final Activity activity, final SharedPreferences prefs,
			final String prefValue, final OnFinishDialogListener onFinishDialogListener) {

		// The event is sent even when the don't-show flag makes this call return false without
		// showing anything.
		GAHelper.SendEvent(activity, "MainMenuActivity", "RateDialog", "Showed");
		
		final SharedPreferences.Editor editor = prefs.edit();

		final Dialog dialog = new Dialog(activity, R.style.ColorDialog);
		dialog.setContentView(R.layout.rate_app_dialog);
		Button rateBtn = (Button) dialog.findViewById(R.id.rateBtn);
		rateBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (activity.getResources().getBoolean(R.bool.GoogleMode)) {
						activity.startActivity(new Intent(
								Intent.ACTION_VIEW, Uri
										.parse("market://details?id="
												+ StaticHelper.APP_PATH)));

						GAHelper.SendEvent(activity, "MainMenuActivity", "RateDialog", "Rate from google");
						
					}else{
						activity.startActivity(new Intent(Intent.ACTION_VIEW, 
								Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + 
										StaticHelper.APP_PATH)));
						
						GAHelper.SendEvent(activity, "MainMenuActivity", "RateDialog", "Rate from amazon");
						
					}
					// Both flags are written only after startActivity returns; if it throws,
					// neither is set and the catch below keeps the dialog open.
					if (editor != null) {
						editor.putBoolean("PREF_APPRATER_DONT_SHOW", true);
						editor.commit();
						
						editor.putBoolean(prefValue, true);
						editor.commit();
					}

					if (onFinishDialogListener != null) {
						onFinishDialogListener.onFinish();
					}
					
					dialog.dismiss();
				} catch (Throwable tr) {
					// No app opens the store page: say so, and keep the dialog for another choice.
					GAHelper.SendE(tr, false);
					ViewHelper.showAlert(activity, activity.getString(R.string.system_warning), activity.getString(R.string.system_some_error));
				}
			}
		});
		Button rateBtnLater = (Button) dialog
				.findViewById(R.id.rateBtnLater);
		// Later leaves the preferences untouched, so AppLaunched offers the dialog again on the
		// next launch.
		rateBtnLater.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				GAHelper.SendEvent(activity, "MainMenuActivity", "RateDialog", "Rate later");
				
				if (onFinishDialogListener != null) {
					onFinishDialogListener.onFinish();
				}
				
				dialog.dismiss();
			}
		});
		Button rateBtnCancel = (Button) dialog
				.findViewById(R.id.rateBtnCancel);
		rateBtnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				GAHelper.SendEvent(activity, "MainMenuActivity", "RateDialog", "Rate never");
				
				// Cancel sets only the don't-show flag; the caller's prefValue key stays unset.
				if (editor != null) {
					editor.putBoolean("PREF_APPRATER_DONT_SHOW", true);
					editor.commit();
				}
				
				if (onFinishDialogListener != null) {
					onFinishDialogListener.onFinish();
				}
				
				dialog.dismiss();
			}
		});

		
		TextView rateMessage = (TextView) dialog.findViewById(R.id.app_rate_message);
		rateMessage.setTypeface(ViewHelper.CreateMainFont(dialog.getContext().getAssets()));

		// The flag is checked only after the dialog is built, so a caller with the flag already
		// set gets false and the dialog is never shown; true means show was posted to the UI
		// thread.
		if (!prefs.getBoolean("PREF_APPRATER_DONT_SHOW", false)) {
			activity.runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					dialog.show();
				}
			});
			
			return true;
		} else {
			return false;
		}
	}
}
