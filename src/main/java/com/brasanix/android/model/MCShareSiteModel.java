package com.brasanix.android.model;

/** A share site of the share row: its id, name and image (a drawable name). */
public class MCShareSiteModel {

	private int siteId;
	private String siteName;
	/**
	 * A drawable's name, not a resource id.
	 */
	private String siteImage;

	public int getSiteId() {
		return siteId;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getSiteImage() {
		return siteImage;
	}

	public void setSiteImage(String siteImage) {
		this.siteImage = siteImage;
	}
}
