/*
 * Runs the editor's bottom objects tray: a horizontal list with left and right arrow buttons, plus
 * group and edit-mode controls that callers reach through getters. Holding an arrow starts a
 * runnable that reposts itself on a shared Handler and nudges the list on each pass until the
 * finger lifts. The arrow images switch between their on and off states from the list's
 * full-scroll callbacks and from the move handler in onTouchListener. That handler reads
 * LinearLayout's private mTotalLength through reflection to tell when the right end has been
 * reached.
 */
package com.cynotro.rf.code.Widget.ItemBoard;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.devsmart.android.ui.HorizontalListView;
import com.cynotro.rf.code.Util.ViewHelper;
import com.cynotro.rf.code.Widget.AniqroidTools.SlidingTray;
import com.cynotro.rf.code.Widget.TextViewExt;
import com.cynotro.rf.version.normal.R;

import java.lang.reflect.Field;

public class ItemBoardObjects extends ItemBoard
{	
	//Auto scroll code
	private Handler mHandler = new Handler();
	
	private Runnable _updateScrollToRight = new Runnable()
	{
		@Override
		public void run()
		{
			if(mHandler != null)
			{
				// Reposts itself for the current uptime, so it repeats on every loop pass until
				// removeCallbacks is called on finger up or cancel; each pass scrolls by -30.
				mHandler.postAtTime(_updateScrollToRight, SystemClock.uptimeMillis());
				
				if(hScrollView != null)
					hScrollView.scrollTo2(-30);
			}
		}
	};
	
	/**
	 * Mirrors the runnable above: while the right arrow is held it repeats on each pass and passes
	 * +30 to scrollTo2.
	 */
	private Runnable _updateScrollToLeft = new Runnable()
	{
		@Override
		public void run()
		{
			if(mHandler != null)
			{
			    mHandler.postAtTime(_updateScrollToLeft, SystemClock.uptimeMillis());
			    if(hScrollView != null)
			    	hScrollView.scrollTo2(30);
			}
		}
	};
	
	/**
	 * Turns an arrow off when the list sits at an end. On a move, a scroll offset under 10 turns
	 * the left arrow off, and a visible right edge more than total length minus 10 turns the right
	 * arrow off. For example, with a total length of 1000, a rect ending at 995 passes 995 > 990.
	 * Returning false lets the list keep handling the gesture.
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener()
	{
		Rect rect = new Rect();
		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			final int action = event.getAction();

			switch (action)
			{
			case MotionEvent.ACTION_DOWN:
				 {
					 hScrollView.getDrawingRect(rect);
				 }
				 break;
				 
			case MotionEvent.ACTION_MOVE:
				{
					hScrollView.getDrawingRect(rect);
					
					
					if(hScrollView.getScrollX() < 10)
					{
						smoothLeftArrow(true);
					}
					else smoothLeftArrow(false);
					
					try
					{
						// If the reflective read fails, fieldValue keeps its earlier value and the
						// comparison below uses it.
						fieldValue = privateFieldTotalLength.getInt(hScrollView);
					}
					catch (Throwable e) {}
					
					if(rect.right > fieldValue-10)
					{
						smoothRightArrow(true);
					}
					else smoothRightArrow(false);
				}
				break;
			default: break;
			}

			return false;
		}
	};
	
	/**
	 * Field initializers run after the super constructor returns, so these lookups see whatever it
	 * set up for the layout id passed to it, and they are done before the constructor body uses
	 * them.
	 */
	ImageButton ibLeft = (ImageButton)findViewById(R.id.edit_activity_bottom_btn_left_on);
	ImageButton ibRight = (ImageButton)findViewById(R.id.edit_activity_bottom_btn_right_on);
	
	View btnGroup = findViewById(R.id.ib_btn_group);
	View btnEditMode = findViewById(R.id.ib_btn_emode);
	ImageView btnEditModeImg = (ImageView)findViewById(R.id.ib_btn_emode_img);
	ImageView ib_btn_group_img = (ImageView)findViewById(R.id.ib_btn_group_img);
	
	TextViewExt ib_btn_emode_text = (TextViewExt)findViewById(R.id.ib_btn_emode_text);
	TextViewExt ib_btn_group_text = (TextViewExt)findViewById(R.id.ib_btn_group_text);
	
	View rl1 = findViewById(R.id.rl1);
	
	/**
	 * Stays null if the lookup fails; getInt on null then throws, and the move handler catches
	 * that.
	 */
	Field privateFieldTotalLength = null;
	
