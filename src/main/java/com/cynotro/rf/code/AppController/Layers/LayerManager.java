package com.cynotro.rf.code.AppController.Layers;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

import com.cynotro.rf.code.AppController.Zoom.ZoomControl;
import com.cynotro.rf.code.Data.XML.HostelObjectData;
import com.cynotro.rf.code.MainObject.HostelObject.HostelObject;
import com.cynotro.rf.code.MainObject.graphic.StaticGraphicManager;

import java.util.ArrayList;
import java.util.EnumMap;

/**
 * The scene's three layers, drawn workspace first, then paint, then objects, through one zoom
 * matrix that maps image units to the view.
 */
public class LayerManager {
	public interface OnViewPreparedListener {
		void OnViewPrepared(int width, int height);
	}

	private final Matrix zoomMatrix = new Matrix();
	private final EnumMap<Layer.Type, Layer> layers = new EnumMap<Layer.Type, Layer>(Layer.Type.class);
	/**
	 * May be set to null, and getCurrentLayer then returns null.
	 */
	private Layer.Type currentLayerType = Layer.Type.OBJECTS;
	private ZoomControl zoomControl;
	private OnViewPreparedListener onViewPreparedListener;
	private int measureWidth;
	private int measureHeight;

	public LayerManager() {
		for (Layer.Type type : Layer.Type.values()) {
			// All three layers share the one matrix that the zoom control changes.
			layers.put(type, new Layer(zoomMatrix));
		}
	}

	public void setOnViewPreparedListener(OnViewPreparedListener listener) {
		onViewPreparedListener = listener;
	}

	/**
	 * Sizes the layers before the view is measured.
	 */
	public void prepareViewsMeasure(int width, int height) {
		prepareView(width, height);
	}

	/**
	 * Sizes the layers to the view; a new size fits the image to it again.
	 */
	public void prepareView(int width, int height) {
		// Only a real size change refits the image, since refitting drops the user's zoom and pan.
		// The listener is told on every call.
		boolean changed = width != measureWidth || height != measureHeight;
		measureWidth = width;
		measureHeight = height;
		if (changed && zoomControl != null) {
			zoomControl.setViewSize(width, height);
		}
		if (onViewPreparedListener != null) {
			onViewPreparedListener.OnViewPrepared(width, height);
		}
	}

	public int getMeasureWidth() {
		return measureWidth;
	}

	public int getMeasureHeight() {
		return measureHeight;
	}

	public Layer getLayer(Layer.Type type) {
		return layers.get(type);
	}

	public Layer getCurrentLayer() {
		return currentLayerType == null ? null : layers.get(currentLayerType);
	}

	public Layer.Type getCurrentLayerType() {
		return currentLayerType;
	}

	public void setCurrentLayer(Layer.Type type) {
		currentLayerType = type;
	}

	public void drawLayers(Canvas canvas) {
		StaticGraphicManager.getSpriteManager().clearAll();
		// This order sets what covers what: paint lies over the workspace, and objects lie over
		// both.
		layers.get(Layer.Type.WORKSPACE).draw(canvas);
		layers.get(Layer.Type.PAINT).draw(canvas);
		layers.get(Layer.Type.OBJECTS).draw(canvas);
	}

	/**
	 * Fits an image of the given size to the view with a new zoom control.
	 */
	public void enableZoomController(int imageWidth, int imageHeight) {
		// Call this after prepareView so the view size is known. With a size of 0 the fit scale is
		// 1 until setViewSize.
		zoomControl = new ZoomControl(zoomMatrix, imageWidth, imageHeight, measureWidth, measureHeight);
	}

	public ZoomControl getZoomControl() {
		return zoomControl;
	}

	/**
	 * View pixels per image unit, in x and y.
	 */
	public PointF getZoomXYKoeff() {
		float[] v = new float[9];
		zoomMatrix.getValues(v);
		// For example, a 1000-wide image fitted to a 500-wide view gives 0.5.
		return new PointF(v[Matrix.MSCALE_X], v[Matrix.MSCALE_Y]);
	}

	/**
	 * Moves the view over the image by the given fractions of the view size.
	 */
	public void pan(float dx, float dy) {
		if (zoomControl != null) {
			// Fractions become pixels and the sign flips, so 0.1 on a 720-wide view moves the
			// image 72 pixels left.
			zoomControl.pan(-dx * measureWidth, -dy * measureHeight);
		}
	}

	/**
	 * Zooms by scale about a point given as fractions of the view size.
	 */
	public void zoom(float scale, float px, float py) {
		if (zoomControl != null) {
			// Still fractions here; ZoomControl multiplies them by the view size.
			zoomControl.zoom(scale, px, py);
		}
	}

	/**
	 * Frees and removes the workspace and the objects, before a new workspace is made.
	 */
	public void removeObjects() {
		// The paint layer is kept.
		layers.get(Layer.Type.WORKSPACE).removeAll();
		layers.get(Layer.Type.OBJECTS).removeAll();
	}

	public void removeAllObjects() {
		for (Layer layer : layers.values()) {
			layer.removeAll();
		}
	}

	public ArrayList<HostelObjectData> getObjectsData() {
		ArrayList<HostelObjectData> data = new ArrayList<HostelObjectData>();
		// Only the objects layer is saved; workspace and paint objects are not listed.
		for (HostelObject object : layers.get(Layer.Type.OBJECTS).getObjects()) {
			data.add(object.getData());
		}
		return data;
	}

	/**
	 * True when a demo sticker is on the scene.
	 */
	public boolean checkDemoObjects() {
		for (HostelObject object : layers.get(Layer.Type.OBJECTS).getObjects()) {
			if (object.isDemo()) {
				return true;
			}
		}
		return false;
	}
}
