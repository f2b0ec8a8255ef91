package com.cynotro.rf.code.MainObject.HostelObject.fsm;

import android.graphics.Canvas;

import com.cynotro.rf.code.MainObject.HostelObject.HostelObject;

/**
 * A state draws the object that is in it.
 */
public interface IHostelObject {
	/**
	 * Called with an object in this state; the state decides what is drawn for it.
	 */
	void draw(HostelObject instance, Canvas canvas);
}
