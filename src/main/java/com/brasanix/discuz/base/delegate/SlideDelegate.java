package com.brasanix.discuz.base.delegate;

/**
 * Screens that slide away use this.
 */
public interface SlideDelegate {

	/** Whether a sideways swipe anywhere on the screen may slide it. */
	boolean isSlideFullScreen();
}
