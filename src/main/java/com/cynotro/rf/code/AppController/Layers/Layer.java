package com.cynotro.rf.code.AppController.Layers;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.cynotro.rf.code.MainObject.HostelObject.HostelObject;
import com.cynotro.rf.version.normal.StaticHelper;

import java.util.ArrayList;

/**
 * One layer of the scene: its objects in drawing order (the last is on top), the current object
 * and the last selected one. Every object added shares the layer's zoom matrix.
 */
public class Layer {
	public static enum Type { WORKSPACE, OBJECTS, PAINT }

	public interface OnCurrentObjectChanged {
		void setCurrentObject(HostelObject object);
	}

	private final Matrix zoomMatrix;
	private final ArrayList<HostelObject> objects = new ArrayList<HostelObject>();
	private HostelObject currentObject;
	private HostelObject lastSelectedObject;
	private OnCurrentObjectChanged onCurrentObjectChanged;

	public Layer(Matrix zoomMatrix) {
		this.zoomMatrix = zoomMatrix;
	}

	public ArrayList<HostelObject> getObjects() {
		return objects;
	}

	public void addObject(HostelObject object) {
		// Every object shares the layer's matrix, so one change to the zoom moves all of them.
		object.getTransform().setZoomMatrix(zoomMatrix);
		objects.add(object);
	}

	public void deleteObject(HostelObject object) {
		objects.remove(object);
		// Freed even when it was not in this layer.
		object.free();
	}

	/**
	 * Frees and removes every object; nothing stays current or last selected.
	 */
	public void removeAll() {
		for (HostelObject object : objects) {
			object.free();
		}
		objects.clear();
		lastSelectedObject = null;
		// Goes through setCurrentObject, so the listener hears that nothing is current.
		setCurrentObject(null);
	}

	public HostelObject getCurrentObject() {
		return currentObject;
	}

	public void setCurrentObject(HostelObject object) {
		// The listener is told on every call, even when the object is unchanged or null.
		currentObject = object;
		if (onCurrentObjectChanged != null) {
			onCurrentObjectChanged.setCurrentObject(object);
		}
	}

	public HostelObject getLastSelectedObject() {
		return lastSelectedObject;
	}

	public void setLastSelectedObject(HostelObject object) {
		lastSelectedObject = object;
	}

	public void setOnCurrentObjectChanged(OnCurrentObjectChanged listener) {
		onCurrentObjectChanged = listener;
	}

	public void selectObjects() {
		for (HostelObject object : objects) {
			object.changeStateTo(HostelObject.STATE_SELECTED);
		}
	}

	/**
	 * Puts every object back to normal; the current object stays current.
	 */
	public void unSelectObjects() {
		unSelectObjects(true);
	}

	/**
	 * Puts the objects back to normal, the current one only when includeCurrent is set; the
	 * current object stays current either way.
	 */
	public void unSelectObjects(boolean includeCurrent) {
		for (HostelObject object : objects) {
			// Compared by identity, so only the current instance itself is skipped.
			if (includeCurrent || object != currentObject) {
				object.changeStateTo(HostelObject.STATE_NORMAL);
			}
		}
	}

	/**
	 * Moves the object to the top of the drawing order.
	 */
	public void toForeground(HostelObject object) {
		// An object not in this layer is not added.
		if (objects.remove(object)) {
			objects.add(object);
		}
	}

	/**
	 * Adds a copy of the object on top, shifted by a tenth of its size so both show; null when
	 * there is no object or it can't be copied.
	 */
	public HostelObject copy(HostelObject object) {
		if (object == null) {
			return null;
		}
		try {
			// Rebuilt from the saved data, so the copy shares the original's look and corners.
			HostelObject copy = new HostelObject(StaticHelper.getRes(), object.getData());
			// For example, a 200 by 100 object moves 20 right and 10 down.
			copy.getTransform().translate(copy.getTransform().getWidth() / 10f, copy.getTransform().getHeight() / 10f);
			addObject(copy);
			return copy;
		} catch (Throwable e) {
			return null;
		}
	}

	public void draw(Canvas canvas) {
		// List order is drawing order, so later objects cover earlier ones.
		for (HostelObject object : objects) {
			object.draw(canvas);
		}
	}
}
