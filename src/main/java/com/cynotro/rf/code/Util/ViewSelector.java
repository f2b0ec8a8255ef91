/*
 * Keeps the registered views so selectAll can set or clear the whole group; the static methods
 * work on any view, registered or not.
 */
package com.cynotro.rf.code.Util;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of buttons that show which of them is selected.
 */
public class ViewSelector {
	private final List<View> views = new ArrayList<View>();

	public void addView(View view) {
		views.add(view);
	}

	public void selectAll(boolean selected) {
		// A view added twice is in the list twice and is set twice.
		for (View view : views) {
			view.setSelected(selected);
		}
	}

	public static void select(View view, boolean selected) {
		view.setSelected(selected);
	}

	public static void ToggleSelectedState(View view) {
		view.setSelected(!view.isSelected());
	}
}
