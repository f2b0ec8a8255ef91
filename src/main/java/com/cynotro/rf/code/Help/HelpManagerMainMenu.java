/*
 * Builds its own help window by inflating a layout into the given view group and keeps it hidden
 * until show is called, which renders the current help string as white HTML in a WebView; the
 * close button hides it and deselects the help button.
 */
package com.cynotro.rf.code.Help;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cynotro.rf.version.normal.R;

public class HelpManagerMainMenu {
	public static int MainMenu;
	
	private View helpWindow;
	private View tutorialLayout;
	private WebView tutorialWebView;
	
	private int currentId = 0;
	
	private Context context;
	
	public HelpManagerMainMenu(Activity context, ViewGroup vg, final View helpBtn){
		// The static field stays 0 until an instance has been constructed.
		MainMenu = R.string.help_mainmenu;
		LayoutInflater inflater =
			      (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    // With a non-null root this inflate attaches the layout to vg and returns vg, so
			    // the lookups below search all of vg.
			    tutorialLayout = inflater.inflate(
			      R.layout.helpwindow_mainmenu, vg);
			    helpWindow = tutorialLayout.findViewById(R.id.helpWindow);
			    tutorialWebView = (WebView)tutorialLayout.findViewById(R.id.tutorialWebView);
			    ImageView btnEsc = (ImageView)tutorialLayout.findViewById(R.id.help_btn_esc);
		this.context = context;
		
		helpWindow.setVisibility(View.INVISIBLE);
		
		btnEsc.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				show(false);
				helpBtn.setSelected(false);
			}
			
		});
	}
	
	
	public void setCurrentId(int id){
		this.currentId = id;
	}
	
	public void show(boolean show){
		
		if(tutorialLayout!=null){
			if(show)
				helpWindow.setVisibility(View.VISIBLE);
			else
				helpWindow.setVisibility(View.INVISIBLE);
		}
		// The transparent background lets what lies behind show through the white text; the string
		// is reloaded on hide as well as on show.
		tutorialWebView.setBackgroundColor(Color.TRANSPARENT);
		tutorialWebView.loadDataWithBaseURL("fake://not/needed",
				"<html><body><div style=\"color:#FFFFFF\">" +
						context.getString(currentId) + "</div></body></html>", "text/html", "UTF-8", "");
		tutorialWebView.invalidate();
	}
}
