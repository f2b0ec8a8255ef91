/*
 * Selects and manipulates objects: down, move and up events go to the object manipulator with the
 * OBJECTS layer switched in. A move that the objects do not consume falls through to zoom or pan
 * on the WORKSPACE layer. Each switchLayer call is matched by switchLayerBack before the next
 * step, so the object work and the workspace work never overlap. Object handling on down and move
 * runs only in STATE_MT, while touch-up always reaches the manipulator.
 */
package com.cynotro.rf.code.AppController.fsm;

import com.cynotro.rf.code.AppController.Layers.Layer;
import com.cynotro.rf.code.AppController.SceneController;
import com.cynotro.rf.code.HostelView.HostelView;
import com.cynotro.rf.code.MainObject.HostelObject.HostelObject;
import com.cynotro.rf.code.Util.GestureDetector;
import com.cynotro.rf.version.normal.StaticHelper;

public class StateObjects extends SceneControllerState {	
	protected String contentPrefix = "";
	
	public StateObjects(SceneController controller) {
		super(controller);
	}
	
	@Override
	public void enter() {
		super.enter();
		// Unlike the other states, this one sets the layer through the layer manager rather than
		// through the controller.
		controller.getLayerManager().setCurrentLayer(Layer.Type.OBJECTS);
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
		GestureDetector.AdvGestureData ad 	= controller.getGestureDataAdv();
		GestureDetector.BaseGestureMode m 	= controller.getGestureMode();
		
		controller.switchLayer(Layer.Type.OBJECTS);{
			// действия для двух пальцев
			if(HostelView.CURRENT_STATE == HostelView.STATE_MT){
				if(ad.mode == GestureDetector.AdvGestureMode.TWO_FINGER){
					controller.getObjectManipulator().actionDownMT(ad, X, Y, oldX, oldY);
				} else if(m == GestureDetector.BaseGestureMode.NORMAL) {
					controller.getObjectManipulator().actionDown(X, Y, oldX, oldY);
				}
			}
		}
		controller.switchLayerBack();
	}


	@Override
	public void touchActionMove(float X, float Y, float oldX, float oldY) {
		GestureDetector.AdvGestureData ad 	= controller.getGestureDataAdv();
		GestureDetector.BaseGestureMode m 	= controller.getGestureMode();
		// Only a SCALE_XY move can set this, from the return value of actionMoveMT; when it is
		// true, the workspace zoom and pan block below is skipped entirely.
		boolean handled = false;
		
		controller.switchLayer(Layer.Type.OBJECTS);{
			// действия с объектами
			if(HostelView.CURRENT_STATE == HostelView.STATE_MT){
				if(m == GestureDetector.BaseGestureMode.NORMAL) {
					controller.getObjectManipulator().actionMove(X, Y, oldX, oldY);
				} else if(ad.mode == GestureDetector.AdvGestureMode.SCALE_XY){
					handled = controller.getObjectManipulator().actionMoveMT(ad, oldX, oldY, ad.newDist, ad.oldDist);
				}
			}
		}
		controller.switchLayerBack();
		
		// This is read after switchLayerBack, so it is the current object of whichever layer is
		// then current; null means nothing is held, which lets a one-finger drag move the view.
		HostelObject cObj = controller.getCurrentLayer().getCurrentObject();
		
		if (!handled) {
			controller.switchLayer(Layer.Type.WORKSPACE);{
				//====================================================================================================
				// Zoom/Pan
				//====================================================================================================
				if(HostelView.CURRENT_STATE == HostelView.STATE_MT){
					// A NORMAL drag with an object held neither zooms nor pans, since actionMove
					// handled it above; without multitouch support, an empty one-finger drag zooms
					// instead of panning.
					if(cObj == null && m == GestureDetector.BaseGestureMode.NORMAL && !StaticHelper.isMultitouchSupported()) {
						controller.getObjectManipulator().zoom(X, Y, oldX, oldY);
					}
					else if(cObj == null && m == GestureDetector.BaseGestureMode.NORMAL) {
						controller.getObjectManipulator().pan(X, Y, oldX, oldY);
					}
					else if(m == GestureDetector.BaseGestureMode.ZOOM) {
						controller.getObjectManipulator().zoomMT(oldX, oldY, ad.newDist, ad.oldDist);
					}
				}
				//========================================================================
				// Zoom
				//========================================================================
				if(HostelView.CURRENT_STATE == HostelView.STATE_ZOOM) {
					controller.getObjectManipulator().zoom(X, Y, oldX, oldY);
				}
				//========================================================================
				// Pan (move)
				//========================================================================
				if(HostelView.CURRENT_STATE == HostelView.STATE_MOVE) {
					controller.getObjectManipulator().pan(X, Y, oldX, oldY);
				}
			}
			controller.switchLayerBack();
		}
	}


	@Override
	public void touchActionUp(float X, float Y, float oldX, float oldY) {
		controller.switchLayer(Layer.Type.OBJECTS);{
			// This is called in every view state, not just STATE_MT, so the manipulator always
			// gets the release.
			controller.getObjectManipulator().actionUp(X, Y, oldX, oldY);
		}
		controller.switchLayerBack();
	}
}
