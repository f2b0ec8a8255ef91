/*
 * Builds the bottom tray of the gallery screen and wires its four buttons (edit, video mode, share
 * and delete) to the hosting GalleryActivity, each one logging an analytics event. All the actions
 * work on the item whose id the activity returns from getId. The constructor then applies the main
 * font to the four button labels and swaps the handle image as the sliding tray opens and closes.
 */
package com.cynotro.rf.code.Widget.ItemBoard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.cynotro.rf.code.Social.facebook.SDK.Util;
import com.cynotro.rf.code.Util.Analytics.GAHelper;
import com.cynotro.rf.code.Util.ViewHelper;
import com.cynotro.rf.code.Widget.AniqroidTools.SlidingTray;
import com.cynotro.rf.code.Widget.Dialog.DialogFactory;
import com.cynotro.rf.code.Widget.TextViewExt;
import com.cynotro.rf.version.normal.EditActivity;
import com.cynotro.rf.version.normal.GalleryActivity;
import com.cynotro.rf.version.normal.R;
import com.cynotro.rf.version.normal.ShopActivity;
import com.cynotro.rf.version.normal.StaticHelper;

public class ItemBoardGallery extends ItemBoard
{
	public ItemBoardGallery(final GalleryActivity context, SlidingTray panel, View b) 
	{
		super(context, R.layout.gallery_activity_ib_bottom, panel, b);
		
		// Returning true consumes every touch on the tray's main layout, so taps on its empty
		// areas never reach the views beneath the tray.
		View ib_effects_main_layout = findViewById(R.id.ib_main_layout);
		ib_effects_main_layout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				//Disable Touch on lower frame
				return true;
			}
		});

		View ib_gallery_btn_edit = findViewById(R.id.ib_gallery_btn_edit);
		ib_gallery_btn_edit.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{
				GAHelper.SendEvent(context, "GalleryActivity", "Button", "edit");

				// Starts EditActivity with the current item id under the PE_VIEW_ID_FROM_GALLERY
				// extra, then finishes this activity and ends the process with System.exit(0).
				Intent in = new Intent();
				in.setClass(context, EditActivity.class);
				in.putExtra("PE_VIEW_ID_FROM_GALLERY", context.getId());
				context.startActivity(in);				
				
				context.finish();
				System.exit(0);
			}
		});
		
		View ib_gallery_btn_screamface = findViewById(R.id.ib_gallery_btn_screamface);
		ib_gallery_btn_screamface.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{
				GAHelper.SendEvent(context, "GalleryActivity", "Button", "video");
				
				context.changeToVideoMode();
			}
		});
		
		View ib_gallery_btn_share = findViewById(R.id.ib_gallery_btn_share);
		ib_gallery_btn_share.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{
				int viewId = context.getId();

				// The dismiss listener reloads the gallery list whenever the share dialog closes,
				// whether or not anything was shared.
				Dialog d = DialogFactory.createShareDialog(context, viewId,
				new DialogInterface.OnDismissListener() 
		        {
					@Override
					public void onDismiss(DialogInterface arg0) 
					{
						//Refresh Gallery list
				        context.notifyDataSetChanged();
					}
		        });

				d.show();

				GAHelper.SendEvent(context, "GalleryActivity", "Button", "share");
			}
		});

		View ib_gallery_btn_delete = findViewById(R.id.ib_gallery_btn_delete);
		ib_gallery_btn_delete.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{
				// In the light build, where demo projects and Amazon mode are both on, delete is
				// locked: the alert's button opens ShopActivity, and the early return keeps the
				// delete dialog from showing.
				if(StaticHelper.isDemoProjectsEnabled() && StaticHelper.isAmazonMode())
				{
					//LIGHT VERSION

					Util.showAlertNoTitle(context, context.getString(R.string.upgrade_to_pro_for_features), 
						new DialogInterface.OnClickListener() 
						{
					        public void onClick(DialogInterface dialog, int whichButton) 
					        {
								//Switching to ShopActivity
								Intent in =  new Intent();
								in.setClass(context, ShopActivity.class);
								context.startActivity(in);
					        }
				        });
					
					GAHelper.SendEvent(context, "GalleryActivity", "Button", "delete - locked in light version");
					
					return;
				}
				
				// This handler only asks for the activity's managed dialog with this id; the
				// removal itself happens there.
				context.showDialog(StaticHelper.DIALOG_GALLERY_REMOVE_MESSAGE);

				GAHelper.SendEvent(context, "GalleryActivity", "Button", "delete");
			}
		});
		
		//LOAD RES BELOW FROM HERE!
		Typeface tf2 = ViewHelper.CreateMainFont(context.getAssets());
		
		// One font instance from the app's assets is shared by all four labels, and the casts
		// require these ids to be TextViewExt views in the layout.
		TextViewExt ib_gallery_btn_delete_text = (TextViewExt) findViewById(R.id.ib_gallery_btn_delete_text);
		TextViewExt ib_gallery_btn_share_text = (TextViewExt) findViewById(R.id.ib_gallery_btn_share_text);
		TextViewExt ib_gallery_btn_edit_text = (TextViewExt)findViewById(R.id.ib_gallery_btn_edit_text);
		TextViewExt ib_gallery_btn_screamface_text = (TextViewExt) findViewById(R.id.ib_gallery_btn_screamface_text);
		
		ib_gallery_btn_delete_text.setTypeface(tf2);
		ib_gallery_btn_share_text.setTypeface(tf2);
		ib_gallery_btn_edit_text.setTypeface(tf2);
		ib_gallery_btn_screamface_text.setTypeface(tf2); 
		
		// The handle image points down while the tray is open and up while it is closed; panelInst
		// and slideHandleButton are inherited from the parent class.
		panelInst.setOnDrawerOpenListener(new SlidingTray.OnDrawerOpenListener() 
		{   
	        public void onDrawerOpened() 
	        { 
	        	slideHandleButton.setBackgroundResource(R.drawable.edit_activity_bottom_panel_btn_dwn); 
	        } 
          }); 
		
		panelInst.setOnDrawerCloseListener(new SlidingTray.OnDrawerCloseListener() 
		{     
			public void onDrawerClosed()
			{ 
				slideHandleButton.setBackgroundResource(R.drawable.edit_activity_bottom_panel_btn_up); 
			}         
		}); 
	}
}
