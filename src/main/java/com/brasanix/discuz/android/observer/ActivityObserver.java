package com.brasanix.discuz.android.observer;

import com.brasanix.discuz.android.model.MsgContentModel;

/** Hears what the IM side tells the screens; each method does nothing unless overridden. */
public abstract class ActivityObserver {

	public void showChatRoomData(long chatUserId) {
	}

	/**
	 * Returns 0 for observers that don't override it.
	 */
	public long getCurrentChatUserId() {
		return 0;
	}

	public void modifyChatRoomUI(long tempTime, MsgContentModel msgContentModel) {
	}

	public void updateHomeTabNum(int num) {
	}
}
