/*
 * Classifies touch events into simple two-finger gestures behind static methods.
 * getVersionedGesture picks one implementation by SDK level when the class loads: below Eclair
 * every event reads as NORMAL with spacing 0, otherwise EclairVersion tracks pointers 0 and 1. Its
 * two classifiers keep finger start and last positions, the start spacing and the current modes in
 * this class's static fields. All callers therefore share one gesture state, and events from one
 * touch stream must arrive in order. getBaseMode returns a zoom, translate or two-finger mode;
 * getAdvGestureMode fills and returns one reused AdvGestureData.
 */
package com.cynotro.rf.code.Util;

import android.os.Build;
import android.util.FloatMath;
import android.view.MotionEvent;

public class GestureDetector 
{
	public enum BaseGestureMode
	{
		NORMAL,
		ZOOM,
		TRANSLATE,
		TWO_FINGER,
	}
	
	/**
	 * The Eclair version sets TWO_FINGER when a second finger lands and changes it to SCALE_XY on
	 * the first two-finger move.
	 */
	public enum AdvGestureMode
	{
		NORMAL,
		SCALE_XY,
		TWO_FINGER,
		ROTATE,
	}
		
	public static interface VersionedGesture
	{
		public BaseGestureMode getBaseMode(MotionEvent event);
		public AdvGestureData 	getAdvGestureMode(MotionEvent event);
		public float spacing(MotionEvent event);
	}
	
	/**
	 * Filled in place and returned on each call. x1..y2 are the latest positions of pointers 0 and
	 * 1, oldDist the spacing at pointer down, newDist the spacing at the latest move, and
	 * deltaDistX/Y the change in finger separation per axis since the previous move.
	 */
	public static class AdvGestureData
	{
		public AdvGestureMode mode;
		public float deltaDistX = 0f;
		public float deltaDistY = 0f;
		public float oldDist = 0f;
		public float newDist = 0f;
		public float angle = 0f;
		public float x1 = 0f;
		public float x2 = 0f;
		public float y1 = 0f;
		public float y2 = 0f;
	}
		
	public static class CupCakeVersion implements VersionedGesture
	{
		AdvGestureData data = new AdvGestureData();
		
		public BaseGestureMode getBaseMode(MotionEvent event)
		{
			return BaseGestureMode.NORMAL;
		}
		
		public AdvGestureData getAdvGestureMode(MotionEvent event)
		{	
			data.mode = AdvGestureMode.NORMAL;
			return data;
		}
		
		public float spacing(MotionEvent event) 
		{
			return 0;
		}
	}
	
	public static class EclairVersion implements VersionedGesture
    {
		int ye = 0;
		int yn = 0;
		int xe = 0;
		int xn = 0;
		
		AdvGestureData _advData = new AdvGestureData();
		/**
		 * Each array holds the center x and y, then one finger's x and y; the Old pair is set at
		 * pointer down and the New pair on each move, both using the center fixed at pointer down.
		 */
		float[] v1Old = new float[4];
		float[] v2Old = new float[4];	
		float[] v1New = new float[4];
		float[] v2New = new float[4];
		float anglev1;
		float anglev1Old;
		float anglev2;
		float anglev2Old;
		
		float lastXDistOld;
		float lastYDistOld;
		float lastYDistNew;
		float lastXDistNew;
		
		float centerX;
		float centerY;
		/** Determine the space between the first two fingers */
		public float spacing(MotionEvent event) 
		{
			float x = 0;
			float y = 0;

			// With fewer than two pointers both offsets stay 0 and the result is 0; fingers at
			// (0,0) and (30,40) give 50.
			if (event.getPointerCount() >= 2)
				x = event.getX(0) - event.getX(1);

			if (event.getPointerCount() >= 2)
				y = event.getY(0) - event.getY(1);

			return FloatMath.sqrt(x * x + y * y);
		}  
		
