/*
 * Shows one ListItem as a list row: its price, title and thumbnail, a download icon only while the
 * item is not downloaded, and the cart icon plus price only while it is not purchased. The child
 * views are looked up once in onFinishInflate, so setItem works only after inflation. The cell
 * observes its current item and drops that observer when it gets another item or is detached.
 * previewUpdated redraws just the thumbnail.
 */
package com.cynotro.rf.code.Util.Collections;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynotro.rf.version.normal.R;

public class ItemCell extends RelativeLayout implements ListItemObserver {
	private TextView title;
	private ImageView icon;
	private TextView cost;
	private ImageView cart;
	private ImageView download;
	private ListItem item;
	
	@Override
	protected void onFinishInflate () {
		super.onFinishInflate ();
		this.title = (TextView) this.findViewById (R.id.title);
		this.icon = (ImageView) this.findViewById (R.id.preview);
		this.icon.setAdjustViewBounds (true);
		this.icon.setPadding (1, 1, 1, 1);
		this.cost = (TextView) this.findViewById (R.id.cost);
		this.cart = (ImageView) this.findViewById (R.id.cart);
		this.download = (ImageView) this.findViewById (R.id.download);
	}
	
	public ItemCell (Context context, AttributeSet attrs) {
		super (context, attrs);		
	}

	public ListItem getItem() {
		return this.item;
	}
	
	/**
	 * Unregisters from the old item before registering with the new one, so a reused cell gets no
	 * updates for a row it no longer shows. Passing null only unregisters and leaves the last
	 * values on screen.
	 */
	public void setItem (ListItem item) {
		if (this.item != null) {
			this.item.removeObserver (this);
		}
		this.item = item;
		if (this.item != null) {
			this.item.addObserver (this);
			
			this.cost.setText (Integer.toString (this.item.getPrice ()));
			this.title.setText (this.item.getTitle ());
			this.icon.setImageBitmap (this.item.getThumb ());
			
			if (this.item.isDownloaded ()) {
				this.download.setVisibility (View.INVISIBLE);
			} else {
				this.download.setVisibility (View.VISIBLE);
			}
			
			if (this.item.isPurchased ()) {
				this.cart.setVisibility (View.INVISIBLE);
				this.cost.setVisibility (View.INVISIBLE);
			} else {
				this.cart.setVisibility (View.VISIBLE);
				this.cost.setVisibility (View.VISIBLE);
			}
		}
	}

	protected void onDetachedFromWindow () {
		super.onDetachedFromWindow ();
		this.setItem (null);
	}

	@Override
	public void previewUpdated (ListItem item) {
		this.icon.setImageBitmap (item.getThumb ());		
	}
}
