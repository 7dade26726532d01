/*
 * Sets up a second start of the app after a first run. The first process is ended through
 * AppRun.endProcess, and the stub server publishes bundle version 2. A new launch then waits until
 * the service's check has stored that version and the update question is showing. The tests answer
 * the question with OK, with Cancel, or with OK against a stopped server followed by Try again.
 * One further test checks that a connectivity broadcast restarts DataManagerService.
 */
package com.gardano.matemate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;
import android.net.ConnectivityManager;

import com.gardano.android.nycsubwaymap.R;
import com.gardano.matemate.Application;
import com.gardano.matemate.data.database.download.Download;
import com.gardano.matemate.host.AppRun;
import com.gardano.matemate.host.AppHost;
import com.gardano.matemate.host.Host;
import com.gardano.matemate.service.DataManagerService;
import com.gardano.matemate.ui.view.TabBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * A newer bundle on the server, found by the service's check at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class BundleUpdateTest {

	@Rule
	public final AppHost host = new AppHost();

	private Application app;
	private RootActivity root;

	@Before
	public void start() throws Exception {
		// Must come first, because endProcess relies on the guard to turn the service's exit into
		// an exception.
		Host.guardProcess();
		app = Application.getInstance();
		ActivityController<RootActivity> first = AppRun.firstRun();
		// The map download the first run started ends first.
		Host.waitFor("download", () -> Download.findByAlias(app.getDownloadHelper(), "nycsubway").getDownloadedVersionNumber() == 1);
		AppRun.endProcess(first);
		host.server.publishBundleVersion(2);
		root = AppRun.launch().get();
		// The check runs on other threads, so only real time is waited for here; the main looper
		// is left untouched until the question is awaited below.
		Host.waitForBackground("bundle info", () -> app.getBundleInfo().getInt("versionNumber") == 2);
		Host.waitFor("update question", () -> dialog() != null && dialog().isShowing()
				&& app.getString(R.string.bundle_update_title).equals(String.valueOf(shadowOf(dialog()).getTitle())));
	}

	private static AlertDialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Anything but an AlertDialog yields null, so the wait above can test the title without a
		// failed cast.
		return dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
	}

	private int downloadedBundle() {
		return Download.findByDownloadType(app.getDownloadHelper(), "bundle").getDownloadedVersionNumber();
	}

	/** The row is read once the tabs are up: unpacking a bundle closes the database helpers on its own thread. */
	private boolean bundleUpdated() {
		return root.findViewById(R.id.splash_wrapper) == null && downloadedBundle() == 2;
	}

	/** The label of the first tab, the subway map's, which version 2 of the bundle renames. */
	private String firstTab() {
		TabBar tabBar = (TabBar) root.findViewById(R.id.tab_bar);
		return ((TextView) tabBar.getItems().get(0).findViewById(R.id.tab_bar_item_text)).getText().toString();
	}

	@Test
	public void okDownloadsTheNewBundleAndLoadsItsTabs() throws Exception {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("bundle update", this::bundleUpdated);
		assertEquals("Trains", firstTab());
	}

	@Test
	public void cancelKeepsTheCurrentBundle() throws Exception {
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRun.waitForTabs(root);
		// Cancel leaves the downloaded bundle at version 1 and keeps the first tab's old label.
		assertEquals(1, downloadedBundle());
		assertEquals("Subway", firstTab());
	}

	@Test
	public void aFailedUpdateOffersToTryAgainOrGoOn() throws Exception {
		host.server.stop();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The failure shows as the latest dialog, carrying the update error message.
		Host.waitFor("error", () -> app.getString(R.string.bundle_update_error_message).equals(String.valueOf(shadowOf(dialog()).getMessage())));
		host.server = StubServer.start();
		final AlertDialog error = dialog();
		// The error dialog's positive button tries the update again, now against the restarted
		// server.
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("bundle update", this::bundleUpdated);
	}

	@Test
	public void aConnectivityChangeRestartsTheService() throws Exception {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling lets the receiver handle the broadcast before the started services are read.
		Host.idle();
		Intent started;
		// Started services are taken in order until one carries the connectivity action in its
		// extra; any started earlier are skipped.
		do {
			started = shadowOf(app).getNextStartedService();
		} while (!ConnectivityManager.CONNECTIVITY_ACTION.equals(started.getStringExtra("com.gardano.matemate.EXTRA_BROADCAST_ACTION")));
		assertEquals(DataManagerService.class.getName(), started.getComponent().getClassName());
	}
}
