/*
 * A state machine that sends each touch event first to the current scene state and then to an
 * optional listener. It holds the shared editing context those states reach through it: the
 * LayerManager, an ObjectManipulator over that same manager, the paint control, the latest gesture
 * data and the color seek bars. The seek bars must be set before touchActionUp runs, because it
 * writes the selected sticker's alpha and hue into them. Paint color and brush width are only
 * stored by their setters and are applied to the paint object by resetPaintBrush.
 */
package com.cynotro.rf.code.AppController;

import android.view.MotionEvent;
import android.widget.SeekBar;

import com.cynotro.rf.code.AppController.Layers.Layer;
import com.cynotro.rf.code.AppController.Layers.LayerManager;
import com.cynotro.rf.code.AppController.Manipulator.ObjectManipulator;
import com.cynotro.rf.code.AppController.fsm.SceneControllerState;
import com.cynotro.rf.code.AppController.fsm.StateObjects;
import com.cynotro.rf.code.AppController.fsm.StateWorkspace;
import com.cynotro.rf.code.MainObject.HostelObject.HostelObject;
import com.cynotro.rf.code.MainObject.HostelObject.PaintObject;
import com.cynotro.rf.code.MainObject.PaintControl;
import com.cynotro.rf.code.Util.GestureDetector;
import com.cynotro.rf.code.Util.ViewHelper;
import com.cynotro.rf.code.Util.fsm.Fsm;
import com.cynotro.rf.version.normal.StaticHelper;

public class SceneController extends Fsm<SceneControllerState> {

	
	
	/**
	 * Each state is built with a back reference to this controller.
	 */
	public SceneControllerState STATE_BASE = new SceneControllerState(this);
	public SceneControllerState STATE_OBJECTS = new StateObjects(this);
	public SceneControllerState STATE_WORKSPACE = new StateWorkspace(this);
	
	private SeekBar transparentBar;
	private SeekBar hueRedBar;
	private SeekBar hueGreenBar;
	private SeekBar hueBlueBar;
	private SeekBar contrastBar;
	
	/**
	 * Both are replaced together by updateGestureData and stay null until it first runs.
	 */
	GestureDetector.AdvGestureData gestureDataAdv;
	GestureDetector.BaseGestureMode gestureMode;
	
	/**
	 * Opaque red in ARGB, the default applied to the paint object by resetPaintBrush.
	 */
	private int color = 0xffff0000;
	/**
	 * Passed whole to setWidth and halved with integer division for setBrushWidth, so 20 gives 10
	 * and 21 also gives 10.
	 */
	private int brushWidth = 20;
	
	private ObjectManipulator objectManipulator;
	
	/**
	 * Created with the controller and handed to the ObjectManipulator, so both work on the same
	 * layers.
	 */
	private LayerManager layerManager = new LayerManager();
	
	/**
	 * The layer type saved by switchLayer for switchLayerBack. It is null until switchLayer first
	 * runs.
	 */
	private Layer.Type currentLayer;
	
	private PaintControl paintControl;
	
	/**
	 * The ObjectManipulator is built after the listener is set, wrapping this controller's own
	 * LayerManager. PaintControl takes the app resources from StaticHelper.
	 */
	public SceneController(LayerManager.OnViewPreparedListener onViewPreparedListener) {
		layerManager.setOnViewPreparedListener(onViewPreparedListener);
		objectManipulator = new ObjectManipulator(layerManager);
		paintControl = new PaintControl(StaticHelper.getRes());
	}
	
	public void updateGestureData(MotionEvent e) {
		gestureDataAdv = GestureDetector.getAdvGestureMode(e);
		gestureMode = GestureDetector.getBaseMode(e);
	}
	
	public GestureDetector.AdvGestureData getGestureDataAdv() {
		return gestureDataAdv;
	}

	public GestureDetector.BaseGestureMode getGestureMode() {
		return gestureMode;
	}
	
	public SeekBar getTransparentBar() {
		return transparentBar;
	}

	public void setTransparentBar(SeekBar transparentBar) {
		this.transparentBar = transparentBar;
	}
	
	public SeekBar getHueRedBar() {
		return hueRedBar;
	}

	public void setHueRedBar(SeekBar hueRedBar) {
		this.hueRedBar = hueRedBar;
	}
	
	public SeekBar getHueGreenBar() {
		return hueGreenBar;
	}

	public void setHueGreenBar(SeekBar hueGreenBar) {
		this.hueGreenBar = hueGreenBar;
	}
	
	public SeekBar getHueBlueBar() {
		return hueBlueBar;
	}

	public void setHueBlueBar(SeekBar hueBlueBar) {
		this.hueBlueBar = hueBlueBar;
	}
	
