/*
 * Adapts a list of ListItem values to a list view, one ItemCell row per item; the list is kept by
 * reference, so later changes to it show when rows are next drawn.
 */
package com.cynotro.rf.code.Util.Collections;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cynotro.rf.version.normal.R;

import java.util.List;

/**
 * Shows list items in ItemCell rows (layout "item").
 */
public class ItemAdapter extends BaseAdapter {
	private final Context context;
	private final List<ListItem> items;

	public ItemAdapter(Context context, List<ListItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ListItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; the cast requires the item layout's root to be an ItemCell.
		ItemCell cell = (ItemCell) convertView;
		if (cell == null) {
			cell = (ItemCell) LayoutInflater.from(context).inflate(R.layout.item, parent, false);
		}
		cell.setItem(items.get(position));
		return cell;
	}
}
