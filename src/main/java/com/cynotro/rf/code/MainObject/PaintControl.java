package com.cynotro.rf.code.MainObject;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Path;

import com.cynotro.rf.code.AppController.Layers.LayerManager;
import com.cynotro.rf.code.MainObject.HostelObject.HostelObject;
import com.cynotro.rf.code.MainObject.HostelObject.PaintObject;

/**
 * Turns touches into brush strokes on the paint layer: screen points are mapped onto the paint
 * bitmap through the workspace's view matrix, and each stroke is drawn into the bitmap when it
 * ends.
 */
public class PaintControl {
	public PaintControl(Resources res) {
	}

	public void paintStart(LayerManager layerManager, float x, float y, PaintObject paintObject, HostelObject workspace) {
		// The path is in paint-bitmap units, while the brush position stays in screen units.
		float[] p = toImage(x, y, workspace);
		paintObject.getPath().moveTo(p[0], p[1]);
		moveBrush(x, y, paintObject);
	}

	public void paintMove(LayerManager layerManager, float x, float y, PaintObject paintObject, HostelObject workspace) {
		float[] p = toImage(x, y, workspace);
		paintObject.getPath().lineTo(p[0], p[1]);
		moveBrush(x, y, paintObject);
	}

	public void paintEnd(LayerManager layerManager, PaintObject paintObject) {
		// A copy is handed over, so later edits to the live path do not change the finished
		// stroke.
		paintObject.updatePath(new Path(paintObject.getPath()));
	}

	private void moveBrush(float x, float y, PaintObject paintObject) {
		paintObject.setBrushX(x);
		paintObject.setBrushY(y);
	}

	private float[] toImage(float x, float y, HostelObject workspace) {
		Matrix inverse = new Matrix();
		// If the view matrix cannot be inverted, inverse stays identity and screen points are used
		// as they are.
		workspace.getTransform().getViewMatrix().invert(inverse);
		float[] p = { x, y };
		inverse.mapPoints(p);
		return p;
	}
}
