/*
 * Runs the app's main menu screen: it inflates and scales the menu, then routes each tap to
 * another activity, an in-screen panel, a web page, or the sound and help toggles. onCreate starts
 * two AsyncTasks on the thread pool. ProgressDialogTask shows a loading dialog and polls
 * activityCreated. LongOperation loads preferences, the theme player and the countdown offer, and
 * its onPostExecute then runs initTutorial, initGetFreeWindow, loadPreferences, initResume and
 * adTimerStart in that order. initDBUI, reached through loadPreferences, sets activityCreated;
 * that ends the polling and lets onResume and onKeyDown act. Until that chain runs,
 * sharedPreferences, tutorialManager and cdManager are null.
 */
package com.cynotro.rf.version.normal;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.cynotro.rf.code.Ad.Crosspromo.Promo;
import com.cynotro.rf.code.Ad.manager.LBAdManager;
import com.cynotro.rf.code.Ad.sessionm.MPoints;
import com.cynotro.rf.code.Help.HelpManager;
import com.cynotro.rf.code.Help.TutorialManager;
import com.cynotro.rf.code.Social.facebook.SDK.Util;
import com.cynotro.rf.code.Util.Analytics.AnalyticsExceptionParser;
import com.cynotro.rf.code.Util.Analytics.GAHelper;
import com.cynotro.rf.code.Util.AppRater;
import com.cynotro.rf.code.Util.AppRater.OnFinishDialogListener;
import com.cynotro.rf.code.Util.CountDownManager;
import com.cynotro.rf.code.Util.CountDownManager.ICountDown;
import com.cynotro.rf.code.Util.MediaPlayerManager;
import com.cynotro.rf.code.Util.ViewHelper;
import com.cynotro.rf.code.Util.ViewSelector;
import com.cynotro.rf.code.Widget.TextViewExtHD;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.Timer;
import java.util.TimerTask;

public class MainMenuActivity extends BaseRewardsActivity implements OnClickListener {
	/**
	 * Key under which the theme player is registered with mediaPlayerManager, and later played and
	 * paused.
	 */
	public static final String MP_MAINTHEME = "MP_MAINTHEME";
	/**
	 * Assigned in LongOperation.doInBackground on a pool thread and null before that, so code that
	 * reads it must run after that task.
	 */
	SharedPreferences sharedPreferences;
	TextViewExtHD main_menu_begin, main_menu_gallery, main_menu_shop;
	TextViewExtHD main_menu_likefb, main_menu_about, main_menu_exit;
	ImageView main_menu_likefb_image;
	MediaPlayerManager mediaPlayerManager = new MediaPlayerManager();
	ViewSelector settingsSelector = new ViewSelector();
	/**
	 * Gets its six menu buttons only in initDBUI; until then selectAll(false) has nothing to
	 * clear.
	 */
	ViewSelector mainmenuSelector = new ViewSelector();
	ImageButton workspace_btn_version;
	View workspace_btn_sound, workspace_btn_help;
	// Set on the UI thread and polled by ProgressDialogTask on a pool thread.
	volatile boolean activityCreated;
	HelpManager help;
	Typeface mainfont;
	boolean onFocusChanged;
	View main_menu_about_wnd, main_menu_about_wnd_btn_esc;
	boolean onCreate=false;
	LBAdManager adManager;
	/**
	 * Lets showAd call showRandom at most once per activity instance; reset in onCreate.
	 */
	boolean adShowed = false;
	/**
	 * Created by adTimerStart; initPause cancels it and sets it to null.
	 */
	Timer myTimer;
	/**
	 * A cancelled java.util.Timer cannot schedule again, so playMainSong replaces this object on
	 * each timed start.
	 */
	Timer timerPlayMusic = new Timer();
	CheckBox chkTutorialEnable;
	TutorialManager tutorialManager;
	/**
	 * Created in LongOperation; initDBUI and initResume test it for null to tell whether the
	 * countdown setup has run.
	 */
	CountDownManager cdManager; 
	boolean dbClosed;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
	   
		super.onCreate(savedInstanceState);
		
		// The parser is swapped only when the default handler is Google Analytics'
		// ExceptionReporter; any other handler is left as it is.
		UncaughtExceptionHandler uncaughtExceptionHandler = Thread
				.getDefaultUncaughtExceptionHandler();

		if (uncaughtExceptionHandler instanceof ExceptionReporter) {
		   ExceptionReporter exceptionReporter = (ExceptionReporter) uncaughtExceptionHandler;
		   exceptionReporter.setExceptionParser(new AnalyticsExceptionParser());
		}
	 
		// requestWindowFeature must come before setContentView, or Android throws when the feature
		// is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		ViewHelper.setLocale(this);
		
		// With activityCreated false, ProgressDialogTask keeps polling, onResume skips initResume
		// and onKeyDown defers to super until initDBUI sets the flag.
		activityCreated=false;
		onFocusChanged=false;
		adShowed = false;
		// Any Throwable from the first inflation, OutOfMemoryError included, leads to GC hints and
		// one retry; a second failure propagates out of onCreate.
		try{
			setContentView(R.layout.main_menu_activity);
		}catch (Throwable e) { 
			// Free memory and retry inflating the layout
			System.gc();
	        System.gc();
	        System.gc();
	        System.gc();
	        System.gc();
			setContentView(R.layout.main_menu_activity); 
		}
		
