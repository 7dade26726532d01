/*
 * Each test makes a first run, opens the fourth tab, the settings screen, and works its check
 * boxes and labels. It then checks the saved preferences and their effects elsewhere: the transit
 * map's zoom buttons, the starts of the subway-arrival service, and the reset after a storage
 * change. Dialogs are read from Robolectric's latest dialog. Service starts come from the
 * application shadow's queue, which each check consumes in order.
 */
package com.gardano.matemate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alexmorganbell.SubwayArrival.SubwayArrivalService;
import com.gardano.android.nycsubwaymap.R;
import com.gardano.matemate.Application;
import com.gardano.matemate.data.database.download.Download;
import com.gardano.matemate.host.AppRun;
import com.gardano.matemate.host.AppHost;
import com.gardano.matemate.host.Host;
import com.gardano.matemate.storage.PreferenceHelper;
import com.gardano.matemate.storage.StorageHelper;
import com.gardano.matemate.ui.view.MapView;
import com.gardano.matemate.ui.view.TabBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;


/**
 * The settings tab.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Rule
	public final AppHost host = new AppHost();

	private RootActivity root;
	private SettingsActivity settings;
	private Application app;

	@Before
	public void start() throws Exception {
		Host.guardProcess();
		root = AppRun.firstRun().get();
		app = Application.getInstance();
		((TabBar) root.findViewById(R.id.tab_bar)).getItems().get(3).performClick();
		// The settings screen is the tab's current activity right after the click, with no wait.
		settings = (SettingsActivity) root.getCurrentActivity();
	}

	private CheckBox box(int id) {
		return (CheckBox) settings.findViewById(id);
	}

	private static AlertDialog dialog() {
		// The cast assumes the latest dialog is an AlertDialog; a null result means no dialog was
		// shown.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The next start of the subway-arrival service, skipping the app's own services. */
	private Intent nextTrackingStart() {
		Intent started;
		do {
			// Each call takes the next queued start, so earlier starts of other services are
			// dropped. If the queue runs out, the result is null and the loop ends in a
			// NullPointerException.
			started = shadowOf(app).getNextStartedService();
		} while (!started.getComponent().getClassName().equals(SubwayArrivalService.class.getName()));
		return started;
	}

	@Test
	public void zoomButtonsOptionIsSavedAndTheTransitMapShowsThem() throws Exception {
		box(R.id.settings_zoom_checkbox).performClick();
		// The click saves the option at once.
		assertTrue(PreferenceHelper.isZoomEnabled(app));
		// The map must be downloaded before its tab can show the transit map.
		Host.waitFor("download", () -> Download.findByAlias(app.getDownloadHelper(), "nycsubway").getDownloadedVersionNumber() == 1);
		// The subway map was downloaded on the first run; its transit map now has zoom buttons.
		((TabBar) root.findViewById(R.id.tab_bar)).getItems().get(0).performClick();
		Host.waitFor("map", () -> root.getCurrentActivity() instanceof MapActivity);
		assertNotNull(root.getCurrentActivity().findViewById(R.id.btn_zoom_in));
		// + doubles the scale and - halves it.
		final MapView map = MapTabTest.find(root.getCurrentActivity().getWindow().getDecorView(), MapView.class);
		// Starting from scale 1 gives known values: + makes 2, and - brings it back to 1.
		map.setScale(1f, false);
		root.getCurrentActivity().findViewById(R.id.btn_zoom_in).performClick();
		Host.waitFor("zoom in", () -> map.getScale() == 2f);
		root.getCurrentActivity().findViewById(R.id.btn_zoom_out).performClick();
		Host.waitFor("zoom out", () -> map.getScale() == 1f);
	}

	@Test
	public void subwayTrackingStartsTheServiceWithItsStateAndItsLabelAsksFirst() throws Exception {
		box(R.id.settings_tracking_checkbox).performClick();
		// Each getBooleanExtra default is the opposite of the expected value, so a start without
		// the extra fails.
		assertTrue(nextTrackingStart().getBooleanExtra("enabled", false));
		assertTrue(PreferenceHelper.isTrackingEnabled(app));
		// A second click turns tracking off and starts the service again, this time with false.
		box(R.id.settings_tracking_checkbox).performClick();
		assertFalse(nextTrackingStart().getBooleanExtra("enabled", true));
		assertFalse(PreferenceHelper.isTrackingEnabled(app));

		settings.findViewById(R.id.settings_tracking_label).performClick();
		// Confirming the label's dialog turns tracking on and checks the box, even though the
		// label is not the check box.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(box(R.id.settings_tracking_checkbox).isChecked());
		assertTrue(nextTrackingStart().getBooleanExtra("enabled", false));
		assertTrue(PreferenceHelper.isTrackingEnabled(app));
	}

	@Test
	public void busTrackingIsSavedAndItsDialogTurnsItOn() throws Exception {
		settings.findViewById(R.id.settings_bus_tracking_label).performClick();
		// The positive button carries the turn-on text.
		assertEquals(app.getString(R.string.button_bus_arrival_on), dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(box(R.id.settings_bus_tracking_checkbox).isChecked());
		assertTrue(PreferenceHelper.isBusTrackingEnabled(app));
		// The check box turns bus tracking off without asking.
		box(R.id.settings_bus_tracking_checkbox).performClick();
		assertFalse(PreferenceHelper.isBusTrackingEnabled(app));
	}

	@Test
	public void changingStorageDeletesTheDataSoTheNextStartAsksAgain() throws Exception {
		String path = PreferenceHelper.getStoragePath(app);
		TextView label = (TextView) settings.findViewById(R.id.settings_change_storage_label);
		// The label shows the current storage path.
		assertTrue(label.getText().toString().contains(path));
		File bundle = new File(StorageHelper.getBundleDirectory(app));

		label.performClick();
		// Confirming deletes the bundle directory and the master database, clears the saved path,
		// finishes the root activity and ends the process.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertFalse(bundle.exists());
		assertFalse(app.getDatabasePath("master.sqlite").exists());
		assertEquals("", PreferenceHelper.getStoragePath(app));
		assertTrue(root.isFinishing());
		assertTrue(Host.processEnded);

		// With no storage path saved, the next launch greets the user first.
		final Dialog welcome = AppRun.launch().get() == null ? null : ShadowDialog.getLatestDialog();
		((AlertDialog) welcome).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The storage choice follows the welcome dialog, so the wait is for any newer dialog.
		Host.waitFor("storage choice", () -> ShadowDialog.getLatestDialog() != welcome);
		assertEquals(app.getString(R.string.storage_choose_title), shadowOf(dialog()).getTitle().toString());
	}
}
