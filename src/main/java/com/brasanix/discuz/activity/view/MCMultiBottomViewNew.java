/*
 * Builds the chat input bar from a layout: three areas that callers fill with coded buttons, a
 * text box, a hold-to-talk button and a paged emoji grid. The show methods must run before the
 * perm setters, which only toggle buttons already shown. Clicks go through one switch on each
 * button's code. Send and picture results go out through delegates, and the host must forward
 * onActivityResult for picture picks to arrive. Recording starts through a delegate and is stopped
 * here.
 */
package com.brasanix.discuz.activity.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.brasanix.discuz.activity.R;
import com.brasanix.discuz.module.msg.helper.GotyeApiHelper;
import com.brasanix.lowest.base.utils.MCResource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The chat bar: a text box with buttons by code (1 hold-to-talk, 2 faces, 3 send, 7 picture,
 * 10 @) in three areas, and a panel of emoji pages.
 */
public class MCMultiBottomViewNew extends LinearLayout implements View.OnClickListener {

	/**
	 * Used both as the picker request code and as the type handed to sendPic.
	 */
	public static final int REQUEST_PIC = 7;
	/**
	 * Seven columns per grid, so each page holds two rows.
	 */
	private static final int FACES_PER_PAGE = 14;

	/**
	 * Maps each code to its latest button. show does not clear it, so a code shown in two areas
	 * maps to the later button.
	 */
	private final Map<Integer, Button> buttons = new HashMap<Integer, Button>();
	private final ViewGroup outerLeft;
	private final ViewGroup outerRight;
	private final ViewGroup inner;
	private final EditText contentEdit;
	private final Button talkBtn;
	private final ViewPager facePager;

	private OnSendDelegate onSendDelegate;
	private OnPicDelegate onPicDelegate;
	private StartRecordVoice startRecordVoice;
	private HeightDelegate heightDelegate;
	private boolean modifyPicUI;
	private boolean modifyRecordUI;
	private boolean recording;

	public MCMultiBottomViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		inflate(context, R.layout.mc_multi_bottom_view_new, this);
		outerLeft = (ViewGroup) findViewById(R.id.mc_bottom_outer_left);
		outerRight = (ViewGroup) findViewById(R.id.mc_bottom_outer_right);
		inner = (ViewGroup) findViewById(R.id.mc_bottom_inner);
		contentEdit = (EditText) findViewById(R.id.mc_bottom_content_edit);
		talkBtn = (Button) findViewById(R.id.mc_bottom_talk_btn);
		facePager = (ViewPager) findViewById(R.id.mc_bottom_face_pager);

