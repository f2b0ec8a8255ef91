package com.cynotro.rf.code.Widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The main menu's large text buttons.
 */
public class TextViewExtHD extends TextViewExt {
	/**
	 * This behaves exactly as TextViewExt; only the class name differs.
	 */
	public TextViewExtHD(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