		public BaseGestureMode getBaseMode(MotionEvent event)
		{		
			// Masking drops the pointer-index bits, so a second or later finger landing or lifting
			// matches POINTER_DOWN or POINTER_UP.
			switch (event.getAction() & MotionEvent.ACTION_MASK) 
			{
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_POINTER_UP:
				{
					_baseMode = BaseGestureMode.NORMAL;
					break;
				}
				case MotionEvent.ACTION_POINTER_DOWN: 
				{					
					// Start spacing and positions are kept for the move tests below; with one
					// pointer, x2 and y2 keep their earlier values.
					oldDist = spacing(event);
			        x1 = event.getX(0);
			        if (event.getPointerCount() >= 2)
			        	x2 = event.getX(1); 
			        
			        y1 = event.getY(0);
			        if (event.getPointerCount() >= 2)
			        	y2 = event.getY(1);
			        break;
				}
				case MotionEvent.ACTION_MOVE:      
				{
					if (event.getPointerCount() == 2)
					{
						// Reset on each two-pointer move, so ZOOM or TRANSLATE lasts only while
						// its test passes; moves with other pointer counts keep the earlier mode.
						_baseMode = BaseGestureMode.TWO_FINGER;
						
				        float newDist = spacing(event);		
				        
				        lastx1 = event.getX(0);
				        lasty1 = event.getY(0);

				        if (event.getPointerCount() >= 2)
				        	lastx2 = event.getX(1);

				        if (event.getPointerCount() >= 2)
				        	lasty2 = event.getY(1);
				        

				        	//Zoom detection
        				if (Math.abs(newDist - oldDist) > 45f)
				        	_baseMode = BaseGestureMode.ZOOM;
        					
				        	//Translate detection
        				else
				        {
				        	// spacingPoint(last, start) is start minus current, so both fingers
				        	// must move over 15 px the same way on one axis. Start y 200 and 220,
				        	// now 180 and 200, gives 20 and 20: TRANSLATE. A spacing change over
				        	// 45 px, such as 100 to 150, is tested first and gives ZOOM.
				        	if ((spacingPoint(lasty1, y1) > 15f 
				        		&& spacingPoint(lasty2, y2) > 15f          			
				        		)
				        		||
				        		(spacingPoint(lasty1, y1) < -15f
				        		&& spacingPoint(lasty2, y2) < -15f          			
				        		)
				        		||
				        		(spacingPoint(lastx1, x1) > 15f 
				        		&& spacingPoint(lastx2, x2) > 15f          			
				        		)
				        		||
				        		(spacingPoint(lastx1, x1) < -15f
				        		&& spacingPoint(lastx2, x2) < -15f         			
				        		)
				        	)
				        		_baseMode = BaseGestureMode.TRANSLATE;
				        }				        
					}	
					
					break;
				}
			}
			
			// A static field, so the result can reflect events passed in by any other caller.
			return _baseMode;
		}
		
		
		public AdvGestureData getAdvGestureMode(MotionEvent event)
		{	
			switch (event.getAction() & MotionEvent.ACTION_MASK) 
			{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN: 
				{
					if (event.getPointerCount() == 2)
					{			
						_advMode = AdvGestureMode.TWO_FINGER;
					}
					
					oldDist = spacing(event);
			        x1 = event.getX(0);
			        if (event.getPointerCount() >= 2)
			        	x2 = event.getX(1); 
			        
			        y1 = event.getY(0);
			        if (event.getPointerCount() >= 2)
			        	y2 = event.getY(1);
			        
			        ye = 0;
			        yn = 0;
			        xe = 0;
			        xn = 0;
					
			        lastXDistOld = spacingPoint(x1, x2);
			        lastYDistOld = spacingPoint(y1, y2);
			        // Midpoint of the two fingers: x1 100 and x2 300 give 200.
			        centerX = x1 - (x1 - x2) / 2f;
			        centerY = y1 - (y1 - y2) / 2f;
			        
			        v1Old[0] = centerX;
			        v1Old[1] = centerY;
			        v1Old[2] = x1;
			        v1Old[3] = y1;
        
			        v2Old[0] = centerX;
			        v2Old[1] = centerY;
			        v2Old[2] = x2;
			        v2Old[3] = y2;
			        _advData.oldDist = oldDist;
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_POINTER_UP:
				{
					_advMode = AdvGestureMode.NORMAL;

					// After a lift the mode is NORMAL and the last positions read 0 until a
					// two-finger move sets them again.
					lastXDistOld = 0f;
					lastYDistOld = 0f;
					lastYDistNew = 0f;
					lastXDistNew = 0f;
					lastx1 = 0f;
					lastx2 = 0f;
					lasty1 = 0f;
					lasty2 = 0f;
					anglev1Old = 0f;
					anglev2Old = 0f;
					break;
				}
				case MotionEvent.ACTION_MOVE:      
				{
					// One pointer sets NORMAL but leaves the previous deltas and positions in
					// _advData.
					if (event.getPointerCount() == 1)
					{
						_advMode = AdvGestureMode.NORMAL;
						break;
					}
					
					if (event.getPointerCount() > 1)
					{
						_advData.deltaDistX = 0f;
						_advData.deltaDistY = 0f;
		                
			        	if (event.getPointerCount() >= 2)
			        		lastXDistNew = spacingPoint(event.getX(0), event.getX(1));		
			        	
			        	if (event.getPointerCount() >= 2)
			        		lastYDistNew = spacingPoint(event.getY(0), event.getY(1));	  
			        	
			        	
			        	v1New[0] = centerX;
			        	v1New[1] = centerY;
						v1New[2] = _advData.x1 = event.getX(0);
						v1New[3] = _advData.y1 = event.getY(0);
						
						v2New[0] = centerX;
						v2New[1] = centerY;
				        if (event.getPointerCount() >= 2)
				        	v2New[2] = _advData.x2 = event.getX(1);
				        
				        if (event.getPointerCount() >= 2)
				        	v2New[3] = _advData.y2 = event.getY(1);

				        // Deltas need SCALE_XY, which the first move enters only below, so the
				        // first move just records positions and deltas start on the second,
				        // measured against the previous move. Spreading gives a negative value: x
				        // 100 and 300 moving to 90 and 320 gives 10 and -20, so -20 - 10 = -30.
				        // Fingers sharing an x leave deltaDistX at 0.
				        if (event.getPointerCount() >= 2 && 
				        		_advMode == AdvGestureMode.SCALE_XY)
				        {
					        float startdeltaX = (lastx1 - event.getX(0));

				        	float deltaDistX2 = lastx2 - event.getX(1);
					        if (event.getX(0) < event.getX(1))
					        	_advData.deltaDistX = deltaDistX2 - startdeltaX;
					        
					        if (event.getX(0) > event.getX(1))
					        	_advData.deltaDistX = startdeltaX - deltaDistX2;

				        

					        float startdeltaY = (lasty1 - event.getY(0));
				        	float deltaDistY2 = lasty2 - event.getY(1);
					        if (event.getY(0) < event.getY(1))
					        	_advData.deltaDistY = deltaDistY2 - startdeltaY;
					        
					        if (event.getY(0) > event.getY(1))
					        	_advData.deltaDistY = startdeltaY - deltaDistY2;
				        }				        
				        
				        
				        if(_advMode == AdvGestureMode.TWO_FINGER)
				        {
				        	_advMode = AdvGestureMode.SCALE_XY;
				        }

				        lastx1 = event.getX(0);
				        if (event.getPointerCount() >= 2)
				        	lastx2 = event.getX(1);

				        lasty1 = event.getY(0);
				        if (event.getPointerCount() >= 2)
				        	lasty2 = event.getY(1);				        					        	

				        _advData.newDist = spacing(event);
					}	
					
					break;
				}
			}

			_advData.mode = _advMode;

			return _advData;
		}  
    }
	
