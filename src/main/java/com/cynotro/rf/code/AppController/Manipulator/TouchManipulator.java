/*
 * Turns single-finger and two-finger touch events into selecting, moving, resizing, rotating and
 * deleting objects on the current layer. A touch begins with actionDown or actionDownMT, continues
 * with actionMove or actionMoveMT, and ends with actionUp. actionDown decides which object is
 * current and, through checkForSelectTouch, which handle or body part was hit by switching the
 * object into a touched state. actionMove and actionUp then branch on that state. The instance
 * flag actionDownMT and the static recycle rectangle carry information across these calls, as do
 * the shared StateEdited mode and recycle-drawing flag.
 */
package com.cynotro.rf.code.AppController.Manipulator;

import android.graphics.RectF;

import com.cynotro.rf.code.AppController.Layers.Layer;
import com.cynotro.rf.code.AppController.Layers.LayerManager;
import com.cynotro.rf.code.MainObject.HostelObject.HostelObject;
import com.cynotro.rf.code.MainObject.HostelObject.Transform.BoundingPoints;
import com.cynotro.rf.code.MainObject.HostelObject.Transform.BoundingPoints.CornerPoint;
import com.cynotro.rf.code.MainObject.HostelObject.fsm.StateEdited;
import com.cynotro.rf.code.MainObject.HostelObject.fsm.StateEdited.MODE;
import com.cynotro.rf.code.MainObject.HostelObject.fsm.base.StateTouchedCenter;
import com.cynotro.rf.code.MainObject.graphic.Sprite;
import com.cynotro.rf.code.MainObject.graphic.StaticGraphicManager;
import com.cynotro.rf.code.Util.GestureDetector;
import com.cynotro.rf.code.Util.GestureDetector.AdvGestureData;
import com.cynotro.rf.code.Util.MathHelper;
import com.cynotro.rf.code.Util.ViewHelper;
import com.cynotro.rf.version.normal.StaticHelper;

/**
 * Keeps the per-gesture flag. A new instance overwrites the shared recycle rectangle, so instances
 * must not expect their own copy of it.
 */
public class TouchManipulator {

	/**
	 * Drop zone at the right edge of the screen, vertically centred. Dragging an object into it
	 * marks the object for deletion in actionMove, and releasing there removes the object in
	 * actionUp.
	 */
	static public RectF  recycleRect;
			
	/**
	 * Set when the last gesture began with two fingers and cleared by every single-finger
	 * actionDown. While set, actionMove does not drag an edited object and actionUp does not
	 * delete it.
	 */
	boolean actionDownMT = false;
	
	public TouchManipulator()
	{
		// Scales a layout designed for 800x480 to the real screen. On 800x480 the factors are 1
		// and the rectangle is (720,180)-(800,300). On 1600x960 both factors are 2, giving
		// (1440,360)-(1600,600).
		float kx = ViewHelper.GetScreenSize().x /800.0f;
		float ky = ViewHelper.GetScreenSize().y /480.0f;
		recycleRect = new RectF( ViewHelper.GetScreenSize().x-(80*kx), ViewHelper.GetScreenSize().y/2.0f-(60*ky),
				ViewHelper.GetScreenSize().x, ViewHelper.GetScreenSize().y/2.0f+(60*ky));
	}
	
	
	
	/**
	 * Starts a two-finger gesture. The object last selected on the current layer becomes edited,
	 * and the multitouch flag is raised only if such an object exists.
	 */
	public void actionDownMT(ObjectManipulator manipulator,GestureDetector.AdvGestureData gestureData, float x, float y, float oldx, float oldy) {
		
		LayerManager 	layerManager  = manipulator.getLayerManager();
		// Selection is cleared on the objects layer, while the last selected object is read from
		// the current layer, which may be a different layer.
		Layer 			currentLayer = layerManager.getLayer(Layer.Type.OBJECTS);
		currentLayer.unSelectObjects(false);
		
		HostelObject lastSelectedObject = layerManager.getCurrentLayer().getLastSelectedObject();
		
		if (lastSelectedObject != null) {
			lastSelectedObject.changeStateTo(HostelObject.STATE_EDITED);

			actionDownMT = true;
		}
	}
	