	public ItemBoardObjects(final Activity context, SlidingTray panel, View b)
	{
		super(context, R.layout.edit_activity_ib_bottom_objects_lv, panel, b);
		
		Typeface tf2 = ViewHelper.CreateMainFont(context.getAssets());
		
		ib_btn_emode_text.setTypeface(tf2);
		ib_btn_group_text.setTypeface(tf2);
		
		ibLeft.setOnTouchListener(new View.OnTouchListener()
		{
		    @Override
		    public boolean onTouch(View v, MotionEvent event)
		    {
		        final int action = event.getAction();

		        if (action == MotionEvent.ACTION_DOWN)
		        {
		            // Removing any pending copy first keeps a repeated press from starting a
		            // second scrolling loop.
		            mHandler.removeCallbacks(_updateScrollToRight);
		            mHandler.postAtTime(_updateScrollToRight, SystemClock.uptimeMillis());
		        }
		        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
		        {
		            mHandler.removeCallbacks(_updateScrollToRight);
		        }

		        return false;
		    }
		});
		
		ibRight.setOnTouchListener(new View.OnTouchListener()
		{
		    @Override
		    public boolean onTouch(View v, MotionEvent event)
		    {
		        final int action = event.getAction();

		        if (action == MotionEvent.ACTION_DOWN)
		        {
		            mHandler.removeCallbacks(_updateScrollToLeft);
		            mHandler.postAtTime(_updateScrollToLeft, SystemClock.uptimeMillis());
		        }
		        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
		        {
		            mHandler.removeCallbacks(_updateScrollToLeft);
		        }

		        return false;

		    }
		});
		
		// Starts with both arrow images on.
		scrollToLeft();
		
		// Each callback sets both arrow images, so an off image from one end does not remain after
		// scrolling away or reaching the other end.
		hScrollView.setFullScrollListener(new HorizontalListView.FullScrollListener()
		{
			@Override
			public void scrolled()
			{
		 		ibRight.setImageResource(R.drawable.edit_activity_bottom_btn_right_on);
		 		ibLeft.setImageResource(R.drawable.edit_activity_bottom_btn_left_on);
			}
			@Override
			public void fullScrollRight()
			{
		 		ibRight.setImageResource(R.drawable.edit_activity_bottom_btn_right_off);
		 		ibLeft.setImageResource(R.drawable.edit_activity_bottom_btn_left_on);
			}
			
			@Override
			public void fullScrollLeft()
			{
		 		ibLeft.setImageResource(R.drawable.edit_activity_bottom_btn_left_off);
		 		ibRight.setImageResource(R.drawable.edit_activity_bottom_btn_right_on);
			}
		});
		
		try
		{
			// The field is looked up once here and reused on every move event; setAccessible lets
			// getInt read the private field.
			privateFieldTotalLength = LinearLayout.class.getDeclaredField("mTotalLength");
			privateFieldTotalLength.setAccessible(true);
		}
		catch (Throwable e) {}
	}
	
	public void setBkg(int resId)
	{
		rl1.setBackgroundResource(resId);
	}
	
	public void scrollToLeft()
	{
		ibRight.setImageResource(R.drawable.edit_activity_bottom_btn_right_on);
 		ibLeft.setImageResource(R.drawable.edit_activity_bottom_btn_left_on);
	}
	
	public View getBtnGroup()
	{
		return btnGroup;
	}
	
	public View getBtnEditMode()
	{
		return btnEditMode;
	}
	
	public ImageView getBtnEditModeImg()
	{
		return btnEditModeImg;
	}
	
	public ImageView getBtnGroupImg()
	{
		return ib_btn_group_img;
	}
	
	public TextViewExt getBtnEditModeTxt()
	{
		return ib_btn_emode_text;
	}
	
	public TextViewExt getBtnGroupTxt()
	{
		return ib_btn_group_text;
	}
	
	/**
	 * Passing true shows the left arrow's off image and false shows its on image; the move handler
	 * calls this on every move.
	 */
	public void smoothLeftArrow(boolean smooth)
	{
		if(smooth) 
		{
			ibLeft.setImageResource(R.drawable.edit_activity_bottom_btn_left_off);
		}
		else
		{
			ibLeft.setImageResource(R.drawable.edit_activity_bottom_btn_left_on);
		}
	}
	
	/**
	 * Works the same way for the right arrow, using the rect-versus-total-length test.
	 */
	public void smoothRightArrow(boolean smooth)
	{
		if(smooth) 
		{
			ibRight.setImageResource(R.drawable.edit_activity_bottom_btn_right_off);
		}
		else
		{
			ibRight.setImageResource(R.drawable.edit_activity_bottom_btn_right_on);
		}
	}
}
