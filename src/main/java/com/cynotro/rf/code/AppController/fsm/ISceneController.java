/*
 * Declares the down, move and up touch callbacks, each taking current and previous coordinates.
 */
package com.cynotro.rf.code.AppController.fsm;

public interface ISceneController {
	void touchActionDown(float X, float Y, float oldX, float oldY);
	void touchActionMove(float X, float Y, float oldX, float oldY);
	void touchActionUp(float X, float Y, float oldX, float oldY);
}
