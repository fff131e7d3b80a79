/*
 * Builds the pages that FlipperView inserts: the previous page on a right swipe, the next page on
 * a left swipe.
 */
package com.sydedor.AdPublisher.widget;

import android.view.View;

public interface PageProvider {

	View createPreviousView();

	View createNextView();
}
