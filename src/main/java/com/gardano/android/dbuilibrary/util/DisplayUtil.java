/*
 * Converts dp to pixels for code that lays out views.
 */
package com.gardano.android.dbuilibrary.util;

import android.content.Context;

/**
 * Display helpers.
 */
public final class DisplayUtil {

	/**
	 * Converts density-independent pixels to pixels, rounded to the nearest pixel.
	 */
	public static int dpToPx(int dp, Context context) {
		// Adding 0.5 before the cast rounds: 10 dp at density 1.5 is 15.5, cast to 15.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
