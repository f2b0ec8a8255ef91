/*
 * Stacks a TextViewExt over an ImageButton inside a RelativeLayout, making one widget that shows
 * both an image and text; the getters let callers change either part.
 */
package com.cynotro.rf.code.Widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.cynotro.rf.version.normal.R;

public class ImageButtonExt extends RelativeLayout {
	ImageButton imageButton;
	TextViewExt textViewExt;
	
	public ImageButtonExt(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageButton = new ImageButton(context);
		imageButton.setBackgroundColor(Color.TRANSPARENT);
		// The image is fixed here; callers replace it through getImageButton.
		imageButton.setImageResource(R.drawable.edit_activity_bottom_btn_rotate_off);
		
		textViewExt = new TextViewExt(context, attrs);
		
		this.addView(imageButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Added second with no layout rules, so it sits at the same top-left corner as the button
		// and is drawn above it.
		this.addView(textViewExt);
	}
	
	public TextViewExt getTextView() {
		return textViewExt;
	}
	
	public ImageButton getImageButton(){
		return imageButton;
	}
}
