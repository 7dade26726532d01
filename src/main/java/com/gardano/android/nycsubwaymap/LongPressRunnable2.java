package com.gardano.android.nycsubwaymap;

final class LongPressRunnable2 implements Runnable {
    private MapTouchListener2 touchListener;

    LongPressRunnable2(MapTouchListener2 dispatcher) {
        this.touchListener = dispatcher;
    }

    @Override
    public final void run() {
        if(this.touchListener.listener != null)
            this.touchListener.listener.onPoint(this.touchListener.pressedPoint);
        this.touchListener.lastTapTime = 0;
    }
}
