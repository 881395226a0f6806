/*
 * Looks up a chat row's views once, when the row is built, and keeps them so the list adapter can
 * fill a recycled row without searching its view tree again. The partner's row type and one's own
 * row type both extend it, and one's own row adds a status label. If an id is missing from the
 * row's layout, its field is left null.
 */
package com.brasanix.discuz.module.msg.fragment.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanix.discuz.activity.R;

/** The views of a chat row, the same in the partner's and in one's own rows. */
public class ChatRoomFragmentAdapterHolder {

	private final TextView timeText;
	private final ImageView iconImg;
	private final TextView contentText;
	private final ImageView contentImg;
	private final View contentBox;
	private final ImageView contentAudio;
	private final TextView audioLengthText;

	public ChatRoomFragmentAdapterHolder(View row) {
		timeText = (TextView) row.findViewById(R.id.chat_room_item_time);
		iconImg = (ImageView) row.findViewById(R.id.chat_room_item_icon);
		contentText = (TextView) row.findViewById(R.id.chat_room_item_text);
		contentImg = (ImageView) row.findViewById(R.id.chat_room_item_img);
		// The tappable area of a voice message; a click on it starts or stops playback of that
		// message.
		contentBox = row.findViewById(R.id.chat_room_item_audio_box);
		contentAudio = (ImageView) row.findViewById(R.id.chat_room_item_audio_img);
		audioLengthText = (TextView) row.findViewById(R.id.chat_room_item_audio_length);
	}

	public TextView getTimeText() {
		return timeText;
	}

	public ImageView getIconImg() {
		return iconImg;
	}

	public TextView getContentText() {
		return contentText;
	}

	public ImageView getContentImg() {
		return contentImg;
	}

	public View getContentBox() {
		return contentBox;
	}

	public ImageView getContentAudio() {
		return contentAudio;
	}

	public TextView getAudioLengthText() {
		return audioLengthText;
	}
}