		// From Honeycomb on, plain execute() runs tasks one after another on a serial executor.
		// ProgressDialogTask loops until activityCreated is set, and only LongOperation's chain
		// sets it. If both ran serially, LongOperation would wait behind the loop forever, so both
		// go to THREAD_POOL_EXECUTOR.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new ProgressDialogTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			new ProgressDialogTask().execute();
		}
		
		MPoints.Init(this);
		
		// Must be set before the setTypeface calls below and before LongOperation's UI runnables
		// read it.
		mainfont = 	ViewHelper.CreateMainFont(this.getAssets());
		
        
        main_menu_begin = (TextViewExtHD) findViewById(R.id.main_menu_begin);
        main_menu_gallery = (TextViewExtHD) findViewById(R.id.main_menu_gallery);
        main_menu_shop = (TextViewExtHD) findViewById(R.id.main_menu_shop);
        main_menu_likefb = (TextViewExtHD) findViewById(R.id.main_menu_likefb); 
        main_menu_likefb_image = (ImageView) findViewById(R.id.main_menu_likefb_image);
        main_menu_about = (TextViewExtHD) findViewById(R.id.main_menu_about);
        main_menu_exit = (TextViewExtHD) findViewById(R.id.main_menu_exit);
        
        workspace_btn_version = (ImageButton) findViewById(R.id.workspace_btn_version);
        
        // The selected state of this button means sound is on; loadPreferences restores it and
        // playMainSong reads it.
        workspace_btn_sound = findViewById(R.id.workspace_btn_sound);
        workspace_btn_sound.setOnClickListener(this);
        
        workspace_btn_help = findViewById(R.id.workspace_btn_help);
        workspace_btn_help.setSelected(false);
        workspace_btn_help.setOnClickListener(this);
         
        settingsSelector.addView(workspace_btn_sound);
        
        main_menu_begin.setTypeface(mainfont);
        main_menu_gallery.setTypeface(mainfont);
        main_menu_shop.setTypeface(mainfont);
        main_menu_likefb.setTypeface(mainfont);
        main_menu_about.setTypeface(mainfont);
        main_menu_exit.setTypeface(mainfont);
        
        main_menu_begin.setOnClickListener(this);
        main_menu_gallery.setOnClickListener(this);
        main_menu_shop.setOnClickListener(this);
        main_menu_likefb.setOnClickListener(this);
        main_menu_about.setOnClickListener(this);
        main_menu_exit.setOnClickListener(this);
        
        main_menu_about_wnd = findViewById(R.id.main_menu_about_wnd);
        TextView main_menu_about_txt = (TextView) findViewById(R.id.main_menu_about_txt);
        main_menu_about_txt.setTypeface(mainfont);
        
        main_menu_about_wnd_btn_esc = findViewById(R.id.main_menu_about_wnd_btn_esc);
        main_menu_about_wnd_btn_esc.setOnClickListener(this);
        
        // Scales the six buttons from an 800x480 reference and only then makes them visible.
        updatePositions();
        
        // Started after every findViewById assignment above, because its onPostExecute chain reads
        // these fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	new LongOperation().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
        	new LongOperation().execute();
        }
        
        ViewHelper.checkIsUSAUser(this);
	}
	
	/**
	 * Any Throwable from super or from the ad manager is reported through GAHelper.SendE instead
	 * of escaping; ad state is saved only once adTimerStart has created adManager.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		try{
	        super.onSaveInstanceState(outState);
	        if (adManager!=null)
	        	adManager.onSaveInstanceStateStatic(outState, this);
	    }
		catch(
				Throwable e
				)
		{
			GAHelper.SendE(e, true);
		}

	 }
	

	/**
	 * The ad manager restores its state before super does; failures are reported the same way as
	 * when saving.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {  
	  try{
	    if (adManager!=null)
	    	adManager.onRestoreInstanceStateStatic(savedInstanceState, this);
	    super.onRestoreInstanceState(savedInstanceState);
	 
	  }
	  catch(
	  		Throwable e
	  		)
	  {
			GAHelper.SendE(e, true);
	  }

	 }

	
	/**
	 * Reports the activity stop to analytics, then System.exit(0) ends the whole process, so no
	 * code after a call to this runs.
	 */
	public void endSession() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        System.exit(0);
    }
	
	/**
	 * A one-shot timer fires after 6000 ms on its own thread and hops to the UI thread to build
	 * the ad manager. Only when StaticHelper.isAdEnabled() is true does it init, load the small
	 * banner and call showAd. Only LongOperation.onPostExecute calls this, and initPause cancels
	 * the timer. A pause within those 6 seconds therefore leaves adManager null for this instance.
	 */
	public void adTimerStart()
	{
		try{
			myTimer = new Timer();
		    myTimer.schedule(new TimerTask() {
		        @Override
		        public void run() {
		            runOnUiThread (new Runnable(){
		                public void run(){
		                	if (StaticHelper.isAdEnabled()) {
			                	adManager = new LBAdManager();
	            	        	adManager.init(MainMenuActivity.this, LBAdManager.activities.MainMenu, sharedPreferences);
	            	        	adManager.loadSmallBanner(sharedPreferences,MainMenuActivity.this);
	            	        	showAd();
		                	}
		                }
		            });
		        }
		    }, 6000);
		}
		catch(Throwable e)
		{
			
		}
	}
	
	public void updateButtonPosition() { 
		ImageView mainmenuBackground = (ImageView)findViewById(R.id.main_menu_bkg);
		 
		mainmenuBackground.post(new Runnable() {
			   public void run() {
			   }
			  });
	}
	
	/**
	 * Each view is repositioned by ViewHelper.UpdatePosition against an 800x480 reference. Text
	 * sizes come from integer resources scaled by GetTextScaled; the three side buttons and the
	 * exit button share one size resource.
	 */
	public void updatePositions (){
		 
		ViewHelper.UpdatePosition(this, main_menu_about, 800, 480);
		ViewHelper.UpdatePosition(this, main_menu_begin, 800, 480);
		ViewHelper.UpdatePosition(this, main_menu_gallery, 800, 480);
		ViewHelper.UpdatePosition(this, main_menu_shop, 800, 480);
		ViewHelper.UpdatePosition(this, main_menu_likefb, 800, 480);
		ViewHelper.UpdatePosition(this, main_menu_exit, 800, 480);
		
		ViewHelper.UpdatePosition(this, main_menu_likefb_image, 800, 480);
		
		
			
		main_menu_begin.setTextSize(ViewHelper.GetTextScaled(this, getResources().getInteger(R.integer.main_menu_btn_begin_size)));
		main_menu_gallery.setTextSize(ViewHelper.GetTextScaled(this, getResources().getInteger(R.integer.main_menu_btn_gallery_size)));
		main_menu_about.setTextSize(ViewHelper.GetTextScaled(this, getResources().getInteger(R.integer.main_menu_btn_left_size)));
		main_menu_shop.setTextSize(ViewHelper.GetTextScaled(this, getResources().getInteger(R.integer.main_menu_btn_left_size)));
		main_menu_likefb.setTextSize(ViewHelper.GetTextScaled(this, getResources().getInteger(R.integer.main_menu_btn_left_size)));
		main_menu_exit.setTextSize(ViewHelper.GetTextScaled(this, getResources().getInteger(R.integer.main_menu_btn_left_size)));
		
		
			
		main_menu_begin.setVisibility(View.VISIBLE);
		main_menu_gallery.setVisibility(View.VISIBLE);
		main_menu_about.setVisibility(View.VISIBLE);
		main_menu_shop.setVisibility(View.VISIBLE);
		main_menu_exit.setVisibility(View.VISIBLE);
		main_menu_likefb.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Width takes the larger measured side and height the smaller, so the scale is always computed
	 * as landscape. Example: an image measured at 480x1600 gives width 1600 and height 480, so kw
	 * = 2.0 and kh ≈ 1.004, and a 100 px left margin becomes 200. The int casts truncate. Before
	 * the image is measured both sides are 0, and every margin and size becomes 0. The view's
	 * layout params must be RelativeLayout.LayoutParams, or the cast throws.
	 */
	public void updatePosition(TextViewExtHD textViewExt, ImageView iv){
		int width, height;
		
		if(iv.getMeasuredWidth()<iv.getMeasuredHeight()){
			 width = iv.getMeasuredHeight();
		}
		else{
			 width = iv.getMeasuredWidth();
		}
		if(iv.getMeasuredWidth()>iv.getMeasuredHeight()){
			 height = iv.getMeasuredHeight();
		}
		else{
			 height = iv.getMeasuredWidth();
		}
							  
		float kw = width/800f;
		float kh = height/478f;
				
		RelativeLayout.LayoutParams aParams = (RelativeLayout.LayoutParams) textViewExt.getLayoutParams();
		
		float leftMargin=aParams.leftMargin*kw, topMargin=aParams.topMargin*kh, nw=aParams.width*kw, nh=aParams.height*kh;
		aParams.leftMargin = (int) leftMargin;
		aParams.topMargin = (int) topMargin;
		aParams.width = (int) nw;
		aParams.height = (int) nh;
		
		textViewExt.setLayoutParams(aParams);
		// The current text size is rescaled too, so each call compounds on the previous size.
		textViewExt.setTextSize(ViewHelper.GetTextScaled(this, textViewExt.getTextSize(), 1500, 2500));
	}
	
	 /**
	  * Same scaling as the overload above for any View, but without touching text size.
	  */
	 public void updatePosition(View textViewExt, ImageView iv){
		 int width, height;
		if(iv.getMeasuredWidth()<iv.getMeasuredHeight()){
			 width = iv.getMeasuredHeight();
		}
		else{
			 width = iv.getMeasuredWidth();
		}
		if(iv.getMeasuredWidth()>iv.getMeasuredHeight()){
			 height = iv.getMeasuredHeight();
		}
		else{
			 height = iv.getMeasuredWidth();
		}
		float kw = width/800f;
		float kh = height/478f;
				 
				
		RelativeLayout.LayoutParams aParams = (RelativeLayout.LayoutParams) textViewExt.getLayoutParams();
		
		float leftMargin=aParams.leftMargin*kw, topMargin=aParams.topMargin*kh, nw=aParams.width*kw, nh=aParams.height*kh;
		aParams.leftMargin = (int) leftMargin;
		aParams.topMargin = (int) topMargin;
		aParams.width = (int) nw;
		aParams.height = (int) nh;
		 
				 
		textViewExt.setLayoutParams(aParams);
	}

	/**
	 * Hides the offer views once the countdown ends or is disabled. When getVersion() is 4, both
	 * the get-free button and the offer banner go. Otherwise, outside AmazonMode, only the offer
	 * banner goes, and in AmazonMode nothing changes. Nothing is hidden unless both views exist in
	 * the layout.
	 */
	public void offerDie()
	{
		if (StaticHelper.getVersion() == 4) {
			final View banner_btn_getfree = findViewById(R.id.banner_btn_getfree);
			final View banner_offer = findViewById(R.id.banner_offer);
			if (banner_btn_getfree!=null && banner_offer!=null) {
				
				findViewById(R.id.banner_btn_getfree).setVisibility(View.GONE);
	        	findViewById(R.id.banner_offer).setVisibility(View.GONE);
			}
		}
		else{
			if (!getResources().getBoolean(R.bool.AmazonMode)) {
				final View banner_btn_getfree = findViewById(R.id.banner_btn_getfree);
				final View banner_offer = findViewById(R.id.banner_offer);
				if (banner_btn_getfree!=null && banner_offer!=null) {
					findViewById(R.id.banner_offer).setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * One listener serves four panel buttons. Cancel hides the panel, and every other button first
	 * requires an internet connection. The promocode button does nothing further. Called from
	 * LongOperation.onPostExecute, so mainfont and the layout are ready.
	 */
	public void initGetFreeWindow()
	{
		final ViewGroup main_menu_upgrade_free_list = (ViewGroup) findViewById(R.id.main_menu_upgrade_free_list);
		
		final View menu_getfree_view_cancel, menu_getfree_view_upfull,menu_getfree_disable_demo, menu_getfree_view_promocode;
		menu_getfree_view_cancel = findViewById(R.id.menu_getfree_view_cancel);
		menu_getfree_view_upfull = findViewById(R.id.menu_getfree_view_upfull);
		menu_getfree_disable_demo = findViewById(R.id.menu_getfree_disable_demo);
		menu_getfree_view_promocode = findViewById(R.id.menu_getfree_view_promocode);
		
		OnClickListener freeUpdatesListener = new OnClickListener() {
			public void onClick(View view) {
				if (view == menu_getfree_view_cancel) {
					main_menu_upgrade_free_list.setVisibility(View.GONE);
				}
				else
				{
					if(!ViewHelper.CheckInternetConnection(MainMenuActivity.this)){
						Util.showAlert(MainMenuActivity.this, getString(R.string.system_warning), getString(R.string.system_message_check_internet_connection));
					}
					else
					{
						if (view != menu_getfree_view_promocode) {
							// Only upfull or disable_demo can reach here, because cancel and
							// promocode are filtered above, so shopid is always set before
							// ShopActivity starts.
							String shopid = null;
							if (view == menu_getfree_view_upfull) {
								shopid = "pack_upgrade_full";
							}
							if (view == menu_getfree_disable_demo) {
									shopid = "pack_get_all";
							}
							
							Intent intent = new Intent();
							intent.setClass(MainMenuActivity.this, ShopActivity.class);
							intent.putExtra("GetJarId", shopid);
							startActivity(intent);
						}
					}
				}
			}
		};
		
		ViewHelper.applyCustomFont(main_menu_upgrade_free_list, mainfont);
		
		menu_getfree_view_cancel.setOnClickListener(freeUpdatesListener);
		menu_getfree_view_upfull.setOnClickListener(freeUpdatesListener);
		menu_getfree_disable_demo.setOnClickListener(freeUpdatesListener);
		menu_getfree_view_promocode.setOnClickListener(freeUpdatesListener);
		
		Button banner_btn_getfree = (Button) findViewById(R.id.banner_btn_getfree);
		banner_btn_getfree.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				main_menu_upgrade_free_list.setVisibility(View.VISIBLE);
			}
		});
		
		banner_btn_getfree.setTypeface(mainfont);
	
		onCreate=true;
		
	}
	
	/**
	 * Must run after LongOperation has assigned sharedPreferences and before initDBUI, which
	 * dereferences tutorialManager. The overlay starts hidden, and its touch listener returns true
	 * for every event, so taps never reach the menu beneath. ACTION_DOWN closes the tutorial and
	 * ACTION_UP logs that it was closed.
	 */
	public void initTutorial()
	{
		 tutorialManager = new TutorialManager(sharedPreferences);
		 final ViewGroup tutorial_main_menu_gallery =  (ViewGroup) findViewById(R.id.tutorial_main_menu_gallery);
		 tutorial_main_menu_gallery.setVisibility(View.GONE);
		 tutorial_main_menu_gallery.setOnTouchListener(new View.OnTouchListener() {
	 		  
	 		    public boolean onTouch(View view, MotionEvent event) {
	 		      switch (event.getAction()) {
	 		      case MotionEvent.ACTION_DOWN: {
	 		        tutorialManager.closeTutorial(MainMenuActivity.this, tutorialManager.tutorial_main_menu_gallery);
	 		        break;
	 		      }
	 		      case MotionEvent.ACTION_UP: {
	 		    GAHelper.SendEvent(MainMenuActivity.this, "MainMenuActivity", "Tutorial", 
	 				   tutorialManager.tutorial_main_menu_gallery.getKey() + " - finger closed");
	 		        break;
	 		      }
	 		      default:
	 		        break;
	 		    }
	 		    
	 		    return true;
	 		    }
	 		});
		 
		

			ViewHelper.applyCustomFont(tutorial_main_menu_gallery, mainfont);
		 
	}
	
	/**
	 * A result goes to super only when adManager exists and does not claim it; while adManager is
	 * null the result does not reach super.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(adManager!=null){
			if(!adManager.onActivityResult(requestCode, resultCode, data)){
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	

	public void loadPreferences()
	{
		// Defaults to sound on when no value has been stored yet.
		workspace_btn_sound.setSelected(sharedPreferences.getBoolean("SETTINGS_SOUND_ENABLED", true));
		initDBUI();
	}

	/**
	 * InitAppData failures are reported, not thrown. Called from onPostExecute on the UI thread,
	 * so runOnUiThread runs the block at once, and activityCreated is already true when initResume
	 * follows.
	 */
	public void initDBUI()
	{
		try{
			StaticHelper.InitAppData();
		}
		catch(Throwable e)
		{
			GAHelper.SendE(e, true);
		}
		
		runOnUiThread (new Runnable(){
            public void run(){
			workspace_btn_version.setVisibility(View.VISIBLE);
			
			// Appends the buttons each time it runs; initDBUI is called once per instance, from
			// LongOperation.onPostExecute.
			mainmenuSelector.addView(main_menu_likefb);
	    	mainmenuSelector.addView(main_menu_shop);
	    	mainmenuSelector.addView(main_menu_begin);
	    	mainmenuSelector.addView(main_menu_about);
	    	mainmenuSelector.addView(main_menu_gallery);
	    	mainmenuSelector.addView(main_menu_exit);
	    	
	    	// The offer banner is shown if the countdown is still enabled, or unconditionally when
	    	// cdManager or sharedPreferences is null. The version-4 and AmazonMode checks below
	    	// run later and can hide it again.
	    	if (cdManager!=null && sharedPreferences!=null)
	    	{
	    		if (CountDownManager.countDownEnabled(MainMenuActivity.this, sharedPreferences)) {
	    			findViewById(R.id.banner_offer).setVisibility(View.VISIBLE);
	    		}
	    	}
	    	else
	    	{
	    		findViewById(R.id.banner_offer).setVisibility(View.VISIBLE);
	    	}
	    	
	    	// The gallery tutorial shows only when notShowed returns false for
	    	// tutorial_edit_layout1, a different key from the one shown.
	    	if (!tutorialManager.notShowed(tutorialManager.tutorial_edit_layout1)) {
				tutorialManager.show(MainMenuActivity.this, tutorialManager.tutorial_main_menu_gallery);
				GAHelper.SendEvent(MainMenuActivity.this, "MainMenuActivity", "Tutorial", 
						   tutorialManager.tutorial_main_menu_gallery.getKey() + " - showed");
			}
			
	    	if (StaticHelper.getVersion() == 4) {
				workspace_btn_version.setImageResource(R.drawable.main_menu_version_pro);
				findViewById(R.id.banner_btn_getfree).setVisibility(View.GONE);
	        	findViewById(R.id.banner_offer).setVisibility(View.GONE);
	        	main_menu_shop.setVisibility(View.INVISIBLE);
			}
			 
	    	if(getResources().getBoolean(R.bool.AmazonMode))
			{
				findViewById(R.id.banner_btn_getfree).setVisibility(View.GONE);
			}
	    	
	    	StaticHelper.disableAd(MainMenuActivity.this, R.id.mainRLayout);
	    	
	        // Set last, so ProgressDialogTask dismisses the loading dialog only after all the UI
	        // above is applied; the field is volatile, so the polling thread sees the write.
	        activityCreated = true;
            }
		});
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Until setup finishes and the dialog is dismissed, keys get default handling. After that,
		// back goes to backPressed and every other key is consumed.
		if (activityCreated && progressDialogDissmised) {
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				return backPressed();
			}
		
		return true; }
		else{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Back closes one layer at a time. The ad manager gets the first chance, then the tutorial
	 * overlay, then the about, upgrade and fullscreen panels, which close together. Only with all
	 * of these closed does it offer the rate dialog and finish, either when the dialog ends or at
	 * once if none is shown. Always returns false.
	 */
	public boolean backPressed()
	{
		if (adManager==null || !adManager.backPressed()) {
			
			if (findViewById(R.id.tutorial_main_menu_gallery).getVisibility() == View.VISIBLE){
					tutorialManager.closeTutorial(MainMenuActivity.this, tutorialManager.tutorial_main_menu_gallery);
					GAHelper.SendEvent(MainMenuActivity.this, "MainMenuActivity", "Tutorial", 
							   tutorialManager.tutorial_main_menu_gallery.getKey() + " - back button closed");
			}
			else{
				ViewGroup main_menu_upgrade_free_list = (ViewGroup) findViewById(R.id.main_menu_upgrade_free_list);

				if (main_menu_about_wnd.getVisibility() == View.VISIBLE
						|| main_menu_upgrade_free_list.getVisibility() == View.VISIBLE || findViewById(R.id.banner_fullscreen_rfpro).getVisibility()==View.VISIBLE) {
					main_menu_about_wnd.setVisibility(View.GONE);
					ViewSelector.select(main_menu_about, false);
					main_menu_upgrade_free_list.setVisibility(View.GONE);
					findViewById(R.id.banner_fullscreen_rfpro).setVisibility(View.GONE);
				} else {
					boolean showed = AppRater.ShowRateDialog(this, sharedPreferences, "PREF_APPRATER_EXIT_FROM_APP", new OnFinishDialogListener() {
						
						@Override
						public void onFinish() {
							finish();
						}
					});
					 
					if (!showed) {
						finish();
					}
					
				}
			}
			
		}
		
		return false;
	}
	
	@Override
    public void onStart() {
        super.onStart();
    	// Pairs with the reportActivityStop in initStop.
    	GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
	
	@Override
    public void onStop() {
        super.onStop();
	    initStop();
    }
	
	public void onDestroy() {
        super.onDestroy();
        
        initDestroy();
    }
	
	/**
	 * If paused before setup completes, the loading dialog is dismissed here, but
	 * progressDialogDissmised stays false until ProgressDialogTask's onPostExecute runs.
	 */
	public void onPause() {
        super.onPause();
        
        initPause();
        
    }
	
	@Override
	 protected void onNewIntent(Intent intent) {
	     super.onNewIntent(intent);
	 } 
	
	
	public void initStop(){
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	

	
	public void initPause()
	{
		if (progressDialog!=null) {
			progressDialog.dismiss(); 
		}
		
		LBAdManager.OnPauseStatic();
		if (adManager!=null) {
			adManager.onPause(this);
		}
		pauseMainSong();
		
		if (myTimer!=null) {
			myTimer.cancel();
	        myTimer.purge();
	        myTimer = null;
        }
    }
	
	public void initDestroy() {
		if(adManager!=null)
			adManager.destroyAd();
		
		if(mediaPlayerManager!=null)
        	mediaPlayerManager.releaseAll();
    }
	
	@Override
	public void onResume() {
        super.onResume();
        LBAdManager.OnResumeStatic();
        if(adManager!=null){
        	adManager.onResume(this);
        }
        // The first onResume comes before LongOperation finishes, so onPostExecute calls
        // initResume itself.
        if(activityCreated)
        	initResume();
        
    }
	
	/**
	 * Starts the theme after a 1 s delay and clears menu selection. The version, AmazonMode and
	 * countdown state are read fresh on each call, and the matching banners are hidden again each
	 * time.
	 */
	public void initResume()
	{
		playMainSong(true);
		mainmenuSelector.selectAll(false);
		runOnUiThread (new Runnable(){
            public void run(){
            	LBAdManager.checkForNewAchievements(MainMenuActivity.this);
            	
            	StaticHelper.disableAd(MainMenuActivity.this, R.id.mainRLayout);
            	
            	if (StaticHelper.getVersion() == 4) {
            		if (workspace_btn_version!=null) {
            			workspace_btn_version.setImageResource(R.drawable.main_menu_version_pro);
					}
				
					findViewById(R.id.banner_btn_getfree).setVisibility(View.GONE);
					findViewById(R.id.banner_offer).setVisibility(View.GONE);
					main_menu_shop.setVisibility(View.INVISIBLE);
				}
            	
            	if(getResources().getBoolean(R.bool.AmazonMode))
    			{
    				findViewById(R.id.banner_btn_getfree).setVisibility(View.GONE);
    				findViewById(R.id.banner_offer).setVisibility(View.GONE);
    			}
            	
            	// offerDie runs only once the countdown exists and is no longer enabled.
            	if (cdManager!=null && !CountDownManager.countDownEnabled(MainMenuActivity.this, sharedPreferences))
				{
					offerDie();
				}
        }
		});
	}
	
	/**
	 * Shows at most one ad per instance, and only when tutorialManager exists and tutorials are
	 * disabled; with tutorials enabled, no random ad shows.
	 */
	public void showAd()
	{
		if (!adShowed && adManager!=null && (tutorialManager!=null && !tutorialManager.isEnabled())) {
			adManager.showRandom(sharedPreferences.getBoolean("SHOW_RF_BANNERS_FIRST", true));
			adShowed=true;
		}
			
	}
	
	/**
	 * The timed path cancels any pending start, builds a new Timer and plays after 1000 ms. The
	 * untimed path plays at once and leaves a pending timed start in place. The sound flag is read
	 * when playback starts, not when it is scheduled.
	 */
	void playMainSong(boolean timed)
	{
		 
		if(timerPlayMusic==null) timerPlayMusic = new Timer(); 
        if (timerPlayMusic!=null && timed) {
        	timerPlayMusic.cancel();
	        timerPlayMusic.purge();
			timerPlayMusic = new Timer();
			timerPlayMusic.schedule(new TimerTask() {
				
				@Override
				public void run() {
					if(mediaPlayerManager!=null)
			        	mediaPlayerManager.playNewThread(MainMenuActivity.this, MP_MAINTHEME, ViewHelper.UriFromRes(getResources(), R.raw.main_audio_theme), true, workspace_btn_sound.isSelected(), null);
					
				}
			}, 1000); 
		}
		else
		{
		
			if(mediaPlayerManager!=null)
				mediaPlayerManager.playNewThread(MainMenuActivity.this, MP_MAINTHEME, ViewHelper.UriFromRes(getResources(), R.raw.main_audio_theme), true, workspace_btn_sound.isSelected(), null);
		
		}
	}
	
	/**
	 * Cancels a pending delayed start as well as the playing theme; the cancelled Timer is
	 * replaced on the next timed play.
	 */
	void pauseMainSong()
	{
		if (timerPlayMusic!=null) {
			timerPlayMusic.cancel();
			timerPlayMusic.purge();
		}
		
		if (mediaPlayerManager!=null) {
			mediaPlayerManager.pause(MP_MAINTHEME);
		}
	}

	/**
	 * Separate if blocks, each matching one view. Most menu actions run 300 ms later through a
	 * Handler on the UI thread, after the button's selected state is set.
	 */
	public void onClick(View v) {
		// Plays with the new state and then pauses if sound is now off. The preference is written
		// with a blocking commit on a separate thread.
		if(workspace_btn_sound == v){
			ViewSelector.ToggleSelectedState(workspace_btn_sound);
			playMainSong(false);
			
			if (!workspace_btn_sound.isSelected()) {
				pauseMainSong();
			}
			
			Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					SharedPreferences.Editor editor = sharedPreferences.edit();
				    editor.putBoolean("SETTINGS_SOUND_ENABLED", workspace_btn_sound.isSelected());
				    editor.commit();
				}
			});
			
			t.start();
			
		}
		
		if(workspace_btn_help == v){
			
			ViewSelector.ToggleSelectedState(workspace_btn_help);
		 
			// HelpManager and the tutorial checkbox are created and wired only on the first tap;
			// later taps just show or hide help.
			if (help==null) {
				help = new HelpManager(this, workspace_btn_help);
				help.setCurrentId(HelpManager.MainMenu);

				chkTutorialEnable = (CheckBox) findViewById(R.id.chkTutorialEnable);
				if(tutorialManager!=null)
					chkTutorialEnable.setChecked(tutorialManager.isEnabled());

				chkTutorialEnable.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						tutorialManager.setEnabled(((CheckBox) v).isChecked());
					}
				});
			}
			help.show(workspace_btn_help.isSelected());
			
			GAHelper.SendEvent(this, "MainMenuActivity", "Button", "Help");
		}
		
		if (main_menu_about_wnd_btn_esc==v) {
			mainmenuSelector.selectAll(false);
			ViewSelector.select(main_menu_about, false);
			
			main_menu_about_wnd.setVisibility(View.GONE);
			
			GAHelper.SendEvent(this, "MainMenuActivity", "Button", "About - close");
		}
		 
		// Destroys any ad and starts EditActivity with NEW_TASK and CLEAR_TOP, then finishes. When
		// ads are enabled, endSession then ends the process.
		if (main_menu_begin == v) {
			mainmenuSelector.selectAll(false);
    		ViewSelector.select(main_menu_begin, true);
			
			final Handler handler = new Handler();
		    handler.postDelayed(new Runnable() {
				  public void run() {
					  if (adManager!=null) {
							adManager.destroyAd();
						}
					  
					  Intent intent = new Intent();
					  intent.setClass(MainMenuActivity.this, EditActivity.class);
					  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					  GAHelper.SendEvent(MainMenuActivity.this, "MainMenuActivity", "Button", "Begin");
					  startActivity(intent);
					  finish();
					  
					  if(StaticHelper.isAdEnabled())
						  endSession();
				  }
		    }, 300);
		}
		
		if (main_menu_gallery == v) {
			mainmenuSelector.selectAll(false);
    		ViewSelector.select(main_menu_gallery, true);
			
			final Handler handler = new Handler();
		    handler.postDelayed(new Runnable() {
				  public void run() {
					  if (adManager!=null) {
							adManager.destroyAd();
					  }
					  Intent intent = new Intent();
					  intent.setClass(MainMenuActivity.this, GalleryActivity.class);
					  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					  startActivity(intent);
					  GAHelper.SendEvent(MainMenuActivity.this, "MainMenuActivity", "Button", "Gallery");
					  finish();
					  if(StaticHelper.isAdEnabled())
						  endSession();
				  }
		    }, 300);
		}
		
		// Unlike begin and gallery, opening the shop leaves this activity running.
		if (main_menu_shop == v) {
			mainmenuSelector.selectAll(false);
    		ViewSelector.select(main_menu_shop, true);
			
			final Handler handler = new Handler();
		    handler.postDelayed(new Runnable() {
				  public void run() {
					  Intent intent = new Intent();
					  intent.setClass(MainMenuActivity.this, ShopActivity.class);
					  startActivity(intent);
					  GAHelper.SendEvent(MainMenuActivity.this, "MainMenuActivity", "Button", "Shop");
				  }
		    }, 300);
 
		}
		
		// With a connection, opens the page with ACTION_VIEW, logs the action and clears
		// selection; without one, shows a warning and the selection stays.
		if (main_menu_likefb == v) {
			mainmenuSelector.selectAll(false);
    		ViewSelector.select(main_menu_likefb, true);
			
			final Handler handler = new Handler();
		    handler.postDelayed(new Runnable() {
				  public void run() {
					  if(!ViewHelper.CheckInternetConnection(MainMenuActivity.this)){
							Util.showAlert(MainMenuActivity.this, getString(R.string.system_warning), getString(R.string.system_message_check_internet_connection));
						}
						else{
						  Intent open=new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.facebook.com/ExampleGame"));
						  
						  startActivity(open);
						  MPoints.LogAction(MPoints.ActionMMFacebookLike);
						  GAHelper.SendEvent(MainMenuActivity.this, "MainMenuActivity", "Button", "FBLike");
						  mainmenuSelector.selectAll(false);
						}
				  }
		    }, 300);
			
			
		}
		
		// Toggles instead of clearing other selections; after the delay the window's visibility
		// follows the about button's selected state.
		if (main_menu_about == v) {
    		ViewSelector.ToggleSelectedState(main_menu_about);
			
			final Handler handler = new Handler();
		    handler.postDelayed(new Runnable() {
				  public void run() {
					  
					  if (main_menu_about.isSelected()) {
						  main_menu_about_wnd.setVisibility(View.VISIBLE);
					  }
					  else
					  {
						  main_menu_about_wnd.setVisibility(View.GONE);
					  }
					  
					  GAHelper.SendEvent(MainMenuActivity.this, "MainMenuActivity", "Button", "About");
				  }
		    }, 300);
			
		}
		
		if (main_menu_exit == v) {
			mainmenuSelector.selectAll(false);
    		ViewSelector.select(main_menu_exit, true);
			
			final Handler handler = new Handler();
		    handler.postDelayed(new Runnable() {
				  public void run() {
					  GAHelper.SendEvent(MainMenuActivity.this, "MainMenuActivity", "Button", "Exit");
					  mainmenuSelector.selectAll(false);
					  // finish and endSession run either when the rate dialog ends or at once if
					  // no dialog is shown.
					  boolean showed = AppRater.ShowRateDialog(MainMenuActivity.this, sharedPreferences, "PREF_APPRATER_EXIT_FROM_APP", new OnFinishDialogListener() {
						
						@Override
						public void onFinish() {
							finish();
							endSession();
						}
					});
					if (!showed){
						finish();
						endSession();
					}
				  }
		    }, 300);
		}
		
	}
	
	 /**
	  * doInBackground runs on a pool thread. It assigns sharedPreferences, registers the theme
	  * player, creates cdManager, looks up the offer views and sets the banner's click listener.
	  * Typefaces and countdown updates go through runOnUiThread. onPostExecute then runs the UI
	  * setup chain on the UI thread.
	  */
	 private class LongOperation extends AsyncTask<String, Void, String> {


	        @Override
	        protected String doInBackground(String... params) {
	        	sharedPreferences =  PreferenceManager.getDefaultSharedPreferences(MainMenuActivity.this);
				mediaPlayerManager.addMPlayer(MP_MAINTHEME);
				
				cdManager = new CountDownManager();
				final TextView offer_timer = (TextView) findViewById(R.id.offer_timer); 
				final TextView offer_off = (TextView) findViewById(R.id.offer_off);
				findViewById(R.id.banner_offer).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						  intent.setClass(MainMenuActivity.this, ShopActivity.class);
						  startActivity(intent);
						  GAHelper.SendEvent(MainMenuActivity.this, "MainMenuActivity", "Button", "Upgrade Pro - Offer Counter");
					}
				});
				
				MainMenuActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						
						offer_off.setTypeface(mainfont);
						offer_timer.setTypeface(mainfont);
						
					}
				});
				 
				// Countdown callbacks are marshalled to the UI thread. Example: onTick("04", "09")
				// sets the timer text to "04:09", and onFinish hides the offer through offerDie.
				cdManager.start(MainMenuActivity.this, new ICountDown() {
					
					@Override
					public void onFinish() {
						 
						MainMenuActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								offerDie();
							}
						});
					}
					
					@Override
					public void onTick(final String strM, final String strC) {
						MainMenuActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								offer_timer.setText(strM+":"+strC);
							}
						});
					}
				}, sharedPreferences);
				// If the countdown is already disabled, the offer is removed right away rather
				// than waiting for onFinish.
				if (!CountDownManager.countDownEnabled(MainMenuActivity.this, sharedPreferences)) {

					MainMenuActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							offerDie();
						}
					});
				
				}
	            return "Executed";
	        }

	        @Override
	        protected void onPostExecute(String result) {

	        	// Order matters: initTutorial creates tutorialManager, which initDBUI (through
	        	// loadPreferences) reads. initDBUI sets activityCreated before initResume starts
	        	// the music, and the ad timer starts last.
	        	initTutorial();
				initGetFreeWindow();
				
				// The promotional offer is skipped when getVersion() is 4.
				if (StaticHelper.getVersion()!= 4) {
					Promo.ShowAppTurboOffer(MainMenuActivity.this, sharedPreferences);
				}
				
				
				loadPreferences();
				findViewById(R.id.mainRLayout).invalidate();
				initResume();
				    
	            adTimerStart();
	        }

	       
	        @Override
	        protected void onProgressUpdate(Void... values) { 
	        }

			@Override
			protected void onPreExecute() { 
			}
	    }
	 
	 

	/**
	 * Created and shown in ProgressDialogTask.onPreExecute; dismissed by that task or by
	 * initPause.
	 */
	ProgressDialog progressDialog;
	/**
	 * Set only after a successful dismiss in ProgressDialogTask.onPostExecute; onKeyDown waits for
	 * it.
	 */
	boolean progressDialogDissmised=false;
	/**
	 * onPreExecute shows the dialog on the UI thread. doInBackground polls activityCreated every
	 * 100 ms, and an interrupt only prints the trace and keeps looping. onPostExecute dismisses
	 * the dialog. If dismiss throws, the flag stays false and keys keep default handling.
	 */
	private class ProgressDialogTask extends AsyncTask<String, Void, String> {

	        @Override
	        protected String doInBackground(String... params) {
	        	// Wait until the menu UI has been initialized
	        	while(!activityCreated){
	        		try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	        	}
	        	return "Executed";
	        }

	        @Override
	        protected void onPostExecute(String result) {
	        	
	        	try{
	        		if ( progressDialog != null )
		        	progressDialog.dismiss();
	        		
	        		progressDialogDissmised=true;
	        	}
	        	catch (Throwable throwable) { 
	        	}
	        }

	       
	        @Override
	        protected void onProgressUpdate(Void... values) { 
	        }
	        
	        @Override
			protected void onPreExecute() {
	        	// A failure while showing the dialog is swallowed; progressDialog may then be
	        	// assigned without being on screen.
	        	try{
	        		progressDialog = new ProgressDialog(MainMenuActivity.this);
					progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					progressDialog.setMessage(MainMenuActivity.this.getString(R.string.system_message_loading));
					progressDialog.show();
	        	}
	        	catch (Throwable throwable) { 
	        	}
	        }
	    }
}
