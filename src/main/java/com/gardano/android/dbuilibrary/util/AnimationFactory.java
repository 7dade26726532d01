/*
 * Creates the translate animations for screen transitions; the caller's flags choose header or
 * content, push or pop, and leaving or entering view.
 */
package com.gardano.android.dbuilibrary.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Builds the horizontal slides of a navigation push or pop.
 */
public final class AnimationFactory {

	/**
	 * A push slides the new screen in from the right and the old one out to the left; a pop
	 * (reverse) slides the other way. Header views travel half as far as the content.
	 *
	 * @param duration length in milliseconds
	 * @param header whether the view belongs to the header bar
	 * @param reverse true for a pop
	 * @param outgoing true for the view that leaves
	 */
	public static TranslateAnimation create(int duration, boolean header, boolean reverse, boolean outgoing) {
		float distance = header ? 0.5f : 1.0f;
		// The side the incoming view enters from, and the outgoing view leaves to the other side.
		float side = reverse ? -distance : distance;
		// Example: a content push gives side 1.0, so the entering view moves from 1.0 to 0 parent
		// widths and the leaving view from 0 to -1.0.
		float from = outgoing ? 0.0f : side;
		float to = outgoing ? -side : 0.0f;
		// Only the x axis moves; all values are fractions of the parent's width.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, from, Animation.RELATIVE_TO_PARENT, to,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(duration);
		return animation;
	}
}
