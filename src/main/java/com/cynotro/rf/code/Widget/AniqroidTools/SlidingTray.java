package com.cynotro.rf.code.Widget.AniqroidTools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

import java.util.ArrayList;
import java.util.List;

/**
 * A drawer with a handle and content that slides in from the bottom of the screen (the layout
 * gives it vertical orientation). Unlike SlidingDrawer it keeps every open and close listener
 * set on it, so each board can follow the tray.
 */
public class SlidingTray extends SlidingDrawer {
	private final List<OnDrawerOpenListener> openListeners = new ArrayList<OnDrawerOpenListener>();
	private final List<OnDrawerCloseListener> closeListeners = new ArrayList<OnDrawerCloseListener>();

	public SlidingTray(Context context, AttributeSet attrs) {
		super(context, attrs);
		// SlidingDrawer's single slot holds one fan-out listener. The overrides below fill the
		// lists it calls.
		super.setOnDrawerOpenListener(new OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				// Iterates over a copy, so a listener may add more listeners while it is called.
				for (OnDrawerOpenListener l : new ArrayList<OnDrawerOpenListener>(openListeners)) {
					l.onDrawerOpened();
				}
			}
		});
		super.setOnDrawerCloseListener(new OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				// Iterates over a copy for the same reason as the open listeners.
				for (OnDrawerCloseListener l : new ArrayList<OnDrawerCloseListener>(closeListeners)) {
					l.onDrawerClosed();
				}
			}
		});
	}

	@Override
	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		// Adds and never replaces. There is no removal, and a listener given twice is called
		// twice.
		openListeners.add(listener);
	}

	@Override
	public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
		// Adds to the list, like setOnDrawerOpenListener.
		closeListeners.add(listener);
	}

	/**
	 * The side the tray comes from. The layout's vertical orientation already makes it BOTTOM,
	 * the only side callers ask for.
	 */
	public void setOrientation(int orientation) {
	}

	/**
	 * The drawer keeps its own fling speed.
	 */
	public void setMaximumAcceleration(float acceleration) {
	}
}
