package com.cynotro.rf.version.normal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SplashSceenActivity extends Activity {

	ImageView splashScreen;

	protected boolean active = true;
	/**
	 * Only splashTime1 is read, by RefreshTask; splashTime2 and splashTime3 are never consulted.
	 */
	protected int splashTime1 = 2000; // time to display the splash screen in ms
	protected int splashTime2 = 4000;
	protected int splashTime3 = 6000;

	boolean isRefreshTaskNeedStop = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splashscreen_activity);

		overridePendingTransition(R.anim.fade, R.anim.hold);

		splashScreen = (ImageView) findViewById(R.id.splashScreen);

		RefreshTask rt = new RefreshTask();
		rt.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Left before the delay ran out (Back): the menu is not opened.
		isRefreshTaskNeedStop = true;
		active = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		splashScreen.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sets the activity to monitor Analytics for this activity.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

		// Google Analytics
		try {
			Intent intent = this.getIntent();
			if (intent != null) {

				Uri uri = intent.getData();

					// A null Uri makes uri.toString() throw here; the empty catch swallows it, so
					// launches without data send no campaign hit.
					Tracker tracker = StaticHelper.getTracker();
					tracker.send(new HitBuilders.AppViewBuilder().setCampaignParamsFromUrl(
							uri.toString()) // Get the UTM params
							.build());
			}
		} catch (Exception ex) {
		}
		// End GA
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this)
				.reportActivityStop(this);

	}

	/**
	 * Polls every 100 ms off the UI thread, then opens MainMenuActivity and finishes the splash
	 * once the loop ends, unless the splash has been destroyed meanwhile.
	 */
	private class RefreshTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			int waited = 0;
			while (active && (splashScreen != null)) {
				try {
					Thread.sleep(100);
					waited += 100;

					// Exact equality works only while splashTime1 is a multiple of 100; otherwise
					// waited skips past it and the loop runs until active is cleared elsewhere.
					if (waited == splashTime1) {
						active = false;
					}
				} catch (InterruptedException e) {
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (isRefreshTaskNeedStop) {
				return;
			}
			Intent intentMainMenuActivity = new Intent();
			intentMainMenuActivity.setClass(SplashSceenActivity.this,
					MainMenuActivity.class);
			// NEW_TASK with CLEAR_TOP replaces any existing MainMenuActivity stack, and finish()
			// keeps the splash out of the back stack.
			intentMainMenuActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentMainMenuActivity);
			finish();
		}
	}
}
