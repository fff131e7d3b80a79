/*
 * Receives swipe directions from SwipeDetector; FlipperView implements it.
 */
package com.sydedor.AdPublisher.widget;

/**
 * 监听页面滑动
 * 
 */
public interface SwipeListener {

	void onSwipeLeft();

	void onSwipeRight();
}