	/**
	 * Starts a single-finger gesture. It either keeps the current object, arms one of its handles,
	 * picks a new object under the finger, or deselects the current object when the touch lands
	 * outside it.
	 */
	public void actionDown(ObjectManipulator manipulator,float x, float y, float oldx, float oldy) {
		
		HostelObject picked_object = null;
		
		LayerManager 	layerManager  = manipulator.getLayerManager();
		Layer 			currentLayer = layerManager.getLayer(Layer.Type.OBJECTS);
		currentLayer.unSelectObjects(false);

		
		HostelObject currentObject = layerManager.getCurrentLayer().getCurrentObject();
		
		boolean check_empty_space = false;
		// Any earlier two-finger state is dropped, so a later move will drag again.
		actionDownMT = false;
		
		if (currentObject != null) {
			
			BoundingPoints bp	 = currentObject.getTransform().getBoundingPoints();
			// Works on a copy so that narrowing by the touch radius leaves the object's own
			// bounding points unchanged.
			BoundingPoints bp_big = new BoundingPoints(bp);
			bp_big.narrow(StaticHelper.TouchRadius);

			CornerPoint[] points = {	bp_big.getLeftTopPoint(),		bp_big.getRightTopPoint(),
										bp_big.getRightBottomPoint(),	bp_big.getLeftBottomPoint(),
			};

		
			// In external-rectangle mode the hit area is the object's axis-aligned external
			// rectangle. Otherwise it is the quadrilateral formed by the four narrowed corners.
			if (StateEdited.isExtRectMode()) {
				if (currentObject.getTransform().getExternalRect().contains(x,y)==false) {
					check_empty_space = true;
				}
			}
			else {
				if (MathHelper.PolyHitPointTest(points, x, y) == false) {
					check_empty_space = true;
				}
			}
			manipulator.getLayerManager().getCurrentLayer().setLastSelectedObject( currentObject );
		}
		
		// A touch inside an already edited object keeps that object and its state, so the
		// following moves translate it and no picking takes place.
		boolean check_for_select = currentObject != null && currentObject.getCurrentState() == HostelObject.STATE_EDITED && check_empty_space == false;
		// the handle test changes the object's state, so it only runs when the first check fails
		boolean check_for_child_pivot_select = check_for_select == false && currentObject!=null &&  checkForSelectTouch(currentObject,(int)x,(int)y);
		// Picking runs only when the touch neither falls inside an edited object nor hits a handle
		// of the current one.
		if ((check_for_select == false) && (check_for_child_pivot_select == false))
		{
			picked_object 	= manipulator.getPicked(x, y);	
		}

				
		// A newly picked object replaces the current one: other objects are deselected, and the
		// picked one is made current, set to edited, brought to the front and remembered as last
		// selected.
		if (picked_object!=null) {
			manipulator.getLayerManager().getCurrentLayer().unSelectObjects();
			manipulator.getLayerManager().getCurrentLayer().setCurrentObject(picked_object);
			picked_object.changeStateTo(HostelObject.STATE_EDITED);	
			manipulator.getLayerManager().getCurrentLayer().toForeground(picked_object);

			manipulator.getLayerManager().getCurrentLayer().setLastSelectedObject( picked_object );
		}
		
		// With nothing picked, this decides whether the current object loses its selection.
		if (picked_object == null && currentObject!=null ) {
				
			BoundingPoints bp	 = currentObject.getTransform().getBoundingPoints();
			BoundingPoints bp_big = new BoundingPoints(bp);
			bp_big.narrow(StaticHelper.TouchRadius);

			CornerPoint[] points = {	bp_big.getLeftTopPoint(),		bp_big.getRightTopPoint(),
										bp_big.getRightBottomPoint(),	bp_big.getLeftBottomPoint(),
			};
										

			// A selected object in external-rectangle mode is tested against its bounding
			// rectangle, not the external rectangle used elsewhere.
			if (currentObject.getCurrentState() == HostelObject.STATE_SELECTED	&& StateEdited.isExtRectMode()){
				if (currentObject.getTransform().getBoundingRect().contains(x,y)==false) {
					currentObject.changeStateTo(HostelObject.STATE_NORMAL);
					layerManager.getCurrentLayer().setCurrentObject(null);					
				}
			}
			else if ((currentObject.getCurrentState() == HostelObject.STATE_EDITED || currentObject.getCurrentState() == HostelObject.STATE_SELECTED) && checkForSelectTouch(currentObject,(int)x,(int)y)==false){
				
				boolean isOutForward = false;
				if (StateEdited.isExtRectMode()) {
					if (currentObject.getTransform().getExternalRect().contains(x,y)==false) {
						isOutForward = true;
					}
				}
				else {
					if (MathHelper.PolyHitPointTest(points, x, y) == false) {
						isOutForward = true;
					}
				}

				
				// Leaving the hit area returns the object to normal and clears the layer's current
				// object, so later moves do nothing.
				if (isOutForward)
				{
					currentObject.changeStateTo(HostelObject.STATE_NORMAL);
					layerManager.getCurrentLayer().setCurrentObject(null);
				}
			}
		}
	}