		// Consumes every touch, so the talk button never receives a click. Recording starts only
		// when a delegate is set, and an up or cancel event stops it.
		talkBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN && startRecordVoice != null) {
					recording = true;
					startRecordVoice.startRecording();
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					stopRecording();
				}
				return true;
			}
		});

		final String[] faces = getResources().getStringArray(R.array.mc_forum_faces);
		facePager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// This is ceiling division: 30 faces give (30 + 13) / 14 = 3 pages, the last
				// holding 2 faces. No faces gives 0 pages.
				return (faces.length + FACES_PER_PAGE - 1) / FACES_PER_PAGE;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				GridView page = new GridView(getContext());
				page.setNumColumns(FACES_PER_PAGE / 2);
				// Page 2 of 30 faces takes subList(28, 30). The min stops the last page from
				// running past the array.
				page.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1,
						Arrays.asList(faces).subList(position * FACES_PER_PAGE, Math.min(faces.length, (position + 1) * FACES_PER_PAGE))));
				page.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
						insert((String) parent.getItemAtPosition(pos));
					}
				});
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});

		// The list above the bar gets the height left to it whenever the bar moves.
		addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Only vertical moves report, and h receives the new top, not a height.
				if (top != oldTop && heightDelegate != null) {
					heightDelegate.resetHeight(right - left, top, oldRight - oldLeft, oldTop);
				}
			}
		});
	}

	public void setOuterLeftShow(int[] codes) {
		show(outerLeft, codes);
	}

	public void setOuterRightShow(int[] codes) {
		show(outerRight, codes);
	}

	public void setInnerShow(int[] codes) {
		show(inner, codes);
	}

	/**
	 * Rebuilds the area from scratch. Each button's label comes from the string named by its code
	 * (code 3 → "mc_forum_bar_3"), and its Integer tag is what onClick switches on.
	 */
	private void show(ViewGroup area, int[] codes) {
		area.removeAllViews();
		for (int code : codes) {
			Button button = new Button(getContext());
			button.setText(MCResource.getInstance(getContext()).getString("mc_forum_bar_" + code));
			button.setTag(code);
			button.setOnClickListener(this);
			buttons.put(code, button);
			area.addView(button);
		}
	}

	public void setRecordPerm(boolean perm) {
		setPerm(1, perm);
	}

	public void setPicPerm(boolean perm) {
		setPerm(7, perm);
	}

	public void setAtPerm(boolean perm) {
		setPerm(10, perm);
	}

	/**
	 * Does nothing for codes not yet shown.
	 */
	private void setPerm(int code, boolean perm) {
		if (buttons.containsKey(code)) {
			buttons.get(code).setVisibility(perm ? VISIBLE : GONE);
		}
	}

	public void setModifyPicUI(boolean modifyPicUI) {
		this.modifyPicUI = modifyPicUI;
	}

	public void setModifyRecordUI(boolean modifyRecordUI) {
		this.modifyRecordUI = modifyRecordUI;
	}

	@Override
	public void onClick(View v) {
		// Codes other than 1, 2, 3, 7 and 10 fall through and do nothing.
		switch ((Integer) v.getTag()) {
			case 1:
				// Toggles between the talk button and the text box, one always hidden.
				boolean talk = talkBtn.getVisibility() != VISIBLE;
				talkBtn.setVisibility(talk ? VISIBLE : GONE);
				contentEdit.setVisibility(talk ? GONE : VISIBLE);
				hidePanel();
				break;
			case 2:
				// The state is read before hidePanel sets the pager to GONE. Reading it afterwards
				// would always reopen the pager.
				boolean open = facePager.getVisibility() != VISIBLE;
				hidePanel();
				facePager.setVisibility(open ? VISIBLE : GONE);
				break;
			case 3:
				// The delegate is called even when the box is empty, in which case wordModel stays
				// null. The box is cleared either way.
				SendModel sendModel = new SendModel();
				String content = contentEdit.getText().toString();
				if (content.length() > 0) {
					sendModel.wordModel = new WordModel();
					sendModel.wordModel.content = content;
				}
				if (onSendDelegate != null) {
					onSendDelegate.sendReply(3, sendModel);
				}
				contentEdit.setText("");
				break;
			case 7:
				// The multiple flag lets the picker return several images through ClipData. The
				// cast needs the view's context to be an Activity.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
						.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
				((Activity) getContext()).startActivityForResult(intent, REQUEST_PIC);
				break;
			case 10:
				insert("@");
				break;
		}
	}

	private void insert(String text) {
		// With no cursor the selection start is -1, so the text goes at position 0.
		contentEdit.getText().insert(Math.max(contentEdit.getSelectionStart(), 0), text);
	}

	/** Turns the picked pictures into file paths and hands them to the picture delegate. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores other request codes, cancelled picks and missing data.
		if (requestCode != REQUEST_PIC || resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		PicModel picModel = new PicModel();
		// A multiple pick arrives as ClipData and a single pick as getData. Two URIs resolving to
		// the same path collapse into one entry.
		ClipData clipData = data.getClipData();
		if (clipData != null) {
			for (int i = 0; i < clipData.getItemCount(); i++) {
				picModel.selectMap.put(getPath(clipData.getItemAt(i).getUri()), clipData.getItemAt(i).getUri().toString());
			}
		} else if (data.getData() != null) {
			picModel.selectMap.put(getPath(data.getData()), data.getData().toString());
		}
		// With modifyPicUI set, the picks are built but not handed on.
		if (!modifyPicUI && onPicDelegate != null) {
			onPicDelegate.sendPic(REQUEST_PIC, picModel);
		}
	}

	/**
	 * For content URIs this reads the media DATA column of the first row. A null cursor, an empty
	 * result or any other scheme falls back to the URI's path part.
	 */
	private String getPath(Uri uri) {
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = getContext().getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						return cursor.getString(0);
					}
				} finally {
					// The cursor is closed even when the path is returned from inside the try.
					cursor.close();
				}
			}
		}
		return uri.getPath();
	}

	/** Hides the face panel and the keyboard. */
	public void hidePanel() {
		facePager.setVisibility(GONE);
		((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	/** Closes an open panel and returns false; returns true when none was open. */
	public boolean onKeyDown(boolean isBack) {
		// Only the face pager counts as an open panel here.
		if (facePager.getVisibility() == VISIBLE) {
			hidePanel();
			return false;
		}
		return true;
	}

	public ViewPager getFacePager() {
		return facePager;
	}

	private void stopRecording() {
		// The flag makes stopTalk run only after a touch actually started recording, and only
		// once.
		if (recording) {
			recording = false;
			GotyeApiHelper.getInstance().stopTalk();
		}
	}

	/**
	 * The host calls this so that a recording still held down is stopped.
	 */
	public void onDestroy() {
		stopRecording();
	}

	public void setOnSendDelegate(OnSendDelegate onSendDelegate) {
		this.onSendDelegate = onSendDelegate;
	}

	public void setOnPicDelegate(OnPicDelegate onPicDelegate) {
		this.onPicDelegate = onPicDelegate;
	}

	public void setStartRecordVoice(StartRecordVoice startRecordVoice) {
		this.startRecordVoice = startRecordVoice;
	}

	public void setHeightDelegate(HeightDelegate heightDelegate) {
		this.heightDelegate = heightDelegate;
	}

	public interface OnSendDelegate {
		void sendReply(int type, SendModel sendModel);
	}

	public interface OnPicDelegate {
		void sendPic(int type, PicModel picModel);
	}

	public interface StartRecordVoice {
		void startRecording();
	}

	public interface HeightDelegate {
		/**
		 * Receives width, top, old width and old top.
		 */
		void resetHeight(int w, int h, int oldw, int oldh);
	}

	public static class WordModel {
		/**
		 * Set only by the send case of onClick.
		 */
		private String content;

		public String getContent() {
			return content;
		}
	}

	/** What send hands on: the typed words, none when the box was empty. */
	public static class SendModel {
		private WordModel wordModel;

		public WordModel getWordModel() {
			return wordModel;
		}
	}

	/** The picked pictures, keyed by file path. */
	public static class PicModel {
		/**
		 * Values are the picked URI strings. Insertion order keeps the pick order.
		 */
		private final Map<String, String> selectMap = new LinkedHashMap<String, String>();

		public Map<String, String> getSelectMap() {
			return selectMap;
		}
	}
}
