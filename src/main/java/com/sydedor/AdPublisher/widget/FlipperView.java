/*
 * ViewFlipper that shows an endless run of pages from a PageProvider and holds at most two
 * children. setPageProvider installs a GestureDetector whose SwipeDetector reports back to this
 * view, and onInterceptTouchEvent feeds touches to it. Each swipe drops the off-screen page,
 * inserts the new page at index 0 and animates to it, so the shown page is child 0 after every
 * swipe. Until setPageProvider is called, touches get default handling and swipes do nothing.
 */
package com.sydedor.AdPublisher.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

public class FlipperView extends ViewFlipper implements SwipeListener {

	private GestureDetector  gestureDetector = null;

	private PageProvider pageProvider = null;

	public FlipperView(Context context) {
		super(context);
	}

	/**
	 * Each call builds a fresh detector; no page is created until the first swipe.
	 */
	public void setPageProvider(PageProvider pageProvider){
		this.pageProvider = pageProvider;

		SwipeDetector swipeDetector = new SwipeDetector();
		swipeDetector.setSwipeListener(this);
		gestureDetector = new GestureDetector(swipeDetector);
	}

	/**
	 * A consumed fling returns true, which takes the gesture away from the child views.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(gestureDetector != null) {
			return gestureDetector.onTouchEvent(ev);
		} else {
			return super.onInterceptTouchEvent(ev);
		}

	}

	@Override
	public void onSwipeLeft() {
		if(pageProvider != null){
			
			int childCount = this.getChildCount(); 
			// Example: children [current, previous] lose previous, and the insert at 0 gives [new,
			// current].
			if (childCount==2) this.removeViewAt(1);

			this.addView(pageProvider.createNextView(), 0);

			// childCount is the count before the insert, so the first page appears without
			// animation.
			if (childCount == 0) return;

			// The new page slides in from the right edge, moving x from 1.0 to 0, while the old
			// one slides out to the left, from 0 to -1, both over 200 ms.
			final Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			in.setDuration(200);

			final Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f);
			out.setDuration(200);

			this.setInAnimation(in);
			this.setOutAnimation(out);
			this.setDisplayedChild(0);
		}
	}

	@Override
	public void onSwipeRight() {
		if (pageProvider != null) {

			int childCount = this.getChildCount();
			if (childCount==2)  this.removeViewAt(1);

			this.addView(pageProvider.createPreviousView(), 0);
			
			if (childCount == 0) return;

			// Mirror of onSwipeLeft: in from the left, moving -1 to 0, and out to the right,
			// moving 0 to 1.
			final Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			in.setDuration(200);

			final Animation out = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			out.setDuration(200);

			this.setInAnimation(in);
			this.setOutAnimation(out);
			this.setDisplayedChild(0);
		}
	}

}
