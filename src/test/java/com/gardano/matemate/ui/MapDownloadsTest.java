/*
 * Each test starts from a fresh first run in which the subway map reaches downloaded version 1. It
 * then drives the map tab through three download paths: a newer version offered after a restart, a
 * map whose files were damaged, and a map request while the device reports no network. Version
 * numbers are read back from the download records through the app's download helper. Dialogs come
 * from Robolectric's latest-dialog shadow, so every check looks at the most recent dialog only.
 */
package com.gardano.matemate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.gardano.android.nycsubwaymap.R;
import com.gardano.matemate.Application;
import com.gardano.matemate.data.database.download.Download;
import com.gardano.matemate.host.AppRun;
import com.gardano.matemate.host.AppHost;
import com.gardano.matemate.host.Host;
import com.gardano.matemate.storage.StorageHelper;
import com.gardano.matemate.ui.view.MapView;
import com.gardano.matemate.ui.view.TabBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;


/**
 * Newer map packages, broken map files and map requests without a network.
 */
@RunWith(RobolectricTestRunner.class)
public class MapDownloadsTest {

	@Rule
	public final AppHost host = new AppHost();

	private Application app;
	private ActivityController<RootActivity> controller;

	@Before
	public void start() throws Exception {
		Host.guardProcess();
		app = Application.getInstance();
		controller = AppRun.firstRun();
		// Every test needs version 1 on disk first, since the update, reset and offline checks all
		// compare against it.
		Host.waitFor("download", () -> downloaded("nycsubway") == 1);
	}


	private int downloaded(String alias) {
		// The record's downloaded version: 0 when nothing is on disk, as the reset and offline
		// tests check.
		return Download.findByAlias(app.getDownloadHelper(), alias).getDownloadedVersionNumber();
	}

	private static AlertDialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns null for a missing dialog or a dialog of another kind, so wait conditions can
		// poll without a cast failing.
		return dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
	}

	private RootActivity openSubwayMap(RootActivity root) {
		((TabBar) root.findViewById(R.id.tab_bar)).getItems().get(0).performClick();
		return root;
	}

	/** A newer subway map on the server, which the service's check at the next start finds. */
	private RootActivity restartWithNewerMap() throws Exception {
		// The server gets version 2 before the process ends, so the relaunched app's check sees
		// it.
		host.server.publishMapVersion("nycsubway", 2);
		AppRun.endProcess(controller);
		RootActivity root = AppRun.launch().get();
		// The update question depends on the available version, so the tab is opened only after
		// the background check has stored 2.
		Host.waitForBackground("bundle info", () -> Download.findByAlias(app.getDownloadHelper(), "nycsubway").getAvailableVersionNumber() == 2);
		AppRun.waitForTabs(root);
		openSubwayMap(root);
		// Matching the title rules out any other dialog that may happen to be the latest one.
		Host.waitFor("update question", () -> dialog() != null && dialog().isShowing()
				&& app.getString(R.string.map_update_title).equals(String.valueOf(shadowOf(dialog()).getTitle())));
		return root;
	}

	@Test
	public void okDownloadsTheNewerMap() throws Exception {
		final RootActivity root = restartWithNewerMap();
		// The wait needs both the stored version 2 and a map view shown again in the tab's current
		// activity.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("new map", () -> downloaded("nycsubway") == 2
				&& MapTabTest.find(root.getCurrentActivity().getWindow().getDecorView(), MapView.class) != null);
		// The new package: version 2 has one more route.
		assertTrue(new File(StorageHelper.getBundleDirectory(app), "nycsubway/route_e.png").exists());
	}

	@Test
	public void cancelShowsTheCurrentMap() throws Exception {
		final RootActivity root = restartWithNewerMap();
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Declining keeps version 1 and opens the map already on disk.
		Host.idle();
		assertNotNull(MapTabTest.find(root.getCurrentActivity().getWindow().getDecorView(), MapView.class));
		assertEquals(1, downloaded("nycsubway"));
	}

	@Test
	public void aBrokenMapIsResetAndReported() throws Exception {
		File dir = new File(StorageHelper.getBundleDirectory(app), "nycsubway");
		// The host's part: the map's files get damaged.
		new File(dir, "nycsubway.conf").delete();
		// With its conf file gone, opening the tab resets the record to 0 and deletes the whole
		// map directory before reporting it.
		openSubwayMap(controller.get());
		assertEquals(0, downloaded("nycsubway"));
		assertFalse(dir.exists());
		// The message names the map by its display title, not by its alias.
		assertTrue(String.valueOf(shadowOf(dialog()).getMessage()).contains("New York City Subway"));
		// The tab then asks for its map again.
		Host.waitFor("new download", () -> downloaded("nycsubway") == 1);
	}

	@Test
	public void withoutANetworkAMapRequestIsRefused() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network info is how the shadow reports that there is no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		((TabBar) controller.get().findViewById(R.id.tab_bar)).getItems().get(1).performClick();
		Host.idle();
		assertEquals(app.getString(R.string.download_notification_error_no_connection), ShadowToast.getTextOfLatestToast());
		// The tab's map, bkbus, stays at 0, and the tab is left unselected, so the user stays on
		// the screen they were on.
		assertEquals(0, downloaded("bkbus"));
		assertFalse(((TabBar) controller.get().findViewById(R.id.tab_bar)).getItems().get(1).isSelected());
	}
}
