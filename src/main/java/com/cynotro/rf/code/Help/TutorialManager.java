/*
 * Tracks one-time tutorial overlays, each a PairEntry whose key names a SharedPreferences flag and
 * whose value is the overlay's view id. A flag reads true until the overlay is closed or hidden,
 * which stores false. show makes an overlay visible only while the tutorial is enabled and its
 * flag is still true, and wires its close button. Closing the gallery step turns the tutorial off,
 * and re-enabling resets every flag to true.
 */
package com.cynotro.rf.code.Help;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import com.cynotro.rf.code.Ad.sessionm.MPoints;
import com.cynotro.rf.code.Util.Analytics.GAHelper;
import com.cynotro.rf.code.Util.Collections.PairEntry;
import com.cynotro.rf.version.normal.EditActivity;
import com.cynotro.rf.version.normal.MainMenuActivity;
import com.cynotro.rf.version.normal.R;

public class TutorialManager {
	
	/**
	 * Field initializers run before this body, so prefsTM is already set; a missing stored value
	 * counts as enabled.
	 */
	public TutorialManager(SharedPreferences sharedPreferences){
		this.sharedPreferences = sharedPreferences;
		enabled = sharedPreferences.getBoolean(prefsTM, true);
	}
	
	SharedPreferences sharedPreferences;

	String prefsTM = "TutorialManager";
	
	boolean enabled = true;
	
	/**
	 * Matches by reference against this instance's final fields, so an equal but separate
	 * PairEntry maps to 0; tutorial_edit_layout1 also maps to 0 and gets no close listener.
	 */
	public int getOnClickCloseId(PairEntry<String,Integer> id){
		int closeId = 0;
		if (id == tutorial_edit_layout1_next1) {
			closeId = R.id.tutorial_edit_layout1_close;
		}else if(id == tutorial_edit_layout3_objects1) {
			closeId = R.id.tutorial_edit_layout3_objects1_close;
		}else if(id == tutorial_main_menu_gallery) {
			closeId = R.id.tutorial_main_menu_gallery_close;
		}
		
		return closeId;
	}
	
	public void setEnabled(boolean value){
		enabled = value;
		
		SharedPreferences.Editor edit = sharedPreferences.edit();
		
		edit.putBoolean(prefsTM, enabled);
		
		// Turning on resets all four step flags to true so each overlay can appear again; turning
		// off leaves them unchanged.
		if(value){
			edit.putBoolean(tutorial_edit_layout1.getKey(), true);
			edit.putBoolean(tutorial_edit_layout1_next1.getKey(), true);
			edit.putBoolean(tutorial_edit_layout3_objects1.getKey(), true);
			edit.putBoolean(tutorial_main_menu_gallery.getKey(), true);
		}
		
		edit.commit();
	}
	
	public boolean isEnabled(){
		return enabled;
	}

	public final PairEntry<String,Integer> tutorial_edit_layout1 = new PairEntry<String,Integer>
	("tutorial_edit_layout1", R.id.tutorial_edit_layout1);
	
	public final PairEntry<String,Integer> tutorial_edit_layout1_next1 = new PairEntry<String,Integer>
	("tutorial_edit_layout1_next1", R.id.tutorial_edit_layout1_next1);
	
	public final PairEntry<String,Integer> tutorial_edit_layout3_objects1 = new PairEntry<String,Integer>
	("tutorial_edit_layout3_objects1", R.id.tutorial_edit_layout3_objects1);
	
	public final PairEntry<String,Integer> tutorial_main_menu_gallery = new PairEntry<String,Integer>
	("tutorial_main_menu_gallery", R.id.tutorial_main_menu_gallery);
	
	
	public void show(final Activity activity, final PairEntry<String,Integer> id){	
		if(!enabled)
			return;
		
		if(notShowed(id)){
			activity.findViewById(id.getValue()).setVisibility(View.VISIBLE);
			
			int closeId = getOnClickCloseId(id);
			if(closeId!=0){
				activity.findViewById(closeId).setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						closeTutorial(activity,id);
						
						
						// Exact class comparison, so a subclass of either activity sends no event.
						if(activity.getClass() == MainMenuActivity.class){
							GAHelper.SendEvent(activity, "MainMenuActivity", "Tutorial",  id.getKey()+" - btn closed");
						}
						if(activity.getClass() == EditActivity.class){
							GAHelper.SendEvent(activity, "EditActivity", "Tutorial",  id.getKey()+" - btn closed");
						}
					}
					
				});
			}
		}	
		
	}

	public void closeTutorial(final Activity activity, final PairEntry<String,Integer> id){
		activity.findViewById(id.getValue()).setVisibility(View.GONE);
		
		// The flag is written on a new thread with a blocking commit, while setEnabled below
		// commits on the caller's thread.
		Thread t = new Thread(new Runnable(){
			@Override
			public void run() {
				SharedPreferences.Editor edit = sharedPreferences.edit();
				edit.putBoolean(id.getKey(), false);
				edit.commit();
				
			}
		});
		t.start();
		
		// closing the last tutorial step turns the tutorial off
		if(getOnClickCloseId(id) == R.id.tutorial_main_menu_gallery_close){
			setEnabled(false);
			
			MPoints.LogAction(MPoints.ActionTutorialFinished);
		}
	}
	
	/**
	 * True means the step has not been dismissed yet; absent keys default to true.
	 */
	public boolean notShowed(PairEntry<String,Integer> id){
		return sharedPreferences.getBoolean(id.getKey(), true);
	}
	
	/**
	 * Same as closeTutorial but without the end-of-tutorial check, so hiding the gallery step
	 * leaves the tutorial enabled.
	 */
	public void hide(final Activity activity, final PairEntry<String,Integer> id){
		activity.findViewById(id.getValue()).setVisibility(View.GONE);
		
		Thread t = new Thread(new Runnable(){
			@Override
			public void run() {
				SharedPreferences.Editor edit = sharedPreferences.edit();
				edit.putBoolean(id.getKey(), false);
				edit.commit();
			}
		});
		
		t.start();
	}
	
}
