/*
 * Sets up process-wide services once per app start. The order is the image loader, then the IM
 * helper with a listener tied to the shared activity observable, and then an IM login driven by
 * the stored forum user id.
 */
package com.brasanix.discuz.activity;

import android.app.Application;

import com.brasanix.discuz.android.db.SharedPreferencesDB;
import com.brasanix.discuz.android.observer.ObserverHelper;
import com.brasanix.discuz.module.msg.helper.GotyeApiHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Starts the app: the image loader, then the IM side, logging the stored forum user into IM.
 */
public class ForumApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// The disk cache is 20 × 1024 × 1024 = 20,971,520 bytes.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.diskCacheSize(20 * 1024 * 1024).build());

		GotyeApiHelper gotyeApiHelper = GotyeApiHelper.getInstance();
		gotyeApiHelper.initGotyeApi(this);
		gotyeApiHelper.addListener(gotyeApiHelper.getDelegate(this, "ForumApplication",
				ObserverHelper.getInstance().getActivityObservable()));
		// A stored id of 0 means no forum login. It becomes the false flag, and the id also goes
		// in as its decimal text, so 42 becomes "42".
		long userId = SharedPreferencesDB.getInstance(this).getUserId();
		gotyeApiHelper.loginAfterDzLogin(this, userId != 0, userId + "");
	}
}
