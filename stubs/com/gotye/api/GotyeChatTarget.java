// Stand-in for the Gotye IM SDK (not served by any registry): a chat target known by its name.
package com.gotye.api;

public class GotyeChatTarget {
	long id;
	String name;

	public GotyeChatTarget(String name) {
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
