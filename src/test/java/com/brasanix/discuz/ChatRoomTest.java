/*
 * Drives the chat room activity through Robolectric. Each test logs in, opens a room with Alice,
 * and acts on the bottom bar, the list rows or the fragment's Gotye listener. It then checks what
 * the IM api stored, what the rows show and which toast came last. The main looper runs only
 * through idle or idleFor, so delayed posts run just where a test allows.
 */
package com.brasanix.discuz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.brasanix.discuz.activity.R;
import com.brasanix.discuz.activity.view.MCMultiBottomViewNew;
import com.brasanix.discuz.module.msg.fragment.ChatRoomFragmentNew;
import com.brasanix.discuz.module.msg.fragment.activity.ChatRoomActivity;
import com.brasanix.discuz.module.msg.fragment.adapter.holder.ChatRoomFragmentAdapterHolder1;
import com.brasanix.discuz.module.msg.fragment.adapter.holder.ChatRoomFragmentAdapterHolder2;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeMessageStatus;
import com.gotye.api.GotyeMessageType;
import com.gotye.api.PartnerMessages;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

public class ChatRoomTest extends ForumTestBase {

	/**
	 * Bar buttons are found by integer tag: 1 shows the talk button, 2 the face pager, 3 sends the
	 * typed text and 7 opens the picture picker.
	 */
	private static MCMultiBottomViewNew bar(Activity room) {
		return (MCMultiBottomViewNew) room.findViewById(R.id.bottom_bar_box_new);
	}

	/**
	 * Advances the main looper's clock by ms and runs the tasks due by then, e.g. 200 ms playback
	 * ticks.
	 */
	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Presses send, then lets the next 200 ms of posted tasks run before the caller checks the
	 * result.
	 */
	private static void send(Activity room, String text) {
		((EditText) room.findViewById(R.id.mc_bottom_content_edit)).setText(text);
		bar(room).findViewWithTag(3).performClick();
		idleFor(200);
	}

	/**
	 * The holder of the newest row shown; the list must have at least one child.
	 */
	private static Object lastRow(Activity room) {
		ListView list = list(room);
		return list.getChildAt(list.getChildCount() - 1).getTag();
	}

	/**
	 * Reads the fragment's private Gotye listener so tests can feed it callbacks, such as a chosen
	 * send result code, that the normal flow does not produce here.
	 */
	private static GotyeDelegate listener(Activity room) throws Exception {
		Field listener = ChatRoomFragmentNew.class.getDeclaredField("listener");
		listener.setAccessible(true);
		return (GotyeDelegate) listener.get(room.getFragmentManager().findFragmentById(android.R.id.content));
	}

	@Test
	public void openShowsPartnerLogsInAndListsHistory() {
		startAndLogin();
		fromAlice(GotyeMessage.createTextMessage(ALICE, ME, "hi Bob"));
		api.sendMessage(GotyeMessage.createTextMessage(ME, ALICE, "hi Alice"));
		// Logging out before the room opens makes the room log in again, which the isOnline check
		// confirms.
		api.logout();
		idle();

		ChatRoomActivity room = openRoom(2, "Alice").get();
		assertEquals("Alice", room.getTitle());
		assertEquals(1, api.isOnline());
		ListView list = list(room);
		// Oldest first: Alice's row uses the partner holder and one's own reply uses the own
		// holder.
		assertEquals(2, list.getChildCount());
		assertTrue(list.getChildAt(0).getTag() instanceof ChatRoomFragmentAdapterHolder1);
		assertTrue(list.getChildAt(1).getTag() instanceof ChatRoomFragmentAdapterHolder2);
	}

