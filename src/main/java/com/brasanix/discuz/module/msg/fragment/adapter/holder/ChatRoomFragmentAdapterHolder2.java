/*
 * Adds the send status label of one's own rows; in the tests it is hidden once a message is sent,
 * and tapped to resend after a failure.
 */
package com.brasanix.discuz.module.msg.fragment.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.brasanix.discuz.activity.R;

/** A row of one's own, with its send status. */
public class ChatRoomFragmentAdapterHolder2 extends ChatRoomFragmentAdapterHolder {

	private final TextView statusText;

	public ChatRoomFragmentAdapterHolder2(View row) {
		super(row);
		statusText = (TextView) row.findViewById(R.id.chat_room_item_status);
	}

	public TextView getStatusText() {
		return statusText;
	}
}
