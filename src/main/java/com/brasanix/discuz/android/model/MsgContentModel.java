/*
 * Holds one message as plain fields and is extended by MsgDBModel. The chat adapter reads type to
 * pick the text, image or audio view, with other values showing none of them. Source 0 is one's
 * own message and any other source the partner's. Status 0 is sent, 1 sending and 2 failed.
 */
package com.brasanix.discuz.android.model;

/** One message of a conversation: its type ("text", "image", "audio"), content and send status. */
public class MsgContentModel {

	private long plid;
	private long pmid;
	/**
	 * The adapter formats this as epoch milliseconds.
	 */
	private long time;
	private String content;
	private int status;
	private int source;
	private long sender;
	private String type;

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

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public long getSender() {
		return sender;
	}

	public void setSender(long sender) {
		this.sender = sender;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
