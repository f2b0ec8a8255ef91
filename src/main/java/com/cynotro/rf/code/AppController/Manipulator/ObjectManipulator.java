/*
 * Connects touch input to the layer model. It picks the object under a point, adds or removes
 * objects in the layer their type selects, and places a new object onto the workspace while
 * compensating for the current zoom. It also turns drags and pinches into pan and zoom calls on
 * the LayerManager, using coordinates normalized by the measured view size. Object-level gestures
 * are forwarded to a TouchManipulator, which receives this instance so it can use these helpers.
 */
package com.cynotro.rf.code.AppController.Manipulator;

import android.graphics.RectF;

import com.cynotro.rf.code.AppController.Layers.Layer;
import com.cynotro.rf.code.AppController.Layers.LayerManager;
import com.cynotro.rf.code.MainObject.HostelObject.HostelObject;
import com.cynotro.rf.code.MainObject.HostelObject.Transform.BoundingPoints;
import com.cynotro.rf.code.MainObject.HostelObject.Transform.TransformObject;
import com.cynotro.rf.code.Util.GestureDetector;
import com.cynotro.rf.code.Util.MathHelper;

import java.util.ArrayList;

public class ObjectManipulator {

	private LayerManager layerManager;
	private TouchManipulator touchManipulator;
		
	public ObjectManipulator(LayerManager hostelLayerManager) {
		this.layerManager = hostelLayerManager;
		touchManipulator = new TouchManipulator();
	}
	
	public LayerManager getLayerManager() {
		return layerManager;
	}
	
	/**
	 * Checks the current layer's objects from last to first, so an object later in the list wins
	 * over earlier ones it overlaps. Each object is tested against the polygon of its four
	 * transformed corner points rather than an axis-aligned rect. Returns null for an empty layer
	 * or a miss.
	 */
	public HostelObject getPicked(float x, float y) {
		Layer l = layerManager.getCurrentLayer();
		ArrayList<HostelObject> objects = l.getObjects();
		for (int i = objects.size() - 1; i >= 0; i--) {
			HostelObject object = objects.get(i);
			BoundingPoints.CornerPoint[] points = {
					object.getTransform().getBoundingPoints().getLeftTopPoint(), 
					object.getTransform().getBoundingPoints().getRightTopPoint(), 
					object.getTransform().getBoundingPoints().getRightBottomPoint(),
					object.getTransform().getBoundingPoints().getLeftBottomPoint()};
			if (MathHelper.PolyHitPointTest(points, x, y)) {
				return object;
			}
		}
		return null;
	}
	
	/**
	 * An object whose layer type has no layer in the manager is silently not added.
	 */
	public void add(HostelObject obj) {
		Layer layer = layerManager.getLayer(obj.getLayerType());
		if (layer != null) {
			layer.addObject(obj);
		}
	}
	
	public void remove(HostelObject obj) {
		Layer layer = layerManager.getLayer(obj.getLayerType());
		if (layer != null) {
			layer.deleteObject(obj);
		}
	}
	