	/**
	 * Applies one drag step to the current object according to the state chosen at touch-down, and
	 * returns that object or null.
	 */
	public HostelObject actionMove(ObjectManipulator manipulator, float x, float y, float oldx, float oldy) {
			
		HostelObject current_object = manipulator.getLayerManager().getCurrentLayer().getCurrentObject();

		if (current_object != null)  
		{
			// Screen deltas are divided by the zoom factors to get object units. For example, a
			// 10-pixel move at zoom 2 becomes 5 units.
			float dx = (x - oldx);
			float dy = (y - oldy);
			
			dx = dx / manipulator.getLayerManager().getZoomXYKoeff().x;
			dy = dy / manipulator.getLayerManager().getZoomXYKoeff().y;
			
			// The recycle zone is hidden unless one of the dragging branches below turns it back
			// on for this step.
			StateEdited.setDrawRecycle(false);
			
			if ((current_object.getCurrentState() == HostelObject.STATE_EDITED || current_object.getCurrentState() == HostelObject.STATE_TOUCHED_CENTER) && !actionDownMT)
			{
				current_object.getTransform().translate(dx, dy);
				
				StateEdited.setDrawRecycle(true);
				
				// Entering the zone saves the current edit mode and switches to deleted mode, and
				// leaving it restores the mode, which actionUp reads on release.
				if (recycleRect.contains((int)x, (int)y))
				{
					StateEdited.saveMode();
					StateEdited.setMode(MODE.MODE_DELETED);
				}
				else
				{
					StateEdited.restoreMode();
				}
			}
			else if (current_object.getCurrentState() == HostelObject.STATE_TOUCHED_CENTER_ICON)
			{
				current_object.getTransform().translate(dx, dy);
			}
			else if (current_object.getCurrentState() == HostelObject.STATE_TOUCHED_CENTER) 
			{
				StateEdited.setDrawRecycle(true);
				
				current_object.getTransform().translate(dx, dy);
				
				if (recycleRect.contains((int)x, (int)y))
				{
					StateEdited.saveMode();
					StateEdited.setMode(MODE.MODE_DELETED);
				}
				else
				{
					StateEdited.restoreMode();
				}

			}
			else if (current_object.getCurrentState() == HostelObject.STATE_TOUCHED_LEFT_TOP) 
			{
				if (current_object.getMode() == MODE.MODE_PRO) {
					current_object.getTransform().moveTouch(5,dx, dy);
				}
				else if (current_object.getMode() == MODE.MODE_SIMPLE) {
					current_object.getTransform().moveTouch(1,dx, dy);
				}
				else if (current_object.getMode() == MODE.MODE_SIMPLE_LINEAR) {
					current_object.getTransform().moveTouchDiagonal(1,dx, dy);
				}
			}
			else if (current_object.getCurrentState() == HostelObject.STATE_TOUCHED_LEFT_BOTTOM) 
			{
				if (current_object.getMode() == MODE.MODE_PRO) {
					current_object.getTransform().moveTouch(6,dx, dy);
				}
				else if (current_object.getMode() == MODE.MODE_SIMPLE) {
					current_object.getTransform().moveTouch(2,dx, dy);
				}
				else if (current_object.getMode() == MODE.MODE_SIMPLE_LINEAR) {
					current_object.getTransform().moveTouchDiagonal(2,dx, dy);
				}
			}
			else if (current_object.getCurrentState() == HostelObject.STATE_TOUCHED_RIGHT_TOP) 
			{
				if (current_object.getMode() == MODE.MODE_PRO) {
					current_object.getTransform().moveTouch(7,dx, dy);
				}
				else if (current_object.getMode() == MODE.MODE_SIMPLE) {
					current_object.getTransform().moveTouch(3,dx, dy);
				}
				else if (current_object.getMode() == MODE.MODE_SIMPLE_LINEAR) {
					current_object.getTransform().moveTouchDiagonal(3,dx, dy);
				}
			}
			else if (current_object.getCurrentState() == HostelObject.STATE_TOUCHED_RIGHT_BOTTOM) 
			{
				if (current_object.getMode() == MODE.MODE_PRO) {
					current_object.getTransform().moveTouch(8,dx, dy);
				}
				else if (current_object.getMode() == MODE.MODE_SIMPLE) {
					current_object.getTransform().moveTouch(4,dx, dy);
				}
				else if (current_object.getMode() == MODE.MODE_SIMPLE_LINEAR) {
					current_object.getTransform().moveTouchDiagonal(4,dx, dy);
				}
			}
			else if (current_object.getCurrentState() == HostelObject.STATE_TOUCHED_ROTATE) 
			{
				current_object.getTransform().rotate(x, y, oldx, oldy);
			}
			else if (current_object.getMode() == MODE.MODE_PRO || current_object.getMode() == MODE.MODE_SIMPLE_LINEAR) 
			{
				if (current_object.getCurrentState() == HostelObject.STATE_TOUCHED_LEFT) 
				{	
					current_object.getTransform().moveTouch(9,dx, dy);
				}
				else if (current_object.getCurrentState() == HostelObject.STATE_TOUCHED_RIGHT) 
				{
					current_object.getTransform().moveTouch(10,dx, dy);
				}
				else if (current_object.getCurrentState() == HostelObject.STATE_TOUCHED_TOP) 
				{
					current_object.getTransform().moveTouch(11,dx, dy);
				}
				else if (current_object.getCurrentState() == HostelObject.STATE_TOUCHED_BOTTOM) 
				{
					current_object.getTransform().moveTouch(12,dx, dy);
				}
			}
		}
		
		return current_object;
	}
	/**
	 * Applies a two-finger gesture delta to the last selected object, making it current and edited
	 * first. Returns false only when there is no such object.
	 */
	public boolean actionMoveMT(ObjectManipulator manipulator,AdvGestureData gestureData, float x, float y, float oldx, float oldy) {
			
		boolean result = false;
		
		HostelObject current_object = manipulator.getLayerManager().getCurrentLayer().getLastSelectedObject();
		
		if (current_object != null) {
			
			manipulator.getLayerManager().getCurrentLayer().setCurrentObject(current_object);
			
			current_object.changeStateTo(HostelObject.STATE_EDITED);
			
			// Uses the distance change reported by the gesture detector instead of the raw
			// coordinates, scaled by zoom in the same way as single-finger moves.
			float dx = gestureData.deltaDistX;
			float dy = gestureData.deltaDistY;

				dx = dx / manipulator.getLayerManager().getZoomXYKoeff().x;
				dy = dy / manipulator.getLayerManager().getZoomXYKoeff().y;
				
				current_object.getTransform().moveTouchesDiagonal( dx,dy);	
			result = true;
			
		}
		
		return result;
		
	}
	
