/*
 * Deletes downloaded map data on a background thread and then asks a RefreshListener to refresh.
 * doInBackground runs deleteFiles, which picks one of three branches by map id, and onPostExecute
 * calls the listener once the work ends. deleteFiles always returns null, so the listener runs
 * whether or not anything was actually deleted.
 */
package com.gardano.android.nycsubwaymap;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.gardano.matemate.logging.AppLog;

import java.io.File;

public final class DeleteFilesTask extends AsyncTask {
	private RefreshListener listener;

	private Context context;

	private int mapId;

	private int progress;

	public DeleteFilesTask(Context context, int mapId,
			RefreshListener listener) {
		this.context = context;
		this.mapId = mapId;
		this.progress = 0;
		this.listener = listener;
	}

	/**
	 * A map id of zero or less wipes all stored data, otherwise only the files
	 * of the given map are removed.
	 */
	private Void deleteFiles() {
		String root;
		try {
			// If the storage root can't be resolved, no files or rows are touched, but the task
			// still completes and the listener is still called.
			root = StorageHelper.getStorageRoot(this.context);
		} catch (Exception e) {
			AppLog.errorWithThrowable("DeleteFilesTask", "failed to get storage location: ", e);
			return null;
		}
		LocalMapDatabase mapDatabase = new LocalMapDatabase(this.context);
		// A null where clause makes the update hit every row of local_map_info, so all maps read
		// as not downloaded, with last_mod and update_available zeroed.
		if (this.mapId <= 0) {
			try {
				StorageHelper.deleteRecursively(new File(root));
			} catch (Exception e) {
				e.printStackTrace();
			}
			PrefHelper.clearPreferences(this.context);
			ContentValues values = new ContentValues(3);
			values.put("is_downloaded", Integer.valueOf(0));
			values.put("last_mod", Integer.valueOf(0));
			values.put("update_available", Integer.valueOf(0));
			mapDatabase.getWritableDatabase().update("local_map_info", values, null, null);
		} else if (this.mapId == 1) {
			// The row is cleared before any file is deleted, so it reads as not downloaded even if
			// the deletion below throws.
			mapDatabase.clearDownloaded(1);
			try {
				StorageHelper.deleteRecursively(new File(root + "nycsubway"));
				StorageHelper.deleteRecursively(new File(ScheduleDatabase.getDatabasePath(this.context)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mapDatabase.clearDownloaded(this.mapId);
			ScheduleDatabase scheduleDatabase = null;
			try {
				scheduleDatabase = new ScheduleDatabase(this.context);
				String alias = scheduleDatabase.getMapAlias(this.mapId);
				// An empty alias is skipped because it would make the path the storage root itself
				// and wipe every map.
				if (!alias.equals("")) {
					StorageHelper.deleteRecursively(new File(root + alias + "/"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The close sits outside the try so it still runs after a failed lookup or deletion;
			// the variable stays null only if the constructor threw.
			if (scheduleDatabase != null) {
				scheduleDatabase.close();
			}
		}
		mapDatabase.close();
		return null;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return deleteFiles();
	}

	@Override
	protected final void onPostExecute(Object result) {
		Void voidResult = (Void) result;
		// This runs on the UI thread after the background work returns.
		this.listener.onRefresh();
		super.onPostExecute(voidResult);
	}
}
