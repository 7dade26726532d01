/*
 * Delayed task that hands the touch listener's stored tapped map point to its callback, when one
 * is set.
 */
package com.gardano.android.nycsubwaymap;

final class LongPressRunnable implements Runnable
{
    private MapTouchListener touchListener;
    
    LongPressRunnable(final MapTouchListener mapTouchListener)
    {
        this.touchListener = mapTouchListener;
    }

    @Override
    public final void run()
    {
        if(touchListener.listener != null)
        {
            touchListener.listener.onPoint(touchListener.tappedPoint);
        }
        // Zeroing the time means the next tap can never be read as the second half of a double
        // tap.
        touchListener.lastTapTime = 0;
    }

}
