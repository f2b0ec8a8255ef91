/*
 * A modal dialog lets the user pick a color with two linked pickers: a hue picker that feeds
 * satValPicker, both writing the current choice into mPaint. While the user picks, the accept
 * button's text is tinted with that color as a preview. Accept hands mPaint to the caller's
 * listener and dismisses; cancel only dismisses. onCreate ends by giving both buttons a shared
 * state-list color, and onShow then repaints the accept text with the chosen color once the dialog
 * appears.
 */
package com.cynotro.rf.code.Widget.Dialog.Color;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;

import com.cynotro.rf.code.Util.Analytics.GAHelper;
import com.cynotro.rf.code.Widget.TextViewExt;
import com.cynotro.rf.version.normal.R;

public class PickerDialog extends Dialog implements DialogInterface.OnShowListener {

    /**
     * called when the color is accepted.
     */
    private Picker.OnColorChangedListener mListener;

    /**
     * paint holding the currently selected color.
     */
    private final Paint mPaint;

    /**
     * Assigned in onCreate after both pickers are set up; onShow and both picker listeners recolor
     * its text.
     */
    TextViewExt acceptButton;

    /**
     * Picker dialog
     *
     * @param context Activity context
     * @param listener Callback
     * @param initialColor The colour the picker is set to
     */
    public PickerDialog(Context context, Picker.OnColorChangedListener listener, int initialColor) {
        super(context, R.style.ColorDialog);

        mListener = listener;
        mPaint = new Paint();
        mPaint.setColor(initialColor);
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Runs after onCreate has applied the selector colors, so the dialog opens with the accept
        // text in the current color rather than the selector's.
        acceptButton.setTextColor(mPaint.getColor());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_picker);
        // Registered on the dialog itself, so onShow runs each time the dialog is shown.
        setOnShowListener(this);

        final Picker satValPicker;
        satValPicker = (Picker) findViewById(R.id.satval_picker);
        satValPicker.setOnColorChangedListener(new Picker.OnColorChangedListener() {
            public void colorChanged(Paint p) {
                acceptButton.setTextColor(p.getColor());
                mPaint.setColor(p.getColor());
            }
        });
        satValPicker.setColor(mPaint.getColor());

        final Picker huePicker = (Picker) findViewById(R.id.hue_picker);
        huePicker.setOnColorChangedListener(new Picker.OnColorChangedListener() {
            public void colorChanged(Paint p) {
                // A hue change is passed on to satValPicker so the two pickers stay in step before
                // the color is stored.
                satValPicker.setColor(p.getColor());
                acceptButton.setTextColor(p.getColor());
                mPaint.setColor(p.getColor());
            }
        });
        huePicker.setColor(mPaint.getColor());

        acceptButton = (TextViewExt) findViewById(R.id.picker_button_accept);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the dialog's own Paint object, not a color value.
                mListener.colorChanged(mPaint);
                dismiss();
            }
        });

        TextViewExt cancelButton = (TextViewExt) findViewById(R.id.picker_button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Stays null if the selector XML cannot be loaded or parsed; that error is reported
        // through GAHelper.SendE instead of being thrown.
        ColorStateList cl = null;

        try
        {
            final XmlResourceParser xrp = getContext().getResources().getXml(R.color.color_mainmenu_selector);
            cl = ColorStateList.createFromXml(getContext().getResources(), xrp);
        }
        catch(Throwable t)
        {
            GAHelper.SendE(t, true);
        }

        acceptButton.setText(getContext().getString(R.string.edit_color_dialog_choose_btn));
        // Both buttons share one ColorStateList, so they change color together across states.
        acceptButton.setTextColor(cl);
        cancelButton.setText(R.string.system_cancel);
        cancelButton.setTextColor(cl);
    }
}
