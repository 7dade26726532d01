/*
 * Exercises the app's own BundleManager against the stub server. Two listeners on one URL must
 * share one job, and each must get the file once. A later lookup must return the cached file
 * without a job. A URL the server lacks must leave no job and no listeners behind.
 */
package com.gardano.matemate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gardano.matemate.host.AppHost;
import com.gardano.matemate.host.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class BundleManagerTest {

	private static final String IMAGE = "http://alerts.example/images/line_a.png";

	@Rule
	public final AppHost host = new AppHost();


	@Test
	public void aDownloadedFileReachesEveryWaitingListenerOnce() throws Exception {
		BundleManager cache = Application.getInstance().getBundleManager();
		final List<File> first = new ArrayList<File>();
		final List<File> second = new ArrayList<File>();
		assertNull(cache.getFile(IMAGE, first::add));
		assertNull(cache.getFile(IMAGE, second::add));
		// Both calls returned null and queued a listener, yet only one DownloadJob exists for the
		// URL.
		assertEquals(1, cache.jobs.size());

		Host.waitFor("image", () -> !first.isEmpty());
		assertEquals(1, first.size());
		assertEquals(1, second.size());
		assertEquals(first.get(0), second.get(0));
		// The stored file must have the same length as the stub server's copy.
		assertEquals(new File("stubs/data/www/alerts.example/images/line_a.png").length(), first.get(0).length());

		// Now it is here: no download, no call.
		assertEquals(first.get(0), cache.getFile(IMAGE, first::add));
		assertTrue(cache.jobs.isEmpty());
		assertEquals(1, first.size());
	}

	@Test
	public void aFailedDownloadDropsItsListeners() throws Exception {
		BundleManager cache = Application.getInstance().getBundleManager();
		final List<File> heard = new ArrayList<File>();
		assertNull(cache.getFile("http://alerts.example/images/missing.png", heard::add));
		// Once the job map is empty the failure has been handled, and after that neither map may
		// still hold the key.
		Host.waitFor("failure", () -> cache.jobs.isEmpty());
		assertTrue(cache.listeners.isEmpty());
		assertTrue(heard.isEmpty());
	}
}
