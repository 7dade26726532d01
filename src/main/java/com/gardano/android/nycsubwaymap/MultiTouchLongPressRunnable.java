/*
 * Delivers a delayed single-tap report for a MultiTouchMapListener, reading its listener and
 * pressed point only when it runs.
 */
package com.gardano.android.nycsubwaymap;

final class MultiTouchLongPressRunnable implements Runnable {
    private MultiTouchMapListener touchListener;

    MultiTouchLongPressRunnable(MultiTouchMapListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public final void run() {
        // The listener may be unset; the reset below runs either way.
        if(this.touchListener.listener != null)
            this.touchListener.listener.onPoint(this.touchListener.pressedPoint);
        this.touchListener.lastTapTime = 0;
    }
}
