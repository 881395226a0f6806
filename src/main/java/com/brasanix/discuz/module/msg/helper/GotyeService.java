/*
 * Runs as a background service that logs into the IM, listens for its events and posts a single
 * notification that opens ChatRoomActivity. onCreate registers the listener and starts offline
 * reception. onStartCommand logs in with the intent's "name" extra, or with the stored forum user
 * id when the system restarts the service with a null intent. Incoming messages overwrite
 * msgUserListModel with the latest sender, and showNotification passes that model to the chat
 * screen. onDestroy removes the listener and starts the service again.
 */
package com.brasanix.discuz.module.msg.helper;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeMessageType;
import com.gotye.api.GotyeNotify;
import com.gotye.api.GotyeUser;
import com.brasanix.discuz.activity.R;
import com.brasanix.discuz.android.db.SharedPreferencesDB;
import com.brasanix.discuz.android.model.MsgUserListModel;
import com.brasanix.discuz.module.msg.fragment.activity.ChatRoomActivity;
import com.brasanix.lowest.base.utils.MCLogUtil;
import com.brasanix.lowest.base.utils.MCResource;

public class GotyeService extends Service {

	private static final String TAG = GotyeService.class.getSimpleName();
	/**
	 * Sent by GotyeApiHelper.login(Context, String) and matched in onStartCommand.
	 */
	public static final String ACTION_LOGIN = "gotyeim.login";
	
	/**
	 * Created on the first onStartCommand. Each received message overwrites its name and id, so a
	 * notification always points at the most recent sender.
	 */
	private MsgUserListModel msgUserListModel;
	private GotyeDelegate mDelegate = new GotyeDelegate() {
		
		@Override
		public void onLogin(int code, GotyeUser user) {
			MCLogUtil.d(TAG, "code:"+code+"=="+user.getName());
		}

		@Override
		public void onLogout(int code) {
			MCLogUtil.d(TAG, "code:"+code);
		}
		


		@SuppressLint("NewApi")
		@Override
		public void onReceiveMessage(GotyeMessage message) {
			MCLogUtil.e(GotyeService.class.getSimpleName(), "====GotyeDelegate===");
			
			if (message != null && message.getExtraData() != null) {
				String toUserName = new String(message.getExtraData());
				// Takes the text after the first comma of the extra data as the display name, so
				// "12,Alice" gives "Alice". With no comma, indexOf returns -1 and the whole string
				// is kept.
				toUserName = toUserName.substring(toUserName.indexOf(",") + 1);
				String msg = toUserName;
				// Text messages show their text, and image and audio messages show a resource
				// label. User-data messages show just the name, and all other types show a generic
				// label.
				if (message.getType() == GotyeMessageType.GotyeMessageTypeText) {
					msg = toUserName + ":" + message.getText();
				} else if (message.getType() == GotyeMessageType.GotyeMessageTypeImage) {
					msg = toUserName + ":"
							+ MCResource.getInstance(GotyeService.this.getApplicationContext()).getString("mc_forum_pic_topic_list");
				} else if (message.getType() == GotyeMessageType.GotyeMessageTypeAudio) {
					msg = toUserName + ":"
							+ MCResource.getInstance(GotyeService.this.getApplicationContext()).getString("mc_forum_posts_voice");
				} else if (message.getType() != GotyeMessageType.GotyeMessageTypeUserData) {
					msg = toUserName + ":"
							+ MCResource.getInstance(GotyeService.this.getApplicationContext()).getString("mc_forum_msg");
				}
				msgUserListModel.setToUserName(toUserName);
				// The sender's name is parsed as a numeric user id; a non-numeric name throws
				// NumberFormatException.
				msgUserListModel.setToUserId(Long.valueOf(message.getSender().getName()));
				
				
				showNotification(msg);
			}
		}

		@Override
		public void onReceiveNotify(GotyeNotify notify) {
			super.onReceiveNotify(notify);
			String msg = "";
			// Uses the sender's name, or its id when the name is empty, followed by "]", as in
			// "Bob]".
			if (!TextUtils.isEmpty(notify.getFrom().getName())) {
				msg = msg + notify.getFrom().getName() + "]";
			} else {
				msg = msg + notify.getFrom().getId() + "]";
			}
			showNotification(msg);
		}
		
	};


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Paired with the removal in onDestroy, so each service instance has exactly one
		// registered delegate.
		GotyeAPI.getInstance().addListener(mDelegate);
		GotyeAPI.getInstance().beginReceiveOfflineMessage();
		
	}
	
	@SuppressWarnings("static-access")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(msgUserListModel == null){
			msgUserListModel = new MsgUserListModel();
		}
		if(intent !=null){
			if (ACTION_LOGIN.equals(intent.getAction())) {
				String name = intent.getStringExtra("name");
				GotyeAPI.getInstance().login(name, "");
				
			}
		}
		else{
			// 服务被系统重启时用当前论坛用户重新登录
			long userId = SharedPreferencesDB.getInstance(getApplicationContext()).getUserId();
			MCLogUtil.e(TAG, "isOnline "+ GotyeAPI.getInstance().isOnline());
			// The forum user id in decimal is used as the IM name, with an empty password.
			GotyeAPI.getInstance().login(userId + "","");
		}
		// Under sticky behaviour, a restart by the system delivers a null intent, which the branch
		// above handles.
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	@Override
	public void onDestroy() {
		// The listener is removed before the restart so the new instance's onCreate can add its
		// own without duplication.
		GotyeAPI.getInstance().removeListener(mDelegate);
		Intent localIntent = new Intent();
        localIntent.setClass(this, GotyeService.class); // 销毁时重新启动Service
        startService(localIntent);
		super.onDestroy();
	}

	public static String getTopAppPackage(Context context) {
		ActivityManager am = (ActivityManager) context.getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		@SuppressWarnings("deprecation")
		ActivityManager.RunningTaskInfo currentRun = am.getRunningTasks(1).get(
				0);
		ComponentName nowApp = currentRun.topActivity;
		String packname = nowApp.getPackageName();

		return packname;
	}

	/**
	 * Gotye 推送信息
	 * 
	 * @param msg
	 */
	@SuppressLint("NewApi")
	private void showNotification(String msg) {
		
		MCLogUtil.e(GotyeService.class.getSimpleName(), "====showNotification===" + msg);
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancelling and reposting id 0 keeps at most one notification, always the newest.
			manager.cancel(0);
			Intent mIntent = new Intent(Intent.ACTION_MAIN);
			mIntent.setClass(getApplicationContext(), ChatRoomActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			mIntent.putExtra("msgUserListModel", msgUserListModel);
			// Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of the existing
			// PendingIntent, so a tap opens the chat for the latest sender.
			PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, mIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			
			@SuppressWarnings("deprecation")
			Notification notification = new Notification.Builder(getApplicationContext())
					.setContentTitle(getString(R.string.app_name))
					.setContentText(msg)
					.setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true)
					.setWhen(0).setContentIntent(pendingIntent).setDefaults(Notification.DEFAULT_LIGHTS).build();
			
			manager.notify(0, notification);
	}
	
}
