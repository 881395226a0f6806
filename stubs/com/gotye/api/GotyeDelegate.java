// Stand-in for the Gotye IM SDK (not served by any registry): the IM events, each doing nothing
// unless overridden. GotyeAPI calls them on the main thread.
package com.gotye.api;

public class GotyeDelegate {
	public void onLogin(int code, GotyeUser user) {
	}

	public void onLogout(int code) {
	}

	public void onReconnecting(int code, GotyeUser user) {
	}

	public void onReceiveMessage(GotyeMessage message) {
	}

	public void onDownloadMediaInMessage(int code, GotyeMessage message) {
	}

	public void onSendMessage(int code, GotyeMessage message) {
	}

	public void onGetMessageList(int code, int totalCount) {
	}

	public void onStartTalk(int code, boolean isRealTime, int targetType, GotyeChatTarget target) {
	}

	public void onStopTalk(int code, GotyeMessage message, boolean isRealTime) {
	}

	public void onReceiveNotify(GotyeNotify notify) {
	}
}
