/*
 * Draws a selected object: its image first, then a one-pixel light-grey frame on top of it.
 */
package com.cynotro.rf.code.MainObject.HostelObject.fsm;

import android.graphics.Canvas;
import android.graphics.Color;

import com.cynotro.rf.code.MainObject.HostelObject.HostelObject;

/**
 * Selected: the image with a thin frame.
 */
public class StateSelected extends HostelObjectState {
	@Override
	public void draw(HostelObject instance, Canvas canvas) {
		instance.drawImage(canvas);
		instance.drawFrame(canvas, Color.LTGRAY, 1);
	}
}
