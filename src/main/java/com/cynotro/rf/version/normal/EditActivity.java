/*
 * EditActivity is the full-screen editor screen. onCreate inflates the layout, and init starts two
 * background tasks side by side: one shows a loading dialog until activityCreated is true, and the
 * other loads fonts, preferences and app data, builds the HostelView on the UI thread, and
 * optionally fills it from a saved entry. When that loading finishes, the tutorial overlays, item
 * board, touch listener and ad timer are wired up, and activityCreated is set. Picture results
 * from other activities wait for that flag, then load the image into the workspace through the
 * static file path in ItemBoardWorkspace. They find the image through media store queries, or copy
 * its stream into a temporary file. The back key, the managed dialogs and SaveTask decide between
 * saving, discarding and returning to MainMenuActivity.
 */
package com.cynotro.rf.version.normal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.cynotro.rf.code.Ad.Crosspromo.Promo;
import com.cynotro.rf.code.Ad.manager.LBAdManager;
import com.cynotro.rf.code.Ad.sessionm.MPoints;
import com.cynotro.rf.code.AppController.SceneController;
import com.cynotro.rf.code.Data.GDriveParser;
import com.cynotro.rf.code.Data.XML.ApplicationXMLData;
import com.cynotro.rf.code.Data.XML.DataManager;
import com.cynotro.rf.code.Data.XML.HostelViewData;
import com.cynotro.rf.code.Help.TutorialManager;
import com.cynotro.rf.code.HostelView.HostelView;
import com.cynotro.rf.code.Util.Analytics.AnalyticsExceptionParser;
import com.cynotro.rf.code.Util.Analytics.GAHelper;
import com.cynotro.rf.code.Util.ViewHelper;
import com.cynotro.rf.code.Util.ViewSelector;
import com.cynotro.rf.code.Widget.AniqroidTools.Resource;
import com.cynotro.rf.code.Widget.Dialog.DialogFactory;
import com.cynotro.rf.code.Widget.Dialog.ShareDialog;
import com.cynotro.rf.code.Widget.ItemBoard.ItemBoardWorkspace;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The main state is hostelView, sceneController and editActivity_ext_itemBoard. Loading sets them,
 * and touch handlers, dialogs and result handling then use them.
 */
public class EditActivity extends BaseRewardsActivity{
	
	/**
	 * Ids passed to showDialog. onCreateDialog has a case for each one, and any other id gets a
	 * plain empty Dialog there.
	 */
	private static final int DIALOG_DELETE = 991;
	private static final int DIALOG_COMMIT = 992;
	private static final int DIALOG_COMMIT_EFFECTS = 993;
	private static final int DIALOG_SAVE = 994;
	private static final int DIALOG_QUIT = 995;
	private static final int DIALOG_UPGRADE_FULL = 998;
	private static final int DIALOG_UPGRADE_FULL_DEMO = 1002;
	private static final int DIALOG_UPGRADE_APP = 1003;
	
	/**
	 * Request codes that ResultActivityTask switches on. A result with any other code still shows
	 * and then dismisses the loading dialog, but leaves the workspace as it is.
	 */
	private static final int OPTION_CAPTURE_PICTURE = 104;
	private static final int OPTION_PICTURE = 105;
	private static final int OPTION_PICTURE_GALLERY = 106;
	private static final int OPTION_PICTURE_NEW = 291;
	private static final int OPTION_CAPTURE_PICTURE_NEW = 294;
	private static final int OPTION_CROP_PICTURE = 1101;
		
	/**
	 * Loading dialog shared by ProgressDialogTask and SaveTask. Each of them dismisses a showing
	 * one before creating its own, so at most one of theirs is on screen.
	 */
	ProgressDialog dialog2;
	
	/**
	 * Null until LongOperation.onPostExecute creates it. The dialog buttons and the touch listener
	 * use it directly, so they rely on loading having finished.
	 */
	public volatile EditActivity_ext_ItemBoard editActivity_ext_itemBoard;
	
	/**
	 * Set once the share dialog has been shown after a save from DIALOG_SAVE. Later saves in this
	 * activity instance skip that dialog.
	 */
	public boolean shared = false;
	
	/**
	 * Assigned on LongOperation's background thread, so it is null until then. getPrefs returns
	 * this field.
	 */
	SharedPreferences sharedPreferences;
	
	/**
	 * Created only inside AdTask's timer, and only when StaticHelper.isAdEnabled(). Every use
	 * outside AdTask checks it for null first.
	 */
	LBAdManager adManager;
	
	// This field, activityCreated and editActivity_ext_itemBoard are set on the UI thread and polled
	// by the background tasks.
	volatile HostelView hostelView;
	
	/**
	 * Spinner that getBitmap shows and dismisses on the UI thread around a stream copy.
	 */
	private ProgressDialog mSpinner;
	
	/**
	 * Loading dialog that ResultActivityTask shows while it waits for the workspace to be ready.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * Taken from hostelView in the same UI runnable that creates hostelView.
	 */
	SceneController sceneController;
	
	boolean onFocusChanged = false;
	
	/**
	 * Loaded in LongOperation's background work and returned by getMainfont. initTutorial builds
	 * its own local font instead of reading this field.
	 */
	Typeface mainfont;
	
	/**
	 * One timer carries all the ad scheduling. initDestroy cancels it, which also stops the
	 * repeating task.
	 */
	Timer myTimer = new Timer();
	
	/**
	 * Reset to false in init, and set to true as the very last step of
	 * LongOperation.onPostExecute.
	 */
	volatile boolean activityCreated = false;

	TutorialManager tutorialManager;
	
	/**
	 * Saved workspace picked by gallery id. While it is null, initHostelView builds the TEMPLATE1
	 * workspace instead.
	 */
	HostelViewData hostelViewData = null;
	
	/**
	 * Set by ResultActivityTask before it waits. When a picture result is already pending,
	 * LongOperation skips loading the saved workspace for the gallery id.
	 */
	boolean getNewPhoto = false;
		
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the process-wide handler is an ExceptionReporter, it is given an
		// AnalyticsExceptionParser to use for uncaught exceptions.
		Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		if (uncaughtExceptionHandler instanceof ExceptionReporter) {
			ExceptionReporter exceptionReporter = (ExceptionReporter) uncaughtExceptionHandler;
			exceptionReporter.setExceptionParser(new AnalyticsExceptionParser());
		}
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ViewHelper.setLocale(this);
	    Resource.init(this);
	    