	/**
	 * Ends a single-finger gesture. It hides the recycle zone, deletes the object if it was
	 * released over the zone, and settles the object's state.
	 */
	public void actionUp(ObjectManipulator manipulator,float x, float y, float oldx, float oldy) {
		
		HostelObject current_object = manipulator.getLayerManager().getCurrentLayer().getCurrentObject();
		
		StateEdited.setDrawRecycle(false);
		
		if (current_object!=null) {
			
			// Deletion applies to objects being dragged by the body, and to edited objects when
			// the gesture did not start with two fingers.
			if (	(current_object.getCurrentState() instanceof StateTouchedCenter) ||
					(current_object.getCurrentState() == HostelObject.STATE_EDITED && (	actionDownMT == false))
			) {
				 
				// The saved deleted mode also counts, so a release just outside the zone still
				// deletes the object if the last move step set that mode.
				if (recycleRect.contains((int)x, (int)y) || StateEdited.getMode() == MODE.MODE_DELETED) {
					manipulator.remove(current_object);
					
					manipulator.getLayerManager().getCurrentLayer().setCurrentObject(null);
					manipulator.getLayerManager().getCurrentLayer().setLastSelectedObject(null);
					
					// Restoring the mode leaves the next gesture in the edit mode it had before
					// the object entered the zone.
					StateEdited.restoreMode();
				}
			}

			// Any state that is a StateEdited instance, possibly a subclass, goes back to plain
			// edited, so the next touch starts from the edited state.
			if (current_object.getCurrentState() instanceof StateEdited) {

				current_object.changeStateTo(HostelObject.STATE_EDITED);
			}
		}
		
		// A single-finger release with no current object also forgets the last selected object, so
		// a later two-finger gesture has nothing to act on.
		if (current_object == null && actionDownMT == false) {
			manipulator.getLayerManager().getCurrentLayer().setLastSelectedObject(null);
		}
		
	}	
	
