package com.gotye.api;

import java.io.File;

/** A voice message as a partner's own recorder makes it, for the tests. */
public class PartnerMessages {

	/**
	 * Kept in com.gotye.api to reach GotyeMessage's package-private constructor and the media's
	 * path and duration fields.
	 */
	public static GotyeMessage voice(GotyeChatTarget from, GotyeChatTarget to, File file, int durationMs) {
		GotyeMessage message = new GotyeMessage(GotyeMessageType.GotyeMessageTypeAudio, from, to);
		message.getMedia().path = file.getPath();
		message.getMedia().duration = durationMs;
		return message;
	}
}