	    // If inflating throws anything (an OutOfMemoryError, for example), garbage collection is
	    // requested several times and the layout is inflated once more. A second failure leaves
	    // onCreate.
	    try{
	    	setContentView(R.layout.edit_activity);
	    }catch(Throwable e){
	  	  System.gc();
	  	  System.gc();
	  	  System.gc();
	  	  System.gc();
	  	  System.gc();
			setContentView(R.layout.edit_activity);
		}
	    
	    // A failure in init or in the MPoints setup is reported through GAHelper.SendE and
	    // swallowed, so the activity stays open.
	    try{
	    	init();
			MPoints.Init(this);
			MPoints.RegReceivers(this);
		}catch(Throwable e){
			GAHelper.SendE(e, true);
		}
	}
	
	public void init(){
		// Hidden until LongOperation.onPostExecute makes it visible, so a half-built editor is
		// never shown.
		findViewById(R.id.mainRLayout).setVisibility(View.INVISIBLE);
		activityCreated = false;
		onFocusChanged = false;
		
		// Both tasks must run in parallel. ProgressDialogTask loops until activityCreated, and
		// only LongOperation sets that flag. On the serial executor that execute() uses from
		// Honeycomb on, LongOperation would queue behind it and never start.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			new ProgressDialogTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			new LongOperation().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			new ProgressDialogTask().execute();
			new LongOperation().execute();
		}
	}
	
	public Typeface getMainfont(){
		return mainfont;
	}
	
	public SceneController getSceneController(){
		return sceneController;
	}
	
	public HostelView getHostelView(){
		return hostelView;
	}
	
	/**
	 * Runs on LongOperation's background thread. Any failure is reported and swallowed, and
	 * loading goes on.
	 */
	public void initDBUI(){
		try{
			StaticHelper.InitAppData();
		}catch(Throwable e){
			GAHelper.SendE(e, true);
		}
	}
	
	
	/**
	 * Called from background work, so the view is built in a runnable on the UI thread. hostelView
	 * and sceneController only become non-null once it runs, and LongOperation polls for that.
	 */
	public void initHostelView(){
  		runOnUiThread(new Runnable() {
			  @Override
			  public void run() {
				FrameLayout frameLayout = (FrameLayout)findViewById(R.id.innerFrame);
	  			
	  			hostelView = new HostelView(EditActivity.this);
	  		    hostelView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	  		    // A saved entry rebuilds that workspace. Without one, the TEMPLATE1 workspace is
	  		    // built.
	  		    if (hostelViewData != null){
	  		    	hostelView.initWorkspace(hostelViewData, EditActivity.this);
	  		    }else{
	  		    	hostelView.initWorkspace(HostelView.WORKSPACE_TYPE.TEMPLATE1);
	  		    }

		  		frameLayout.addView(hostelView);
				// Set in the same runnable as hostelView. Any UI-thread code that runs after
				// hostelView is seen therefore also sees sceneController.
				sceneController = hostelView.getSceneController();
			}
		});
		
	}

	/**
	 * Attached in LongOperation.onPostExecute. Only touch-down acts: in STATE_WORKSPACE it toggles
	 * the cogwheel button and switches to STATE_OBJECTS. Up and move are ignored.
	 */
	SceneController.OnTouchActionListener onTouchActionListener = new SceneController.OnTouchActionListener() {
		@Override
		public void touchActionUp(float x, float y, float oldX, float oldY) {
		}
		
		@Override
		public void touchActionMove(float x, float y, float oldX, float oldY) {
		}
		
		@Override
		public void touchActionDown(float x, float y, float oldX, float oldY) {
			if (sceneController.getCurrentState() == sceneController.STATE_WORKSPACE){
				View workspace_btn_cogwheel = findViewById(R.id.workspace_btn_cogwheel);
				ViewSelector.ToggleSelectedState(workspace_btn_cogwheel);
				editActivity_ext_itemBoard.changeSceneControllerState(sceneController.STATE_OBJECTS);
			}
		}
	};

	public TutorialManager getTutorialManager() {
		return tutorialManager;
	}
	
	/**
	 * During the first launch, activityCreated is still false here. LongOperation.onPostExecute
	 * calls initResume itself, so that first resume is not lost.
	 */
	@Override
	public void onResume() {
		super.onResume();
		LBAdManager.OnResumeStatic();
		if (adManager != null){
			adManager.onResume(this);
		}
		if (activityCreated){
			initResume();
		}
	}

	boolean progress1Finished = false;

	/**
	 * Checks for new achievements, then lets StaticHelper.disableAd act on mainRLayout. Runs on
	 * each resume after loading.
	 */
	public void initResume(){
		LBAdManager.checkForNewAchievements(this);
		StaticHelper.disableAd(this, R.id.mainRLayout);
	}
	
	public SharedPreferences getPrefs(){
		return sharedPreferences;
	}
	
	public void initTutorial(){
		// The tutorial state comes from sharedPreferences, so this must run after LongOperation
		// has assigned them.
		tutorialManager = new TutorialManager(sharedPreferences);
		
		Typeface mainfont = ViewHelper.CreateMainFont(getAssets());
		
		final ViewGroup tutorial_edit_layout1 = (ViewGroup) findViewById(R.id.tutorial_edit_layout1);
		final ViewGroup tutorial_edit_layout1_next1 = (ViewGroup) findViewById(R.id.tutorial_edit_layout1_next1);
		final ViewGroup tutorial_edit_layout3_objects1 = (ViewGroup) findViewById(R.id.tutorial_edit_layout3_objects1);
		
		// All three overlays start hidden. The touch listeners return true for every action, so
		// touches never reach the views under an overlay.
		tutorial_edit_layout1.setVisibility(View.GONE);
		tutorial_edit_layout1.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				// Touch-down on the first overlay hides it and shows the objects overlay. The
				// analytics event is sent only on touch-up.
				case MotionEvent.ACTION_DOWN:
					tutorialManager.hide(EditActivity.this, tutorialManager.tutorial_edit_layout1);
					tutorialManager.show(EditActivity.this, tutorialManager.tutorial_edit_layout3_objects1);
					break;
				case MotionEvent.ACTION_UP:
					GAHelper.SendEvent(EditActivity.this, "EditActivity", "Tutorial", 
							tutorialManager.tutorial_edit_layout1.getKey() + " - finger next");
					break;
				}
				return true;
			}
		});
		
		tutorial_edit_layout1_next1.setVisibility(View.GONE);
		tutorial_edit_layout1_next1.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				// Touch-down closes this overlay through closeTutorial rather than hide.
				case MotionEvent.ACTION_DOWN:
					tutorialManager.closeTutorial(EditActivity.this, tutorialManager.tutorial_edit_layout1_next1);
					break;
				case MotionEvent.ACTION_UP:
					GAHelper.SendEvent(EditActivity.this, "EditActivity", "Tutorial", 
							tutorialManager.tutorial_edit_layout1_next1.getKey() + " - finger close");
					break;
				}
				return true;
			}
		});
		
		tutorial_edit_layout3_objects1.setVisibility(View.GONE);
		tutorial_edit_layout3_objects1.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					tutorialManager.closeTutorial(EditActivity.this, tutorialManager.tutorial_edit_layout3_objects1);
					break;
				case MotionEvent.ACTION_UP:
					GAHelper.SendEvent(EditActivity.this, "EditActivity", "Tutorial", 
							tutorialManager.tutorial_edit_layout3_objects1.getKey() + " - finger close");
					break;
				}
				return true;
			}
		});
		
		// Performs the same step as touching the first overlay, but logs it as a button press.
		View tutorial_edit_btn_next1 = findViewById(R.id.tutorial_edit_btn_next1);
		tutorial_edit_btn_next1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tutorialManager.hide(EditActivity.this, tutorialManager.tutorial_edit_layout1);
				tutorialManager.show(EditActivity.this, tutorialManager.tutorial_edit_layout3_objects1);
				GAHelper.SendEvent(EditActivity.this, "EditActivity", "Tutorial", 
						tutorialManager.tutorial_edit_layout1.getKey() + " - btn next");
			}
		});
		
		ViewHelper.applyCustomFont(tutorial_edit_layout1, mainfont);
		ViewHelper.applyCustomFont(tutorial_edit_layout1_next1, mainfont);
		ViewHelper.applyCustomFont(tutorial_edit_layout3_objects1, mainfont);
	}
	
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never reaches super.onKeyDown, so only this switch decides what back does.
        // Other keys go to the default handling.
        boolean result = false;
        View vBanner = findViewById(R.id.banner_fullscreen_rfpro);

		switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	        	// When the ad manager consumes back, nothing else happens. Otherwise the first
	        	// visible item in this order is closed: the first tutorial overlay, the next
	        	// overlay, the objects overlay, the full-screen banner.
	        	if (adManager != null && adManager.backPressed()){
	        	}else{
	        		if (findViewById(R.id.tutorial_edit_layout1).getVisibility() == View.VISIBLE){
	        			tutorialManager.hide(this, tutorialManager.tutorial_edit_layout1);
	        			tutorialManager.show(this, tutorialManager.tutorial_edit_layout3_objects1);
	        			GAHelper.SendEvent(EditActivity.this, "EditActivity", "Tutorial", 
	        					tutorialManager.tutorial_edit_layout1.getKey() + " - back btn closed");
	        		}else if (findViewById(R.id.tutorial_edit_layout1_next1).getVisibility() == View.VISIBLE){
	        			tutorialManager.closeTutorial(this, tutorialManager.tutorial_edit_layout1_next1);
	        			GAHelper.SendEvent(EditActivity.this, "EditActivity", "Tutorial", 
	        					tutorialManager.tutorial_edit_layout1_next1.getKey() + " - back btn closed");
	        		}else if (findViewById(R.id.tutorial_edit_layout3_objects1).getVisibility() == View.VISIBLE){
	        			tutorialManager.closeTutorial(this, tutorialManager.tutorial_edit_layout3_objects1);
	        			GAHelper.SendEvent(EditActivity.this, "EditActivity", "Tutorial", 
	        					tutorialManager.tutorial_edit_layout3_objects1.getKey() + " - back btn closed");
	        		}else if (vBanner != null && vBanner.getVisibility() == View.VISIBLE){
	        			findViewById(R.id.banner_fullscreen_rfpro).setVisibility(View.GONE);
	        		}else{
	        			// Leaving with unsaved changes shows DIALOG_QUIT. With none, it
	        			// returns straight to the main menu.
	        			if (hostelView != null && hostelView.isUpdated()){
	        				// isUpdated is true after a picture has been loaded, since every load
	        				// path calls setUpdated(true).
	        				showDialog(DIALOG_QUIT);
	        			}else{
	    	        		newSessionMainMenu();
	        			}
	        		}
	        	}
	            break;
	    }
		
	    if (keyCode != KeyEvent.KEYCODE_BACK) {
	        result = super.onKeyDown(keyCode, event);
	    }
	    return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK){
			// Only RESULT_OK results are handled, so a cancelled pick or capture changes nothing.
			// The request code is boxed so it can travel with the Intent in the Object varargs.
			new ResultActivityTask().execute(Integer.valueOf(requestCode), data);
		}
	}
	
	/**
	 * Background work only waits for readiness. All handling happens in onPostExecute on the UI
	 * thread, where the views may be touched.
	 */
	private class ResultActivityTask extends AsyncTask<Object, Void, String> {
		int requestCode;
		Intent data;
		
	    protected String doInBackground(Object... urls) {
	    	requestCode = (Integer) urls[0];
	    	data = (Intent) urls[1];
	    	// Set before the wait, so a LongOperation that has not yet read its extras opens the
	    	// template rather than the saved entry.
	    	getNewPhoto = true;
	    	// Wait until the workspace and the item board are ready
	    	while (hostelView == null || !activityCreated || editActivity_ext_itemBoard == null){
	    		try {
	    			Thread.sleep(500);
	    		} catch (InterruptedException e) {
	    			e.printStackTrace();
	    		}
	    	}
	    	
	        return "Executed";
	    }

	    protected void onPostExecute(String result) {
	    	// Only records which part is missing. The switch below runs either way.
	    	ItemBoardWorkspace itb = null;
			if (editActivity_ext_itemBoard != null){
				itb = editActivity_ext_itemBoard.getIbWorkspace();
				if (itb == null){
					GAHelper.SendEvent(EditActivity.this, "EditActivity", "ERROR_TRACK: ResultActivityTask", "itb == null");
				}
			}else{
				GAHelper.SendEvent(EditActivity.this, "EditActivity", "ERROR_TRACK: ResultActivityTask", "editActivity_ext_itemBoard == null");
			}
	    	switch(requestCode){
			// Crop results go straight to the item board workspace.
			case OPTION_CROP_PICTURE:
				editActivity_ext_itemBoard.getIbWorkspace().resultCrop(data);
				break;
	    	// Up to three sources are tried in order: the DATA column from getPath, the uri's own
	    	// path, then getPath2. For example, a content uri whose DATA column gives an existing
	    	// file path is used at once. When the intent has no uri at all, getSamsungPath
	    	// supplies the newest media store image.
	    	case OPTION_PICTURE:
				Uri selectedImageUri = data.getData();
				if (selectedImageUri != null){
					String filemanagerstring = selectedImageUri.getPath();
					
					String selectedImagePath = getPath(selectedImageUri);
					
					boolean pathFound = false;
					boolean fileManagerFound = false;
					
			        if(selectedImagePath != null){
			        	File f = new File(selectedImagePath);
			        	if(f.exists()) {
			        		ItemBoardWorkspace.setFilePath(selectedImagePath);
			        		pathFound = true;
			        	}
			        }
					
			        if (filemanagerstring != null && !pathFound){
			        	File f = new File(filemanagerstring);
			        	if(f.exists()) {
			        		ItemBoardWorkspace.setFilePath(filemanagerstring);
			        		fileManagerFound = true;
			        	}
			        }
					
					// The workspace is rebuilt from the static file path and marked updated, which
					// makes the back key offer DIALOG_QUIT.
					if (pathFound || fileManagerFound){
						hostelView.initWorkspace(HostelView.WORKSPACE_TYPE.FILE_PATH);
						hostelView.setUpdated(true);
						hostelView.invalidate();
					}else{
						getPath2(data);
					}
				}else{
					String filemanagerstring = getSamsungPath();
					if (filemanagerstring != null){
	    	        	File f = new File(filemanagerstring);
	    	        	if(f.exists()) {
				    		ItemBoardWorkspace.setFilePath(filemanagerstring);
				    		hostelView.initWorkspace(HostelView.WORKSPACE_TYPE.FILE_PATH);
				    		hostelView.setUpdated(true);
							hostelView.invalidate();
	    	        	}
					}
				}
				// Logged for this request code even when no file was found.
				MPoints.LogAction(MPoints.ActionGetPhotoGallery);
				break;
			// The item board workspace handles the result itself. The editor then goes to
			// STATE_OBJECTS and toggles the cogwheel button. Errors are reported and swallowed.
			case OPTION_PICTURE_NEW:
	    		try{
					editActivity_ext_itemBoard.getIbWorkspace().resultPickPicture(requestCode, data);
					editActivity_ext_itemBoard.changeSceneControllerState(sceneController.STATE_OBJECTS);
					View workspace_btn_cogwheel = findViewById(R.id.workspace_btn_cogwheel);
					ViewSelector.ToggleSelectedState(workspace_btn_cogwheel);
				}catch(Throwable e){
					GAHelper.SendE(e, true);
				}
	    		break;
	    	case OPTION_PICTURE_GALLERY:
				// The picking activity returns the path in the "FilePath" extra.
				String str = data.getExtras().getString("FilePath");
				ItemBoardWorkspace.setFilePath(str);
	    		hostelView.initWorkspace(HostelView.WORKSPACE_TYPE.FILE_PATH);
	    		hostelView.setUpdated(true);
				hostelView.invalidate();
				MPoints.LogAction(MPoints.ActionGetPhotoGallery);
				break;
			case OPTION_CAPTURE_PICTURE_NEW:
				try{
					editActivity_ext_itemBoard.getIbWorkspace().resultCapturePicture(requestCode, data);
					editActivity_ext_itemBoard.changeSceneControllerState(sceneController.STATE_OBJECTS);
					View workspace_btn_cogwheel = findViewById(R.id.workspace_btn_cogwheel);
					ViewSelector.ToggleSelectedState(workspace_btn_cogwheel);
				}catch(Throwable e){
					GAHelper.SendE(e, true);
				}
				break;
			case OPTION_CAPTURE_PICTURE:
				try{
			    	// The capture target path was stored in ItemBoardWorkspace before the camera
			    	// started. If no file exists there, the newest media store image is used
			    	// instead.
			    	File f = new File(ItemBoardWorkspace.getFilePath());
			    	if (!f.exists()){
			    		String filemanagerstring = getSamsungPath();
			    		ItemBoardWorkspace.setFilePath(filemanagerstring);
			    	}
		    		hostelView.initWorkspace(HostelView.WORKSPACE_TYPE.FILE_PATH);
		    		hostelView.setUpdated(true);
					MPoints.LogAction(MPoints.ActionGetPhotoCamera);
					hostelView.invalidate();
				}catch(Throwable e){
					GAHelper.SendE(e, true);
				}
				break;
	    	}
	    	
	    	// Closes the dialog from onPreExecute. Any failure in dismissing is ignored.
	    	try{
		    	if (progressDialog != null && progressDialog.isShowing()){
	            	progressDialog.dismiss();
				}
	    	} catch (Throwable e){
			}
	    }

	    @Override
	    protected void onPreExecute() {
	    	// Runs on the UI thread before the wait. It replaces any showing loading dialog with a
	    	// new one.
	    	try{
		    	if (progressDialog != null && progressDialog.isShowing()){
	            	progressDialog.dismiss();
				}
		    	progressDialog = new ProgressDialog(EditActivity.this);
		    	progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    	progressDialog.setMessage(getString(R.string.system_message_loading));
		    	progressDialog.show();
	    	} catch (Throwable e){
			}
	    }

	    @Override
	    protected void onProgressUpdate(Void... values) {
	    }
	}
	
	/**
	 * Reads the DATA column from the first row of a query on the uri, or returns null when the
	 * query gives no cursor. startManagingCursor hands the cursor to the activity's lifecycle.
	 */
	public String getPath(Uri uri) {
	    String[] projection = { MediaStore.Images.Media.DATA };
	    Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
	    if (cursor != null){
	        cursor.moveToFirst();
	        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	        String imgPath = cursor.getString(column_index);
	        startManagingCursor(cursor);
	        return imgPath;
	    }else return null;
	}
	
	public void getPath2(Intent data) {
		  Uri selectedImage = data.getData();
		  String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};

		  Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		  // The query above already used the original uri. Only later checks and the copy see the
		  // rewritten gallery3d authority.
		  if(selectedImage.toString().startsWith("content://com.android.gallery3d.provider")){
			  selectedImage = Uri.parse(selectedImage.toString().replace("com.android.gallery3d","com.google.android.gallery3d"));
		  }
		  if (cursor != null){
			  cursor.moveToFirst();
			  int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			  // For gallery3d provider uris, the bytes are copied on a new thread by getBitmap,
			  // and only when the DISPLAY_NAME column exists. Other uris use the DATA column as a
			  // file path right away.
			  if (selectedImage.toString().startsWith("content://com.google.android.gallery3d") ||
					  selectedImage.toString().startsWith("content://com.sec.android.gallery3d")){
				  final Uri uriurl = selectedImage;
				  if (cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME) != -1){
					  new Thread(new Runnable()
					  {
				          public void run() {
				        	  getBitmap("temp.jpg", uriurl);
							}
						}).start();
				  }
				  cursor.close();
			  }else{
				  final String filePath = cursor.getString(columnIndex);
				  cursor.close();
				  ItemBoardWorkspace.setFilePath(filePath);
	  			  hostelView.initWorkspace(HostelView.WORKSPACE_TYPE.FILE_PATH);
	  			  hostelView.setUpdated(true);
				  hostelView.invalidate();
			  }
		  } else{
			  // With no cursor, any non-empty uri is copied through getBitmap on a new thread.
			  if (selectedImage != null){
				  final Uri uriurl = selectedImage;
				  if (selectedImage.toString().length() > 0){
					  new Thread(new Runnable(){
				  			@Override
				  			public void run(){
				  				getBitmap("temp.jpg", uriurl);
				  			}
				  		}).start();
				  }
			  }
		  }
	}
	
	/**
	 * Returns the DATA path of the media store image with the highest _ID, which is the most
	 * recently added one, or null when there is none. The thumbnail query reads values but keeps
	 * none of them.
	 */
	public String getSamsungPath() {
        final String[] imageColumns = {MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.KIND, MediaStore.Images.Thumbnails.DATA};
        // Thumbnails of MINI_KIND, newest _ID first.
        final String imageOrderBy = MediaStore.Images.Thumbnails._ID + " DESC";
        final String imageWhere = MediaStore.Images.Thumbnails.KIND + "=" + MediaStore.Images.Thumbnails.MINI_KIND;
        // Plain queries, not managed ones: these cursors are closed here, so the activity must not
        // requery them when it restarts.
        Cursor imageThumbnailCursor = getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, imageColumns, imageWhere, null,imageOrderBy);
        String imagePath = null;
        try{
            if (imageThumbnailCursor.moveToFirst()){
                imageThumbnailCursor.getLong(imageThumbnailCursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.IMAGE_ID));
                imageThumbnailCursor.getLong(imageThumbnailCursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails._ID));
                imageThumbnailCursor.getString(imageThumbnailCursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
            }
        }finally{
            imageThumbnailCursor.close();
        }
        final String[] originalImageColumns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        final String originalImageOrderBy = MediaStore.Images.Media._ID + " DESC";
        imageThumbnailCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, originalImageColumns, null, null, originalImageOrderBy);
        try{
            // With no images at all the path stays null.
            if (imageThumbnailCursor.moveToFirst())
                imagePath = imageThumbnailCursor.getString(imageThumbnailCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        } finally{
            imageThumbnailCursor.close();
        }
        return imagePath;
	}
	
	// Copies the picture behind the given uri into a temporary file and opens it in the workspace
	private void getBitmap(String tag, Uri url) {
		// Posted rather than shown directly, because this method runs on a worker thread, so the
		// spinner may appear after copying has begun.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mSpinner = new ProgressDialog(EditActivity.this);
				mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mSpinner.setMessage(getString(R.string.system_message_loading));
				mSpinner.show();
			}
		});
		
		File cacheDir;
		// The temporary folder is ".temp" on external storage when it is mounted, and the app
		// cache directory otherwise. mkdirs creates it on first use.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			cacheDir = new File(Environment.getExternalStorageDirectory(), ".temp");
		}else{
			cacheDir = getCacheDir();
		}
		if (!cacheDir.exists()){
			cacheDir.mkdirs();
		}
		// Every caller passes "temp.jpg", so each copy overwrites the previous one.
		File f = new File(cacheDir, tag);
		try{
			InputStream is;
			// Gallery provider uris, and any other content uri, have to be opened through the
			// content resolver. Anything else is opened as a URL stream.
			if (url.toString().startsWith("content://com.google.android.gallery3d") ||
					url.toString().startsWith("content://com.sec.android.gallery3d") ||
					ContentResolver.SCHEME_CONTENT.equals(url.getScheme())){
				is = getContentResolver().openInputStream(url);
			}else{
				is = new URL(url.toString()).openStream();
			}
			try{
				OutputStream os = new FileOutputStream(f);
				try{
					// Copies 1024 bytes at a time until read returns -1. The inner finally closes
					// the output and the outer one closes the input, even when the copy throws.
					byte[] buffer = new byte[1024];
					int len;
					while ((len = is.read(buffer)) != -1){
						os.write(buffer, 0, len);
					}
				}finally{
					os.close();
				}
			}finally{
				is.close();
			}
			ItemBoardWorkspace.setFilePath(f.getAbsolutePath());
			// The workspace is rebuilt on the UI thread, which also draws it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hostelView.initWorkspace(HostelView.WORKSPACE_TYPE.FILE_PATH);
					hostelView.setUpdated(true);
				}
			});
		}catch(Throwable e){
			e.printStackTrace();
			GAHelper.SendE(e, true);
		}
		
		// Runs whether or not the copy worked. It dismisses the spinner and redraws the view.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mSpinner != null){
					mSpinner.dismiss();
				}
				hostelView.invalidate();
			}
		});
	}
	
	/**
	 * doInBackground only schedules work on myTimer. Timer threads cannot touch views, so every
	 * step is posted back to the UI thread.
	 */
	private class AdTask extends AsyncTask<String, Void, String> {
		
	    @Override
	    protected String doInBackground(String... urls){
	        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(EditActivity.this);
	        
	        // With the defaults, the first random ad comes 10000 + 45000 = 55000 ms after this
	        // task runs, then one every 70000 ms: at 125 s, 195 s and so on.
	        final int PREF_EDIT_FIRST_DELAY = prefs.getInt("PREF_EDIT_FIRST_DELAY", 45000);
	        final int PREF_EDIT_NEXT_DELAY  = prefs.getInt("PREF_EDIT_NEXT_DELAY", 70000);
	        

	    	// The first task runs once after 10000 ms. It creates the ad manager and starts the
	    	// repeating task only when ads are enabled then.
	    	myTimer.schedule(new TimerTask() {
	            @Override
	            public void run() {
	            	runOnUiThread(new Runnable() {
					    public void run() {
							if (StaticHelper.isAdEnabled()){
								adManager = new LBAdManager();
								adManager.init(EditActivity.this, LBAdManager.activities.Edit, prefs);
								adManager.loadSmallBanner(prefs, EditActivity.this);
								
								myTimer.scheduleAtFixedRate(new TimerTask() {
					                @Override
					                public void run() {
					                	runOnUiThread(new Runnable() {
											    public void run() {
											    	adManager.showRandom(prefs.getBoolean("SHOW_RF_BANNERS_FIRST", true));
											    }
					                	});
					                }
					            }, PREF_EDIT_FIRST_DELAY, PREF_EDIT_NEXT_DELAY);
							}
					    }
	            	});
	            }

	        }, 10000);
	        
	        return "Executed";
	    }

	    @Override
	    protected void onPostExecute(String result) {
	        
	    }
	 
	    @Override
	    protected void onPreExecute() {}
	    
	    @Override
	    protected void onProgressUpdate(Void... values) {}
	}
	
	/**
	 * Runs the loading work off the UI thread. init starts it on the thread pool so it is never
	 * stuck behind ProgressDialogTask.
	 */
	private class LongOperation extends AsyncTask<String, Void, String> {

	    protected String doInBackground(String... urls) {
	    	
			mainfont = ViewHelper.CreateMainFont(getAssets());
	        
			new DataManager();
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(EditActivity.this);
			
			initDBUI();
	        
	        // A launch with a gallery id above 0, and no picture result pending, loads the app
	        // data asynchronously and builds the view from the entry with that id. A failed load
	        // falls back to the template.
	        final Intent intent = getIntent();
	        Bundle bundle = intent.getExtras();
	        if (bundle != null){
	        	try {
	        		final int id = bundle.getInt("PE_VIEW_ID_FROM_GALLERY");
		        	if (id > 0 && !getNewPhoto){
		        		DataManager.loadCallback(EditActivity.this, new DataManager.OnApplicationXMLDataLoaded(){
							@Override
							public void dataLoaded(ApplicationXMLData data) {
								hostelViewData = data.get(id);
								initHostelView();
							}
							@Override
							public void dataFailToLoad() {
								initHostelView();
							}
						});
			        }else{
			        	initHostelView();
		        	}
		        	// Logged for any launch with extras, with or without an id.
		        	MPoints.LogAction(MPoints.ActionGalleryEdit);
	        	}catch(Throwable e){
					GAHelper.SendE(e, true);
					ViewHelper.showAlert(EditActivity.this, getString(R.string.system_warning), getString(R.string.system_some_error));
	        	}
	        }
	        else{
	        	initHostelView();
	        }
	        
	        // Version 4 skips both GDriveParser here and the promo offer in onPostExecute.
	        if (StaticHelper.getVersion() != 4){
	        	new GDriveParser().startURLConnect(EditActivity.this, sharedPreferences);
	        }
	        
	        // Polls every 300 ms until the UI runnable in initHostelView has set hostelView.
	        // onPostExecute also runs on the UI thread after that runnable has finished, so
	        // sceneController is set by then.
	        while(!(hostelView != null || sceneController != null)){
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
	        return "Executed";
	    }

	    /**
	     * The order matters. The item board must exist before its state is set and the touch
	     * listener is attached, and activityCreated goes true last. That releases
	     * ProgressDialogTask and ResultActivityTask, and lets onResume call initResume.
	     */
	    @Override
	    protected void onPostExecute(String result) {
	    	initTutorial();
	    	editActivity_ext_itemBoard = new EditActivity_ext_ItemBoard(EditActivity.this);
	    	editActivity_ext_itemBoard.init();
			editActivity_ext_itemBoard.changeSceneControllerState(sceneController.STATE_OBJECTS);
			sceneController.setOnTouchActionListener(onTouchActionListener);
			new AdTask().execute("");

			findViewById(R.id.mainRLayout).setVisibility(View.VISIBLE);
			
			if (StaticHelper.getVersion() != 4){
				Promo.ShowAppTurboOffer(EditActivity.this, sharedPreferences);
			}
			
			// Covers the onResume that ran while loading was still going on, when activityCreated
			// was false.
			initResume();
			activityCreated = true;
	    }
	 
	    @Override
	    protected void onPreExecute() {}
	    
	    @Override
	    protected void onProgressUpdate(Void... values) {}

	}
	
	private class ProgressDialogTask extends AsyncTask<String, Void, String> {
		
	    /**
	     * Only waits, polling activityCreated every 100 ms. The dialog is shown in onPreExecute
	     * and dismissed in onPostExecute.
	     */
	    protected String doInBackground(String... urls) {
	        progress1Finished = true;
	        while (!activityCreated){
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
	    	if (dialog2 != null && dialog2.isShowing()){
	    		dialog2.dismiss();
			}
	    }
	 
	    @Override
	    protected void onPreExecute() {
	    	try{
	    		if (dialog2 != null && dialog2.isShowing()){
	    			dialog2.dismiss();
				}
		    	dialog2 = new ProgressDialog(EditActivity.this);
		    	dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    	dialog2.setMessage(getString(R.string.system_message_loading));
		    	dialog2.show();
	    	} catch (Throwable e){
			}
	    }
	 
	    @Override
	    protected void onProgressUpdate(Void... values) {
	    }

	}
	
	/**
	 * Frees the view if one exists and starts MainMenuActivity. It then finishes and ends the
	 * whole process with System.exit(0).
	 */
	public void newSessionMainMenu(){
		if (hostelView != null)
			hostelView.free();
		Intent intent = new Intent();
		intent.setClass(this, MainMenuActivity.class);
		startActivity(intent);
		finish();
		System.exit(0);
	}

	/**
	 * Called from onStop. It pairs with onStart's reportActivityStart and clears the same image
	 * memory cache.
	 */
	public void initStop(){
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		ImageLoader.getInstance().clearMemoryCache();
	}
	
	public void initPause(){
		LBAdManager.OnPauseStatic();
		if (adManager != null){
			adManager.onPause(this);
		}
	}
	
	/**
	 * Cancelling the timer stops the ad schedule. The MPoints receivers registered in onCreate are
	 * unregistered here.
	 */
	public void initDestroy(){
		myTimer.cancel();
		MPoints.UnRegReceivers(this);
		if (adManager != null){
			adManager.destroyAd();
		}
		if (hostelView != null)
			hostelView.destroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		initPause();
	}
	
	@Override
	public void onStart(){
		super.onStart();
		ImageLoader.getInstance().clearMemoryCache();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop(){
		super.onStop();
		initStop();
	}
	
	@Override
	public void onDestroy(){
    	Log.d("rotten friends EA", " onDestroy()");
		super.onDestroy();
		initDestroy();
	}
	
	/**
	 * Managed dialogs: the platform calls this once per id and shows the same instance again on
	 * later showDialog calls. Every dialog here is non-cancelable, so only its buttons close it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    AlertDialog.Builder builder;
	    switch(id) {
	    // Yes removes the object through the item board. Both buttons clear the left panel's
	    // object selection.
	    case DIALOG_DELETE:
	    	builder = new AlertDialog.Builder(this);
		    builder.setMessage(R.string.edit_delete_message);
		    builder.setPositiveButton(getString(R.string.system_yes), new DialogInterface.OnClickListener() {
		    	@Override
		    	public void onClick(DialogInterface dialog, int id) {
		    		editActivity_ext_itemBoard.removeObject(sceneController);
		    		editActivity_ext_itemBoard.getSelectorLeftPanelObjects().selectAll(false);
		    	}
		    });
		    builder.setNegativeButton(getString(R.string.system_no), new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int id)
		    	{
		    		editActivity_ext_itemBoard.getSelectorLeftPanelObjects().selectAll(false);
		    		dialog.cancel();
		    	}
		    });
		    builder.setCancelable(false);
	        dialog = builder.create();
	        break;
	    // Yes commits the objects layer into the scene and logs it. Both buttons clear the object
	    // selection.
	    case DIALOG_COMMIT:
	    	builder = new AlertDialog.Builder(this);
		    builder.setMessage(R.string.edit_commit_message);
		    builder.setPositiveButton(getString(R.string.system_yes), new DialogInterface.OnClickListener() {
		    	@Override
		    	public void onClick(DialogInterface dialog, int id) {
		    		editActivity_ext_itemBoard.commitObjectsLayer(sceneController);
		    		editActivity_ext_itemBoard.getSelectorLeftPanelObjects().selectAll(false);
		    		GAHelper.SendEvent(EditActivity.this, "EditActivity", "Button", "Objects Commit");
		    	}
		    });
		    builder.setNegativeButton(getString(R.string.system_no), new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int id)
		    	{
		    		editActivity_ext_itemBoard.getSelectorLeftPanelObjects().selectAll(false);
		    		dialog.cancel();
		    	}
		    });
		    builder.setCancelable(false);
	        dialog = builder.create();
	        break;
	   // Same as DIALOG_COMMIT, but for the effects layer and the effects panel selection.
	   case DIALOG_COMMIT_EFFECTS:
	    	builder = new AlertDialog.Builder(this);
		    builder.setMessage(R.string.edit_commit_message);
		    builder.setPositiveButton(getString(R.string.system_yes), new DialogInterface.OnClickListener() {
		    	@Override
		    	public void onClick(DialogInterface dialog, int id) {
		    		editActivity_ext_itemBoard.commitEffectsLayer(sceneController);
		    		editActivity_ext_itemBoard.getSelectorLeftPanelEffects().selectAll(false);
		    		GAHelper.SendEvent(EditActivity.this, "EditActivity", "Button", "Effects Commit");
		    	}
		    });
		    builder.setNegativeButton(getString(R.string.system_no), new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int id)
		    	{
		    		editActivity_ext_itemBoard.getSelectorLeftPanelEffects().selectAll(false);
		    		dialog.cancel();
		    	}
		    });
		    builder.setCancelable(false);
	        dialog = builder.create();
	        break;
		case DIALOG_SAVE:
			builder = new AlertDialog.Builder(this);
		    builder.setMessage(R.string.edit_save_message);
		    builder.setPositiveButton(getString(R.string.system_yes), new DialogInterface.OnClickListener() {
		    	@Override
		    	public void onClick(DialogInterface dialog, int id) {
			    	// A null result from the load skips everything, and the dialog simply closes.
			    	final ApplicationXMLData appData = DataManager.load(EditActivity.this, ViewHelper.getIMEICrypt(getContentResolver()));
					if (appData != null){
						// With projects limited, more than 9 stored entries and a new id, the
						// upgrade prompt appears instead. For example, getSise() 10 with a new id
						// leads to DIALOG_UPGRADE_FULL, while 9 entries allow the save.
						if (StaticHelper.isProjectsLimited() && appData.getSise() > 9 
								&& appData.checkForNewId(getHostelView().getId())){
							showDialog(DIALOG_UPGRADE_FULL);
							dialog.cancel();
						}else{
							editActivity_ext_itemBoard.saveWorkspace(EditActivity.this, hostelView, appData);
					    	editActivity_ext_itemBoard.getWorkspaceSelector().selectAll(false);
					    	Toast.makeText(EditActivity.this, R.string.edit_save_message_success, Toast.LENGTH_SHORT).show();
					    	
					    	// The share dialog follows only the first successful save in this
					    	// activity instance.
					    	if (!shared){
					    		ShareDialog shareDialog = DialogFactory.createShareDialog(EditActivity.this, getHostelView());
					    		shareDialog.show();
					    		GAHelper.SendEvent(EditActivity.this, "EditActivity", "ShareDialog", "first save");
					    		shared = true;
					    	}
						}
					}
		    	}
		    });
		    builder.setNegativeButton(getString(R.string.system_no), new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int id)
		    	{
		    		editActivity_ext_itemBoard.getWorkspaceSelector().selectAll(false);
		    		dialog.cancel();
		    	}
		    });
		    builder.setCancelable(false);
			dialog = builder.create();
			break;
	    case DIALOG_QUIT:
			builder = new AlertDialog.Builder(this);
		    builder.setMessage(getString(R.string.edit_quit_message));
		    
		    // Exit leaves without saving. It first deletes files/camera.jpg under the application
		    // data path when that path is valid and the file exists.
		    builder.setNeutralButton(getString(R.string.edit_quit_message_exit), new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int id) {
			    	dialog.cancel();
			    	String path = ViewHelper.GetApplicationDataPath() + "/files/camera.jpg";
			    	if (ViewHelper.IsValidPath(path)){
				    	File f = new File(path);
				    	if (f.exists()){
				    		f.delete();
				    	}
			    	}
			    	newSessionMainMenu();
			    }
		    });
			
		    builder.setPositiveButton(getString(R.string.edit_quit_message_save), new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int id) {
	            	// Saving runs through SaveTask, which goes to the main menu or to the demo
	            	// upgrade prompt afterwards.
	            	new SaveTask().execute(dialog);
			    }
			});
		    
		    builder.setNegativeButton(getString(R.string.system_cancel), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			         dialog.cancel();
			    }
		    });
		    builder.setCancelable(false);
		    dialog = builder.create();
		    break;
	    case DIALOG_UPGRADE_FULL:
			builder = new AlertDialog.Builder(this);
		    builder.setMessage(R.string.app_upgrade_full);
		    // Opens ShopActivity on top of the editor, which stays open beneath it.
		    builder.setPositiveButton(getString(R.string.system_yes), new DialogInterface.OnClickListener() {
		    	@Override
		    	public void onClick(DialogInterface dialog, int id) {
		    		Intent intent = new Intent();
		    		intent.setClass(EditActivity.this, ShopActivity.class);
		    		startActivity(intent);
		    	}
		    });
		    builder.setNegativeButton(getString(R.string.system_no), new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int id) {
		    		dialog.cancel();
		    	}
		    });
		    builder.setCancelable(false);
			dialog = builder.create();
			break;
	    case DIALOG_UPGRADE_FULL_DEMO:
			builder = new AlertDialog.Builder(this);
		    builder.setMessage(R.string.app_upgrade_full_demo);
		    builder.setPositiveButton(getString(R.string.system_yes), new DialogInterface.OnClickListener() {
		    	@Override
		    	public void onClick(DialogInterface dialog, int id) {
		    		Intent intent = new Intent();
		    		intent.setClass(EditActivity.this, ShopActivity.class);
		    		startActivity(intent);
		    	}
		    });
		    // Declining here returns to the main menu, unlike the plain upgrade dialog, whose no
		    // button only closes it.
		    builder.setNegativeButton(getString(R.string.system_no_demo), new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int id) {
		    		newSessionMainMenu();
		    	}
		    });
		    builder.setCancelable(false);
			dialog = builder.create();
			break;
	    case DIALOG_UPGRADE_APP:
			builder = new AlertDialog.Builder(this);
		    // Shows the same message as DIALOG_UPGRADE_FULL_DEMO, but its no button just closes
		    // the dialog.
		    builder.setMessage(R.string.app_upgrade_full_demo);
		    builder.setPositiveButton(getString(R.string.system_yes), new DialogInterface.OnClickListener() {
		    	@Override
		    	public void onClick(DialogInterface dialog, int id) {
		    		Intent intent = new Intent();
		    		intent.setClass(EditActivity.this, ShopActivity.class);
		    		startActivity(intent);
		    	}
		    });
		    builder.setNegativeButton(getString(R.string.system_no), new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int id) {
		    		dialog.cancel();
		    	}
		    });
		    builder.setCancelable(false);
			dialog = builder.create();
			break;
		default:
			dialog = new Dialog(this);
		}
	    
	    return dialog;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The superclass state is saved first, then the ad manager's. Errors are reported and
		// swallowed.
		try{
	      super.onSaveInstanceState(outState);
	      if (adManager != null){
	    	  adManager.onSaveInstanceStateStatic(outState, this);
	      }
		} catch(Throwable e){
			GAHelper.SendE(e, true);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		try{
			// Restore runs in the reverse order of save: the ad manager first, then the
			// superclass.
			if (adManager != null){
				adManager.onRestoreInstanceStateStatic(savedInstanceState, this);
			}
	        super.onRestoreInstanceState(savedInstanceState);
		} catch(Throwable e){
			GAHelper.SendE(e, true);
		}
	}
	

	/**
	 * The whole save runs in one UI runnable posted from doInBackground. That runnable is queued
	 * on the main looper before the task's result, so the save finishes before onPostExecute
	 * dismisses dialog2.
	 */
	private class SaveTask extends AsyncTask<DialogInterface, Void, String> {
	    @Override
	    protected String doInBackground(final DialogInterface... params) {
	    	runOnUiThread(new Runnable() {
				    public void run() {
				    	final ApplicationXMLData appData = DataManager.load(EditActivity.this, ViewHelper.getIMEICrypt(getContentResolver()));
						if (appData != null){
							// The same project-limit check as DIALOG_SAVE. Here the quit dialog
							// passed in params[0] is cancelled once the upgrade prompt is shown.
							if (StaticHelper.isProjectsLimited() && appData.getSise() > 9 
									&& appData.checkForNewId(getHostelView().getId())){
								showDialog(DIALOG_UPGRADE_FULL);
								params[0].cancel();
							}else{
								GAHelper.SendEvent(EditActivity.this, "EditActivity", "EditEffects", "save: back button pressed");
				        		editActivity_ext_itemBoard.saveWorkspace(EditActivity.this, hostelView, appData);
				        		editActivity_ext_itemBoard.getWorkspaceSelector().selectAll(false);
					        	Toast.makeText(EditActivity.this, R.string.edit_save_message_success, Toast.LENGTH_SHORT).show();
					        	// Once the save is done, a layer holding demo objects leads to the
					        	// demo upgrade prompt. Otherwise the editor returns to the main
					        	// menu.
					        	if (sceneController.getLayerManager().checkDemoObjects()){
		    	        			showDialog(DIALOG_UPGRADE_FULL_DEMO);
		    	        		}else{
					        		newSessionMainMenu();
		    	        		}
							}
			    		}else{
			    			// When the app data cannot be loaded, the quit dialog is closed and
			    			// the editor stays open.
			    			params[0].cancel();
			    		}
				    }
				  });
	        return "Executed";
	    }

	    @Override
	    protected void onPostExecute(String result) {
	    	if (dialog2 != null && dialog2.isShowing()){
	    		dialog2.dismiss();
			}
	    }
	 
	    @Override
	    protected void onPreExecute() {
	    	if (dialog2 != null && dialog2.isShowing()){
	    		dialog2.dismiss();
			}
	    	dialog2 = new ProgressDialog(EditActivity.this);
	    	dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	// Not cancelable, so back cannot dismiss it while the posted save is pending.
	    	dialog2.setCancelable(false);
	    	dialog2.setMessage(getString(R.string.system_message_loading));
	    	dialog2.show();
	    }
	 
	    @Override
	    protected void onProgressUpdate(Void... values) {
	    }
	}
	
}
