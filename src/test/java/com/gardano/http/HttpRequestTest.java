/*
 * Checks that a request executed with a null listener still runs to completion and yields a null
 * result.
 */
package com.gardano.http;

import static org.junit.Assert.assertNull;

import android.os.AsyncTask;

import com.gardano.matemate.Application;
import com.gardano.matemate.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A request sent with nobody to tell of its answer.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void aRequestWithoutAListenerCompletes() throws Exception {
		HttpRequest request = HttpRequest.get(Application.getInstance(), "http://client.example/app/client/bundleVersion", 1002);
		// The request waits behind this until its task is in hand.
		final CountDownLatch hold = new CountDownLatch(1);
		// This blocker takes the serial executor first, so the request's task cannot start until
		// request.task has been read; the countdown then releases it, and the task must finish
		// within 20 seconds.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
		});
		request.execute(null);
		RequestTask task = request.task;
		hold.countDown();
		assertNull(task.get(20, TimeUnit.SECONDS));
	}
}
