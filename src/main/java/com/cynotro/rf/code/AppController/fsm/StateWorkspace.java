/*
 * Navigates the workspace only: down and up do nothing, and each move zooms or pans the view
 * through the object manipulator on the WORKSPACE layer. The choice depends on the global
 * HostelView.CURRENT_STATE and the gesture mode. One switchLayer and switchLayerBack pair wraps
 * the whole step.
 */
package com.cynotro.rf.code.AppController.fsm;

import com.cynotro.rf.code.AppController.Layers.Layer;
import com.cynotro.rf.code.AppController.SceneController;
import com.cynotro.rf.code.HostelView.HostelView;
import com.cynotro.rf.code.Util.GestureDetector;
import com.cynotro.rf.version.normal.StaticHelper;

public class StateWorkspace extends SceneControllerState {
	public StateWorkspace(SceneController controller) {
		super(controller);
	}
	@Override
	public void enter() {
		super.enter();
		// Makes WORKSPACE current on entry, the same layer the move handler switches to.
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

	}

	@Override
	public void touchActionMove(float X, float Y, float oldX, float oldY) {
		// extract gesture data
		GestureDetector.AdvGestureData ad = controller.getGestureDataAdv();
		GestureDetector.BaseGestureMode m = controller.getGestureMode();

		controller.switchLayer(Layer.Type.WORKSPACE);{
			//====================================================================================================
			// Zoom/Pan
			//====================================================================================================
			if(HostelView.CURRENT_STATE == HostelView.STATE_MT){
				// Without multitouch support, a one-finger NORMAL drag zooms, while other devices
				// pan; the same drag from (10,10) to (20,20) zooms on the first kind of device and
				// pans on the second.
				if(m == GestureDetector.BaseGestureMode.NORMAL && !StaticHelper.isMultitouchSupported()) {
					controller.getObjectManipulator().zoom(X, Y, oldX, oldY);
				}
				else if(m == GestureDetector.BaseGestureMode.NORMAL) {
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

	@Override
	public void touchActionUp(float X, float Y, float oldX, float oldY) {

	}
}
