// Stand-in for the Gotye IM SDK (not served by any registry).
package com.gotye.api;

public enum GotyeMessageStatus {
	GotyeMessageStatusSending, GotyeMessageStatusSendingFailed, GotyeMessageStatusSent
}
