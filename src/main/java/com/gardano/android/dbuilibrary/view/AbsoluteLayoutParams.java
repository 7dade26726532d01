/*
 * Passes size and x, y offset unchanged to the platform's absolute layout parameters.
 */
package com.gardano.android.dbuilibrary.view;

/**
 * Layout parameters of an AbsoluteLayout: a size and a position.
 */
public class AbsoluteLayoutParams extends android.widget.AbsoluteLayout.LayoutParams {

	public AbsoluteLayoutParams(int width, int height, int x, int y) {
		super(width, height, x, y);
	}
}
