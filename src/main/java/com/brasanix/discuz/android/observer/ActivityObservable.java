/*
 * Broadcasts the home-tab count to every registered ActivityObserver. getTabNum computes that
 * count from the IM helper's sessions.
 */
package com.brasanix.discuz.android.observer;

import android.content.Context;
import android.database.Observable;

import com.gotye.api.GotyeChatTarget;
import com.brasanix.discuz.module.msg.helper.GotyeApiHelper;

public class ActivityObservable extends Observable<ActivityObserver> {

	public void updateHomeTabNum(int num) {
		// Observable's register and unregister lock the same list, so it cannot change mid-loop.
		synchronized (mObservers) {
			for (ActivityObserver observer : mObservers) {
				observer.updateHomeTabNum(num);
			}
		}
	}

	/** The unread IM messages over all sessions of the logged-in user. */
	public int getTabNum(Context context, long userId) {
		// Returns 0 when there are no sessions.
		int num = 0;
		for (GotyeChatTarget target : GotyeApiHelper.getInstance().getSessionList()) {
			num += GotyeApiHelper.getInstance().getUnreadMessageCount(target);
		}
		return num;
	}
}
