/*
 * An eager singleton holding the one ActivityObservable that the whole app shares.
 * ForumApplication hands that observable to the IM delegate.
 */
package com.brasanix.discuz.android.observer;

public class ObserverHelper {

	private static ObserverHelper helper = new ObserverHelper();
	private ActivityObservable activityObservable = new ActivityObservable();

	public static ObserverHelper getInstance() {
		return helper;
	}

	public ActivityObservable getActivityObservable() {
		return activityObservable;
	}
}