	/**
	 * Finds the handle or body of the object under the touch and switches the object
	 * into the matching touched state.
	 */
	public boolean checkForSelectTouch(HostelObject currentObject,int x,int y) {

		boolean result = false;
		
		BoundingPoints bp	 = currentObject.getTransform().getBoundingPoints();
		BoundingPoints bp_big = new BoundingPoints(bp);
		bp_big.narrow(StaticHelper.TouchRadius);

		CornerPoint[] points = {	bp_big.getLeftTopPoint(),		bp_big.getRightTopPoint(),
									bp_big.getRightBottomPoint(),	bp_big.getLeftBottomPoint(),
		};
		
		// These sprites come from the shared sprite manager, so each hit test uses the bounding
		// rectangle the sprite currently reports, not one derived from this object.
		Sprite ICON_MOVE = StaticGraphicManager.getSpriteManager().get(StaticGraphicManager.Sprites.ICON_MOVE_BOTTOM);
		Sprite ICON_ROTATE = StaticGraphicManager.getSpriteManager().get(StaticGraphicManager.Sprites.ICON_PIVOT_ROTATE_RT);

		if (	ICON_ROTATE.getBoundingRect(StaticHelper.getBigTouchesKoeff()).contains(x,y) ) {
			
			currentObject.changeStateTo(HostelObject.STATE_TOUCHED_ROTATE);
			
			result = true;
		}
		else if (ICON_MOVE.getBoundingRect(StaticHelper.getBigTouchesKoeff()).contains(x,y) ) {
			currentObject.changeStateTo(HostelObject.STATE_TOUCHED_CENTER_ICON);
			result = true;
		}

		else {
			
			Sprite ICON_PIVOT_SIMPLE_LT 	= StaticGraphicManager.getSpriteManager().get(StaticGraphicManager.Sprites.ICON_PIVOT_LT);
			Sprite ICON_PIVOT_SIMPLE_LB 	= StaticGraphicManager.getSpriteManager().get(StaticGraphicManager.Sprites.ICON_PIVOT_LB);
			Sprite ICON_PIVOT_SIMPLE_RB 	= StaticGraphicManager.getSpriteManager().get(StaticGraphicManager.Sprites.ICON_PIVOT_RB);
			Sprite ICON_PIVOT_SIMPLE_RT 	= StaticGraphicManager.getSpriteManager().get(StaticGraphicManager.Sprites.ICON_PIVOT_RT);
			
			Sprite ICON_PIVOT_ADV_LEFT 		= StaticGraphicManager.getSpriteManager().get(StaticGraphicManager.Sprites.ICON_PIVOT_LEFT_PRO);
			Sprite ICON_PIVOT_ADV_RIGHT 	= StaticGraphicManager.getSpriteManager().get(StaticGraphicManager.Sprites.ICON_PIVOT_RIGHT_PRO);
			Sprite ICON_PIVOT_ADV_TOP 		= StaticGraphicManager.getSpriteManager().get(StaticGraphicManager.Sprites.ICON_PIVOT_TOP_PRO);
			Sprite ICON_PIVOT_ADV_BOTTOM 	= StaticGraphicManager.getSpriteManager().get(StaticGraphicManager.Sprites.ICON_PIVOT_BOTTOM_PRO);

			if ( ICON_PIVOT_SIMPLE_LT.getBoundingRect(StaticHelper.getBigTouchesKoeff()).contains(x,y) ) {
				
					currentObject.changeStateTo(HostelObject.STATE_TOUCHED_LEFT_TOP);
				
				result = true;
			}
			else if ( ICON_PIVOT_SIMPLE_LB.getBoundingRect(StaticHelper.getBigTouchesKoeff()).contains(x,y) ) {
									
						currentObject.changeStateTo(HostelObject.STATE_TOUCHED_LEFT_BOTTOM);

					result = true;
			}
			else if ( ICON_PIVOT_SIMPLE_RT.getBoundingRect(StaticHelper.getBigTouchesKoeff()).contains(x,y) ) {
														
					currentObject.changeStateTo(HostelObject.STATE_TOUCHED_RIGHT_TOP);
				
				result = true;
			
			}
			else if ( ICON_PIVOT_SIMPLE_RB.getBoundingRect(StaticHelper.getBigTouchesKoeff()).contains(x,y) ) {
										
						currentObject.changeStateTo(HostelObject.STATE_TOUCHED_RIGHT_BOTTOM);
					result = true;
			}
			else if ( ICON_PIVOT_ADV_LEFT.getBoundingRect(StaticHelper.getBigTouchesKoeff()).contains(x,y) ) {
													
					currentObject.changeStateTo(HostelObject.STATE_TOUCHED_LEFT);

				result = true;
			}
			else if ( ICON_PIVOT_ADV_RIGHT.getBoundingRect(StaticHelper.getBigTouchesKoeff()).contains(x,y) ) {
													
					currentObject.changeStateTo(HostelObject.STATE_TOUCHED_RIGHT);
				result = true;
			}
			else if ( ICON_PIVOT_ADV_TOP.getBoundingRect(StaticHelper.getBigTouchesKoeff()).contains(x,y) ) {
													
					currentObject.changeStateTo(HostelObject.STATE_TOUCHED_TOP);
				result = true;	

			}
			else if ( ICON_PIVOT_ADV_BOTTOM.getBoundingRect(StaticHelper.getBigTouchesKoeff()).contains(x,y) ) {

					
					currentObject.changeStateTo(HostelObject.STATE_TOUCHED_BOTTOM);
					result = true;						
			}
			else {
				
				// A body hit is a drag of the whole object, which actionMove translates and
				// actionUp may delete.
				if (MathHelper.PolyHitPointTest(points, x, y)) {
					currentObject.changeStateTo(HostelObject.STATE_TOUCHED_CENTER);
					result = true;
				}
			}
			
		}
	
		return result;
		
	}
	
}
