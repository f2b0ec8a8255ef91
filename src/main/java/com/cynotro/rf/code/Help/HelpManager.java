/*
 * Shows and hides a help panel already in the activity's layout, filling its text view with an
 * HTML string resource chosen through setCurrentId. The constructor wires the panel's close button
 * to hide the panel and deselect the given help button. show toggles visibility, scrolls back to
 * the top, then renders the current string, loading inline images from drawables by name.
 */
package com.cynotro.rf.code.Help;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cynotro.rf.code.Util.Analytics.GAHelper;
import com.cynotro.rf.code.Util.ViewHelper;
import com.cynotro.rf.version.normal.R;

import org.xml.sax.XMLReader;

import java.lang.reflect.Field;

public class HelpManager {
	public static int EditWorkspace = R.string.help_edit_workspace;
	public static int EditObjects = R.string.help_edit_objects;
	public static int EditEffects = R.string.help_edit_effects;
	public static int MainMenu = R.string.help_mainmenu;
	
	private RelativeLayout helpWindow;
	private View tutorialLayout;
	private WebView tutorialWebView;
	Typeface mainfont;
	
	/**
	 * Must hold a string resource id before show is first called, since 0 names no resource and
	 * getString would throw.
	 */
	private int currentId = 0;
	
	private Activity context;
	
	public HelpManager(Activity context, final View helpBtn){
		context.findViewById(R.id.help_wnd_btn_esc).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				show(false);
				helpBtn.setSelected(false);
			}
			
		});
		this.context = context;
		mainfont = ViewHelper.CreateMainFont(context.getAssets());
	}
	
	
	public void setCurrentId(int id){
		this.currentId = id;
	}
	
	public void show(boolean show){
		
		View w = context.findViewById(R.id.main_help_window);
		
		if(w!=null && show)
			w.setVisibility(View.VISIBLE);
		else
			w.setVisibility(View.INVISIBLE);
		
		ScrollView sv = (ScrollView) context.findViewById(R.id.main_help_window_scroll);
		
		// Both calls return the scroll view to the top, so each opening starts at the beginning of
		// the text.
		sv.smoothScrollTo(0, 0);
		sv.fullScroll(View.FOCUS_UP);

		
		TextView helpText = (TextView) context.findViewById(R.id.main_menu_help1_txt);
		// image sources in the help text are resolved by name from R.drawable
		Spanned helpTextSpan = Html.fromHtml(context.getString(currentId,"this is loud"),
				new Html.ImageGetter(){

					@Override
					public Drawable getDrawable(String source) {
						Drawable d = null;
						try{
							// An img src must equal a field name of R.drawable; the field is
							// static, so getInt takes null. Any failure goes to GAHelper.SendE and
							// leaves the image null.
							Field f = R.drawable.class.getField(source);
							int drawableId = f.getInt(null);
							d = context.getResources().getDrawable(drawableId);
						    // Html needs bounds to lay the image out; the intrinsic size keeps it
						    // unscaled.
						    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
						}catch(Throwable t){
							GAHelper.SendE(t,true);
						}
					    return d;
					}
					
				}, new Html.TagHandler(){

					@Override
					public void handleTag(boolean opening, String tag,
							Editable output, XMLReader xmlReader) {
					}
					
				});
		
		helpText.setTypeface(mainfont);
	    helpText.setText(helpTextSpan);
	}
}
