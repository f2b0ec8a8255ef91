/*
 * Paints on the workspace: touches become paint strokes, zooms or pans, chosen by the global
 * HostelView.CURRENT_STATE and the gesture mode read from the controller. Painting runs only in
 * STATE_MT. Each paint call is wrapped in switchLayer(PAINT) and switchLayerBack, so it reaches
 * the paint layer while WORKSPACE stays the layer set on enter. A stroke starts on down, grows on
 * move and closes on up. The PaintObject brush flag is switched on for drawing and off whenever
 * the view is zoomed or panned.
 */
package com.cynotro.rf.code.AppController.fsm;

import com.cynotro.rf.code.AppController.Layers.Layer;
import com.cynotro.rf.code.AppController.SceneController;
import com.cynotro.rf.code.HostelView.HostelView;
import com.cynotro.rf.code.MainObject.HostelObject.HostelObject;
import com.cynotro.rf.code.MainObject.HostelObject.PaintObject;
import com.cynotro.rf.code.Util.GestureDetector;
import com.cynotro.rf.version.normal.StaticHelper;

public class StateEffects extends SceneControllerState {
	
	public StateEffects(SceneController controller) {
		super(controller);
	}
	
	@Override
	public void enter() {
		super.enter();		
		// WORKSPACE is the layer left current between events; painting switches to PAINT only for
		// the length of each call.
		controller.setCurrentLayer(Layer.Type.WORKSPACE);
	}

	@Override
	public void exit() {
		super.exit();
	}

	@Override
	public void update() {
		super.update();
	}

	@Override
	public void touchActionDown(float X, float Y, float oldX, float oldY) {
		HostelObject workspace = controller.getWorkspace();
		PaintObject paintObject = controller.getPaintObject();
		
		// extract gesture data
		GestureDetector.BaseGestureMode m = controller.getGestureMode();
		GestureDetector.AdvGestureData ad = controller.getGestureDataAdv();	
		//====================================================================================================================
		// Paint
		//====================================================================================================================
		if(HostelView.CURRENT_STATE == HostelView.STATE_MT){
			// When multitouch is not supported, a two-finger touch ends the running stroke and
			// starts a fresh one at X,Y, so the next move does not join the old stroke.
			if (ad.mode == GestureDetector.AdvGestureMode.TWO_FINGER && !StaticHelper.isMultitouchSupported()) {
				controller.switchLayer(Layer.Type.PAINT);		
				controller.getPaintControl().paintEnd(controller.getLayerManager(), paintObject);
				controller.getPaintControl().paintStart(controller.getLayerManager(), X ,Y, paintObject, workspace);
				controller.switchLayerBack();
			}
			
			else if(m == GestureDetector.BaseGestureMode.NORMAL){
				// The brush has to be turned back on here because zoom, pan and touch-up all
				// switch it off.
				paintObject.setBrushEnabled(true);
				controller.switchLayer(Layer.Type.PAINT);
				controller.getPaintControl().paintStart(controller.getLayerManager(), X ,Y, paintObject, workspace); 
				controller.switchLayerBack();
			}
		}
	}


	@Override
	public void touchActionMove(float X, float Y, float oldX, float oldY) {
		HostelObject workspace = controller.getWorkspace();
		PaintObject paintObject = controller.getPaintObject();
		
		// extract gesture data
		GestureDetector.BaseGestureMode m = controller.getGestureMode();
		GestureDetector.AdvGestureData ad = controller.getGestureDataAdv();	
		//====================================================================================================================
		// Paint
		//====================================================================================================================
		if(HostelView.CURRENT_STATE == HostelView.STATE_MT){
			if(m == GestureDetector.BaseGestureMode.NORMAL){
				controller.switchLayer(Layer.Type.PAINT);
				controller.getPaintControl().paintMove(controller.getLayerManager(), X ,Y, paintObject, workspace); 
				controller.switchLayerBack();
			}
			//====================================================================================================================
			// Zoom
			//====================================================================================================================
			if(m == GestureDetector.BaseGestureMode.ZOOM && StaticHelper.isMultitouchSupported()) {
				paintObject.setBrushEnabled(false);
				controller.getObjectManipulator().zoomMT(oldX, oldY, ad.newDist, ad.oldDist);
			}
			//====================================================================================================================
			// Pan
			//====================================================================================================================
			if(m == GestureDetector.BaseGestureMode.TRANSLATE && StaticHelper.isMultitouchSupported()) {
				paintObject.setBrushEnabled(false);
				controller.getObjectManipulator().pan(X, Y, oldX, oldY);
			}
		}
		//========================================================================
		// Zoom
		//========================================================================
		if(HostelView.CURRENT_STATE == HostelView.STATE_ZOOM) {
			paintObject.setBrushEnabled(false);
			controller.getObjectManipulator().zoom(X, Y, oldX, oldY);
		}
		//========================================================================
		// Pan (move)
		//========================================================================
		if(HostelView.CURRENT_STATE == HostelView.STATE_MOVE) {
			paintObject.setBrushEnabled(false);
			controller.getObjectManipulator().pan(X, Y, oldX, oldY);
		}
	}


	@Override
	public void touchActionUp(float X, float Y, float oldX, float oldY) {
		// Paint
		if(HostelView.CURRENT_STATE == HostelView.STATE_MT){
			PaintObject paintObject = controller.getPaintObject();
			// Only STATE_MT closes a stroke on release; in the zoom and move states, touch-up does
			// nothing.
			paintObject.setBrushEnabled(false);
			controller.switchLayer(Layer.Type.PAINT);
			controller.getPaintControl().paintEnd(controller.getLayerManager(), paintObject);
			controller.switchLayerBack();
		}
	}
}
