/*
 * TextView that shows the minutes until a train arrives and redraws itself once a minute. setTrain
 * stores the arrival and writes the label. For a non-null train it also posts a
 * NextTrainRefreshTask, which calls updateLabel and scheduleRefresh again, so the one-minute loop
 * stays alive while a train is set. Detaching from the window cancels the loop, and it restarts
 * only on the next setTrain.
 */
package com.gardano.matemate.ui.view.maps.transit;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gardano.android.nycsubwaymap.R;
import com.gardano.matemate.bundle.TrainTime;
import com.gardano.matemate.logging.AppLog;

/**
 * Simple view that provides a countdown for the next train arrival time
 */
public class NextTrainTimeCountdownView extends TextView {

    private Handler handler;
    private Runnable refreshTask = new NextTrainRefreshTask(this);
    TrainTime train;


    public NextTrainTimeCountdownView(Context context, AttributeSet atts) {
        super(context, atts);
    }

    final void updateLabel() {
        if (train == null) {
            this.setText("");

        } else {
            // Arrival time in milliseconds: the timestamp and the seconds to arrival are both
            // multiplied by 1000 so the result can be compared with System.currentTimeMillis.
            final double base = this.train.getTimestamp() * 1000L + this.train.getSecondsToArrival() * 1000;
            AppLog.verbose("NextTrainTimeCountdownView", "Setting label: " + base);
            final double until = base - System.currentTimeMillis();
            AppLog.verbose("NextTrainTimeCountdownView",
                    "Setting label: " + this.train.getTimestamp() + " " + System.currentTimeMillis() + " " + this.train.getSecondsToArrival());
            // Rounded up to whole minutes: 150 s remaining gives ceil(2.5) = 3, 120 s gives 2, and
            // 30 s past arrival gives ceil(-0.5), which casts to 0.
            int mins = (int) Math.ceil( until / 1000.0 / 60.0);
            AppLog.verbose("NextTrainTimeCountdownView", "Setting label: " + mins );
            this.setText(getContext().getString(R.string.next_train_countdown_mins, mins));
        }
    }

    final void scheduleRefresh() {
        if (this.train != null) {
            if (this.handler == null) {
                this.handler = new Handler();
            }

            // Removing the pending post first keeps at most one refresh queued on this handler,
            // even when setTrain is called repeatedly.
            this.handler.removeCallbacks(refreshTask);
            this.handler.postDelayed(this.refreshTask, 60000);
        }
    }

    public final void setTrain(TrainTime train) {
        this.train = train;

        updateLabel();

        if (this.train != null) {
            scheduleRefresh();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppLog.verbose("NextTrainTimeCountdownView", "NextTrain Countdown attached");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppLog.verbose("NextTrainTimeCountdownView", "NextTrain Countdown dettached");

        if (this.handler != null) {
            this.handler.removeCallbacks(refreshTask);
            this.handler = null;
        }
    }
}
