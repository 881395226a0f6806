/*
 * Holds the permission flags that SharedPreferencesDB.getSettingModel copies out of the
 * preferences. The ints default to 0 and gotye to false when their keys are missing.
 */
package com.brasanix.discuz.android.model;

public class SettingModel {

	private int pmAudioLimit;
	private int pmAllowPostImage;
	private int allowAt;
	/**
	 * Filled from the key "isGotye".
	 */
	private boolean gotye;

	public int getPmAudioLimit() {
		return pmAudioLimit;
	}

	public void setPmAudioLimit(int pmAudioLimit) {
		this.pmAudioLimit = pmAudioLimit;
	}

	public int getPmAllowPostImage() {
		return pmAllowPostImage;
	}

	public void setPmAllowPostImage(int pmAllowPostImage) {
		this.pmAllowPostImage = pmAllowPostImage;
	}

	public int getAllowAt() {
		return allowAt;
	}

	public void setAllowAt(int allowAt) {
		this.allowAt = allowAt;
	}

	public boolean isGotye() {
		return gotye;
	}

	public void setGotye(boolean gotye) {
		this.gotye = gotye;
	}
}
