/*
 * Lays every adapter view side by side in one inner LinearLayout, which is horizontal by default.
 */
package com.brasanix.share.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/** A row that scrolls sideways, holding every view of its adapter. */
public class MCShareHorizontalScrollView extends HorizontalScrollView {

	private LinearLayout row;

	public MCShareHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		addView(row);
	}

	public void setMCShareAdapter(BaseAdapter adapter) {
		// Clearing first lets a second adapter replace the row; views are built without a
		// convertView, so none is reused.
		row.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			row.addView(adapter.getView(i, null, row));
		}
	}
}