	/**
	 * Centers src on screen point (x, y) relative to the workspace's bounding rect, then adds it
	 * to the layer for its type.
	 */
	public void transformAdded(HostelObject src, HostelObject workspace, float x, float y) {
		TransformObject tObjectSrc = src.getTransform();
		TransformObject tObjectWorkspace = workspace.getTransform();

		RectF rectParent = tObjectWorkspace.getBoundingRect();
		RectF rectSrc = tObjectSrc.getBoundingRect();
		
		//1. Get current matrix
		tObjectSrc.setZoomMatrix(layerManager.getZoomControl().getTransformMatrix());
		
		//2. Calc x and y
		float curx = 0.0f, cury = 0.0f;
		

		// At a zoom coefficient of 1 or less, the screen offset is divided by the coefficient to
		// get workspace units. Example: x=300, rect left 100, coefficient 0.5, width 40 gives
		// 200/0.5−20 = 380. Above 1 the offset is used directly, and the scale step below
		// compensates instead.
		if (getLayerManager().getZoomXYKoeff().x <= 1.0f) {
			curx = ((x - rectParent.left) / getLayerManager().getZoomXYKoeff().x - rectSrc.width() / 2.0f);
		} else {
			curx = x - rectParent.left - rectSrc.width() / 2.0f;
		}

		if (getLayerManager().getZoomXYKoeff().y <= 1.0f) {
			cury = ((y - rectParent.top) / getLayerManager().getZoomXYKoeff().y - rectSrc.height() / 2.0f);
		} else {
			cury = y - rectParent.top - rectSrc.height() / 2.0f;
		}

		//3. Set position and scale to default
		float scaleKX = getLayerManager().getZoomXYKoeff().x <= 1.0f ? 1.0f : 1.0f / getLayerManager().getZoomXYKoeff().x;
		float scaleKY = getLayerManager().getZoomXYKoeff().y <= 1.0f ? 1.0f : 1.0f / getLayerManager().getZoomXYKoeff().y;
		
		tObjectSrc.translate(curx, cury);
		tObjectSrc.scale(scaleKX, scaleKY);
		
		add(src);
	}

	/**
	 * Moves content opposite to the finger, as a fraction of view size. Example: a finger moving
	 * right 50 on a width of 500 gives dx = −0.1.
	 */
	public void pan(float x, float y, float oldX, float oldY) {
		float dx = (oldX - x) / layerManager.getMeasureWidth();
		float dy = (oldY - y) / layerManager.getMeasureHeight();
		layerManager.pan(dx, dy);
	}
	
	/**
	 * A vertical drag maps exponentially to scale = 20^(−dy). Dragging up one full view height (dy
	 * = −1) zooms ×20, dragging down one height gives 1/20, and no movement gives 1. The pivot is
	 * the touch point as a 0..1 fraction of the view.
	 */
	public void zoom(float x, float y, float oldX, float oldY) {
		float dy = (y - oldY) / layerManager.getMeasureHeight();
		float scale = (float)Math.pow(20.0, -dy);
		layerManager.zoom(scale, x / layerManager.getMeasureWidth(), y / layerManager.getMeasureHeight());
	}
	
	/**
	 * Damps the pinch ratio to 20% of its deviation from 1. Distances 120/100 give 1.2, which
	 * becomes 1.04; 80/100 gives 0.8, which becomes 0.96.
	 */
	public void zoomMT(float x, float y, float newDist, float oldDist) {
		float scale = newDist / oldDist;
		if (scale > 1.0f) {
			scale = 1.0f + Math.abs(1.0f - scale) * 0.2f;
		}
		if (scale < 1.0f) {
			scale = 1.0f - Math.abs(1.0f - scale) * 0.2f;
		}
		layerManager.zoom(scale, x / layerManager.getMeasureWidth(), y / layerManager.getMeasureHeight());		
	}
	
	float deg = 0.0f;
	
	/**
	 * These delegate to TouchManipulator, passing this so it can use picking, add/remove, pan and
	 * zoom. Results are returned unchanged.
	 */
	public HostelObject actionMove(float x, float y, float oldX, float oldY) {
		return touchManipulator.actionMove(this, x, y, oldX, oldY);
	}
	
	public boolean actionMoveMT(GestureDetector.AdvGestureData data, float x, float y, float oldX, float oldY) {
		return touchManipulator.actionMoveMT(this, data, x, y, oldX, oldY);
	}
	
	public void actionDown(float x, float y, float oldX, float oldY) {
		touchManipulator.actionDown(this, x, y, oldX, oldY);
	}
	
	public void actionDownMT(GestureDetector.AdvGestureData data, float x, float y, float oldX, float oldY) {
		touchManipulator.actionDownMT(this, data, x, y, oldX, oldY);
	}
	
	public void actionUp(float x, float y, float oldX, float oldY) {
		touchManipulator.actionUp(this, x, y, oldX, oldY);
	}
}
