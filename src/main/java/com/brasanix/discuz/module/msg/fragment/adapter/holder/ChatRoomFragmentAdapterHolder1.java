package com.brasanix.discuz.module.msg.fragment.adapter.holder;

import android.view.View;

/** A row of the chat partner's. */
public class ChatRoomFragmentAdapterHolder1 extends ChatRoomFragmentAdapterHolder {

	/**
	 * Only its class tells a partner's row from one's own. It adds no views of its own.
	 */
	public ChatRoomFragmentAdapterHolder1(View row) {
		super(row);
	}
}
