// Stand-in for the Gotye IM SDK (not served by any registry).
package com.gotye.api;

public enum GotyeMediaStatus {
	MEDIA_STATUS_DEFAULT, MEDIA_STATUS_DOWNLOADING, MEDIA_STATUS_DOWNLOADED
}
