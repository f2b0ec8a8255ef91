/*
 * Shows and styles the SessionM portal button in an activity, and logs named reward actions to the
 * SessionM library unless the user has opted out. The string constants are the action keys. One
 * overload logs a key as given, and the other maps an icon group to one of the dd_icons keys. A
 * static broadcast receiver turns every ReceiverAction broadcast into a facebook share log, so
 * other code can trigger that log by sending the broadcast between RegReceivers and
 * UnRegReceivers.
 */
package com.cynotro.rf.code.Ad.sessionm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.cynotro.rf.code.Data.Content.ObjectDataHelper;
import com.cynotro.rf.code.Util.Analytics.GAHelper;
import com.cynotro.rf.code.Util.ViewHelper;
import com.cynotro.rf.version.normal.EditActivity;
import com.cynotro.rf.version.normal.R;
import com.sessionm.api.PortalButton;
import com.sessionm.api.SessionM;

public class MPoints {
	
	public static final String example = "example";
	public static final String ActionGalleryEdit = "gallery_edit";
	public static final String ActionGetPhotoGallery = "get_photo_gallery";
	public static final String ActionGetPhotoCamera = "get_photo_camera";	
	public static final String ActionFacebookShare = "facebook_share_photo";
	public static final String ActionOtherShare = "other_share_photo";
	public static final String ActionGoToGallery = "go_gallery";
	public static final String ActionGoToStore = "go_store";
	public static final String ActionTutorialFinished = "tutorial_finished";
	public static final String ActionWallpaper = "wallpaper_create";
	public static final String ActionMMFacebookLike = "main_menu_fb_like";	
	
	
	public static final String ActionDDIconsZombie = "dd_icons_zombie";	
	public static final String ActionDDIconsMasks = "dd_icons_masks";	
	public static final String ActionDDIconsEvil = "dd_icons_evil";	
	public static final String ActionDDIconsWeapons = "dd_icons_weapons";	
	public static final String ActionDDIconsBody = "dd_icons_body";	
	public static final String ActionDDIconsHoliday = "dd_icons_holiday";	
	public static final String ActionDDIconsAliens = "dd_icons_aliens";
	
	
	/**
	 * Styles the button only if the layout has one. In EditActivity it gets the "on" icon for
	 * users that ViewHelper.checkIsUSAUser accepts and is hidden otherwise, while every other
	 * activity gets the alternate drawable. Any throwable is reported to analytics and the button
	 * is hidden, so a library failure never breaks activity setup.
	 */
	public static void Init(Activity activity) {
		PortalButton pb = null;
		try {
			pb = (PortalButton) activity.findViewById(R.id.sessionMBtn);
			if (pb != null) {
				if (activity instanceof EditActivity) {
					if (ViewHelper.checkIsUSAUser(activity))
						pb.setResourceId(R.drawable.icn_mportal_on);
					else
						pb.setVisibility(View.GONE);
				}
				else pb.setResourceId(R.drawable.sessionm_btn2);
				
				// Runs after both branches, including when the button was just hidden.
				pb.setBadgePosition(1);
			}						
		} catch (Throwable t) {
			GAHelper.SendE(t, true);
			if (pb != null) pb.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Any throwable from the opt-out check or the log call is swallowed. Callers never see a
	 * failure; nothing is logged in that case.
	 */
	public static void LogAction(String data) {
		try {
			if (!SessionM.getInstance().getUser().isOptedOut()) {					
				SessionM.getInstance().logAction(data);
			}
		}
		catch (Throwable t) {
		}		
	}
	
	/**
	 * Groups without a case fall to default and log nothing. A null item makes the switch throw
	 * NullPointerException, which the catch swallows, so nothing is logged. The opt-out rule is
	 * the same as in the String overload.
	 */
	public static void LogAction(ObjectDataHelper.ObjectDataGroup item) {
		try {
			if (!SessionM.getInstance().getUser().isOptedOut()) {
				switch (item) {
				case ZOMBIE:
					SessionM.getInstance().logAction(ActionDDIconsZombie);
					break;

				case MASKS:
					SessionM.getInstance().logAction(ActionDDIconsMasks);
					break;

				case EVIL:
					SessionM.getInstance().logAction(ActionDDIconsEvil);
					break;

				case WEAPON:
					SessionM.getInstance().logAction(ActionDDIconsWeapons);
					break;

				case BODY:
					SessionM.getInstance().logAction(ActionDDIconsBody);
					break;
					
				case HOLIDAY:
					SessionM.getInstance().logAction(ActionDDIconsHoliday);
					break;
					
				case ALIENS:
					SessionM.getInstance().logAction(ActionDDIconsAliens);
					break;

				default:
					break;
				}
			}
		}
		catch (Throwable t) {
		}		
	}

	/**
	 * The filter in RegReceivers and the broadcast in test both use this action, so the receiver
	 * fires only for intents that carry exactly this string.
	 */
	public static final String ReceiverAction = "com.cynotro.rf.action.sessionMReceiver";
	
	/**
	 * A single static instance is shared by every context it is registered on. It ignores the
	 * intent's contents and always logs ActionFacebookShare.
	 */
	static BroadcastReceiver sessionMReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {				
			LogAction(ActionFacebookShare);
		}
	};
	
	/**
	 * Produces a log only while RegReceivers has the receiver registered on some live context.
	 */
	public static void test(Context c) {
		Intent intent = new Intent();
		intent.setAction(ReceiverAction);
		c.sendBroadcast(intent);
	}
    
	/**
	 * Registers the shared static receiver on c; each call must be matched by UnRegReceivers on
	 * the same context.
	 */
	public static void RegReceivers(Context c) {
		if (sessionMReceiver != null) {
			IntentFilter intentFilter = new IntentFilter(ReceiverAction);	                 
			c.registerReceiver(sessionMReceiver, intentFilter);
		}
	}
	
	/**
	 * Must follow RegReceivers on the same context, because Android's unregisterReceiver throws
	 * IllegalArgumentException for a receiver that is not registered there.
	 */
	public static void UnRegReceivers(Context c) {
		if (sessionMReceiver != null) {
		     c.unregisterReceiver(sessionMReceiver);
		}
	}
}
