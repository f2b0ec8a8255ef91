/*
 * A base scene state that stores the SceneController and gives every FSM and touch callback an
 * empty body, so a subclass overrides only the events it handles.
 */
package com.cynotro.rf.code.AppController.fsm;

import com.cynotro.rf.code.AppController.SceneController;
import com.cynotro.rf.code.Util.fsm.FsmState;

public class SceneControllerState implements FsmState, ISceneController {
	/**
	 * Subclasses reach layers, gesture data, paint control and the object manipulator through this
	 * reference.
	 */
	protected SceneController controller;
	
	public SceneControllerState(SceneController controller) {
		this.controller = controller;
	}

	@Override
	public void enter() {
		
	}

	@Override
	public void exit() {
		
	}

	@Override
	public void update() {
	
	}


	@Override
	public void touchActionDown(float X, float Y, float oldX, float oldY) {
		
	}


	@Override
	public void touchActionMove(float X, float Y, float oldX, float oldY) {
		
	}


	@Override
	public void touchActionUp(float X, float Y, float oldX, float oldY) {
		
	}

}
