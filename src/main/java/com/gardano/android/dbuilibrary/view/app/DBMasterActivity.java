/*
 * Base for an activity group that keeps one current record, tears its views down in onStop and
 * rebuilds them in onStart only if that teardown happened. Subclasses supply the record, the root
 * view group and the show, remove and create steps. postRunnable queues work on the handler
 * created with the activity.
 */
package com.gardano.android.dbuilibrary.view.app;

import android.app.ActivityGroup;
import android.os.Handler;
import android.view.ViewGroup;

/**
 * Hosts one subordinate activity at a time (a DBSubordinateActivityRecord) inside its own window.
 * When the master stops, the record's views are removed and the record released; when it starts
 * again, the current record's view is rebuilt.
 */
public abstract class DBMasterActivity extends ActivityGroup {

	/**
	 * Created with the activity, so it posts to the looper of the thread that built it.
	 */
	private final Handler handler = new Handler();

	/** Whether removeRecordViews ran and createRecordView has not yet. */
	private boolean recordViewsRemoved;

	/** The record shown now, or null before any is shown. */
	public abstract DBSubordinateActivityRecord getCurrentRecord();

	/** Shows the given record's activity in place of the current one. */
	protected abstract void showActivityRecord(DBSubordinateActivityRecord record);

	/** Removes the current record's view and releases the record. */
	protected abstract void removeRecordViews();

	/** Adds the current record's view again, re-creating its activity. */
	protected abstract void createRecordView();

	protected abstract ViewGroup getRootView();

	/** Runs the given runnable on the main thread. */
	public final void postRunnable(Runnable runnable) {
		handler.post(runnable);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The flag keeps the first onStart from rebuilding a view that was never removed.
		if (recordViewsRemoved && getCurrentRecord() != null) {
			createRecordView();
		}
		recordViewsRemoved = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (getCurrentRecord() != null) {
			removeRecordViews();
			recordViewsRemoved = true;
		}
	}
}
