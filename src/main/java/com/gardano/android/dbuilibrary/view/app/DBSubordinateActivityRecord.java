/*
 * Ties an intent to a unique local activity id so a master can start, look up and destroy that
 * screen. The stored intent is refreshed from the screen's withIntent before the activity is
 * paused, stopped or dropped. getView remembers the manager it started in, and release relies on
 * that to know whether anything is running.
 */
package com.gardano.android.dbuilibrary.view.app;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.View;
import android.view.Window;

/**
 * One screen a DBMasterActivity can show: the intent that creates it and the id its activity runs
 * under in the master's LocalActivityManager. The record keeps the screen's state intent (see
 * DBSimpleSubordinateActivity.withIntent) whenever it pauses, stops or drops the activity, so the
 * next getView re-creates the same screen.
 */
public final class DBSubordinateActivityRecord {

	/**
	 * Static counter shared by all records, so ids are distinct within the process.
	 */
	private static int nextId;

	private final String id;
	private Intent intent;
	/** The manager the activity was started in; null while no activity runs. */
	private LocalActivityManager manager;

	public DBSubordinateActivityRecord(Intent intent) {
		this.intent = intent;
		this.id = "DB_SUBORDINATE_ACTIVITY_" + (nextId++);
	}

	public Intent getIntent() {
		return intent;
	}

	/**
	 * Starts the record's activity, or resumes it when it is already running, and returns its
	 * decor view.
	 */
	public View getView(DBMasterActivity master) {
		manager = master.getLocalActivityManager();
		// The manager decides whether this id is started fresh or reused; a null window gives a
		// null view.
		Window window = manager.startActivity(id, intent);
		return window == null ? null : window.getDecorView();
	}

	/** The running activity, or null when none runs. */
	public Activity getActivity(DBMasterActivity master) {
		return master.getLocalActivityManager().getActivity(id);
	}

	/** The screen is leaving the front: its state is kept. */
	public void pause(DBMasterActivity master) {
		keepState(getActivity(master));
	}

	/** The screen is no longer shown: its state is kept, and its activity stays in the manager. */
	public void stop(DBMasterActivity master) {
		keepState(getActivity(master));
	}

	/**
	 * Drops the activity, keeping its state first. A record that was never started has nothing
	 * to drop.
	 */
	public void release() {
		if (manager != null) {
			keepState(manager.getActivity(id));
			// Passing true also finishes the activity; clearing manager makes a second release do
			// nothing.
			manager.destroyActivity(id, true);
			manager = null;
		}
	}

	private void keepState(Activity activity) {
		if (activity instanceof DBSimpleSubordinateActivity) {
			Intent state = ((DBSimpleSubordinateActivity) activity).withIntent(activity.getIntent());
			// A null state intent leaves the previous intent in place.
			if (state != null) {
				intent = state;
			}
		}
	}
}
