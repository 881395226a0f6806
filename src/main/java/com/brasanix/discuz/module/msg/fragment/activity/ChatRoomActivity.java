/*
 * Hosts one ChatRoomFragmentNew over the whole content area. It passes the starting extras on as
 * the fragment's arguments. A later intent resets the existing room through ChatRoomHelper's
 * delegate instead of building a new fragment. Back presses and activity results go to the
 * fragment first.
 */
package com.brasanix.discuz.module.msg.fragment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brasanix.discuz.android.model.MsgUserListModel;
import com.brasanix.discuz.module.msg.fragment.ChatRoomFragmentNew;
import com.brasanix.discuz.module.msg.helper.ChatRoomHelper;

/**
 * The chat room: shows ChatRoomFragmentNew for the partner in the extra "msgUserListModel".
 */
public class ChatRoomActivity extends Activity {

	private ChatRoomFragmentNew fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new ChatRoomFragmentNew();
		// The whole extras bundle, including "msgUserListModel", becomes the fragment's arguments.
		fragment.setArguments(getIntent().getExtras());
		getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes later getIntent calls return the new intent.
		setIntent(intent);
		ChatRoomHelper.getInstance().getChatRoomDelegate()
				.resetChatRoom((MsgUserListModel) intent.getSerializableExtra("msgUserListModel"));
	}

	@Override
	public void onBackPressed() {
		// The activity closes only when the fragment did not take the back press.
		if (!fragment.isChildInteruptBackPress()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Picker results reach the fragment only through this forward.
		fragment.onActivityResult(requestCode, resultCode, data);
	}
}
