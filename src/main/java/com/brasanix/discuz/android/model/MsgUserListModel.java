/*
 * Names the conversation's partner. It is Serializable because ChatRoomActivity receives it as the
 * Intent extra "msgUserListModel". The adapter resends failed messages to toUserId and toUserName.
 */
package com.brasanix.discuz.android.model;

import java.io.Serializable;

/** The chat partner of a conversation. */
public class MsgUserListModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private long toUserId;
	private String toUserName;
	private long plid;
	private long pmid;

	public long getToUserId() {
		return toUserId;
	}

	public void setToUserId(long toUserId) {
		this.toUserId = toUserId;
	}

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}

	public long getPlid() {
		return plid;
	}

	public void setPlid(long plid) {
		this.plid = plid;
	}

	public long getPmid() {
		return pmid;
	}

	public void setPmid(long pmid) {
		this.pmid = pmid;
	}
}
