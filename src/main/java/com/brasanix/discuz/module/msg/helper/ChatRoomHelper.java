package com.brasanix.discuz.module.msg.helper;

import com.brasanix.discuz.android.model.MsgContentModel;
import com.brasanix.discuz.android.model.MsgUserListModel;

/** Hands the open chat room's delegate to the parts that reach it from outside: rows and new intents. */
public class ChatRoomHelper {

	/**
	 * Created eagerly, so getInstance never returns null.
	 */
	private static ChatRoomHelper helper = new ChatRoomHelper();
	/**
	 * Null until a room sets itself. There is one slot, so the last room set wins, and callers
	 * must check for null.
	 */
	private ChatRoomDelegate chatRoomDelegate;

	public static ChatRoomHelper getInstance() {
		return helper;
	}

	public ChatRoomDelegate getChatRoomDelegate() {
		return chatRoomDelegate;
	}

	public void setChatRoomDelegate(ChatRoomDelegate chatRoomDelegate) {
		this.chatRoomDelegate = chatRoomDelegate;
	}

	public interface ChatRoomDelegate {
		void sendMsgAgain(MsgContentModel msgContentModel, long userId, long fromUid, String fromName, boolean isAgain);

		void resetChatRoom(MsgUserListModel model);
	}
}