	@Test
	public void sendTextGoesToPartnerWithNamesAndShowsSentRow() {
		startAndLogin();
		ChatRoomActivity room = openRoom(2, "Alice").get();
		send(room, "hello Alice");
		GotyeMessage sent = api.getLastMessage(ALICE);
		assertEquals("hello Alice", sent.getText());
		// The extra data names the partner and then oneself, separated by a comma.
		assertEquals("Alice,Bob", new String(sent.getExtraData()));
		assertEquals(GotyeMessageStatus.GotyeMessageStatusSent, sent.getStatus());
		assertEquals("", ((EditText) room.findViewById(R.id.mc_bottom_content_edit)).getText().toString());
		assertEquals(View.GONE, ((ChatRoomFragmentAdapterHolder2) lastRow(room)).getStatusText().getVisibility());
	}

	@Test
	public void sendErrorsShowTheirToastsAndAFailedRow() throws Exception {
		startAndLogin();
		ChatRoomActivity room = openRoom(2, "Alice").get();
		// While logged out the send fails: a connection toast shows and the row offers a resend.
		api.logout();
		send(room, "lost");
		assertEquals("Could not connect to the chat server", ShadowToast.getTextOfLatestToast());
		assertEquals("Failed, tap to resend", ((ChatRoomFragmentAdapterHolder2) lastRow(room)).getStatusText().getText().toString());

		// Code 804 is fed straight to the listener to check the toast the room shows for it.
		listener(room).onSendMessage(804, api.getLastMessage(ALICE));
		assertEquals("Your partner's app is too old to receive this message", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingFailedRowDeletesItAndSendsAgain() {
		startAndLogin();
		ChatRoomActivity room = openRoom(2, "Alice").get();
		api.logout();
		send(room, "again");
		api.login("7", "");
		idle();
		click(((ChatRoomFragmentAdapterHolder2) lastRow(room)).getStatusText());
		// The failed copy must be gone and the resent one sent, so exactly one message with this
		// text remains.
		int copies = 0;
		for (GotyeMessage message : api.getMessageList(ALICE, true)) {
			if (message.getText().equals("again")) {
				copies++;
				assertEquals(GotyeMessageStatus.GotyeMessageStatusSent, message.getStatus());
			}
		}
		assertEquals(1, copies);
	}

	@Test
	public void pickedPictureIsCompressedAndSentWithStoragePath() throws Exception {
		// The sent image must keep this very path, so the compressed JPEG replaces the file in
		// place.
		File picture = new File("/storage/emulated/0/Pictures/chat-test.png");
		picture.getParentFile().mkdirs();
		BufferedImage noise = new BufferedImage(1000, 1000, BufferedImage.TYPE_INT_RGB);
		// Seed 1 makes the file the same on every run; random pixels compress poorly, so the PNG
		// exceeds 500 KB.
		Random random = new Random(1);
		for (int i = 0; i < 1000 * 1000; i++) {
			// Pixel i goes to column i % 1000 and row i / 1000, e.g. i = 1234 lands at (234, 1).
			noise.setRGB(i % 1000, i / 1000, random.nextInt());
		}
		ImageIO.write(noise, "png", picture);
		assertTrue(picture.length() > 500 * 1024);
		try {
			startAndLogin();
			ChatRoomActivity room = openRoom(2, "Alice").get();
			click(bar(room).findViewWithTag(7));
			Intent picker = shadowOf(room).getNextStartedActivity();
			assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
			shadowOf(room).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
			idleFor(200);

			GotyeMessage sent = api.getLastMessage(ALICE);
			assertEquals(GotyeMessageType.GotyeMessageTypeImage, sent.getType());
			assertEquals(picture.getPath(), sent.getMedia().getPathEx());
			assertTrue(picture.length() <= 500 * 1024);
			try (FileInputStream in = new FileInputStream(picture)) {
				// Every JPEG file opens with 0xFF 0xD8, so this shows the PNG was rewritten as a
				// JPEG.
				assertEquals(0xFF, in.read());
				assertEquals(0xD8, in.read());
			}
		} finally {
			picture.delete();
		}
	}

	@Test
	public void holdingTalkSendsVoiceWithItsSeconds() throws Exception {
		startAndLogin();
		ChatRoomActivity room = openRoom(2, "Alice").get();
		click(bar(room).findViewWithTag(1));
		View talk = room.findViewById(R.id.mc_bottom_talk_btn);
		long start = new Date().getTime();
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		idle();
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
		long elapsed = new Date().getTime() - start;

		GotyeMessage voice = api.getLastMessage(ALICE);
		assertEquals(GotyeMessageType.GotyeMessageTypeAudio, voice.getType());
		int seconds = Integer.parseInt(voice.getText());
		// At least one second even for a short press, and at most the elapsed whole seconds plus
		// one; e.g. 300 ms allows only 1.
		assertTrue(seconds >= 1 && seconds <= elapsed / 1000 + 1);

		// A failed recording is not sent, and a stop with no message does not crash.
		listener(room).onStopTalk(1, PartnerMessages.voice(ME, ALICE, new File("failed.amr"), 1000), false);
		listener(room).onStopTalk(0, null, false);
		// An unchanged database id for the last message shows that neither call sent anything.
		assertEquals(voice.getDbId(), api.getLastMessage(ALICE).getDbId());
	}

	@Test
	public void receivedTextAndPictureShowAtOnceVoiceAfterDownload() throws IOException {
		startAndLogin();
		ChatRoomActivity room = openRoom(2, "Alice").get();
		ListView list = list(room);
		File file = File.createTempFile("media", ".jpg");
		fromAlice(GotyeMessage.createTextMessage(ALICE, ME, "text"));
		fromAlice(GotyeMessage.createImageMessage(ALICE, ME, file.getPath()));
		// Text and picture rows are added as soon as they arrive.
		assertEquals(2, list.getAdapter().getCount());

		api.sendMessage(PartnerMessages.voice(ALICE, ME, file, 1000));
		// After one main-looper task the voice is still absent; it appears once idle lets its
		// download finish.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(2, list.getAdapter().getCount());
		idle();
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void scrollingToTopLoadsTwentyMore() throws Exception {
		startAndLogin();
		// 45 messages, so the first page of 20 and one more page of 20 both fill.
		for (int i = 0; i < 45; i++) {
			api.sendMessage(GotyeMessage.createTextMessage(ME, ALICE, "m" + i));
		}
		idle();
		ChatRoomActivity room = openRoom(2, "Alice").get();
		ListView list = list(room);
		assertEquals(20, list.getAdapter().getCount());
		list.setSelection(0);
		idle();
		// State 0 is SCROLL_STATE_IDLE; stopping at the top asks for older messages.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
		// The load posts back later, so the loop waits up to about 2 s (100 rounds of 20 ms) for
		// the count to change.
		for (int i = 0; i < 100 && list.getAdapter().getCount() == 20; i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(40, list.getAdapter().getCount());
	}

	@Test
	public void tappingVoicePlaysItTurningItsIconAndErrorsResetIt() throws IOException {
		startAndLogin();
		GotyeMessage[] voices = { PartnerMessages.voice(ALICE, ME, File.createTempFile("voice1", ".amr"), 3000),
				PartnerMessages.voice(ALICE, ME, File.createTempFile("voice2", ".amr"), 3000) };
		for (GotyeMessage voice : voices) {
			api.sendMessage(voice);
		}
		idle();
		// The first voice plays for 3000 ms with no preparation delay; the second throws an
		// IOException when set as the data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voices[0].getMedia().getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.addException(DataSource.toDataSource(voices[1].getMedia().getPath()), new IOException("broken"));
		ChatRoomActivity room = openRoom(2, "Alice").get();

		ChatRoomFragmentAdapterHolder1 row = (ChatRoomFragmentAdapterHolder1) list(room).getChildAt(0).getTag();
		row.getContentBox().performClick();
		Set<Integer> icons = new HashSet<Integer>();
		// 20 ticks of 200 ms cover the 3000 ms clip and its completion, sampling the icon while it
		// cycles.
		for (int i = 0; i < 20; i++) {
			idleFor(200);
			icons.add(iconOf(row.getContentAudio()));
		}
		assertTrue(icons.containsAll(Set.of(R.drawable.mc_forum_voice_chat_img1, R.drawable.mc_forum_voice_chat_img2,
				R.drawable.mc_forum_voice_chat_img3)));
		assertEquals(R.drawable.mc_forum_voice_chat_img0, iconOf(row.getContentAudio()));

		ChatRoomFragmentAdapterHolder1 broken = (ChatRoomFragmentAdapterHolder1) list(room).getChildAt(1).getTag();
		// The data source throws, so playback ends in an error: the icon stays at rest and a toast
		// appears.
		broken.getContentBox().performClick();
		assertEquals(R.drawable.mc_forum_voice_chat_img0, iconOf(broken.getContentAudio()));
		assertEquals("Could not play the voice message", ShadowToast.getTextOfLatestToast());
	}

	private static int iconOf(ImageView view) {
		// The resource id the drawable was built from, so icons compare as R.drawable ids.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void barFollowsSettingsInsertsFacesAndClosesPanelOnBack() {
		// Written before the room opens so the bar reads these settings when it is built; together
		// they hide buttons 1, 7 and 10.
		forumPrefs().putInt("pmAudioLimit", -1).putInt("pmAllowPostImage", 0).putInt("allowAt", 0).commit();
		startAndLogin();
		ChatRoomActivity room = openRoom(2, "Alice").get();
		MCMultiBottomViewNew bar = bar(room);
		for (int code : new int[] { 1, 7, 10 }) {
			assertEquals(View.GONE, bar.findViewWithTag(code).getVisibility());
		}
		click(bar.findViewWithTag(2));
		ViewPager pager = bar.getFacePager();
		assertEquals(View.VISIBLE, pager.getVisibility());
		GridView firstPage = (GridView) pager.getChildAt(0);
		// Picks the face at position 1 of the first page, which types its character into the edit
		// box.
		firstPage.performItemClick(null, 1, 1);
		assertEquals("😁", ((EditText) room.findViewById(R.id.mc_bottom_content_edit)).getText().toString());

		ChatRoomFragmentNew fragment = (ChatRoomFragmentNew) room.getFragmentManager().findFragmentById(android.R.id.content);
		// The fragment reports full-screen sliding on the pager's first page but not on the
		// second.
		assertTrue(fragment.isSlideFullScreen());
		pager.setCurrentItem(1);
		assertFalse(fragment.isSlideFullScreen());

		// The first back press only closes the face panel; the second finishes the room.
		room.onBackPressed();
		assertEquals(View.GONE, pager.getVisibility());
		assertFalse(room.isFinishing());
		room.onBackPressed();
		assertTrue(room.isFinishing());
	}

	@Test
	public void newIntentSwitchesPartner() {
		startAndLogin();
		fromAlice(GotyeMessage.createTextMessage(ALICE, ME, "hi Bob"));
		ActivityController<ChatRoomActivity> controller = openRoom(2, "Alice");
		assertEquals(1, list(controller.get()).getChildCount());
		// Carol has no history, so switching to her empties the list and retitles the room.
		controller.newIntent(roomIntent(3, "Carol"));
		idle();
		assertEquals("Carol", controller.get().getTitle());
		assertEquals(0, list(controller.get()).getChildCount());
	}

	@Test
	public void leavingMarksPartnerMessagesRead() {
		startAndLogin();
		fromAlice(GotyeMessage.createTextMessage(ALICE, ME, "one"));
		fromAlice(GotyeMessage.createTextMessage(ALICE, ME, "two"));
		assertEquals(2, api.getUnreadMessageCount(ALICE));
		// Going through pause, stop and destroy marks Alice's two messages as read.
		openRoom(2, "Alice").pause().stop().destroy();
		assertEquals(0, api.getUnreadMessageCount(ALICE));
	}
}