	/**
	 * Chosen once when the class loads; every static call below delegates to it.
	 */
	static VersionedGesture _gesture = getVersionedGesture();
	
	public static BaseGestureMode _baseMode = BaseGestureMode.NORMAL;
	public static AdvGestureMode _advMode = AdvGestureMode.NORMAL;
	/**
	 * Shared by both EclairVersion classifiers: each writes the start and last positions, so calls
	 * to one change what the other measures.
	 */
	static float oldDist = 0f;
	static float x1 = 0f;
	static float y1 = 0f;
	static float x2 = 0f;
	static float y2 = 0f;

	static float lastx1 = 0f;
	static float lasty1 = 0f;
	static float lastx2 = 0f;
	static float lasty2 = 0f;

	
	public static VersionedGesture getVersionedGesture()
    {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR ? new CupCakeVersion() : new EclairVersion(); 
    }
    
	public static BaseGestureMode getBaseMode(MotionEvent event)
    {
    	return _gesture.getBaseMode(event);
    }
	
	public static AdvGestureData  getAdvGestureMode(MotionEvent event)
    {
    	return _gesture.getAdvGestureMode(event);
    }

	public static float spacing(MotionEvent event) 
    {
    	return _gesture.spacing(event);
    }    
	
	/**
	 * Signed difference p2 - p1: spacingPoint(180, 200) is 20.
	 */
	public static float spacingPoint(float p1, float p2)
    {
    	return (p2 - p1);
    }  
}
