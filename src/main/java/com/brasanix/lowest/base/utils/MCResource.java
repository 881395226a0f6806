/*
 * Turns a resource name and type into an id with getIdentifier in the app's own package, then
 * reads strings and drawables through that id. Each getInstance call builds a new instance.
 */
package com.brasanix.lowest.base.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks up the app's resources by name, in the application's own package.
 */
public class MCResource {

	private Context context;

	private MCResource(Context context) {
		// Keeps the application context, so an instance does not hold on to an activity.
		this.context = context.getApplicationContext();
	}

	public static MCResource getInstance(Context context) {
		return new MCResource(context);
	}

	private int getId(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public String getString(String name) {
		return context.getString(getId(name, "string"));
	}

	public int getDrawableId(String name) {
		return getId(name, "drawable");
	}

	public int getLayoutId(String name) {
		return getId(name, "layout");
	}

	public int getViewId(String name) {
		return getId(name, "id");
	}

	public Drawable getDrawable(String name) {
		return context.getResources().getDrawable(getDrawableId(name));
	}
}
