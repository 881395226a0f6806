/*
 * Builds one row for each entry of the topic action string array, each showing the same action
 * icon and the entry's text. A click on a row goes to the listener set with setPositionListener,
 * which reads the row's tag to learn which entry was picked.
 */
package com.brasanix.discuz.module.topic.detail.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanix.discuz.activity.R;
import com.brasanix.discuz.android.model.PostsModel;

/** The topic's other actions, each drawn like a share item and tagged with its position. */
public class PopupViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private String[] actions;
	private PostsModel postsModel;
	private OnItemsClickPositionListener positionListener;

	public PopupViewAdapter(Context context, PostsModel postsModel) {
		this.inflater = LayoutInflater.from(context);
		// The array's length sets getCount, and its order fixes each action's position.
		this.actions = context.getResources().getStringArray(R.array.mc_topic_detail_actions);
		this.postsModel = postsModel;
	}

	public void setPositionListener(OnItemsClickPositionListener positionListener) {
		this.positionListener = positionListener;
	}

	@Override
	public int getCount() {
		return actions.length;
	}

	@Override
	public Object getItem(int position) {
		return actions[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call, ignoring convertView, so each row gets its own
		// click listener and tag.
		View view = inflater.inflate(R.layout.mc_share_view_item, parent, false);
		((ImageView) view.findViewById(R.id.mc_share_view_item_image)).setBackgroundResource(R.drawable.mc_forum_topic_action);
		((TextView) view.findViewById(R.id.mc_share_view_item_text)).setText(actions[position]);
		// Boxed as an Integer, so the listener's v.getTag() gives back the position, e.g. 2 for
		// the third action.
		view.setTag(position);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				positionListener.onClick(v);
			}
		});
		return view;
	}

	public interface OnItemsClickPositionListener {
		void onClick(View v);
	}
}
