/*
 * Gesture listener that turns clear horizontal flings into SwipeListener calls.
 */
package com.sydedor.AdPublisher.widget;

import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;

public class SwipeDetector extends SimpleOnGestureListener {

	private SwipeListener listener;

	/**
	 * A fling counts when the horizontal distance and the horizontal speed both exceed 100; when
	 * the horizontal distance is at least the vertical one, a finger moving left calls
	 * onSwipeLeft. Example: 250 px left, 40 px down and speed -800 give onSwipeLeft. A mostly
	 * vertical fling over both limits is consumed without a call.
	 */
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (listener == null || e1 == null) {
			return super.onFling(e1, e2, velocityX, velocityY);	
		}
			
		float x1 = e1.getX();
		float x2 = e2.getX();
		float y1 = e1.getY();
		float y2 = e2.getY();
		if ((Math.abs(x1 - x2) > 100.0F) && (Math.abs(velocityX) > 100.0F)) {
			if (Math.abs(x1 - x2) >= Math.abs(y1 - y2)) {
				if (x1 > x2) {
					listener.onSwipeLeft();
				} else {
					listener.onSwipeRight();
				}
			}
			return true;
		}
		return false;
	}

	public void setSwipeListener(SwipeListener listener) {
		this.listener = listener;
	}
}
