/*
 * Follows the first run by hand and checks each step: the welcome answer, the storage list with
 * its free space, the tutorial, the tab labels and the single map downloaded at once. Another test
 * answers the welcome with tracking on and checks the service this starts. The last test removes
 * the chosen storage place between launches. It then drives the storage error dialog through Try
 * again and then Reset.
 */
package com.gardano.matemate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardano.android.nycsubwaymap.R;
import com.gardano.matemate.host.AppHost;
import com.gardano.matemate.host.Host;
import com.gardano.matemate.data.database.download.Download;
import com.gardano.matemate.ui.view.TabBar;
import com.gardano.matemate.ui.view.TabBarItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.alexmorganbell.SubwayArrival.SubwayArrivalService;
import com.gardano.matemate.Application;
import com.gardano.matemate.host.AppRun;
import com.gardano.matemate.storage.PreferenceHelper;
import com.gardano.matemate.storage.StorageHelper;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import android.content.Intent;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	@Rule
	public final AppHost host = new AppHost();


	@Test
	public void firstRunAsksThenUnpacksTheBundleAndShowsTheTabs() throws Exception {
		final RootActivity root = AppRun.launch().get();
		AlertDialog welcome = (AlertDialog) ShadowDialog.getLatestDialog();
		welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The welcome is held in a final local so that the wait can compare the latest dialog with
		// it by identity.
		Host.waitFor("storage choice", () -> ShadowDialog.getLatestDialog() != welcome);

		AlertDialog storage = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView places = storage.getListView();
		assertTrue(places.getCount() > 0);
		// Each place is offered with its free space in MB.
		assertTrue(((String) places.getItemAtPosition(0)).contains("MB Free"));
		places.performItemClick(places.getChildAt(0), 0, 0);
		// The tutorial shows right after the choice, before the tabs replace the splash.
		assertEquals(View.VISIBLE, root.findViewById(R.id.tutorial_extra).getVisibility());

		AppRun.waitForTabs(root);
		// The tabs of the master database, in its order.
		List<String> labels = new ArrayList<String>();
		for (TabBarItem item : ((TabBar) root.findViewById(R.id.tab_bar)).getItems()) {
			labels.add(((TextView) item.findViewById(R.id.tab_bar_item_text)).getText().toString());
		}
		assertEquals(Arrays.asList("Subway", "Brooklyn", "Alerts", "Settings", "Manhattan", "Bronx"), labels);
		// The first tab's map is fetched at once, and no other.
		Application app = Application.getInstance();
		Host.waitFor("first map", () -> Download.findByAlias(app.getDownloadHelper(), "nycsubway").getDownloadedVersionNumber() == 1);
		assertEquals(0, Download.findByAlias(app.getDownloadHelper(), "bkbus").getDownloadedVersionNumber());
	}

	@Test
	public void trackingOnStartsTheSubwayArrivalService() throws Exception {
		AppRun.firstRun(DialogInterface.BUTTON_NEGATIVE);
		// The first service the app started since launch must be the one that the tracking answer
		// turns on.
		Intent started = shadowOf(Application.getInstance()).getNextStartedService();
		assertEquals(SubwayArrivalService.class.getName(), started.getComponent().getClassName());
		// getBooleanExtra defaults to false, so this also fails when the extra is missing.
		assertTrue(started.getBooleanExtra("enabled", false));
	}

	@Test
	public void aStoragePlaceThatIsGoneAsksToTryAgainOrReset() throws Exception {
		Application app = Application.getInstance();
		ActivityController<RootActivity> first = AppRun.firstRun();
		// The map download the first run started ends first: it would make the place again.
		Host.waitFor("download", () -> Download.findByAlias(app.getDownloadHelper(), "nycsubway").getDownloadedVersionNumber() == 1);
		first.pause().stop();
		// The host's part: the storage place disappears (a card is taken out).
		File place = new File(StorageHelper.getBundleDirectory(app)).getParentFile();
		StorageHelper.deleteRecursively(place);

		ActivityController<RootActivity> controller = AppRun.launch();
		final AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		// The new launch checks the place at once and shows the storage error.
		assertEquals(app.getString(R.string.storage_error_title), shadowOf(error).getTitle().toString());
		// Try again checks once more: still gone, the question comes back; back, the tabs load.
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Try again first closes the dialog, then shows the same dialog again while the place is
		// still missing; both waits are needed to see it close and then return.
		Host.waitFor("dialog closed", () -> !error.isShowing());
		Host.waitFor("check again", () -> error.isShowing());
		// Recreating the place lets the next Try again pass.
		assertTrue(place.mkdirs());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final RootActivity root = controller.get();
		// The wait needs the tab bar to be present and to hold all six tabs.
		Host.waitFor("tabs", () -> root.findViewById(R.id.tab_bar) != null && ((TabBar) root.findViewById(R.id.tab_bar)).getItems().size() == 6);
		assertFalse(error.isShowing());

		// Gone again at the next start: Reset clears the choice and the data, and the app ends.
		controller.pause().stop();
		StorageHelper.deleteRecursively(place);
		RootActivity again = AppRun.launch().get();
		AlertDialog reset = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button is Reset.
		reset.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling runs the reset's posted work before its effects are checked.
		Host.idle();
		assertEquals("", PreferenceHelper.getStoragePath(app));
		assertFalse(app.getDatabasePath("master.sqlite").exists());
		// Here, ending the app shows as the activity finishing.
		assertTrue(again.isFinishing());
	}
}
