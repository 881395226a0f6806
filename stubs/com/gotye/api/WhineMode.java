// Stand-in for the Gotye IM SDK (not served by any registry): the voice effect of a recording.
package com.gotye.api;

public enum WhineMode {
	DEFAULT
}
