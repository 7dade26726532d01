/*
 * Keeps at most one download running per key and a list of waiters per key: getFile answers from
 * the disk cache, or queues the listener and, if that key has no job yet, submits a DownloadJob to
 * a single worker thread. DownloadJob reports back through post, so its notifiers run on the main
 * looper, the same thread that reads and writes the two maps in getFile. start must run before a
 * lookup can download anything.
 */
package com.gardano.matemate;

import android.os.Handler;
import android.os.Looper;

import com.gardano.matemate.logging.AppLog;
import com.gardano.matemate.storage.StorageException;
import com.gardano.matemate.storage.StorageHelper;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A file cache keyed by URL, for the images the service alerts name. A file it has is returned at
 * once; otherwise it is downloaded in the background and handed, on the main thread, to every
 * listener that asked for it. All lookups run on the main thread.
 */
public final class BundleManager {

	/** Key to the List of FileListeners waiting for it. */
	final Map listeners = new HashMap();

	/** Key to its running DownloadJob. */
	final Map jobs = new HashMap();

	private final Application application;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Null before start and after stop; with one thread, downloads run one after another in the
	 * order they were submitted.
	 */
	private ExecutorService executor;

	BundleManager(Application application) {
		this.application = application;
	}

	public void start() {
		executor = Executors.newSingleThreadExecutor();
	}

	public void stop() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	/**
	 * Returns the cached file for the key, or null when it is not here yet; the listener then
	 * hears onFile once it has been downloaded. Without usable storage there is no file.
	 */
	public File getFile(String key, FileListener listener) {
		File file;
		try {
			// The file name is a hash of the key, so the same URL always maps to the same file in
			// the cache directory.
			file = new File(StorageHelper.ensureDirectory(application, "cache"), fileName(key));
		} catch (StorageException e) {
			AppLog.errorWithThrowable("BundleManager", "No cache directory", e);
			return null;
		}
		if (file.exists()) {
			return file;
		}
		List waiting = (List) listeners.get(key);
		if (waiting == null) {
			waiting = new ArrayList();
			listeners.put(key, waiting);
		}
		waiting.add(listener);
		// A later caller for a key that is already being fetched only joins the waiting list, so
		// two listeners on one URL share one download.
		if (!jobs.containsKey(key) && executor != null) {
			DownloadJob job = new DownloadJob(this, key, file);
			jobs.put(key, job);
			executor.execute(job);
		}
		return null;
	}

	void post(Runnable runnable) {
		handler.post(runnable);
	}

	private static String fileName(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			// Signum 1 keeps the number positive, and the zero padding puts back leading zero
			// digits that BigInteger drops: a digest starting with byte 0x0f would otherwise print
			// 31 digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			// Used only when MD5 or UTF-8 is unavailable; the name is then at most 8 hex digits.
			return Integer.toHexString(key.hashCode());
		}
	}
}
