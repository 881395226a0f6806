// Stand-in for the Gotye IM SDK (not served by any registry): a notice from another chat target.
package com.gotye.api;

public class GotyeNotify {
	private GotyeChatTarget from;

	public GotyeNotify(GotyeChatTarget from) {
		this.from = from;
	}

	public GotyeChatTarget getFrom() {
		return from;
	}
}
