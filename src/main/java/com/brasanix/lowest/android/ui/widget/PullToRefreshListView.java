package com.brasanix.lowest.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with a refresh header, whose label follows its state, and a footer shown while the
 * bottom refreshes. Both can be removed.
 */
public class PullToRefreshListView extends ListView {

	public static final int STATE_PULL = 1;
	public static final int STATE_RELEASE = 2;
	public static final int STATE_REFRESHING = 3;

	/**
	 * Indexed by state, 1 to 3, so slot 0 is never shown.
	 */
	private final String[] headerLabels = new String[4];
	private int headerState = STATE_PULL;
	private TextView header;
	private View footer;
	private ListAdapter adapter;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		footer = new ProgressBar(context);
		footer.setVisibility(View.GONE);
		addHeaderView(header);
		addFooterView(footer);
	}

	/**
	 * Kept because ListView wraps the adapter once header or footer views exist, and redraw needs
	 * the original to notify it.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		super.setAdapter(adapter);
	}

	/**
	 * Re-applies the current state so a new label for the state on show appears at once. Other
	 * labels wait for their state. A state outside 0 to 3 throws ArrayIndexOutOfBoundsException.
	 */
	public void updateHeaderLabel(int state, String text) {
		headerLabels[state] = text;
		setHeaderState(headerState);
	}

	private void setHeaderState(int state) {
		headerState = state;
		header.setText(headerLabels[state]);
	}

	public void removeFooterLayout() {
		removeFooterView(footer);
	}

	public void removePullToRefreshLayout() {
		removeHeaderView(header);
	}

	/** Shows the refreshing state and redraws the rows from the adapter. */
	public void onRefresh(boolean isShowHeader) {
		setHeaderState(STATE_REFRESHING);
		redraw();
	}

	public void onRefreshComplete() {
		setHeaderState(STATE_PULL);
	}

	/** Shows the footer and redraws the rows from the adapter. */
	public void onBottomRefreshExt() {
		footer.setVisibility(View.VISIBLE);
		redraw();
	}

	public void onBottomRefreshComplete(int state) {
		footer.setVisibility(View.GONE);
	}

	/**
	 * Adapters that are not a BaseAdapter are left as they are.
	 */
	private void redraw() {
		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}
}
