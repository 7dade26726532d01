/*
 * Listener for the popover's slide-out animation. When the animation ends, the popover is unbound
 * from its station, which hides its content and shows the spinner; start and repeat do nothing.
 */
package com.gardano.matemate.ui.view.maps.transit;

import android.view.animation.Animation;

final class CloseAnimationListener implements Animation.AnimationListener {

    private StationPopoverView popover;

    CloseAnimationListener(StationPopoverView view) {
        this.popover = view;
    }

    public final void onAnimationEnd(Animation animation) {

        this.popover.bindStation(null, null);
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
    }
}
