// Stand-in for the Gotye IM SDK and its server, neither of which any registry serves: one process
// acts as client and server. It keeps users and messages in memory, uploaded media under the
// cache folder (gotye.server) and downloaded media under <external storage>/gotye.cache, where a
// received message's media is fetched as part of its delivery. It calls its listeners on the main
// thread. init() starts it afresh, as a new process would.
package com.gotye.api;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class GotyeAPI {
	private static final GotyeAPI INSTANCE = new GotyeAPI();

	private interface Call {
		void on(GotyeDelegate delegate);
	}

	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());
	private final List<GotyeDelegate> listeners = new CopyOnWriteArrayList<GotyeDelegate>();
	private final Map<String, GotyeUser> users = new HashMap<String, GotyeUser>();
	private final List<GotyeMessage> messages = new ArrayList<GotyeMessage>();
	private final Map<String, Integer> loaded = new HashMap<String, Integer>();
	/** The last user to log in: their local messages stay readable while offline. */
	private String loginName;
	private boolean online;
	private int readIncrement = 10;
	private int requestIncrement = 10;
	private int uploads;
	private GotyeChatTarget talkTarget;
	private long talkStart;

	public static GotyeAPI getInstance() {
		return INSTANCE;
	}

	/**
	 * appKey is ignored and all state is reset, whereas the real SDK uses the app key to identify
	 * the app to its server.
	 */
	public synchronized void init(Context context, String appKey) {
		this.context = context.getApplicationContext();
		handler = new Handler(Looper.getMainLooper());
		listeners.clear();
		users.clear();
		messages.clear();
		loaded.clear();
		loginName = null;
		online = false;
	}

	public void addListener(GotyeDelegate delegate) {
		listeners.add(delegate);
	}

	public void removeListener(GotyeDelegate delegate) {
		listeners.remove(delegate);
	}

	private void post(final Call call) {
		handler.post(() -> {
			for (GotyeDelegate delegate : listeners) {
				call.on(delegate);
			}
		});
	}

	public synchronized int login(String name, String password) {
		if (name == null || name.isEmpty()) {
			return 1;
		}
		final int code = online && name.equals(loginName) ? 5 : 0;
		loginName = name;
		online = true;
		final GotyeUser user = getLoginUser();
		post(d -> d.onLogin(code, user));
		return code;
	}

	public synchronized int logout() {
		online = false;
		post(d -> d.onLogout(0));
		return 0;
	}

	public synchronized int isOnline() {
		return online ? 1 : 0;
	}

	public synchronized GotyeUser getLoginUser() {
		return loginName == null ? null : getUserDetail(new GotyeChatTarget(loginName), false);
	}

	/**
	 * forceRequest is ignored: this only reads or creates a local entry, whereas the real SDK asks
	 * its server for the user's details when it is true.
	 */
	public synchronized GotyeUser getUserDetail(GotyeChatTarget target, boolean forceRequest) {
		GotyeUser user = users.get(target.getName());
		if (user == null) {
			user = new GotyeUser(target.getName());
			user.id = users.size() + 1;
			users.put(user.getName(), user);
		}
		return user;
	}

	public synchronized int reqModifyUserInfo(GotyeUser user, String iconPath) {
		GotyeUser stored = getUserDetail(user, false);
		stored.setNickname(user.getNickname());
		stored.setInfo(user.getInfo());
		stored.setGender(user.getGender());
		if (iconPath != null && !iconPath.isEmpty()) {
			stored.icon.path = iconPath;
			upload(stored.icon);
			downloadMedia(stored.icon);
		}
		return 0;
	}

	/** The server keeps its own copy of a media file that a client sends. */
	private void upload(GotyeMedia media) {
		File file = new File(media.path);
		if (file.isFile()) {
			File copy = new File(context.getCacheDir(), "gotye.server/" + (++uploads) + "_" + file.getName());
			if (copy(file, copy)) {
				media.url = copy.getPath();
			}
		}
	}

	public int downloadMedia(GotyeMedia media) {
		File file = new File(cacheDir(), new File(media.url).getName());
		if (media.url.isEmpty() || !copy(new File(media.url), file)) {
			return 1;
		}
		media.path = file.getPath();
		media.status = GotyeMediaStatus.MEDIA_STATUS_DOWNLOADED;
		return 0;
	}

	public int downloadMediaInMessage(final GotyeMessage message) {
		final int code = downloadMedia(message.getMedia());
		post(d -> d.onDownloadMediaInMessage(code, message));
		return code;
	}

	private static File cacheDir() {
		return new File(Environment.getExternalStorageDirectory(), "gotye.cache");
	}

	private static boolean copy(File from, File to) {
		try {
			to.getParentFile().mkdirs();
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public synchronized int sendMessage(final GotyeMessage message) {
		messages.add(message);
		upload(message.getMedia());
		if (!online) {
			message.status = GotyeMessageStatus.GotyeMessageStatusSendingFailed;
			post(d -> d.onSendMessage(700, message));
			return 700;
		}
		if (loginName.equals(message.receiver.getName())) {
			message.status = GotyeMessageStatus.GotyeMessageStatusSent;
			deliver(message);
			return 0;
		}
		handler.post(() -> message.status = GotyeMessageStatus.GotyeMessageStatusSent);
		post(d -> d.onSendMessage(0, message));
		return 0;
	}

	private void deliver(final GotyeMessage message) {
		message.delivered = true;
		message.unread = true;
		message.getMedia().status = GotyeMediaStatus.MEDIA_STATUS_DEFAULT;
		downloadMedia(message.getMedia());
		post(d -> d.onReceiveMessage(message));
	}

	public synchronized void beginReceiveOfflineMessage() {
		for (GotyeMessage message : messages) {
			if (!message.delivered && message.receiver.getName().equals(loginName)) {
				deliver(message);
			}
		}
	}

	/** The other user of a message that the logged-in user can read, or null. */
	private String partner(GotyeMessage message) {
		if (message.getSender().getName().equals(loginName)) {
			return message.receiver.getName();
		}
		return message.delivered && message.receiver.getName().equals(loginName) ? message.getSender().getName() : null;
	}

	/** The messages between the logged-in user and the target, oldest first. */
	private List<GotyeMessage> session(String name) {
		List<GotyeMessage> session = new ArrayList<GotyeMessage>();
		for (GotyeMessage message : messages) {
			if (name.equals(partner(message))) {
				session.add(message);
			}
		}
		return session;
	}

	public synchronized List<GotyeChatTarget> getSessionList() {
		Set<String> names = new LinkedHashSet<String>();
		for (GotyeMessage message : messages) {
			if (partner(message) != null) {
				names.add(partner(message));
			}
		}
		List<GotyeChatTarget> sessions = new ArrayList<GotyeChatTarget>();
		for (String name : names) {
			sessions.add(new GotyeUser(name));
		}
		return sessions;
	}

	public void setMessageReadIncrement(int increment) {
		readIncrement = increment;
	}

	public void setMessageRequestIncrement(int increment) {
		requestIncrement = increment;
	}

	/** The newest messages of the session, as many more as the read increment on each call with more. */
	public synchronized List<GotyeMessage> getMessageList(GotyeChatTarget target, boolean more) {
		List<GotyeMessage> session = session(target.getName());
		int count = loaded.containsKey(target.getName()) ? loaded.get(target.getName()) : 0;
		if (more) {
			count += readIncrement;
			loaded.put(target.getName(), count);
		}
		return new ArrayList<GotyeMessage>(session.subList(Math.max(0, session.size() - count), session.size()));
	}

	public synchronized GotyeMessage getLastMessage(GotyeChatTarget target) {
		List<GotyeMessage> session = session(target.getName());
		return session.isEmpty() ? null : session.get(session.size() - 1);
	}

	/** A session's read count starts at none until deactiveSession, so there is nothing to set up. */
	public void activeSession(GotyeChatTarget target) {
	}

	public synchronized void deactiveSession(GotyeChatTarget target) {
		loaded.remove(target.getName());
	}

	public synchronized int getUnreadMessageCount(GotyeChatTarget target) {
		int count = 0;
		for (GotyeMessage message : session(target.getName())) {
			if (message.unread && message.getSender().getName().equals(target.getName())) {
				count++;
			}
		}
		return count;
	}

	public synchronized void markMessagesAsRead(GotyeChatTarget target, boolean isRead) {
		for (GotyeMessage message : session(target.getName())) {
			if (message.getSender().getName().equals(target.getName())) {
				message.unread = !isRead;
			}
		}
	}

	public synchronized void deleteMessage(GotyeMessage message) {
		messages.remove(message);
	}

	public synchronized void deleteSession(GotyeChatTarget target, boolean deleteMessages) {
		if (deleteMessages) {
			messages.removeAll(session(target.getName()));
		}
		loaded.remove(target.getName());
	}

	public synchronized int startTalk(final GotyeChatTarget target, WhineMode mode, final boolean realtime, int maxDuration) {
		talkTarget = target;
		talkStart = System.currentTimeMillis();
		post(d -> d.onStartTalk(0, realtime, 0, target));
		return 0;
	}

	/** Ends the recording; the microphone is a device, so the voice file is a placeholder. */
	public synchronized int stopTalk() {
		if (talkTarget == null) {
			return 1;
		}
		final GotyeMessage message = new GotyeMessage(GotyeMessageType.GotyeMessageTypeAudio, getLoginUser(), talkTarget);
		File file = new File(cacheDir(), "voice_" + message.getDbId() + ".amr");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("#!AMR\n".getBytes());
		} catch (IOException e) {
			return 1;
		}
		message.getMedia().path = file.getPath();
		message.getMedia().duration = (int) (System.currentTimeMillis() - talkStart);
		talkTarget = null;
		post(d -> d.onStopTalk(0, message, false));
		return 0;
	}
}
