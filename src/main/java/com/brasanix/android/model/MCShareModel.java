/*
 * A serializable holder for one share's fields, with a getter and setter for each and no other
 * logic. Being Serializable, it can travel as an Intent extra or inside a Bundle. Nothing is
 * checked or defaulted here: strings and params stay null and type stays 0 until set.
 */
package com.brasanix.android.model;

import java.io.Serializable;
import java.util.HashMap;

/** What a share dialog shares; type 2 and 3 build their skip URL from params. */
public class MCShareModel implements Serializable {

	/**
	 * Fixed at 1 so that instances serialized earlier still read back; changing it makes
	 * deserializing those fail.
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	private String content;
	private String linkUrl;
	private String imageFilePath;
	private String appKey;
	private String skipUrl;
	private int type;
	private HashMap<String, String> params;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getImageFilePath() {
		return imageFilePath;
	}

	public void setImageFilePath(String imageFilePath) {
		this.imageFilePath = imageFilePath;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getSkipUrl() {
		return skipUrl;
	}

	public void setSkipUrl(String skipUrl) {
		this.skipUrl = skipUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	public void setParams(HashMap<String, String> params) {
		// Keeps the caller's map itself, so later edits to that map show through getParams.
		this.params = params;
	}
}
