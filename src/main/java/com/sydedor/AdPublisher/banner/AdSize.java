/*
 * Holds banner dimensions in dp and converts them to pixels. The constructor accepts widths below
 * 0 or at least 100, and heights below 0 or at least 20; any other value keeps the defaults 100
 * and 20. Negative LayoutParams constants therefore pass through as markers. SIZE_FIT_SCREEN uses
 * WRAP_CONTENT on both axes, which getPixelHeight turns into 60dp on tablets and 50dp otherwise.
 */
package com.sydedor.AdPublisher.banner;

import android.content.Context;
import android.view.ViewGroup.LayoutParams;

import com.sydedor.AdPublisher.utils.SystemUtils;

public class AdSize {

	private int width = 100;
	private int height = 20;
	
	public static final AdSize SIZE_FIT_SCREEN = new AdSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

	public static final int SIZE_H_SMALL = 50;
	public static final int SIZE_H_MIDDLE = 60;
	public static final int SIZE_H_LARGE = 90;
	public static final AdSize SIZE_H_50 = new AdSize(LayoutParams.FILL_PARENT, SIZE_H_SMALL);
	public static final AdSize SIZE_H_60 = new AdSize(LayoutParams.FILL_PARENT, SIZE_H_MIDDLE);
	public static final AdSize SIZE_H_90 = new AdSize(LayoutParams.FILL_PARENT, SIZE_H_LARGE);
	
	/**
	 * 根据给定尺寸构建广告条尺寸
	 * 
	 * @param width 宽度(dp)
	 * @param height 高度(dp)
	 */
	public AdSize(int width, int height) {
		// Example: AdSize(50, 10) keeps the defaults and becomes 100 by 20, while AdSize(-1, 90)
		// stores both values as given.
		if (width < 0 || width >= 100) {
			this.width = width;
		}
		if (height < 0 || height >= 20) {
			this.height = height;
		}
	}
	
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getPixelWidth(Context context) {
		// Any width of zero or below, such as FILL_PARENT or WRAP_CONTENT, means the full screen
		// width in pixels.
		if (this.width <= 0) {
		    return SystemUtils.getScreenWidth(context.getResources());
		}
		return (int) SystemUtils.dpToPx(this.width, context.getResources());
	}

	public int getPixelHeight(Context context) {
		if (this.isFitScreen()) {
			return SystemUtils.isTablet(context) ? (int) SystemUtils
					.dpToPx(SIZE_H_MIDDLE, context.getResources()) : (int) SystemUtils
					.dpToPx(SIZE_H_SMALL, context.getResources());
		}
		// For sizes that are not fit-screen, a negative height means the full screen height in
		// pixels.
		if (this.height < 0) {
			return SystemUtils.getScreenHeight(context.getResources());
		}
		return (int) SystemUtils.dpToPx(this.height, context.getResources());
	}

	public boolean isFitScreen() {
		if (this.width == LayoutParams.WRAP_CONTENT
				&& this.height == LayoutParams.WRAP_CONTENT)
			return true;
		else
			return false;
	}
}
