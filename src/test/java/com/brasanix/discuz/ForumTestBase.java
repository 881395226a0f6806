/*
 * Runs the app under Robolectric as a device would start it, then opens its chat rooms. startApp
 * stores a forum login in shared preferences and reruns the app's onCreate, which records a start
 * of the IM service. runService creates that service with the recorded intent and drains the main
 * looper. fromAlice sends a message from user 2 to the logged-in user 7, and openRoom builds a
 * chat room for a partner. Most helpers end with idle(), because the IM client posts its listeners
 * to the main looper and assertions would otherwise see none of their effects.
 */
package com.brasanix.discuz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.brasanix.discuz.android.db.SharedPreferencesDB;
import com.brasanix.discuz.android.model.MsgUserListModel;
import com.brasanix.discuz.module.msg.fragment.activity.ChatRoomActivity;
import com.brasanix.discuz.module.msg.helper.GotyeService;
import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeUser;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as a device would, for the forum user 7 ("Bob"), and opens chat rooms. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestBase {

	protected final Application app = RuntimeEnvironment.getApplication();
	protected final GotyeAPI api = GotyeAPI.getInstance();
	/**
	 * Name 7 matches the userId that startApp stores, so messages to ME reach the logged-in user;
	 * ALICE is partner 2.
	 */
	protected static final GotyeUser ME = new GotyeUser("7");
	protected static final GotyeUser ALICE = new GotyeUser("2");

	protected SharedPreferences.Editor forumPrefs() {
		return app.getSharedPreferences(SharedPreferencesDB.PREFS_NAME, 0).edit();
	}

	/** Stores the forum login and runs the app's start; returns the intent it starts the IM service with. */
	protected Intent startApp() {
		// commit rather than apply writes at once, so onCreate below already reads userId 7 and
		// nickname Bob.
		forumPrefs().putLong("userId", 7).putString("nickName", "Bob").commit();
		// Universal Image Loader ignores a second init until destroy is called, so this lets the
		// app's onCreate configure the loader afresh.
		ImageLoader.getInstance().destroy();
		app.onCreate();
		// Robolectric records startService calls instead of running them; this takes the first one
		// recorded, or null if onCreate made none.
		return shadowOf(app).getNextStartedService();
	}

	protected GotyeService runService(Intent intent) {
		// Drives the service by hand: onCreate, then onStartCommand with the intent, flags 0 and
		// start id 1; idle then runs the IM callbacks this triggers, such as the login one.
		GotyeService service = Robolectric.buildService(GotyeService.class, intent).create().startCommand(0, 1).get();
		idle();
		return service;
	}

	protected void startAndLogin() {
		runService(startApp());
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Alice's message to the logged-in user, as her app sends it. */
	protected GotyeMessage fromAlice(GotyeMessage message) {
		// The comma-joined names in the extra data are the only place the name Alice is attached
		// to the message; the received-message tests expect that name in the notification and the
		// chat room partner.
		message.putExtraData("Bob,Alice".getBytes());
		// The receiver is the logged-in user, so sendMessage delivers at once and posts
		// onReceiveMessage; idle runs it before this returns.
		api.sendMessage(message);
		idle();
		return message;
	}

	protected ActivityController<ChatRoomActivity> openRoom(long toUserId, String toUserName) {
		// setup runs create, start, postCreate, resume and visible; idle then drains whatever the
		// activity posted to the main looper.
		ActivityController<ChatRoomActivity> controller = Robolectric.buildActivity(ChatRoomActivity.class, roomIntent(toUserId, toUserName)).setup();
		idle();
		return controller;
	}

	protected Intent roomIntent(long toUserId, String toUserName) {
		MsgUserListModel model = new MsgUserListModel();
		model.setToUserId(toUserId);
		model.setToUserName(toUserName);
		// The room reads its partner from this Serializable extra under the key msgUserListModel,
		// the same key the notification intent is checked for.
		return new Intent(app, ChatRoomActivity.class).putExtra("msgUserListModel", model);
	}

	protected static ListView list(Activity activity) {
		return (ListView) activity.findViewById(com.brasanix.discuz.activity.R.id.chat_room_list_new);
	}

	protected static void click(View view) {
		view.performClick();
		idle();
	}
}
