/*
 * Keeps a freehand paint layer: an ARGB_4444 bitmap registered with the shared bitmap factory, a
 * Canvas over that bitmap, and a Path plus Paint that stroke onto it. updatePath strokes a
 * finished path into the bitmap and then empties the stored path, so strokes persist only as
 * pixels. draw shows an optional brush cursor, then renders the bitmap through the transform's
 * view matrix inside an alpha layer. setPixels and rotate rebuild canvas over the current image,
 * so later strokes land in the bitmap being shown.
 */
package com.cynotro.rf.code.MainObject.HostelObject;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;

import com.cynotro.rf.code.AppController.Layers.Layer;
import com.cynotro.rf.code.MainObject.HostelObject.Transform.TransformObject;
import com.cynotro.rf.code.MainObject.graphic.StaticGraphicManager;
import com.cynotro.rf.code.Util.ViewHelper;
import com.cynotro.rf.version.normal.R;
import com.cynotro.rf.version.normal.StaticHelper;

import java.nio.IntBuffer;

public class PaintObject extends HostelObject{
	private Paint pathPaint;
	private Paint brushPaint;
	private Path path;
	private Canvas canvas;
	private float brushWidth;
	private float brushX;
	private float brushY;
	boolean brushEnabled = false;
	private int measureWidth;
	private int measureHeight;
	protected Bitmap icBrush;
	protected Bitmap icEraser;
	/**
	 * Start at the constructor size and are later taken from the rectangle returned by rotate.
	 */
	private int bmpWidth;
	private int bmpHeight;
	int width;
	BitmapShader bitmapShader;
	boolean clearMode;
	/**
	 * One shared CLEAR mode that setClearMode puts on pathPaint, so the same stroke erases pixels
	 * to transparent.
	 */
	PorterDuffXfermode pdxfModeClear = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
	int color;
	Bitmap temp;
	IntBuffer array;

	/**
	 * width and height size the bitmap; measureWidth and measureHeight only bound the alpha layer
	 * in draw. The defaults are a stroke width of 30 and a cursor radius of 15.
	 */
	public PaintObject(int width,int height,int measureWidth,int measureHeight){
		super(Layer.Type.PAINT,width,height);
		image = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_4444);
		// Registered here so that free and setPixels can release it through the same factory.
		StaticGraphicManager.getBitmapFactory().allocate(image);
		bmpWidth = width;
		bmpHeight = height;
		path = new Path();
		canvas = new Canvas(image);
		pathPaint = new Paint();
		brushPaint = new Paint();
		this.measureWidth = measureWidth;
		this.measureHeight = measureHeight;
		paint.setDither(true);
		paint.setAntiAlias(true);
		System.gc();
		System.gc();
		
        setWidth(30);
        setBrushWidth(15);
        
