/*
 * Shows one full-screen interstitial ad and then closes. onCreate starts loading the ad and sets a
 * listener that shows it when it arrives and finishes the activity if loading fails or the ad is
 * dismissed. Two paths close it early: the "finishAdActivity" broadcast, and the back key, which
 * also broadcasts "backButtonPressed". Both call blockAdLoading first, so a late ad is neither
 * shown nor able to finish the activity a second time. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.cynotro.rf.version.normal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

public class AdMobActivity extends Activity {

	InterstitialAd interstitial;
	boolean onFocusChanged = false;

	public BroadcastReceiver finishActivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			blockAdLoading();
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_NOT_TOUCHABLE stops this window from receiving touch events, while key presses such
		// as back still reach onKeyDown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		setContentView(R.layout.admob_view);
		interstitial  = new InterstitialAd(this, getString(R.string.admob_publisher_id_interstial));
		if ( interstitial != null ) {
			AdRequest adRequest = new AdRequest();
			// Start loading the ad in the background.
			interstitial.loadAd(adRequest);
			
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onReceiveAd(Ad ad)
				{
					// Shows the ad only when the callback is for this interstitial and it reports
					// that it is ready.
					if(ad == interstitial && interstitial.isReady()){
						interstitial.show();
					}
				}
				@Override
				public void onFailedToReceiveAd(Ad ad,AdRequest.ErrorCode code)
				{
					AdMobActivity.this.finish();
				}
				@Override
				public void onPresentScreen(Ad ad){}
				@Override
				public void onDismissScreen(Ad ad){
					AdMobActivity.this.finish();
				}
				@Override
				public void onLeaveApplication(Ad ad){}

			});
		}
		registerFinishedReceiver();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		if (!onFocusChanged) {
			onFocusChanged = true;
		}
	}

	private void registerFinishedReceiver(){
		IntentFilter filter = new IntentFilter( "com.cynotro.rf.action.finishAdActivity" );
		registerReceiver(finishActivityReceiver, filter);
	}

	/**
	 * Swaps in a listener whose callbacks all do nothing, then stops the load, so no ad result
	 * arriving afterwards can show anything or call finish.
	 */
	public void blockAdLoading(){
		if(interstitial != null){
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onReceiveAd(Ad ad){}
				@Override
				public void onFailedToReceiveAd(Ad ad,AdRequest.ErrorCode code){}
				@Override
				public void onPresentScreen(Ad ad){}
				@Override
				public void onDismissScreen(Ad ad){}
				@Override
				public void onLeaveApplication(Ad ad){}
			});
			interstitial.stopLoading();
		}
	}

	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event){
		boolean ret;

		// back button
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// ret stays false, so the back key is reported as not consumed even though the
			// activity handles it and finishes.
			ret = false;
			this.blockAdLoading();
			Intent i = new Intent();
			i.setAction("com.cynotro.rf.action.backButtonPressed");
			sendBroadcast(i);
			finish();
		}
		else {
			ret = super.onKeyDown(keyCode,event);
		}
		return ret;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Paired with registerFinishedReceiver in onCreate.
		unregisterReceiver(finishActivityReceiver);
	}

}
