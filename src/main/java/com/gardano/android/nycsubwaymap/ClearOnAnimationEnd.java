/*
 * Animation listener that clears the station shown on a map overlay once the animation finishes;
 * the start and repeat callbacks do nothing.
 */
package com.gardano.android.nycsubwaymap;

import android.view.animation.Animation;

import com.gardano.android.nycsubwaymap.lines.LineInfo;

final class ClearOnAnimationEnd implements Animation.AnimationListener
{
    private MapOverlayView listener;

    ClearOnAnimationEnd(final MapOverlayView listener)
    {
        this.listener = listener;
    }

    @Override
    public final void onAnimationEnd(final Animation animation)
    {
        // The cast makes the null argument go to the setStation variant that takes a LineInfo.
        listener.setStation((LineInfo) null);
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {}

    @Override
    public final void onAnimationStart(final Animation animation) {}

}