        pathPaint.setAntiAlias(true);
    	pathPaint.setDither(true);
    	pathPaint.setColor(Color.RED);
    	pathPaint.setStyle(Paint.Style.STROKE);
    	pathPaint.setStrokeJoin(Paint.Join.ROUND);
    	pathPaint.setStrokeCap(Paint.Cap.ROUND);
    	brushPaint.setAntiAlias(true);
    	brushPaint.setStyle(Paint.Style.STROKE);
    	brushPaint.setColor(Color.RED);
    	brushPaint.setStrokeWidth(2f);
    	// Used as the saveLayerAlpha value out of 255, so 100 draws the layer at about 39 percent
    	// opacity.
    	alpha = 100;
    	icBrush = BitmapFactory.decodeResource(StaticHelper.getRes(), R.drawable.ic_brush);
    	icEraser = BitmapFactory.decodeResource(StaticHelper.getRes(), R.drawable.ic_eraiser);
	}

	@Override
	public void free() {
		StaticGraphicManager.getBitmapFactory().free(image);
	}

	@Override
	public void draw(Canvas canvas) {
		// The cursor is drawn before the alpha layer is saved, so the layer alpha does not dim it.
		// Example: brushX 100, brushWidth 15 and a 32 px icon place the icon's left edge at 107.5
		// and its top at brushY - 39.5.
		if (brushEnabled) {
			canvas.drawCircle(brushX, brushY, brushWidth, brushPaint);
			if (!clearMode){
				canvas.drawBitmap(icBrush, brushX+brushWidth/2f,brushY-icBrush.getHeight()-brushWidth/2f, brushPaint);	
			}else{
				canvas.drawBitmap(icEraser, brushX+brushWidth/2f,brushY-icEraser.getHeight()-brushWidth/2f, brushPaint);	
			}
		}
		// The bitmap and any path a caller is building through getPath are composed offscreen. A
		// CLEAR stroke then clears only layer pixels, not what is already on the target canvas.
		canvas.saveLayerAlpha(0f, 0f, measureWidth, measureHeight, alpha, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG |Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		canvas.drawBitmap(image, transform.getViewMatrix(), paint);
		canvas.drawPath(path, pathPaint);
		// Pairs with saveLayerAlpha above and merges the layer at the given alpha.
		canvas.restore();
	}
	
	//*****************************************************************************Setter/Getter
	public void setMeasureWidth(int measureWidth) {
		this.measureWidth = measureWidth;
	}

	public void setMeasureHeight(int measureHeight) {
		this.measureHeight = measureHeight;
	}
	
	public void setBrushEnabled(boolean brushEnabled) {
		this.brushEnabled = brushEnabled;
	}
	
	public void setBrushWidth(float brushWidth) {
		this.brushWidth = brushWidth;
	}
	
	public void setBrushY(float brushY) {
		this.brushY = brushY;
	}
	
	public void setBrushX(float brushX) {
		this.brushX = brushX;
	}
	
	public void setClearMode(boolean clearMode) {
		this.clearMode = clearMode;
		pathPaint.setXfermode(clearMode?pdxfModeClear:null);
	}
	
	/**
	 * Copies p, strokes it into the bitmap at full opacity, then resets path so draw does not show
	 * the stroke a second time.
	 */
	public void updatePath(Path p) {
		path.set(p);
		// Overrides any alpha that setColor gave pathPaint, so committed strokes are always opaque
		// or, in clear mode, fully erased.
		pathPaint.setAlpha(255);
		canvas.drawPath(path, pathPaint);
        path.reset();
	}
	
	public Path getPath() {
		return path;
	}
	/**
	 * Stroke width of painted lines; it is separate from brushWidth, which is only the cursor
	 * radius.
	 */
	public void setWidth(int width) {
		this.width = width;
		pathPaint.setStrokeWidth(width);
	}
	public int getWidth() {
		return width;
	}
	public int getColor() {
		return pathPaint.getColor();
	}
	/**
	 * Also sets paint, whose alpha applies when draw renders the bitmap.
	 */
	public void setColor(int color) {
		this.color = color;
		pathPaint.setColor(color);
		paint.setColor(color);
		brushPaint.setColor(color);
	}
	/**
	 * Frees the old bitmap, decodes the file as a mutable ARGB_4444 bitmap, and rebuilds canvas
	 * and transform to the file's size. On the first branch an undecodable file makes decodeFile
	 * return null, so copy throws after free has already run.
	 */
	public void setPixels(String paintDataFilePath) {
		StaticGraphicManager.getBitmapFactory().free(image);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;
    	options.inScaled = false;
    	if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			options.inMutable = true;
			image = BitmapFactory.decodeFile(paintDataFilePath).copy(Bitmap.Config.ARGB_4444, true);
		}
		else{
			image = BitmapFactory.decodeFile(paintDataFilePath);
			image = ViewHelper.convertToMutable(image);
		}
		canvas = new Canvas(image);
		// A new transform replaces the old one, so earlier transform state is discarded.
		transform = new TransformObject(image.getWidth(), image.getHeight());
		StaticGraphicManager.getBitmapFactory().allocate(image);
	}

	@Override
	public RectF rotate(int delta,boolean navQ) {
		// Always passes true to the parent, whatever navQ is.
		RectF rect = super.rotate(delta,true);
		bmpWidth = (int) rect.width();
		bmpHeight = (int) rect.height();
		// Rebuilt so updatePath draws into the image the parent now holds.
		canvas = new Canvas(image);
		return rect;
	}
}
