// Stand-in for the Gotye IM SDK (not served by any registry): a message between two users.
package com.gotye.api;

public class GotyeMessage {
	private static long nextId = 1;

	private final long dbId;
	private final long date = System.currentTimeMillis() / 1000;
	private final GotyeMessageType type;
	private final GotyeChatTarget sender;
	final GotyeChatTarget receiver;
	private String text = "";
	private final GotyeMedia media = new GotyeMedia();
	GotyeMessageStatus status = GotyeMessageStatus.GotyeMessageStatusSending;
	private byte[] extraData;
	boolean delivered;
	boolean unread;

	GotyeMessage(GotyeMessageType type, GotyeChatTarget sender, GotyeChatTarget receiver) {
		synchronized (GotyeMessage.class) {
			dbId = nextId++;
		}
		this.type = type;
		this.sender = sender;
		this.receiver = receiver;
	}

	public static GotyeMessage createTextMessage(GotyeChatTarget sender, GotyeChatTarget receiver, String text) {
		GotyeMessage message = new GotyeMessage(GotyeMessageType.GotyeMessageTypeText, sender, receiver);
		message.text = text;
		return message;
	}

	public static GotyeMessage createImageMessage(GotyeChatTarget sender, GotyeChatTarget receiver, String imagePath) {
		GotyeMessage message = new GotyeMessage(GotyeMessageType.GotyeMessageTypeImage, sender, receiver);
		message.media.path = imagePath;
		return message;
	}

	public long getDbId() {
		return dbId;
	}

	public long getDate() {
		return date;
	}

	public GotyeMessageType getType() {
		return type;
	}

	public GotyeChatTarget getSender() {
		return sender;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public GotyeMedia getMedia() {
		return media;
	}

	public GotyeMessageStatus getStatus() {
		return status;
	}

	public byte[] getExtraData() {
		return extraData;
	}

	public void putExtraData(byte[] extraData) {
		this.extraData = extraData;
	}
}
