/*
 * Checks the share dialogs under Robolectric from a plain host activity. MCShareDialogNew shows a
 * row of share sites; each click either reaches a site client, seen through the log line it
 * writes, or starts an activity or an ACTION_SEND intent. PopupDialog adds a second row of topic
 * actions, and MCActionBarHelper tints a translucent status bar. Helpers build a common share
 * model, show a dialog and return its first row, and read the newest log line of a tag or the
 * stored platType. One test runs the local share log server to see which platform code each click
 * posts.
 */
package com.brasanix.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.brasanix.android.db.MCShareSharedPreferencesDB;
import com.brasanix.android.model.MCShareModel;
import com.brasanix.discuz.activity.R;
import com.brasanix.discuz.android.model.PostsModel;
import com.brasanix.discuz.module.topic.detail.helper.PopupDialog;
import com.brasanix.lowest.android.ui.widget.actionbar.MCActionBarHelper;
import com.brasanix.share.android.activity.MCWeiboSinaShareActivity;
import com.brasanix.share.android.view.MCShareDialogNew;
import com.brasanix.share.server.ShareLogServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own set-up activity and its
	 * own list of started activities.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Type stays at its default; tests that need another type, title or params change a fresh
	 * copy.
	 */
	private static MCShareModel model() {
		MCShareModel model = new MCShareModel();
		model.setTitle("Topic");
		model.setContent("Read this");
		model.setLinkUrl("http://forum.local/t/1");
		model.setAppKey("KEY");
		return model;
	}

	/**
	 * Returns the first child of the view with this id; the items are that child's children, as a
	 * HorizontalScrollView holds one direct child.
	 */
	private static ViewGroup row(Dialog dialog, int id) {
		return (ViewGroup) ((ViewGroup) dialog.findViewById(id)).getChildAt(0);
	}

	private ViewGroup shareRow(MCShareModel model) {
		Dialog dialog = new MCShareDialogNew(activity, 0, model);
		// show runs the dialog's onCreate, so views made there can only be found afterwards.
		dialog.show();
		return row(dialog, R.id.id_horizontalScrollView);
	}

	private static String lastLog(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		// Takes the newest entry, since a test may click several items that log under one tag; a
		// tag with no entries throws.
		return logs.get(logs.size() - 1).msg;
	}

	private String platType() {
		// null until a share stores a platType.
		return activity.getSharedPreferences(MCShareSharedPreferencesDB.PREFS_NAME, 0).getString("platType", null);
	}

	@Test
	public void dialogListsSitesInOrderAndCancelCloses() {
		Dialog dialog = new MCShareDialogNew(activity, 0, model());
		dialog.show();
		ViewGroup row = row(dialog, R.id.id_horizontalScrollView);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < row.getChildCount(); i++) {
			names.add(((TextView) row.getChildAt(i).findViewById(R.id.mc_share_view_item_text)).getText().toString());
		}
		// Six items in this order; the other tests click them by position, 0 to 5.
		assertEquals(List.of("WeChat", "Moments", "QZone", "QQ", "Weibo", "More"), names);
		dialog.findViewById(R.id.cancel_btn).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void weChatAndMomentsSendToChatAndTimeline() {
		ViewGroup row = shareRow(model());
		row.getChildAt(0).performClick();
		// scene=0 and scene=1 tell items 0 and 1 apart; the rest of the line comes from the
		// model's title, content and link.
		assertEquals("sendReq appId=local-wechat-app scene=0 title=Topic description=Read this url=http://forum.local/t/1", lastLog("WXAPI"));
		row.getChildAt(1).performClick();
		assertTrue(lastLog("WXAPI").contains("scene=1"));
	}

	@Test
	public void qzoneAndQqShareWithTencentIdAndStorePlatType() {
		ViewGroup row = shareRow(model());
		// Items 2 and 3 each log under the Tencent tag and overwrite platType, so the second read
		// gives QQ.
		row.getChildAt(2).performClick();
		assertTrue(lastLog("Tencent").startsWith("shareToQzone appId=local-tencent-app title=Topic"));
		assertEquals("QZONE", platType());
		row.getChildAt(3).performClick();
		assertTrue(lastLog("Tencent").startsWith("shareToQQ appId=local-tencent-app"));
		assertEquals("QQ", platType());

		MCShareModel untitled = model();
		// With type 1 and no title, item 2 logs shareToQQ instead of shareToQzone.
		untitled.setType(1);
		untitled.setTitle(null);
		shareRow(untitled).getChildAt(2).performClick();
		assertTrue(lastLog("Tencent").startsWith("shareToQQ "));
	}

	@Test
	public void weiboStartsShareActivityThatSharesAndFinishes() {
		shareRow(model()).getChildAt(4).performClick();
		// Item 4 only starts MCWeiboSinaShareActivity with the model in the shareModel extra;
		// Robolectric records the start, so the test builds that activity itself.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MCWeiboSinaShareActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Topic", ((MCShareModel) intent.getSerializableExtra("shareModel")).getTitle());
		Activity weibo = Robolectric.buildActivity(MCWeiboSinaShareActivity.class, intent).setup().get();
		// The text is the content and the link joined by a space, and image=null as the model has
		// no image path.
		assertEquals("sendRequest appKey=local-weibo-app text=Read this http://forum.local/t/1 image=null", lastLog("WeiboShareAPI"));
		assertTrue(weibo.isFinishing());
	}

	@Test
	public void moreSendsTextWithBothUrlsAndTheImage() {
		// This shareUrl is appended after the topic link, and the expected text ends in a space.
		activity.getSharedPreferences(MCShareSharedPreferencesDB.PREFS_NAME, 0).edit().putString("shareUrl", "http://share.local/app").commit();
		MCShareModel model = model();
		model.setImageFilePath("/tmp/topic.jpg");
		shareRow(model).getChildAt(5).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("Read this http://forum.local/t/1 http://share.local/app ", intent.getStringExtra(Intent.EXTRA_TEXT));
		// The image path is sent as a file Uri in EXTRA_STREAM.
		assertEquals(Uri.fromFile(new File("/tmp/topic.jpg")), intent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void shareLogReachesServerWithPlatformCodesAndParamsMakeSkipUrl() throws Exception {
		// Listens on localhost:18080; stop in finally frees the port even when an assertion fails.
		ShareLogServer server = ShareLogServer.start();
		try {
			ViewGroup row = shareRow(model());
			// Each of the first five items must post its own platType code, in row order; poll
			// waits up to 10 seconds for the post to arrive.
			String[] codes = { "27", "26", "20", "25", "1" };
			for (int i = 0; i < codes.length; i++) {
				row.getChildAt(i).performClick();
				assertEquals("forumKey=KEY platType=" + codes[i], server.getShares().poll(10, TimeUnit.SECONDS));
			}
			row.getChildAt(5).performClick();
			// Item 5 posts nothing, so a one-second wait comes back empty.
			assertEquals(null, server.getShares().poll(1, TimeUnit.SECONDS));
		} finally {
			server.stop();
		}

		MCShareModel web = model();
		// Type 2 with params makes the dialog build a skip URL on the share domain from the params
		// and forumKey, each pair ending in &.
		web.setType(2);
		web.setParams(new HashMap<String, String>(java.util.Map.of("tid", "5")));
		shareRow(web);
		assertTrue(web.getSkipUrl().startsWith("http://localhost:18080/share/shareWeb.do?"));
		assertTrue(web.getSkipUrl().contains("tid=5&") && web.getSkipUrl().contains("forumKey=KEY&"));
	}

	@Test
	public void popupShowsBothRowsAndHandsTappedActionToListener() {
		PopupDialog dialog = new PopupDialog(activity, 0, model(), new PostsModel());
		final List<Object> tapped = new ArrayList<Object>();
		// Records the tag of the tapped view; item 1 of the action row carries tag 1.
		dialog.setOnItemsClickListener(v -> tapped.add(v.getTag()));
		dialog.show();
		// The site row keeps all six items, and the action row has three.
		assertEquals(6, row(dialog, R.id.id_horizontalScrollView).getChildCount());
		ViewGroup actions = row(dialog, R.id.topic_detial_other_share);
		assertEquals(3, actions.getChildCount());
		actions.getChildAt(1).performClick();
		assertEquals(List.of(1), tapped);
		dialog.findViewById(R.id.cancel_btn).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void fullActionBarMakesStatusTranslucentAndTintsIt() {
		ColorDrawable tint = new ColorDrawable(Color.RED);
		new MCActionBarHelper().changeToFullActionBar(activity, tint);
		// The window must carry FLAG_TRANSLUCENT_STATUS, and some visible child of the decor view
		// must have exactly the given drawable as its background.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		boolean tinted = false;
		for (int i = 0; i < decor.getChildCount(); i++) {
			View child = decor.getChildAt(i);
			tinted |= child.getBackground() == tint && child.getVisibility() == View.VISIBLE;
		}
		assertTrue(tinted);
	}
}
