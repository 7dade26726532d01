/*
 * Creates DownloadService under Robolectric against a StubServer, binds to it through a Messenger,
 * and records every reply in heard, so each test can wait for a given what and arg1 pair with
 * said. The tests request map 2 and check the files it unpacks and its version record. They also
 * hand that map to ErrorActivity as damaged, and run UpdateCheckerService after the server
 * publishes a newer package. A separate test feeds synthetic touches to MultiTouchMapListener.
 */
package com.gardano.android.nycsubwaymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.gardano.matemate.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The legacy screens' services, below SDK 5: the map downloads, the damaged-map screen and the
 * update check.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyTest {

	private StubServer server;
	private DownloadService service;
	/**
	 * Filled by the reply handler registered in start and scanned by said.
	 */
	private final List<Message> heard = new ArrayList<Message>();
	private Messenger toService;

	@Before
	public void start() throws Exception {
		Host.prepare();
		server = StubServer.start();
		// The host's part: the system creates the service NYCSubwayMap starts and binds.
		service = Robolectric.buildService(DownloadService.class).create().get();
		toService = new Messenger(service.onBind(new Intent()));
		// As MapServiceConnection does: message 1 registers the client's messenger.
		Message register = Message.obtain(null, 1);
		register.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain copies the message, because the one passed to handleMessage is
				// recycled once it returns.
				heard.add(Message.obtain(msg));
			}
		});
		toService.send(register);
		// The initial package (schedule database and subway map) comes first: message 5.
		Host.waitFor("initial package", () -> said(5, 0));
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Matches what and arg1 only, against every reply heard so far, so a wait ends as soon as one
	 * matching reply has ever arrived.
	 */
	private boolean said(int what, int arg1) {
		for (Message message : heard) {
			if (message.what == what && message.arg1 == arg1) {
				return true;
			}
		}
		return false;
	}

	private File root() throws Exception {
		return new File(StorageHelper.getStorageRoot(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void aMapPackageIsDownloadedUnzippedAndReported() throws Exception {
		// The nycsubway files come from the initial package that start already waited for.
		assertTrue(new File(root(), "nycsubway/nycsubway.conf").exists());
		// Sent without a length, as some servers do.
		server.chunked = true;
		// Message 4 with arg1 2 requests map 2; reply 6 with the same arg1 is what the test treats
		// as the map being ready.
		toService.send(Message.obtain(null, 4, 2, 0));
		Host.waitFor("map ready", () -> said(6, 2));
		assertTrue(new File(root(), "manbus/manbus_2_3_3.png").exists());
		assertTrue(service.dataVersions.isDownloaded(2));
	}

	private static MotionEvent fingers(int action, int count) {
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			// Pointer i sits at x = 100 + 50i, y = 100: one finger at (100, 100) and a second at
			// (150, 100).
			at[i].x = 100 + 50 * i;
			at[i].y = 100;
		}
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void aTouchAfterAPinchPansTheMap() throws Exception {
		SubwayMapView map = new SubwayMapView(RuntimeEnvironment.getApplication(), "nycsubway", () -> { }, 0xFF8BB3D6, 1, level -> { });
		MultiTouchMapListener touch = new MultiTouchMapListener(map);
		// Shifting 1 into the pointer index bits marks pointer 1, the second finger, as the one
		// going down and then up.
		int pointer = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch.onTouch(map, fingers(MotionEvent.ACTION_DOWN, 1));
		touch.onTouch(map, fingers(MotionEvent.ACTION_POINTER_DOWN | pointer, 2));
		touch.onTouch(map, fingers(MotionEvent.ACTION_POINTER_UP | pointer, 2));
		touch.onTouch(map, fingers(MotionEvent.ACTION_UP, 1));
		// One finger again: a pan, not a pinch.
		touch.onTouch(map, fingers(MotionEvent.ACTION_DOWN, 1));
		long now = SystemClock.uptimeMillis();
		// A move to (60, 70) after a down at (100, 100) is 40 left and 30 up, which must give a
		// scroll position of (40, 30).
		touch.onTouch(map, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 70, 0));
		assertEquals(new Point(40, 30), map.getScrollPosition());
	}

	@Test
	public void theErrorScreenDeletesTheDamagedMap() throws Exception {
		toService.send(Message.obtain(null, 4, 2, 0));
		Host.waitFor("map ready", () -> said(6, 2));
		final File map = new File(root(), "manbus");
		// The bad_map extra names map 2, the one just downloaded, as the damaged map.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErrorActivity.class).putExtra("bad_map", 2);
		Robolectric.buildActivity(ErrorActivity.class, intent).setup();
		// The directory is polled until it is gone; the database flag is then checked through a
		// fresh LocalMapDatabase.
		Host.waitFor("files deleted", () -> !map.exists());
		assertFalse(new LocalMapDatabase(RuntimeEnvironment.getApplication()).isDownloaded(2));
	}

	@Test
	public void theUpdateCheckMarksANewerPackage() throws Exception {
		toService.send(Message.obtain(null, 4, 2, 0));
		Host.waitFor("map ready", () -> said(6, 2));
		// The newer package is published only after map 2 is installed, and the checker must then
		// flag an update for map 2 and none for map 1.
		server.publishLegacyPackage("manbus.zip");
		Robolectric.buildService(UpdateCheckerService.class).create();
		final LocalMapDatabase maps = new LocalMapDatabase(RuntimeEnvironment.getApplication());
		Host.waitFor("update check", () -> maps.isUpdateAvailable(2));
		assertFalse(maps.isUpdateAvailable(1));
	}
}