	public SeekBar getContrastBar() {
		return contrastBar;
	}

	public void setContrastBar(SeekBar contrastBar) {
		this.contrastBar = contrastBar;
	}
	
	public LayerManager getLayerManager() {
		return layerManager;
	}

	public Layer getCurrentLayer() {
		return layerManager.getCurrentLayer();
	}	
	
	public PaintControl getPaintControl() {
		return paintControl;
	}
	
	public void setCurrentLayer(Layer.Type layerType) {
		layerManager.setCurrentLayer(layerType);
	}
	
	public ObjectManipulator getObjectManipulator() {
		return objectManipulator;
	}
	
	/**
	 * Only one previous layer is kept. Two switchLayer calls in a row make switchLayerBack return
	 * to the middle layer, not the first.
	 */
	public void switchLayer(Layer.Type newLayer) {
		currentLayer = layerManager.getCurrentLayerType();
		layerManager.setCurrentLayer(newLayer);
	}
	
	public void switchLayerBack() {
		layerManager.setCurrentLayer(currentLayer);
	}
	
	/**
	 * The state handles the event before the listener, so the listener sees the scene already
	 * updated. The same order holds for move and up.
	 */
	public void touchActionDown(float x, float y, float oldX, float oldY) {
		getCurrentState().touchActionDown(x, y, oldX, oldY);
		if (onTouchActionListener != null)
		onTouchActionListener.touchActionDown(x, y, oldX, oldY);
	}
	
	public void touchActionMove(float x, float y, float oldX, float oldY) {
		getCurrentState().touchActionMove(x, y, oldX, oldY);
		if (onTouchActionListener != null)
		onTouchActionListener.touchActionMove(x, y, oldX, oldY);
	}
	
	public void touchActionUp(float x, float y, float oldX, float oldY) {
		getCurrentState().touchActionUp(x, y, oldX, oldY);
		if (onTouchActionListener != null)
		onTouchActionListener.touchActionUp(x, y, oldX, oldY);		
		// Obtain transparency and hue vals for selected sticker
		Layer l = layerManager.getLayer(Layer.Type.OBJECTS);
		HostelObject object = l.getCurrentObject();
		
		if (object != null) {
			transparentBar.setProgress(object.getAlpha());
			hueRedBar.setProgress(object.getHue().Red.intValue());
			hueGreenBar.setProgress(object.getHue().Green.intValue());
			hueBlueBar.setProgress(object.getHue().Blue.intValue());
		} else {
			transparentBar.setProgress(254);
			hueRedBar.setProgress(90);
			hueGreenBar.setProgress(90);
			hueBlueBar.setProgress(90);
			contrastBar.setProgress(90);
		}
	}

	/**
	 * Expects the paint layer's current object to be a PaintObject. It re-enables the brush at the
	 * screen centre with the stored color and width.
	 */
	public void resetPaintBrush() {
		PaintObject po = (PaintObject) getLayerManager().getLayer(Layer.Type.PAINT).getCurrentObject();
		
		po.setColor(color);
		po.setBrushEnabled(true);
		po.setBrushX(ViewHelper.GetScreenSize().x/2.0f);
		po.setBrushY(ViewHelper.GetScreenSize().y/2.0f);
		po.setWidth(brushWidth);
		po.setBrushWidth(brushWidth/2);		
	}
	
	public void setPaintColor(int val) {
		color = val;
	}
	
	public void setBrushWidth(int val) {
		brushWidth = val;
	}	
	
	public PaintObject getPaintObject() {
		return  (PaintObject) getLayerManager().getLayer(Layer.Type.PAINT).getCurrentObject();
	}		
	
	/**
	 * Requires the workspace layer to hold at least one object, because get(0) throws
	 * IndexOutOfBoundsException on an empty list.
	 */
	public HostelObject getWorkspace() {
		return getLayerManager().getLayer(Layer.Type.WORKSPACE).getObjects().get(0);
	}
	
	OnTouchActionListener onTouchActionListener;

	public OnTouchActionListener getOnTouchActionListener() {
		return onTouchActionListener;
	}
	
	public void setOnTouchActionListener(SceneController.OnTouchActionListener onTouchActionListener) {
		this.onTouchActionListener = onTouchActionListener;
	}
	
	/**
	 * Receives the same coordinates the current state got, after that state has handled them.
	 */
	public interface OnTouchActionListener {
		void touchActionDown(float x, float y, float oldX, float oldY);
		void touchActionMove(float x, float y, float oldX, float oldY);
		void touchActionUp(float x, float y, float oldX, float oldY);
	}
}
