/*
 * The bottom tray for the paint tool: it inflates the effects layout and wires its controls to the
 * edit activity's scene controller and paint object. The paint and eraser buttons share one
 * selection group and switch the brush's clear mode. The color button opens a color picker whose
 * choice updates both the paint object and the controller. Two seek bars set brush width and
 * alpha, and every change invalidates the hostel view so the canvas redraws with the new settings.
 */
package com.cynotro.rf.code.Widget.ItemBoard;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cynotro.rf.code.AppController.Layers.Layer;
import com.cynotro.rf.code.MainObject.HostelObject.PaintObject;
import com.cynotro.rf.code.Util.Analytics.GAHelper;
import com.cynotro.rf.code.Util.ViewHelper;
import com.cynotro.rf.code.Util.ViewSelector;
import com.cynotro.rf.code.Widget.AniqroidTools.SlidingTray;
import com.cynotro.rf.code.Widget.Dialog.Color.Picker;
import com.cynotro.rf.code.Widget.Dialog.Color.PickerDialog;
import com.cynotro.rf.version.normal.EditActivity;
import com.cynotro.rf.version.normal.R;

public class ItemBoardEffects extends ItemBoard {

	public ItemBoardEffects(final EditActivity context, SlidingTray panelInst, View slideHandleButton)
	{
        super(context, R.layout.edit_activity_ib_bottom_effects, panelInst, slideHandleButton);

		View ib_effects_main_layout = findViewById(R.id.ib_effects_main_layout);
		// Consumes every touch on the panel background so none reaches the canvas behind the tray.
		ib_effects_main_layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		final TextView ib_effects_btn_paint_text, ib_effects_btn_eraser_text, ib_effects_btn_color_text;
		final View ib_effects_btn_paint, ib_effects_btn_eraser, ib_effects_btn_color;
		final SeekBar ib_effects_seekbar_size, ib_seekbar_transparent;
		final TextView ib_effects_textview_size;

		// The picker starts at red. A chosen color goes to both the paint object and the
		// controller's paint color, and then the canvas redraws.
		pickerDialog = new PickerDialog(context, new Picker.OnColorChangedListener() {
			@Override
			public void colorChanged(Paint paint) {
				PaintObject po = context.getSceneController().getPaintObject();
				po.setColor(paint.getColor());
				context.getSceneController().setPaintColor(paint.getColor());
				context.getHostelView().invalidate();
			}
		}, Color.RED);

		ib_effects_btn_paint_text = (TextView)findViewById(R.id.ib_effects_btn_paint_text);
		ib_effects_btn_eraser_text = (TextView)findViewById(R.id.ib_effects_btn_eraser_text);
		ib_effects_btn_color_text = (TextView)findViewById(R.id.ib_effects_btn_color_text);
		Typeface font = ViewHelper.CreateMainFont(context.getAssets());
		ib_effects_btn_paint_text.setTypeface(font);
		ib_effects_btn_eraser_text.setTypeface(font);
		ib_effects_btn_color_text.setTypeface(font);

		ib_effects_btn_paint = findViewById(R.id.ib_effects_btn_paint);
		// Paint is the selected tool when the tray is built.
		paintSelector.select(ib_effects_btn_paint, true);
        ib_effects_btn_paint.setOnClickListener
        (
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    paintSelector.selectAll(false);
					paintSelector.select(ib_effects_btn_paint, true);

					// Turning clear mode off makes the brush paint again after the eraser was
					// used.
					PaintObject po = context.getSceneController().getPaintObject();
					po.setClearMode(false);
					po.setBrushEnabled(true);

					context.getHostelView().invalidate();
                }
            }
        );

		ib_effects_btn_eraser = findViewById(R.id.ib_effects_btn_eraser);
        ib_effects_btn_eraser.setOnClickListener
        (
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    paintSelector.selectAll(false);
					paintSelector.select(ib_effects_btn_eraser, true);

					// Clear mode makes the same brush erase instead of paint. This handler takes
					// the paint layer's current object, while the paint button uses
					// getPaintObject.
					PaintObject po = (PaintObject) context.getSceneController().getLayerManager().getLayer(Layer.Type.PAINT).getCurrentObject();
					po.setClearMode(true);
					po.setBrushEnabled(true);

					context.getHostelView().invalidate();
                }
            }
        );

		ib_effects_btn_color = findViewById(R.id.ib_effects_btn_color);
		// A touch listener lets the button highlight on down and act on up. Because it returns
		// true for every action, the whole gesture stays with this button.
		ib_effects_btn_color.setOnTouchListener
        (
            new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                        {
                            // On down the button is only highlighted; nothing changes on the
                            // canvas yet.
                            systemSelector.selectAll(false);

                            systemSelector.select(ib_effects_btn_color, true);

                            context.getHostelView().invalidate();

                            return true;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        {
                            // A cancelled touch is no tap: only the highlight goes.
                            systemSelector.selectAll(false);
                            context.getHostelView().invalidate();
                            return true;
                        }
                        case MotionEvent.ACTION_UP:
                        {
                            try
                            {
                                // Blocks the calling thread, the UI thread for touch callbacks,
                                // for 50 ms. An interrupt just ends the wait early.
                                Thread.sleep(50);
                            }
                            catch (Throwable t)
                            {
                            }

                            // Choosing a color leaves eraser mode and moves the tool selection
                            // back to paint, so the new color is used for painting.
                            PaintObject po = (PaintObject) context.getSceneController().getLayerManager().getLayer(Layer.Type.PAINT).getCurrentObject();
                            po.setClearMode(false);

							paintSelector.selectAll(false);
							paintSelector.select(ib_effects_btn_paint, true);

							// The dialog opens before the highlight is removed. The chosen color
							// arrives later through the picker listener.
							pickerDialog.show();

                            systemSelector.selectAll(false);
                            context.getHostelView().invalidate();

                            // Records the color choice as an analytics event.
                            GAHelper.SendEvent(context, "EditActivity", "EditEffects", "choose color");

                            return true;
                        }
                    }

                    return true;
                }
            }
        );

		ib_effects_textview_size = (TextView)findViewById(R.id.ib_effects_textview_size);
		ib_effects_seekbar_size = (SeekBar)findViewById(R.id.ib_effects_seekbar_size);
		// Width ranges from 0 to 70 and starts at 20. setProgress runs before the listener is
		// attached, so the starting 20 is never sent to the controller from here; only later moves
		// are.
		ib_effects_seekbar_size.setMax(70);
		ib_effects_seekbar_size.setProgress(20);
		ib_effects_seekbar_size.setOnSeekBarChangeListener
		(
			new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					PaintObject currentObject = (PaintObject)context.getSceneController().getLayerManager().getLayer(Layer.Type.PAINT).getCurrentObject();
					// Width is set and the brush rebuilt on every step, whether or not the user
					// caused it. Progress 0 gives width 0.
					context.getSceneController().setBrushWidth(progress);
					context.getSceneController().resetPaintBrush();
					ib_effects_textview_size.setText(String.valueOf(progress));

					context.getHostelView().invalidate();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}
			}
		);

		ib_seekbar_transparent = (SeekBar)findViewById(R.id.ib_effects_seekbar_transparent);
		// Alpha ranges from 0 (transparent) to 255 (opaque) and starts at 128, about half. As with
		// width, the starting value is set before the listener, so it is not pushed to the paint
		// object.
		ib_seekbar_transparent.setMax(255);
		ib_seekbar_transparent.setProgress(128);
		ib_seekbar_transparent.setOnSeekBarChangeListener
		(
				new SeekBar.OnSeekBarChangeListener()
				{
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						PaintObject po = (PaintObject) context.getSceneController().getLayerManager().getLayer(Layer.Type.PAINT).getCurrentObject();
						po.setAlpha(progress);

						context.getHostelView().invalidate();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				}
		);

		// Paint and eraser share one group as the two tools. The color button has its own group,
		// used only for its press highlight.
		paintSelector.addView(ib_effects_btn_paint);
		paintSelector.addView(ib_effects_btn_eraser);

		systemSelector.addView(ib_effects_btn_color);
	}

	ViewSelector paintSelector = new ViewSelector();
	ViewSelector systemSelector = new ViewSelector();
	PickerDialog pickerDialog;
}
