/*
 * Unpacks the content bundle on a background thread as an AsyncTask, then reports the outcome on
 * the main thread. doInBackground turns the raw parameters into strings and passes them to
 * unpackBundle, which hands the zip to the application. It returns true, or false when a
 * StorageException occurs. onPostExecute passes that Boolean to the listener, if one was given.
 */
package com.gardano.matemate.bundle;

import android.os.AsyncTask;

import com.gardano.files.AssetUtils;
import com.gardano.matemate.Application;
import com.gardano.matemate.logging.AppLog;
import com.gardano.matemate.storage.StorageException;
import com.gardano.matemate.storage.StorageHelper;

import java.io.File;

public final class UnpackBundleTask extends AsyncTask {

	private Application application;
	private BundleUnpackListener listener;

	public UnpackBundleTask(Application application, BundleUnpackListener listener) {
		super();
		this.application = application;
		this.listener = listener;
	}

	private Boolean unpackBundle(String[] params) {
		String bundleSrc = (params.length > 0 ? params[0] : null);
		try {

			// With no path argument, the packaged bundle.zip asset is first copied into the
			// selected storage root, which may choose and save that root on first use.
			if (bundleSrc == null) {
				bundleSrc = StorageHelper.selectStorageRoot(application) +
						File.separator + "bundle.zip";
				AssetUtils.copyAssetToFile(application,"bundle.zip",bundleSrc);
			}

			AppLog.verbose("ApplicationUnpackBundleTask","Unpacking bundle: " + bundleSrc);

			application.unpackBundle(new File(bundleSrc));
			return true;
		} catch (StorageException e) {
			AppLog.errorWithThrowable("ApplicationUnpackBundleTask", "Failed to unpack bundle", e);
			return false;
		}
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// Every parameter must be a String, since copying into a String[] throws
		// ArrayStoreException otherwise; executing with no parameters selects the packaged asset.
		return unpackBundle(java.util.Arrays.copyOf(params, params.length, String[].class));
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean res = (Boolean)result;
		super.onPostExecute(res);
		if (listener != null) {
			listener.onBundleUnpacked(res);
		}
	}

}
