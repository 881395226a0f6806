package com.brasanix.discuz;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.brasanix.discuz.module.msg.fragment.activity.ChatRoomActivity;
import com.brasanix.discuz.module.msg.helper.GotyeService;

import org.junit.Test;

/** The app's start, as the README runs it: the forum user is logged into IM, then a chat room opens. */
public class AppStartTest extends ForumTestBase {

	@Test
	public void startLogsForumUserIntoImAndOpensChatRoom() {
		// startApp hands back the intent for GotyeService, and running it logs forum user 7 into
		// IM under the name "7".
		Intent login = startApp();
		assertEquals(GotyeService.ACTION_LOGIN, login.getAction());
		runService(login);
		assertEquals(1, api.isOnline());
		assertEquals("7", api.getLoginUser().getName());

		// Partner id 2 is named Alice, and the room's title is the partner's name.
		ChatRoomActivity room = openRoom(2, "Alice").get();
		assertEquals("Alice", room.getTitle());
	}
}
