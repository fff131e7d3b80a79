/*
 * ProgressBar that draws its integer percentage centered over the bar. setProgress and setMax
 * recompute the text, and onDraw paints it after the bar.
 */
package com.sydedor.AdPublisher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.sydedor.AdPublisher.utils.SystemUtils;

/**
 * 显示百分比的进度条
 * 
 */
public class ProgressView extends ProgressBar {

	private Rect textBounds = new Rect();

	private Paint mTextPaint;
	private String percentText;

	public ProgressView(Context context) {
		super(context);
		initPaint();
	}

	@Override
	public synchronized void setProgress(int progress) {
		// Text is computed before super, so the redraw that super.setProgress starts already shows
		// the new value.
		updatePercent(progress);
		
		super.setProgress(progress);
	}

	@Override
	public synchronized void setMax(int max) {
		super.setMax(max);
		// Recomputes with the new max so the text stays right when only the max changes.
		updatePercent(getProgress());
	}

	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (!TextUtils.isEmpty(percentText)) {	
			mTextPaint.getTextBounds(percentText, 0, percentText.length(), textBounds);
			float tx = getWidth() / 2.0F;
			// Baseline at half of the height plus the text height, e.g. height 40 and text height
			// 12 give 26, which centers the glyphs vertically.
			float ty = (getHeight() + textBounds.height()) / 2.0F;
			canvas.drawText(percentText, tx, ty, mTextPaint);
		}
	}

	private void initPaint() {
		mTextPaint = new TextPaint();
		mTextPaint.setFakeBoldText(true);
		mTextPaint.setStyle(Style.STROKE);
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTextAlign(Align.CENTER);
		// 12 sp converted to pixels for the current display.
		mTextPaint.setTextSize(SystemUtils.spToPx(12, getResources()));
	}

	private void updatePercent(int progress) {
		// Integer division truncates: 37 of max 120 gives 3700/120 = 30, so "30%".
		int p = progress * 100 / this.getMax();
		percentText = String.valueOf(p) + "%";
	}

}
