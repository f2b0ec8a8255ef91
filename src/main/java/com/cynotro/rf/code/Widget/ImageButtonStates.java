package com.cynotro.rf.code.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.cynotro.rf.code.Util.Collections.PairEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * An image button that steps through its states, each a value and a drawable, on every click;
 * click listeners already see the new state.
 */
public class ImageButtonStates extends ImageButton {
	private final List<PairEntry<Integer, Integer>> states = new ArrayList<PairEntry<Integer, Integer>>();
	private int current = 0;

	public ImageButtonStates(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addState(PairEntry<Integer, Integer> state) {
		states.add(state);
		// The first state added shows at once. Later ones show nothing until a click reaches them.
		if (states.size() == 1) {
			show();
		}
	}

	public int getCurrentState() {
		// With no states this returns 0, which can't be told apart from a state whose value is 0.
		return states.isEmpty() ? 0 : states.get(current).getKey();
	}

	/**
	 * Back to the first state; the click listener hears of it as of a click that reached it.
	 */
	public void reset() {
		current = 0;
		show();
		// callOnClick runs the listener without going through performClick, so it does not advance
		// the state.
		callOnClick();
	}

	@Override
	public boolean performClick() {
		if (!states.isEmpty()) {
			// Wraps around: with three states, clicks go 0, 1, 2, 0.
			current = (current + 1) % states.size();
			show();
		}
		// The state has already advanced when the click listener runs.
		return super.performClick();
	}

	private void show() {
		if (!states.isEmpty()) {
			setImageResource(states.get(current).getValue());
		}
	}
}
