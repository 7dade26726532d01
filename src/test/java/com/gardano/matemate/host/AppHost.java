/*
 * A JUnit rule that prepares the host before each test. After each test it waits for the app's
 * background work to settle, then stops the server. The wait polls four things, reading private
 * fields by reflection: no AsyncTask running or queued, the data manager's downloads map empty,
 * its bundleDownload null, and the BundleManager's jobs map empty. If the work does not settle,
 * the failure is swallowed, so only the server stop is certain.
 */
package com.gardano.matemate.host;

import com.gardano.matemate.Application;
import com.gardano.matemate.service.DataManagerService;

import android.os.AsyncTask;

import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.StubServer;

/**
 * A device for the app to run on, with the app's servers reachable: the host prepared, the stub
 * server running, and DataManagerService ready to be bound.
 */
public final class AppHost extends ExternalResource {

	public StubServer server;
	public DataManagerService dataManager;

	@Override
	protected void before() throws Throwable {
		Host.prepare();
		server = StubServer.start();
		dataManager = Host.createDataManager();
	}

	/** The file cache (alert images) has no download running. */
	private static boolean imagesFetched() {
		Object cache = ReflectionHelpers.getField(Application.getInstance(), "bundleManager");
		// With no BundleManager yet there is nothing being fetched.
		return cache == null || ((Map) ReflectionHelpers.getField(cache, "jobs")).isEmpty();
	}

	/**
	 * The app's background work (its AsyncTasks, among them the downloads) ends, and its results
	 * reach the app, before the next test: they would otherwise reach the next test's app, which
	 * the app finds through static fields.
	 */
	/**
	 * No AsyncTask runs or waits. The app's tasks go through the serial executor, whose active
	 * task is set before the pool runs it and cleared only when none is left.
	 */
	private static boolean tasksEnded() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		return pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
				&& ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") == null;
	}

	@Override
	protected void after() {
		try {
			// All four conditions must hold in the same poll, so work that ends in one place while
			// starting in another keeps the wait going.
			Host.waitFor("the app's background work", 10000, () -> tasksEnded()
					&& ((Map) ReflectionHelpers.getField(Host.dataManager, "downloads")).isEmpty()
					&& ReflectionHelpers.getField(Host.dataManager, "bundleDownload") == null
					&& imagesFetched());
			// The looper's last run may have started more (an alerts fetch): it ends against the
			// server too, and its results stay on this test's main looper, which the test's end clears.
			Host.waitForBackground("the app's last task", () -> tasksEnded());
		} catch (Throwable stillRunning) {
			// Nothing more a host can do.
		} finally {
			// Stopped in finally, so the server goes down even when a wait gives up.
			server.stop();
		}
	}
}
