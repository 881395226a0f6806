package com.brasanix.discuz.android.model;

import java.io.Serializable;

/** A topic's post; the topic popup passes it on and reads none of it. */
public class PostsModel implements Serializable {

	/**
	 * Kept at 1 so a passed post still reads back after compatible changes.
	 */
	private static final long serialVersionUID = 1L;
}
