package com.cynotro.rf.code.Util.fsm;

/**
 * Finite state machine; it starts with no state, and each change exits the old state before it
 * enters the new one.
 */
public class Fsm<T extends FsmState> {
	private T currentState;

	public T getCurrentState() {
		return currentState;
	}

	/**
	 * Passing null exits the current state and leaves none. Passing the current state again exits
	 * and re-enters it.
	 */
	public void changeStateTo(T state) {
		if (currentState != null) {
			currentState.exit();
		}
		currentState = state;
		if (currentState != null) {
			currentState.enter();
		}
	}
}
