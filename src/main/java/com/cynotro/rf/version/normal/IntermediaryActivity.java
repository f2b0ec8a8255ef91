/*
 * A short-lived full-screen screen whose job depends on the int extra "test", read on each window
 * focus change. Modes 1 and 5 open EditActivity (5 also passes the gallery view id), 2 opens
 * MainMenuActivity and 4 opens GalleryActivity, and each of these finishes right after. Mode 3
 * shows a loading view and runs a timed progress bar once. A FINISH_SPINNER broadcast, sent by
 * that timer when it ends or by dismissProgressBar, sets the bar to full and closes the screen.
 * showProgressBar starts the screen in mode 3.
 */
package com.cynotro.rf.version.normal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

public class IntermediaryActivity extends Activity{
	ProgressDialog spinner;
	ProgressBar bar;
	// Mode 3's timed bar runs once, however often the focus changes.
	boolean progressStarted = false;
	public static IntermediaryActivity inst;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.intermediary_activity);
		bar = (ProgressBar)findViewById(R.id.adprogress_progressBar);
		bar.setProgress(0);
		bar.setMax(100);
		registerFinishedReceiver();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		// Nothing happens here when the screen was started with no extras at all.
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			findViewById(R.id.scary_girl).setVisibility(View.VISIBLE);
			// A missing "test" key reads as 0, which matches no mode, so only the image made
			// visible above is shown.
			int load = extras.getInt("test");
			if(load == 1){
				Intent newp = new Intent();
				newp.setClass(this, EditActivity.class);
				startActivity(newp);
				finish();
			}
			if(load == 2){
				Intent newp = new Intent();
				newp.setClass(this, MainMenuActivity.class);
				newp.putExtra("test",2);
				// With CLEAR_TOP, an existing MainMenuActivity in the task is brought forward and
				// the activities above it are removed.
				newp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newp);
				finish();
			}
			if(load == 3){
				findViewById(R.id.scary_girl).setVisibility(View.INVISIBLE);
				findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
				if(!progressStarted){
					progressStarted = true;
					new LongOperation().execute("");
				}
			}

			if(load == 4){
				Intent newp = new Intent();
				newp.setClass(this, GalleryActivity.class);
				startActivity(newp);
				finish();
			}

			if(load == 5){
				Intent newp = new Intent();
				newp.setClass(this, EditActivity.class);
				newp.putExtra("PE_VIEW_ID_FROM_GALLERY",extras.getInt("PE_VIEW_ID_FROM_GALLERY"));
				startActivity(newp);
				finish();
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}
	BroadcastReceiver finishedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The bar is set to full, then the screen finishes.
			if(bar != null)bar.setProgress(100);
			finish();
			// Nulling bar after finish makes the background task skip any remaining progress
			// updates.
			bar = null;
		}
	};

	private void registerFinishedReceiver(){
		IntentFilter filter = new IntentFilter( "com.cynotro.rf.action.FINISH_SPINNER" );
		registerReceiver(finishedReceiver, filter);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		unregisterReceiver(finishedReceiver);
	}

	private class LongOperation extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... urls) {
			int progressBarStatus = 0;		

			// Advance the progress bar in four steps of 350 ms
			for(int i = 0; i<4; i++){
				try {
					Thread.sleep(350);
				} catch (InterruptedException e) {
				}
				// The four steps give 20, 40, 60 and 80; only the receiver sets the final 100.
				progressBarStatus = progressBarStatus +20;
				// Read once: the finish broadcast may clear the field on the UI thread meanwhile.
				ProgressBar bar = IntermediaryActivity.this.bar;
				if(bar != null)bar.setProgress(progressBarStatus);
			}
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			// Sends the same broadcast as dismissProgressBar, so the screen closes itself after
			// about 1.4 s even if no caller dismisses it.
			Intent i = new Intent();
			i.setAction("com.cynotro.rf.action.FINISH_SPINNER");
			sendBroadcast(i);	
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}




	/**
	 * Opens this screen in mode 3, the timed loading bar.
	 */
	public static void showProgressBar(Activity act){
		Intent newp = new Intent();
		newp.setClass(act, IntermediaryActivity.class);
		newp.putExtra("test",3);
		act.startActivity(newp);
	}

	/**
	 * Can end the loading screen before its timer does; every registered instance receives the
	 * action and finishes.
	 */
	public static void dismissProgressBar(Activity act){
		Intent i = new Intent();
		i.setAction("com.cynotro.rf.action.FINISH_SPINNER");
		act.sendBroadcast(i);	
	}
}
