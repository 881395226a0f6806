// Stand-in for the Gotye IM SDK (not served by any registry): a user's profile as the IM server keeps it.
package com.gotye.api;

public class GotyeUser extends GotyeChatTarget {
	private String nickname;
	private String info;
	private int gender;
	GotyeMedia icon = new GotyeMedia();

	public GotyeUser(String name) {
		super(name);
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public GotyeMedia getIcon() {
		return icon;
	}
}
