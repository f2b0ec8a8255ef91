/*
 * Supplies a FsmState and IHostelObject whose enter, exit, update and draw all do nothing, so an
 * extending class overrides only the hooks it needs.
 */
package com.cynotro.rf.code.MainObject.HostelObject.fsm;

import android.graphics.Canvas;

import com.cynotro.rf.code.MainObject.HostelObject.HostelObject;
import com.cynotro.rf.code.Util.fsm.FsmState;

public class HostelObjectState implements FsmState,IHostelObject {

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
	public void draw(HostelObject instance, Canvas canvas) {
	}
}
