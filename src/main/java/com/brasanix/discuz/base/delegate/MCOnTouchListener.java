package com.brasanix.discuz.base.delegate;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;

/**
 * Calls onClick on a tap, a touch that ends where it began; the touch is not consumed, so the view
 * still scrolls.
 */
public abstract class MCOnTouchListener implements OnTouchListener {

	private float downX;
	private float downY;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// The slop is scaled to screen density; a movement under it still counts as a tap.
			int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
			// Both axes must stay under the slop, so moving far on either one is not a tap.
			if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
				onClick(v, event);
			}
		}
		// Returning false hands each event on to the view. The up reaches this listener only if
		// the view takes the down.
		return false;
	}

	public abstract void onClick(View v, MotionEvent event);
}
