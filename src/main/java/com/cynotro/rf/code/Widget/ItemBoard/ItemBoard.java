/*
 * A slide-out tray panel that inflates a given layout, finds its horizontal item list and hooks
 * the tray's open and close events to swap the handle button's arrow image. Subclasses pass their
 * own layout through the four-argument constructor, while the three-argument one uses the main top
 * layout. show, hide and isPanelOpened all defer to the SlidingTray, and updateData attaches an
 * adapter to the list found in init.
 */
package com.cynotro.rf.code.Widget.ItemBoard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.devsmart.android.ui.HorizontalListView;
import com.cynotro.rf.code.Widget.AniqroidTools.SlidingTray;
import com.cynotro.rf.version.normal.R;

public class ItemBoard extends RelativeLayout {
	public ItemBoard(Activity context, int res, SlidingTray panel, View button) {
		super(context);
		init(context, res, panel, button);
	}

    public ItemBoard(Activity context, SlidingTray panelInst, View slideHandleButton) {
        super(context);
        init(context, R.layout.edit_activity_ib_top_main, panelInst, slideHandleButton);
    }

    /**
     * Must run before the other methods, since it assigns panelInst and hScrollView. The list
     * stays null when the layout has no view with that id, and updateData would then throw a
     * NullPointerException.
     */
    public void init(Activity context, int res, SlidingTray panel, View button)
	{
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemBoard = inflater.inflate(res, null);

		addView(itemBoard, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		panelInst = panel;

		hScrollView = (HorizontalListView) findViewById(R.id.ib_hscrollview);

        slideHandleButton = button;


		if (hScrollView != null)
		{
			// Only the down event is handled here; every other action returns false and reaches
			// the list as usual.
			hScrollView.setOnTouchListener
			(
				new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent motionEvent)
					{
						boolean handled = false;

						switch (motionEvent.getActionMasked())
						{
							case MotionEvent.ACTION_DOWN:
							{
								// Remember which child is under the finger
								handled = true;
								Rect rect = new Rect();
								int childCount = hScrollView.getChildCount();
								int[] listViewCoords = new int[2];
								hScrollView.getLocationOnScreen(listViewCoords);
								// Converts screen coordinates to list-relative ones to match the
								// child hit rects. With the list at (0, 1000) on screen, a touch
								// at raw (150, 1040) becomes (150, 40).
								int x = (int) motionEvent.getRawX() - listViewCoords[0];
								int y = (int) motionEvent.getRawY() - listViewCoords[1];
								for (int i = 0; i < childCount; i++) {
									View child = hScrollView.getChildAt(i);
									child.getHitRect(rect);
									if (rect.contains(x, y)) {
										mDownView = child;
										break;
									}
								}

								// Returning true consumes the event, so the list's own
								// onTouchEvent would not run; it is called by hand so the list
								// still sees the down that starts a scroll.
								v.onTouchEvent(motionEvent);
							}
						}

						return handled;
					}
				}
			);
		}


		context.findViewById(R.id.workspace_btn_help);

		// The handle arrow points up while the tray is open and down while it is closed.
		panelInst.setOnDrawerOpenListener
		(
			new SlidingTray.OnDrawerOpenListener()
			{
				@Override
				public void onDrawerOpened() {
					slideHandleButton.setBackgroundResource(R.drawable.edit_activity_top_panel_truba_btn_up);
				}
			}
		);
		panelInst.setOnDrawerCloseListener
		(
			new SlidingTray.OnDrawerCloseListener()
			{
				@Override
				public void onDrawerClosed() {
					slideHandleButton.setBackgroundResource(R.drawable.edit_activity_top_panel_truba_btn_down);
				}
			}
		);
	}

	public void setMaximumAcceleration(float MaximumAcceleration)
	{
		panelInst.setMaximumAcceleration(MaximumAcceleration);
	}

	/**
	 * Only stored here. The factory sets it to a 70-unit strip along the bottom of the screen.
	 */
	public void setBoundingRect(int left, int top, int right, int bottom)
	{
		boundingrect.set(left, top, right, bottom);
	}



	public HorizontalListView getScrollView()
	{
		return hScrollView;
	}

	public RectF getBoundingRect(){
		return boundingrect;
	}

	public void updateData(ItemAdapter itemAdapter)
	{
		hScrollView.setAdapter(itemAdapter);
	}

	/**
	 * Any Throwable raised while drawing children is discarded, so that frame keeps whatever was
	 * drawn before the failure.
	 */
	@Override
	public void dispatchDraw(Canvas canvas)
	{
		try
		{
			super.dispatchDraw(canvas);
		}
		catch (Throwable t)
		{
		}
	}

	/**
	 * Animates only on a change of state, so repeated calls do nothing.
	 */
	public void show()
	{
		if (!panelInst.isOpened())
		{
			panelInst.animateOpen();
		}
	}

	public void hide()
	{
		if (panelInst.isOpened())
		{
			panelInst.animateClose();
		}
	}

	public boolean isPanelOpened()
	{
		return panelInst.isOpened();
	}

	int fieldValue = 0;

	/**
	 * The last child hit by a down event. It keeps the earlier value when a down lands between
	 * children.
	 */
	View mDownView;

	LayoutInflater inflater;
	View itemBoard;
	SlidingTray panelInst;

	HorizontalListView hScrollView;

	RectF boundingrect = new RectF();

    View slideHandleButton;
}
