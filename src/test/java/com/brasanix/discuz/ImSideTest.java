/*
 * Checks the IM side of the app end to end under Robolectric: that the IM service starts and logs
 * in only when a forum user is stored, that each received text, image and voice message leaves one
 * notification naming the sender and opening that sender's chat room, that login pushes the forum
 * nickname and avatar to the IM profile and fetches offline messages and partners' avatars, and
 * that each received message reports the unread count to the home tab observer.
 */
package com.brasanix.discuz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brasanix.discuz.android.model.MsgUserListModel;
import com.brasanix.discuz.android.observer.ActivityObserver;
import com.brasanix.discuz.android.observer.ObserverHelper;
import com.brasanix.discuz.module.msg.fragment.activity.ChatRoomActivity;
import com.brasanix.discuz.module.msg.helper.GotyeApiHelper;
import com.brasanix.discuz.module.msg.helper.GotyeService;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeUser;
import com.gotye.api.PartnerMessages;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ImSideTest extends ForumTestBase {

	@Test
	public void restartedServiceLogsInWithStoredUser() {
		startApp();
		// A null intent is what Android passes when it restarts a sticky service, so the service
		// has to log in from the forum user that startApp stored, with no intent extras.
		Robolectric.buildService(GotyeService.class).create().get().onStartCommand(null, 0, 1);
		idle();
		assertEquals(1, api.isOnline());
		assertEquals("7", api.getLoginUser().getName());
	}

	@Test
	public void noForumUserNoImLogin() {
		// No startApp here, so no userId was stored and no service start may be recorded.
		app.onCreate();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void receivedMessagesNotifyWithSenderAndOpenTheirChatRoom() throws Exception {
		startAndLogin();
		File picture = File.createTempFile("pic", ".jpg");
		// One message of each kind, all sharing one temp file as media; the voice message is built
		// through PartnerMessages because its media fields are only reachable from the
		// com.gotye.api package.
		GotyeMessage[] messages = { GotyeMessage.createTextMessage(ALICE, ME, "hello"),
				GotyeMessage.createImageMessage(ALICE, ME, picture.getPath()),
				PartnerMessages.voice(ALICE, ME, picture, 2000) };
		String[] texts = { "Alice:hello", "Alice:[Picture]", "Alice:[Voice]" };
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < messages.length; i++) {
			fromAlice(messages[i]);
			// A count of one after each message means a later message replaces the earlier
			// notification rather than adding another.
			assertEquals(1, shadowOf(manager).getAllNotifications().size());
			Notification notification = shadowOf(manager).getAllNotifications().get(0);
			assertEquals(texts[i], notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			// Robolectric keeps the Intent inside the PendingIntent; it must open ChatRoomActivity
			// for partner 2 named Alice.
			Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
			assertEquals(ChatRoomActivity.class.getName(), intent.getComponent().getClassName());
			MsgUserListModel partner = (MsgUserListModel) intent.getSerializableExtra("msgUserListModel");
			assertEquals(2, partner.getToUserId());
			assertEquals("Alice", partner.getToUserName());
		}
	}

	@Test
	public void loginSyncsProfileAndFetchesOfflineMessagesAndAvatars() throws Exception {
		// Login copies the image behind this URL into the IM profile; the bytes are put in the
		// disk cache below instead of being downloaded.
		forumPrefs().putString("icon", "http://forum.local/avatar/7.png").commit();
		Intent login = startApp();
		byte[] forumAvatar = { 1, 2, 3, 4 };
		// Saved only after startApp, since startApp destroys the image loader and the app's
		// onCreate sets it up again.
		ImageLoader.getInstance().getDiskCache().save("http://forum.local/avatar/7.png", new ByteArrayInputStream(forumAvatar), null);

		// While Bob is offline, Alice (with an avatar) writes to him.
		File aliceAvatar = File.createTempFile("alice", ".jpg");
		Files.write(aliceAvatar.toPath(), new byte[] { 9, 9 });
		// Logged in as 2, a message to receiver 7 is stored but not delivered, so it waits as an
		// offline message after logout.
		api.login("2", "");
		// The icon is uploaded and downloaded again, so getIcon().getPath() points at a local
		// downloaded copy.
		api.reqModifyUserInfo(api.getLoginUser(), aliceAvatar.getPath());
		File aliceIcon = new File(api.getLoginUser().getIcon().getPath());
		// With the local copy gone, the assertion on its bytes below passes only if Bob's login
		// fetches Alice's avatar again.
		assertTrue(aliceIcon.delete());
		api.sendMessage(GotyeMessage.createTextMessage(ALICE, ME, "while you were away"));
		api.logout();
		idle();

		// Logs in as 7 with the intent recorded earlier; Alice's waiting message is delivered as
		// part of this login.
		runService(login);
		GotyeUser bob = api.getUserDetail(ME, true);
		assertEquals("Bob", bob.getNickname());
		assertArrayEquals(forumAvatar, Files.readAllBytes(new File(bob.getIcon().getPath()).toPath()));
		assertEquals("while you were away", api.getLastMessage(ALICE).getText());
		assertArrayEquals(new byte[] { 9, 9 }, Files.readAllBytes(aliceIcon.toPath()));

		// Copying a forum avatar that is missing from the cache throws nothing.
		GotyeApiHelper.getInstance().copyFile(new File(aliceAvatar.getParent(), "missing.0"), new File(aliceAvatar.getParent(), "missing.jpg"));
	}

	@Test
	public void eachReceivedMessageReportsUnreadCountToHomeBadge() {
		startAndLogin();
		final List<Integer> reported = new ArrayList<Integer>();
		ObserverHelper.getInstance().getActivityObservable().registerObserver(new ActivityObserver() {
			@Override
			public void updateHomeTabNum(int num) {
				reported.add(num);
			}
		});
		// Each fromAlice runs the callbacks before returning, so counts arrive in order: 1, then
		// 2, then 1 again after the two are marked read and a third arrives.
		fromAlice(GotyeMessage.createTextMessage(ALICE, ME, "one"));
		fromAlice(GotyeMessage.createTextMessage(ALICE, ME, "two"));
		// Marking read reports nothing by itself, so the expected list has no entry for this step.
		api.markMessagesAsRead(ALICE, true);
		fromAlice(GotyeMessage.createTextMessage(ALICE, ME, "three"));
		assertEquals(List.of(1, 2, 1), reported);
	}
}
