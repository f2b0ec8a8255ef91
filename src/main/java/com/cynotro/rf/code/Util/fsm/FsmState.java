package com.cynotro.rf.code.Util.fsm;

/**
 * A state of an Fsm: enter and exit run when the machine switches to or from it.
 */
public interface FsmState {
	void enter();
	void exit();
	/**
	 * Fsm itself never calls update.
	 */
	void update();
}
