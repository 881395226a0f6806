package com.brasanix.discuz.android.db;

import com.brasanix.discuz.android.model.MsgContentModel;

/**
 * Holds the chat-row message model.
 */
public class MsgDBUtil {

	/** A message as a chat row shows it: the message and its sender's id, avatar and voice length. */
	public static class MsgDBModel extends MsgContentModel {

		private long fromUid;
		private String icon;
		/**
		 * Voice length in milliseconds. The chat row rounds it up to whole seconds, so 1500 shows
		 * 2.
		 */
		private int audioRead;

		public long getFromUid() {
			return fromUid;
		}

		public void setFromUid(long fromUid) {
			this.fromUid = fromUid;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public int getAudioRead() {
			return audioRead;
		}

		public void setAudioRead(int audioRead) {
			this.audioRead = audioRead;
		}
	}
}
