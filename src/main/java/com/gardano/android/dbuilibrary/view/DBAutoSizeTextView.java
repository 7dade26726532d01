/*
 * Lowers a text view's font size one pixel at a time until the measured text fits the width inside
 * the padding, redoing this whenever the view resizes or its text changes. initialize must run
 * after the starting size is set; until then fitting does nothing.
 */
package com.gardano.android.dbuilibrary.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A label whose text shrinks until it fits its width, down to a minimum size.
 */
public class DBAutoSizeTextView extends TextView {

	private static final float MIN_TEXT_SIZE_SP = 10f;

	private float maxTextSize;

	public DBAutoSizeTextView(Context context, Typeface typeface, String text) {
		super(context);
		if (typeface != null) {
			setTypeface(typeface);
		}
		setText(text);
	}

	/**
	 * Takes the current text size as the largest one to use.
	 */
	public void initialize() {
		maxTextSize = getTextSize();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitText(w - getPaddingLeft() - getPaddingRight());
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		fitText(getWidth() - getPaddingLeft() - getPaddingRight());
	}

	private void fitText(int available) {
		// Returns early before layout gives a width, or while initialize has not run.
		if (available <= 0 || maxTextSize <= 0) {
			return;
		}
		float min = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
		// Measuring on a copy keeps trial sizes off the view's own paint.
		Paint paint = new Paint(getPaint());
		float size = maxTextSize;
		String text = getText().toString();
		paint.setTextSize(size);
		while (size > min && paint.measureText(text) > available) {
			size -= 1f;
			paint.setTextSize(size);
		}
		// The loop stops once size is no longer above min, so the result can end just below it:
		// 20.5 px steps down to 9.5 against a min of 10.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
