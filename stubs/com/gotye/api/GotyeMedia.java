// Stand-in for the Gotye IM SDK (not served by any registry): a media file, its local path and
// the copy that the stand-in server keeps (url).
package com.gotye.api;

public class GotyeMedia {
	String path = "";
	private String pathEx = "";
	String url = "";
	GotyeMediaStatus status = GotyeMediaStatus.MEDIA_STATUS_DOWNLOADED;
	int duration;

	public String getPath() {
		return path;
	}

	public String getPathEx() {
		return pathEx;
	}

	public void setPathEx(String pathEx) {
		this.pathEx = pathEx;
	}

	public GotyeMediaStatus getStatus() {
		return status;
	}

	public int getDuration() {
		return duration;
	}
}
