package com.cynotro.rf.code.HostelView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.cynotro.rf.code.AppController.Layers.Layer.Type;
import com.cynotro.rf.code.AppController.Layers.LayerManager;
import com.cynotro.rf.code.AppController.SceneController;
import com.cynotro.rf.code.AppController.Zoom.ZoomControl;
import com.cynotro.rf.code.Data.XML.HostelObjectData;
import com.cynotro.rf.code.Data.XML.HostelViewData;
import com.cynotro.rf.code.MainObject.HostelObject.HostelFactory;
import com.cynotro.rf.code.MainObject.HostelObject.HostelObject;
import com.cynotro.rf.code.MainObject.graphic.StaticGraphicManager;
import com.cynotro.rf.code.Util.Analytics.GAHelper;
import com.cynotro.rf.code.Util.Collections.PairEntry;
import com.cynotro.rf.code.Util.ViewHelper;
import com.cynotro.rf.code.Util.ViewSelector;
import com.cynotro.rf.code.Widget.ImageButtonStates;
import com.cynotro.rf.code.Widget.ItemBoard.ItemBoardWorkspace;
import com.cynotro.rf.version.normal.EditActivity;
import com.cynotro.rf.version.normal.R;
import com.cynotro.rf.version.normal.StaticHelper;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class HostelView extends View {

	private SceneController sceneController;
	
	int width;
	int height;
	
	//zoom control reference
	ZoomControl zoomControl;

	private boolean isViewPrepared=false;
	
	public enum ROTATE{NULL, ONE, TWO, THREE};
	
	/**
	* Types of workspaces.
	*/
	public enum WORKSPACE_TYPE {
		/**
		 * Image for the workspace will be loaded from the file.
		 */
		FILE_PATH,
		/**
		 * Workspace created from predefined image.
		 */
		TEMPLATE1,
	}
	
	ImageButton workspaceBtnLock;
	ImageButton workspaceBtnLockActive;
	
	WORKSPACE_TYPE wstype;
	String backgroundFilePath;
	String croppedFilePath;
	
	boolean updated = false;
	
	HostelObject background = null;

	int id = 0;
	
	//workspace rotation state
	protected ROTATE rotate = ROTATE.NULL;
	
	//states
	public static int STATE_MT = 11; //move and rotate objects
	public static int STATE_ZOOM = 12; //zoom objects
	public static int STATE_MOVE = 13; //only move workspace
	public static int CURRENT_STATE = STATE_MT; //current workspace state
	
	/**************************************** system touch actions *******************************/
	
	View.OnTouchListener onTouchListener = new OnTouchListener() {

		/******************************************** touch controls *************************************/
		float downX, downY;
		private float oldX, oldY;
		
		boolean actionDown=false;
		boolean actionMoved=false;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
	 
			sceneController.updateGestureData(event);
			
			// ACTION_MASK strips the pointer index, so a second finger arrives as
			// ACTION_POINTER_DOWN rather than as an unknown action code.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// A plain first touch only records the start point. The scene controller is told about
			// the press later, on the first move or on release, once it is clear the gesture is
			// under way.
			case MotionEvent.ACTION_DOWN:
				oldX = x; oldY = y;
				downX = x; downY = y;
				if (sceneController.getCurrentState() != sceneController.STATE_WORKSPACE)
					setUpdated(true);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				sceneController.touchActionDown(x, y, 0, 0);
				oldX = x; oldY = y;
				downX = x; downY = y;
				actionDown=true;
				break;
			case MotionEvent.ACTION_MOVE:
				// This sends the deferred press at the last known point, so the scene controller
				// always gets a down before the first move.
				if (!actionDown) {
					actionDown = true;
					sceneController.touchActionDown(oldX, oldY, 0, 0);
				}
				actionMoved=true;
				sceneController.touchActionMove(x, y, oldX, oldY);
				oldX = x; oldY = y;
				if (CURRENT_STATE == STATE_MOVE){
					workspaceBtnLockActive.setBackgroundResource(R.drawable.workspace_btn_state_move_active);
				}
				if (CURRENT_STATE == STATE_ZOOM){
					workspaceBtnLockActive.setBackgroundResource(R.drawable.workspace_btn_state_scale_active);
				}
				invalidate();
			break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A tap with no movement still needs a down before the up, because the scene
				// controller always expects the pair.
				if (!actionDown)
					sceneController.touchActionDown(oldX, oldY, 0, 0);
				actionDown=false;
				actionMoved=false;
				sceneController.touchActionUp(x, y, oldX, oldY);
				workspaceBtnLock.setImageResource(R.drawable.workspace_btn_lock_selector);
				// Releasing the finger resets the lock icon and clears the active-state highlight
				// set during the move.
				workspaceBtnLockActive.setBackgroundResource(getResources().getColor(android.R.color.transparent));
			break;
			}
	 
			invalidate();
			return true;
		}
	};
	
	public HostelObject getBackgroundHO(){
		return background;
	}
	
	/**
	 * Assignes workspace type to be created.
	 * @param wstype
	 */
	public void setWstype(WORKSPACE_TYPE wstype){
		this.wstype = wstype;
	}
	
	/**
	 * Returns HostelViewData with current settings and workspace.
	 * @return
	 */
	public HostelViewData getData(){
		// The objects are read from the layer manager on each call, so the data reflects the scene
		// as it is at that moment.
		return new HostelViewData(wstype, backgroundFilePath, null, rotate, id, sceneController.getLayerManager().getObjectsData(), 0, croppedFilePath);
	}
	
	/**
	* Used for identification of this workspace
	 * @return
	 */
	@Override
	public int getId() {
		return id;
	}

	/**
	 * Used for identification of this workspace
	 * @param id
	 */
	@Override
	public void setId(int id) {
		this.id = id;
	}

	public String getBackgroundFilePath() {
		return backgroundFilePath;
	}

	/**
	 * Sets path to the file with Workspace.
	 * Used when type {@link WORKSPACE_TYPE#FILE_PATH} is used.
	 * @param backgroundFilePath
	 */
	public void setBackgroundFilePath(String backgroundFilePath) {
		this.backgroundFilePath = backgroundFilePath;
	}

	/**
	 * Gets path to the cropped file.
	 * Works only for {@link WORKSPACE_TYPE#FILE_PATH}.
	 * @return
	 */
	public String getCroppedFilePath() {
		return croppedFilePath;
	}

	/**
	 * Sets path to cropped file.
	 * Works only for {@link WORKSPACE_TYPE#FILE_PATH}.
	 * @param croppedFilePath
	 */
	public void setCroppedFilePath(String croppedFilePath) {
		// Clearing the path deletes the previous cropped file from disk. Any error during the
		// delete is ignored, and the field is updated anyway.
		try { if (croppedFilePath == null && this.croppedFilePath != null) 
				{
					File file = new File(this.croppedFilePath);
					file.delete();
				}
		    }
		    catch (Throwable e) { }
		this.croppedFilePath = croppedFilePath;
	}

	/**
	 * When workspace is created from file, pass the data from {@link #getData()} to this function to load them.
	 * @param data
	 */
	public void initWorkspace(HostelViewData data, EditActivity activity){
		try
		{
			wstype = data.wstype;
			backgroundFilePath = data.backgroundFilePath;
			croppedFilePath = data.croppedFilePath;
			id = data.id;
			rotate = data.rotate;
			
			// The path goes through ItemBoardWorkspace because initWorkspace(type) reads it back
			// from there for FILE_PATH workspaces.
			ItemBoardWorkspace.setFilePath(backgroundFilePath);
			
			initWorkspace(wstype, true);
			
			// An object that fails to load is reported and skipped, so one bad entry does not stop
			// the rest of the workspace from loading.
			for (HostelObjectData hodata : data.objects){
				
				HostelObject ho;
				try{
					ho = new HostelObject(StaticHelper.getRes(), hodata);
				}
				catch(Throwable e){
					GAHelper.SendE(e, true);
					continue;
				}
				
				sceneController.getObjectManipulator().add(ho);
			}
			
			// Only the background is turned here. The stored object positions come from getData,
			// taken after the objects were rotated with it.
			if (rotate != ROTATE.NULL)
				rotate(rotateToDeg(rotate), true);
			
			System.gc();
			
			initZoomCtrl(background);			
		}
		catch(OutOfMemoryError ex)
		{
			GAHelper.SendE(ex, true);
			System.gc();
			// One retry after freeing memory; a second failure is reported and loading stops.
			if (!loadRetried) {
				loadRetried = true;
				initWorkspace(data, activity);
			}
			loadRetried = false;
		}
	}
	
	private boolean loadRetried = false;
	
	public void free(){
		background.free();
		sceneController.getObjectManipulator().getLayerManager().removeAllObjects();
	}
	
	/**
	 * Creates the workspace for editing.
	 * @param type Type of a workspace.
	 */
	public void initWorkspace(WORKSPACE_TYPE type){
		initWorkspace(type, false);
	}

	private void initWorkspace(WORKSPACE_TYPE type, boolean reopened){
		
		this.wstype = type;
		// Existing objects are cleared before a new background is created, so two workspaces never
		// share the scene.
		sceneController.getLayerManager().removeObjects();
		
		System.gc();
		 		
		if (type == WORKSPACE_TYPE.TEMPLATE1){
			background = HostelFactory.Create(getResources(), R.drawable.main5, "main5", Type.WORKSPACE, true);
		}
		
		if (type == WORKSPACE_TYPE.FILE_PATH){
			
			// A new photo (or the committed layer) replaces the background, so the crop and turn
			// made to the old one no longer apply; a reopened project keeps its own.
			if (!reopened) {
				croppedFilePath = null;
				rotate = ROTATE.NULL;
			}
			backgroundFilePath = ItemBoardWorkspace.getFilePath();
			// A missing file only raises a warning. Creation still continues with the given path.
			if (!ViewHelper.IsValidPath(backgroundFilePath))
				ViewHelper.showAlert(getContext(), 
						getContext().getString(R.string.system_warning), 
						getContext().getString(R.string.system_file_not_found));
			
			
			// A valid cropped image takes precedence over the original background file.
			if (ViewHelper.IsValidPath(croppedFilePath))
				background = HostelFactory.Create(croppedFilePath, Type.WORKSPACE);
			else
				background = HostelFactory.Create(backgroundFilePath, Type.WORKSPACE);	
		}
		
		sceneController.getObjectManipulator().add(background);
		initZoomCtrl(background);
	}
	
	/**
	 * Checks if the workspace was modified by user.
	 * @return
	 */
	public boolean isUpdated() {
		return updated;
	}

	/**
	* Marks whether the workspace was modified by user.
	 * @param updated
	*/
	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	/**
	 * Rotates the workspace and its objects by 90 degrees.
	 */
	public void rotate90(){
		// The rotation state cycles NULL, ONE, TWO, THREE and back to NULL. Each step is a further
		// 90 degrees.
		if (rotate == ROTATE.NULL)
			rotate = ROTATE.ONE;
		else if (rotate == ROTATE.ONE)
			rotate = ROTATE.TWO;
		else if (rotate == ROTATE.TWO)
			rotate = ROTATE.THREE;
		else if (rotate == ROTATE.THREE)
			rotate = ROTATE.NULL;
		rotate(90, false);
		this.setUpdated(true);
	}
	
	/**
	 * Performs rotation to the workspace.
	 * @param deg angle to rotate workspace.
	 * @param onlyBkg specifies if only workspace should be rotated (otherwise objects on it will be rotated aswell).
	 */
	private void rotate(int deg, boolean onlyBkg){
		// The returned rect is used to move every object by the background's new offset before it
		// is turned around the image centre, so objects stay in place on the rotated image.
		RectF rect = background.rotate(deg, false);
		if (!onlyBkg){
			
			// The zoom controller is rebuilt because a 90 degree turn swaps the image width and
			// height.
			initZoomCtrl(background);
			
			ArrayList<HostelObject> objects = sceneController.getLayerManager().getLayer(Type.OBJECTS).getObjects();
			
			for (HostelObject ho : objects){
				ho.getTransform().translate(-rect.left, -rect.top);
				ho.getTransform().rotate(deg, background.getImageWidth() / 2, background.getImageHeight() / 2); 
			}
		}
	}
	
	/**
	 * Replaces the workspace image with the cropped image at the given path.
	 * @param activity
	 * @param pathCropImage
	 */
	public void crop(Activity activity, String pathCropImage) {
		    try
		    {
		    	InputStream input = activity.getContentResolver().openInputStream(Uri.fromFile(new File(pathCropImage)));
				    BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
				    onlyBoundsOptions.inDither = true;//optional
				    // RGB_565 uses 2 bytes per pixel, half of ARGB_8888, at the cost of alpha and
				    // colour depth.
				    onlyBoundsOptions.inPreferredConfig = Bitmap.Config.RGB_565;//optional
				    Bitmap image;
				    try {
				    	image = BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
				    } finally {
				    	input.close();
				    }
				
				    background.setNewBackgroundImage(image);
				    initZoomCtrl(background);
				 
				    // The cropped path is stored only after the new image is in place, so a failed
				    // decode leaves the old image and path unchanged.
				    setCroppedFilePath(pathCropImage);
		} catch (Throwable e) {
			return;
		}
	}
	
	/**
	 * Transforms rotation from menu to degrees.
	 * @param rotate
	 * @return
	 */
	public int rotateToDeg(ROTATE rotate){
		// This also stores the given value as the current rotation. For example, ONE sets rotate
		// to ONE and returns 90.
		this.rotate = rotate;
		int i=0;
		switch (rotate){
		case NULL:
			i = 0;
			break;
		case TWO:
			i = 180;
			break;
		case ONE:
			i = 90;
			break;
		case THREE:
			i = 270;
			break;
		}
		return i;
	}
	
	/**
	 * Inits zoom controller.
	 * @param workspace
	 */
	public void initZoomCtrl(HostelObject workspace){
		
		sceneController.getLayerManager().enableZoomController(workspace.getImageWidth(), workspace.getImageHeight());
		
		zoomControl = sceneController.getLayerManager().getZoomControl();
		
		//for controll panLimitation
		zoomControl.setPanLimitAchievedListener(new ZoomControl.OnPanLimitAchievedListener() {
			@Override
			public void onPanLimitAchieved() {
				// The warning icon is not shown in zoom mode.
				if (zoomControl.isPanLimited() && CURRENT_STATE != STATE_ZOOM)
					workspaceBtnLock.setImageResource(R.drawable.workspace_btn_lock_warning);
			}

			@Override
			public void onPanLimitAchievedCancel() {
				workspaceBtnLock.setImageResource(R.drawable.workspace_btn_lock_selector);
			}
		});
		workspaceBtnLock.setImageResource(R.drawable.workspace_btn_lock_selector);
		workspaceBtnLock.setSelected(true);
		// Each initialisation starts with panning limited and the lock button shown as selected.
		zoomControl.setPanLimited(true);
		//pan limit button
		workspaceBtnLock.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewSelector.ToggleSelectedState(v);
				// The button's toggled selection decides whether panning stays inside the limits.
				zoomControl.setPanLimited(v.isSelected());
				workspaceBtnLock.setImageResource(R.drawable.workspace_btn_lock_selector);
				invalidate();
				
				GAHelper.SendEvent(getContext(), "EditActivity", "Button", "lock");
			}
		});
	}
	
	public void destroy(){
		sceneController.getLayerManager().removeAllObjects();
	}
	
	public HostelView(Activity context) {
		super(context);
		// width and height are filled in when the layer manager reports its views ready. Until
		// then they stay 0.
		sceneController = new SceneController(new LayerManager.OnViewPreparedListener() {
			
			@Override
			public void OnViewPrepared(int width, int height) {
				HostelView.this.width = width;
				HostelView.this.height = height;
				isViewPrepared = true;
			}
		});
		
		// The layers are sized to the full screen at once, so they have dimensions before the
		// first onMeasure arrives.
		sceneController.getLayerManager().prepareViewsMeasure((int)ViewHelper.GetScreenSize().x, (int)ViewHelper.GetScreenSize().y);

		setOnTouchListener(onTouchListener);
		
		workspaceBtnLock = (ImageButton)context.findViewById(R.id.workspace_btn_lock);
		
		//state button click listener
		final ImageButtonStates workspace_btn_states = (ImageButtonStates)context.findViewById(R.id.workspace_btn_states);
		workspace_btn_states.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// CURRENT_STATE is static, so every HostelView shares the one touch mode chosen
				// here.
				CURRENT_STATE = workspace_btn_states.getCurrentState();
							 
				HostelObject selected = getSceneController().getLayerManager().getLayer(Type.OBJECTS).getCurrentObject();
										 
				// In move and zoom modes nothing may stay selected, or gestures would still act on
				// an object.
				if (CURRENT_STATE == STATE_MOVE || CURRENT_STATE == STATE_ZOOM)
					getSceneController().getLayerManager().getCurrentLayer().unSelectObjects();
						 
				// Going back to move-and-rotate puts the previously selected object into edit mode
				// again.
				if (CURRENT_STATE == STATE_MT){
					if (selected != null)
						selected.changeStateTo(HostelObject.STATE_EDITED);
				}
				
				GAHelper.SendEvent(context, "EditActivity", "Button", "touch modes");
						
				invalidate();
			}
		});
		
		//add states for button
		workspace_btn_states.addState(new PairEntry<Integer, Integer>(STATE_MT, R.drawable.workspace_btn_state1));
		workspace_btn_states.addState(new PairEntry<Integer, Integer>(STATE_ZOOM, R.drawable.workspace_btn_state_scale));
		workspace_btn_states.addState(new PairEntry<Integer, Integer>(STATE_MOVE, R.drawable.workspace_btn_state_move));
		
		workspaceBtnLockActive = (ImageButton)context.findViewById(R.id.workspace_btn_lock_active);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawColor(Color.BLACK);
		sceneController.getLayerManager().drawLayers(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = ViewHelper.MeasureDim(widthMeasureSpec, (int)ViewHelper.GetScreenSize().x);
		int height = ViewHelper.MeasureDim(heightMeasureSpec, (int)ViewHelper.GetScreenSize().y);
		
		// The layers are resized on every measure pass so drawing matches the size the view was
		// given.
		sceneController.getLayerManager().prepareView(width, height);
		
		setMeasuredDimension(width, height);
		
		isViewPrepared = true;
	}

	/**
	 * Returns reference to the {@link SceneController} which contains {@link LayerManager} and {@link ObjectManipulator}.
	 * @return
	 */
	public SceneController getSceneController() {
		return sceneController;
	}

	/**
	* True if the view was measured, maped and is ready for content creation.
	 * @return true if the view is ready
	 */
	public boolean isViewPrepared() {
		return isViewPrepared;
	}
	
	/**
	 * Creates screenshot from this view.
	 * Also contains the part to label the image.
	 * @param context
	 * @return
	 */
	public Bitmap getScreenshot(Context context){
		
		LayerManager layerManager = sceneController.getLayerManager();
		layerManager.getLayer(Type.OBJECTS).unSelectObjects();
		
		ZoomControl zoomControl = layerManager.getZoomControl();
		// The zoom is reset to 1 so the saved image does not depend on the current on-screen zoom
		// or pan.
		zoomControl.resetZoomState();
		zoomControl.zoom(1, 0.5f, 0.5f);
		
		invalidate();
		
		int iw = background.getImageWidth();
		int ih = background.getImageHeight();
		
		Bitmap image = null;
		
		System.gc();
		// The freed amount is counted at 4 bytes per pixel. For example, 1000 x 800 gives
		// 3,200,000 bytes.
		StaticGraphicManager.getRuntime().trackFree(iw*ih*4);
		
		try{
		image = Bitmap.createBitmap(iw, ih, Bitmap.Config.RGB_565);
		}
		catch(Throwable e){
			System.gc();
			
			GAHelper.SendE(e, true);
			
			// One more try after freeing memory.
			image = Bitmap.createBitmap(iw, ih, Bitmap.Config.RGB_565);
		}
		
		float z = zoomControl.getOriginalZoom(iw, ih);
		
		Canvas canvas = new Canvas(image);
		canvas.drawColor(Color.BLACK);
		canvas.save();
		// The original zoom and shift are applied here so the full image fills the bitmap exactly.
		canvas.scale(z, z, iw/2, ih/2);
		canvas.translate(zoomControl.getOriginalShiftXCoord(), zoomControl.getOriginalShiftYCoord());
		layerManager.drawLayers(canvas);
		canvas.restore();
		
		if (StaticHelper.isAdEnabled()){
			makeRFLabel(context, canvas, iw, ih);
		}
		
		invalidate();
		
		return image;
		
		
	}
	
	/**
	 * Draws a diagonal "DEMO" label over the image.
	 * @param image
	 */
	public static void MakeDemoLabel(Bitmap image) {
		
		int iw = image.getWidth();
		int ih = image.getHeight();
		
		String demoStr = "DEMO";
		
		Canvas canvas = new Canvas(image);
		// An alpha of 100 out of 255 makes the label about 39% opaque. The restore below merges
		// the layer back into the image.
		canvas.saveLayerAlpha(0, 0, iw, ih, 100, Canvas.ALL_SAVE_FLAG);
		
		Rect rectText = new Rect();
		
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		paint.setAntiAlias(true);
		paint.setFakeBoldText(true);
		paint.setShadowLayer(6f, 0, 0, Color.BLACK);
		paint.setStyle(Style.FILL);
		paint.setTextAlign(Align.LEFT);
		
		ViewHelper.SetTextSizeForWidth(paint, iw, demoStr, 500);
		
		paint.getTextBounds(demoStr, 0, demoStr.length(), rectText);
		
		// The text is turned 45 degrees around the image centre and vertically centred by half its
		// height.
		canvas.rotate(45, iw/2, ih/2);
		canvas.drawText(demoStr, 0, ih/2+rectText.height()/2, paint);
		
		canvas.restore();
	}
	
	/**
	 * Internal function for RF branding in hostels.
	 * @param context
	 * @param canvas
	 * @param iw
	 * @param ih
	 */
	private void makeRFLabel(Context context, Canvas canvas, int iw, int ih){
		
		try{
		
		String rfString = "Rotten Friends App";
		
		Rect rectText = new Rect();
		
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		paint.setAntiAlias(true);
		paint.setFakeBoldText(true);
		paint.setStyle(Style.FILL);
		paint.setTextAlign(Align.LEFT);
		
		paint.setTypeface(ViewHelper.CreateMainFont(context.getAssets()));
		paint.setAlpha(220);
		
		int iwFontSize=iw;
		// A narrower text width is used on landscape images. For example, iw=900 in portrait gives
		// 600 px, while iw=1200 in landscape gives 400 px.
		if (iw < ih)
			iwFontSize = iw - iw/3; //style for vertical
		else
			iwFontSize = iw - iw/3 - iw/3;//style for horizontal
		
		ViewHelper.SetTextSizeForWidth(paint, iwFontSize, rfString, 500);
		
		paint.getTextBounds(rfString, 0, rfString.length(), rectText);
		
		Bitmap appIconBmp = 
				ViewHelper.GetThumbnail(context, context.getResources(), 
																R.drawable.ic_google_play_label2, rectText.height() * 2);
		
		Bitmap appIconBmpScaled  = null;
		// The icon size is 10% of the width in portrait and 7% in landscape. For example, iw=1000
		// gives 100 px or 70 px.
		if (iw < ih)
			appIconBmpScaled = Bitmap.createScaledBitmap(appIconBmp, (int)(iw * 0.1), (int)(iw * 0.1), true);
		else
			appIconBmpScaled = Bitmap.createScaledBitmap(appIconBmp, (int)(iw * 0.07), (int)(iw * 0.07), true);
		appIconBmp.recycle();
		
		Bitmap starsIconBmp = 
				ViewHelper.GetThumbnail(context, context.getResources(), 
																R.drawable.ic_stars, rectText.height() * 2);
		
		Bitmap starsIconBmpScaled ;
		// The stars keep their own height-to-width ratio when scaled to 20% or 14% of the image
		// width.
		double aspectRatio = (double) starsIconBmp.getHeight() / (double) starsIconBmp.getWidth();
		if (iw < ih)
			starsIconBmpScaled = Bitmap.createScaledBitmap(starsIconBmp, (int)(iw * 0.2), (int)(iw * 0.2 * aspectRatio), true);
		else
			starsIconBmpScaled = Bitmap.createScaledBitmap(starsIconBmp, (int)(iw * 0.14), (int)(iw * 0.14 * aspectRatio), true);
					
		starsIconBmp.recycle();
		
		// The icon sits one fifth of its own size in from the left and bottom edges. The stars
		// follow to its right.
		canvas.drawBitmap(appIconBmpScaled, appIconBmpScaled.getWidth() / 5, ih - appIconBmpScaled.getHeight() - appIconBmpScaled.getHeight() / 5, paint);
		canvas.drawBitmap(starsIconBmpScaled, appIconBmpScaled.getWidth() / 5 * 2 + appIconBmpScaled.getWidth(), ih - starsIconBmpScaled.getHeight() - appIconBmpScaled.getHeight() / 4, paint);
		
		if (iw < ih)
			canvas.drawText(rfString, appIconBmpScaled.getWidth() + appIconBmpScaled.getWidth()/3, ih - rectText.height()  - starsIconBmpScaled.getHeight()/2, paint);
		else
			canvas.drawText(rfString, appIconBmpScaled.getWidth() + appIconBmpScaled.getWidth()/3, 
					ih - (appIconBmpScaled.getHeight() - appIconBmpScaled.getHeight()/5 - paint.ascent() )/2.0f - starsIconBmpScaled.getHeight()/2, paint);
		}
		catch(Throwable e)
		{
			return;
		}
		
	}	
	
	/**
	 * Save file from resources to disc.
	 * @param id
	 * @param name
	 * @param context
	 */
	public static void saveIconToDisc(int id, String name, Context context){
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inScaled=false keeps the resource at its stored pixel size instead of scaling it for
		// screen density.
		options.inScaled = false;
		Bitmap image = StaticGraphicManager.getBitmapFactory().decodeResource(context.getResources(), id, name, options);
		
		File fullpath = new File(ViewHelper.GetApplicationDataPath());
		fullpath.mkdirs();
		ViewHelper.SaveBitmapToFilePNG(image, fullpath, name);
	}
}
