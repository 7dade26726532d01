/*
 * Calls each server-facing task or service method directly against the stub server. It checks what
 * reaches the observer, the preferences, the download table, the notification manager or the file
 * system. Each test takes its DataManagerService from the rule and first adds a dummy client to
 * it. Failures are made by stopping the stub server, and recovery by starting a new one into
 * host.server. Waits run the main looper through Host.waitFor, so results posted back to the main
 * thread arrive.
 */
package com.gardano.matemate.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import com.gardano.matemate.Application;
import com.gardano.matemate.bundle.BundleUpdatesTask;
import com.gardano.matemate.bundle.DownloadTask;
import com.gardano.matemate.bundle.NextTrainTask;
import com.gardano.matemate.bundle.NotificationsTask;
import com.gardano.matemate.bundle.TaskObserver;
import com.gardano.matemate.bundle.TaskResult;
import com.gardano.matemate.bundle.TrainTime;
import com.gardano.matemate.data.database.download.Download;
import com.gardano.matemate.host.AppHost;
import com.gardano.matemate.host.Host;
import com.gardano.matemate.storage.PreferenceHelper;
import com.gardano.matemate.storage.StorageHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stubserver.StubServer;

/**
 * Each family of server answers, through the app's own task that asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTasksTest {

	@Rule
	public final AppHost host = new AppHost();

	private Application app;
	private DataManagerService service;

	@Before
	public void start() throws Exception {
		app = Application.getInstance();
		service = host.dataManager;
		// A bound client keeps the service from ending the process when it is idle.
		service.clients.add(new Messenger(new Handler(Looper.getMainLooper())));
	}

	@Test
	public void nextTrainsOfAStationComeFromTheSchedule() throws Exception {
		// A one-element array lets the anonymous observer store its result, since a captured local
		// must be effectively final.
		final TaskResult[] result = new TaskResult[1];
		// Only the constructor is called; the test relies on that alone leading to onComplete.
		new NextTrainTask(app, "A27", new TaskObserver() {
			public void onComplete(TaskResult r) {
				result[0] = r;
			}
		});
		Host.waitFor("next trains", () -> result[0] != null);
		assertTrue(result[0].isSuccess());
		List<TrainTime> trains = (List<TrainTime>) result[0].getPayload();
		assertFalse(trains.isEmpty());
		for (TrainTime train : trains) {
			// Every train must arrive within the next hour, 0 to 3599 seconds, and run on route A
			// or C for this station.
			assertTrue(train.getSecondsToArrival() >= 0 && train.getSecondsToArrival() < 3600);
			assertTrue(train.getRouteId().equals("A") || train.getRouteId().equals("C"));
		}
	}

	@Test
	public void unknownStationHasNoTrains() throws Exception {
		final TaskResult[] result = new TaskResult[1];
		new NextTrainTask(app, "NOPE", new TaskObserver() {
			public void onComplete(TaskResult r) {
				result[0] = r;
			}
		});
		Host.waitFor("next trains", () -> result[0] != null);
		// An unknown station still completes, with an empty list as its payload.
		assertTrue(((List) result[0].getPayload()).isEmpty());
	}

	@Test
	public void aFailedRequestReachesTheObserverAsAFailure() throws Exception {
		host.server.stop();
		final TaskResult[] result = new TaskResult[1];
		new NextTrainTask(app, "A27", new TaskObserver() {
			public void onComplete(TaskResult r) {
				result[0] = r;
			}
		});
		Host.waitFor("next trains", () -> result[0] != null);
		assertFalse(result[0].isSuccess());
		host.server = StubServer.start();
	}

	@Test
	public void aFailedAlertsFetchIsTriedAgainAfterTheDelay() throws Exception {
		host.server.stop();
		service.fetchAlerts();
		// alertsFetcher returning to null marks the failed attempt as finished, with a 20 s limit.
		Host.waitFor("failed fetch", 20000, () -> ReflectionHelpers.getField(service, "alertsFetcher") == null);
		host.server = StubServer.start();
		// Idling runs only what is due now; the retry is not yet due, so nothing has been stored.
		Host.idle();
		assertNull(PreferenceHelper.getServiceAlerts(app));
		// Advancing the looper's clock by exactly RETRY_DELAY_MILLIS makes the scheduled retry due
		// and runs it, this time against the restarted server.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DataManagerService.RETRY_DELAY_MILLIS));
		Host.waitFor("alerts", () -> PreferenceHelper.getServiceAlerts(app) != null);
	}

	@Test
	public void alertsAreFetchedAndStored() throws Exception {
		service.fetchAlerts();
		Host.waitFor("alerts", () -> PreferenceHelper.getServiceAlerts(app) != null);
		JSONObject alerts = new JSONObject(PreferenceHelper.getServiceAlerts(app));
		assertEquals(2, alerts.getJSONArray("services").length());
	}

	@Test
	public void newBundleVersionIsStored() throws Exception {
		host.server.publishBundleVersion(2);
		host.server.publishMapVersion("bkbus", 3);
		new BundleUpdatesTask(app, service);
		Host.waitFor("bundle info", () -> app.getBundleInfo().getInt("versionNumber") == 2);
		// Checking stores the newer version numbers without downloading anything. The bundle row
		// shows 2 available and still 1 downloaded, and the map row records version 3 needing
		// bundle 2.
		Download bundle = Download.findByDownloadType(app.getDownloadHelper(), "bundle");
		assertEquals(2, bundle.getAvailableVersionNumber());
		assertEquals(1, bundle.getDownloadedVersionNumber());
		Download map = Download.findByAlias(app.getDownloadHelper(), "bkbus");
		assertEquals(3, map.getAvailableVersionNumber());
		assertEquals(2, map.getRequiredBundleVersion());
	}

	@Test
	public void alertsOfTheFollowedLinesBecomeNotifications() throws Exception {
		PreferenceHelper.setServiceAlertNotificationsEnabled(app, true);
		PreferenceHelper.setServiceAlertNotifications(app, "C", true);
		PreferenceHelper.setServiceAlertNotifications(app, "B63", true);
		// The service is built only to hand the task an instance of that type; its onStartCommand
		// is never run here.
		UpdatesService updates = Robolectric.buildService(UpdatesService.class).create().get();
		new NotificationsTask(app, updates);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Alerts are posted under ids 0 and 1, so waiting for id 1 waits for the second one.
		Host.waitFor("notification", () -> shadowOf(manager).getNotification(NotificationsTask.NOTIFICATION_TAG, 1) != null);
		// The task registers the two lines, and nothing else; each alert has its own id.
		assertEquals(new HashSet<String>(Arrays.asList("C", "B63")), host.server.followedLines(app.getDeviceUuid()));
		assertTrue(shadowOf(manager).getNotification(NotificationsTask.NOTIFICATION_TAG, 0).tickerText.toString().contains("signal problems"));
		assertTrue(shadowOf(manager).getNotification(NotificationsTask.NOTIFICATION_TAG, 1).tickerText.toString().contains("Good service"));
	}

	@Test
	public void mapPackageIsDownloadedAndUnzipped() throws Exception {
		String url = app.getBundleInfo().getJSONArray("maps").getJSONObject(0).getString("url");
		String dir = StorageHelper.getBundleDirectory(app);
		// Sent without a length, as some servers do.
		host.server.chunked = true;
		DownloadTask task = new DownloadTask(service, 1000, "nycsubway", url, dir + "/nycsubway.zip", "Subway", 1);
		// The task goes into service.downloads before execute, because its removal from that map
		// is the signal, awaited below, that downloading and unzipping have ended.
		service.downloads.put("nycsubway", task);
		task.execute();
		Download download = Download.findByAlias(app.getDownloadHelper(), "nycsubway");
		Host.waitFor("map download", () -> !service.downloads.containsKey("nycsubway"));
		assertTrue(new File(dir, "nycsubway/nycsubway.conf").exists());
		assertTrue(new File(dir, "nycsubway/nycsubway_2_3_3.png").exists());
		assertEquals(1, Download.findByAlias(app.getDownloadHelper(), "nycsubway").getDownloadedVersionNumber());
		// Nothing keeps the package open.
		for (File open : new File("/proc/self/fd").listFiles()) {
			try {
				assertFalse(Files.readSymbolicLink(open.toPath()).toString().contains("nycsubway.zip"));
			} catch (IOException closedMeanwhile) {
			}
		}
	}
}
