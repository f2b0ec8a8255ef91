package com.cynotro.rf.code.MainObject.HostelObject.fsm;

import android.graphics.Canvas;

import com.cynotro.rf.code.MainObject.HostelObject.HostelObject;

/**
 * Not selected: only the image is drawn.
 */
public class StateNormal extends HostelObjectState {
	@Override
	public void draw(HostelObject instance, Canvas canvas) {
		// No frame or handle sprites are drawn in this state.
		instance.drawImage(canvas);
	}
}
