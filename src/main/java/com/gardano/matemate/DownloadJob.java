/*
 * Fetches the URL held in alias into a sibling .part file and moves it onto the cache file only
 * after the copy finishes, so BundleManager's exists check never sees a half-written file. Success
 * and failure are both posted back through the manager's main-thread handler.
 */
package com.gardano.matemate;

import com.gardano.files.StreamUtils;
import com.gardano.matemate.logging.AppLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file of the BundleManager's cache, on a worker thread, then hands the outcome to
 * the main thread (ListenerNotifier or ErrorNotifier).
 */
final class DownloadJob implements Runnable {

	final BundleManager manager;

	/** The cache key: the file's URL. */
	final String alias;

	/** Where the file is kept. */
	final File file;

	DownloadJob(BundleManager manager, String alias, File file) {
		this.manager = manager;
		this.alias = alias;
		this.file = file;
	}

	@Override
	public final void run() {
		File partial = new File(file.getAbsolutePath() + ".part");
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(alias).openConnection();
			try {
				// Any status other than 200 is thrown here, so it ends in the catch below and in
				// ErrorNotifier.
				if (connection.getResponseCode() != 200) {
					throw new IOException("HTTP " + connection.getResponseCode() + " for " + alias);
				}
				InputStream in = connection.getInputStream();
				StreamUtils.copyToFile(in, partial);
				in.close();
			} finally {
				connection.disconnect();
			}
			if (!partial.renameTo(file)) {
				throw new IOException("Failed to store " + file.getAbsolutePath());
			}
			manager.post(new ListenerNotifier(this));
		} catch (Exception e) {
			AppLog.errorWithThrowable("DownloadJob", "Failed to download " + alias, e);
			// The leftover .part file is removed, so a later attempt starts from nothing.
			partial.delete();
			manager.post(new ErrorNotifier(this, e));
		}
	}
}
