package com.brasanix.discuz.base.model;

/** What a screen's top bar shows. */
public class TopSettingModel {

	/**
	 * dealTopBar shows this as the activity title.
	 */
	public String title;
}
