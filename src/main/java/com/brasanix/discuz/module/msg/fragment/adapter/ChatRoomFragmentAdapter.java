/*
 * Adapts a list of MsgDBModel rows for a ListView. Source picks one of two layouts and holder
 * classes, and the view types keep recycled rows matched to them. Each row sets its time and
 * avatar, then shows exactly one of text, picture or voice by the message type. Own rows also show
 * a send status whose failed state resends through ChatRoomHelper's delegate. The list is only
 * replaced by setDatas, so callers must notify the adapter themselves.
 */
package com.brasanix.discuz.module.msg.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brasanix.discuz.activity.R;
import com.brasanix.discuz.android.db.MsgDBUtil.MsgDBModel;
import com.brasanix.discuz.android.model.MsgContentModel;
import com.brasanix.discuz.android.model.MsgUserListModel;
import com.brasanix.discuz.module.msg.fragment.adapter.holder.ChatRoomFragmentAdapterHolder;
import com.brasanix.discuz.module.msg.fragment.adapter.holder.ChatRoomFragmentAdapterHolder1;
import com.brasanix.discuz.module.msg.fragment.adapter.holder.ChatRoomFragmentAdapterHolder2;
import com.brasanix.discuz.module.msg.helper.ChatRoomHelper;
import com.brasanix.lowest.android.ui.utils.MCAudioUtils;
import com.brasanix.lowest.base.utils.MCStringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The chat rows: the partner's (source 1) and one's own (source 0) with their send status; each
 * shows text, a picture or a voice.
 */
public class ChatRoomFragmentAdapter extends BaseAdapter {

	private final Context context;
	private final LayoutInflater inflater;
	private List<MsgDBModel> list;
	private final MsgUserListModel msgUserListModel;
	/**
	 * Formats with the device's default locale as year-month-day hour:minute.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	public ChatRoomFragmentAdapter(Context context, List<MsgDBModel> list, MsgUserListModel msgUserListModel) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.msgUserListModel = msgUserListModel;
	}

	/**
	 * Swaps the list without calling notifyDataSetChanged; the caller must do that.
	 */
	public void setDatas(List<MsgDBModel> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids are not stable across list changes.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Source 0 maps to type 0 (own) and any other source to 1. This keeps an own layout from
		// being recycled into a partner row, which the cast in getView relies on.
		return list.get(position).getSource() == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MsgDBModel model = list.get(position);
		boolean own = model.getSource() == 0;
		// Inflates only for fresh rows and keeps the holder as the view's tag for reuse.
		if (convertView == null) {
			convertView = inflater.inflate(own ? R.layout.chat_room_item_own : R.layout.chat_room_item_partner, parent, false);
			convertView.setTag(own ? new ChatRoomFragmentAdapterHolder2(convertView) : new ChatRoomFragmentAdapterHolder1(convertView));
		}
		ChatRoomFragmentAdapterHolder holder = (ChatRoomFragmentAdapterHolder) convertView.getTag();
		holder.getTimeText().setText(dateFormat.format(new Date(model.getTime())));
		// Keeps the raw milliseconds on the time view.
		holder.getTimeText().setTag(model.getTime());
		if (!MCStringUtil.isEmpty(model.getIcon())) {
			ImageLoader.getInstance().displayImage("file://" + model.getIcon(), holder.getIconImg());
		}

		final String content = model.getContent();
		// Only the view matching the type is visible; any other type hides all three.
		holder.getContentText().setVisibility("text".equals(model.getType()) ? View.VISIBLE : View.GONE);
		holder.getContentImg().setVisibility("image".equals(model.getType()) ? View.VISIBLE : View.GONE);
		holder.getContentBox().setVisibility("audio".equals(model.getType()) ? View.VISIBLE : View.GONE);
		// Clears the tag so a recycled row does not keep an earlier row's audio path.
		holder.getContentBox().setTag(null);
		// The pipes are escaped because split takes a regex. Content without the separator is used
		// whole.
		if ("image".equals(model.getType())) {
			// A received picture's content is "path||pathEx"; the row shows path.
			ImageLoader.getInstance().displayImage("file://" + content.split("\\|\\|")[0], holder.getContentImg());
		} else if ("audio".equals(model.getType())) {
			// The voice box carries its audio path as its tag.
			holder.getContentBox().setTag(content);
			holder.getContentAudio().setImageResource(own ? R.drawable.mc_forum_voice_chat2_img0 : R.drawable.mc_forum_voice_chat_img0);
			// Rounds milliseconds up to whole seconds: 1500 gives (1500 + 999) / 1000 = 2, shown
			// as 2", while 0 gives 0 and 1000 gives 1.
			holder.getAudioLengthText().setText((model.getAudioRead() + 999) / 1000 + "\"");
			holder.getContentBox().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Plays the path captured for this row, not whatever the recycled view later
					// shows.
					MCAudioUtils.getInstance(context).playAudio(content);
				}
			});
		} else {
			// Covers text and any unknown type, though only text rows have this view visible.
			holder.getContentText().setText(content);
		}
		if (own) {
			// Safe to cast because own rows always carry ChatRoomFragmentAdapterHolder2, thanks to
			// the view types.
			dealMyData((ChatRoomFragmentAdapterHolder2) holder, model);
		}
		return convertView;
	}

	/** Shows an own message's status: 1 sending, 2 failed (a tap sends it again), 0 sent. */
	public void dealMyData(ChatRoomFragmentAdapterHolder2 holder, final MsgDBModel model) {
		// Sent messages (status 0) hide the status line.
		holder.getStatusText().setVisibility(model.getStatus() == 0 ? View.GONE : View.VISIBLE);
		holder.getStatusText().setText(model.getStatus() == 2 ? R.string.mc_forum_msg_send_fail : R.string.mc_forum_msg_sending);
		// Non-failed rows set a null listener, clearing one left by a recycled failed row.
		holder.getStatusText().setOnClickListener(model.getStatus() != 2 ? null : new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The resend builds a fresh model carrying only type and content. The partner
				// comes from this adapter's MsgUserListModel and the sender from the row.
				MsgContentModel msgContentModel = new MsgContentModel();
				msgContentModel.setType(model.getType());
				msgContentModel.setContent(model.getContent());
				ChatRoomHelper.getInstance().getChatRoomDelegate().sendMsgAgain(msgContentModel,
						msgUserListModel.getToUserId(), model.getFromUid(), msgUserListModel.getToUserName(), true);
			}
		});
	}
}
