/*
 * Gives screen fragments a fixed lifecycle order. onCreate fills activity, resource, the
 * preferences wrapper and the settings snapshot, then calls initDatas, so subclasses can already
 * use them there. onCreateView inflates the layout named by getRootLayoutName, then runs
 * initViews, initActions and componentDealTopbar in that order, so actions can rely on views that
 * already exist. Hosts such as ChatRoomActivity ask isChildInteruptBackPress before handling back
 * themselves.
 */
package com.brasanix.discuz.base.fragment;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasanix.discuz.android.db.SharedPreferencesDB;
import com.brasanix.discuz.android.model.SettingModel;
import com.brasanix.discuz.base.model.TopSettingModel;
import com.brasanix.lowest.base.utils.MCResource;

/**
 * A screen's fragment: its data from initDatas, its view from the layout named by
 * getRootLayoutName, then initViews, initActions and the top bar.
 */
public abstract class BaseFragment extends Fragment {

	protected String TAG = "BaseFragment";
	protected Activity activity;
	protected MCResource resource;
	protected SharedPreferencesDB sharedPreferencesDB;
	protected SettingModel settingModel;
	/**
	 * Bound to the main looper, so runnables posted from any thread run on the UI thread.
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper());

	protected abstract String getRootLayoutName();

	protected abstract void initViews(View rootView);

	protected abstract void initActions(View rootView);

	protected abstract void componentDealTopbar();

	protected void initDatas(Bundle savedInstanceState) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null until onCreate runs.
		activity = getActivity();
		resource = MCResource.getInstance(activity);
		sharedPreferencesDB = SharedPreferencesDB.getInstance(activity);
		// Read once per fragment creation, so preference changes made afterwards are not seen.
		settingModel = sharedPreferencesDB.getSettingModel();
		initDatas(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching; the framework adds the returned view to container.
		View rootView = inflater.inflate(resource.getLayoutId(getRootLayoutName()), container, false);
		initViews(rootView);
		initActions(rootView);
		componentDealTopbar();
		return rootView;
	}

	protected Bundle getBundle() {
		return getArguments();
	}

	/**
	 * Resolves the id by resource name, so a misspelled name finds no view.
	 */
	protected View findViewByName(View rootView, String idName) {
		return rootView.findViewById(resource.getViewId(idName));
	}

	protected TopSettingModel createTopSettingModel() {
		return new TopSettingModel();
	}

	protected void dealTopBar(TopSettingModel topSettingModel) {
		activity.setTitle(topSettingModel.title);
	}

	protected Application getAppApplication() {
		return activity.getApplication();
	}

	/**
	 * Returning true tells the host that the fragment consumed the back press.
	 */
	public boolean isChildInteruptBackPress() {
		return false;
	}
}
