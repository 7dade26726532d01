package com.gardano.matemate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.gardano.android.nycsubwaymap.R;
import com.gardano.matemate.host.AppHost;
import com.gardano.matemate.host.Host;
import com.gardano.matemate.ui.view.TabBar;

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
import android.content.Intent;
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
		Host.waitFor("storage choice", () -> ShadowDialog.getLatestDialog() != welcome);

		AlertDialog storage = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView places = storage.getListView();
		assertTrue(places.getCount() > 0);
		assertTrue(((String) places.getItemAtPosition(0)).contains("MB Free"));
		places.performItemClick(places.getChildAt(0), 0, 0);
		assertEquals(View.VISIBLE, root.findViewById(R.id.tutorial_extra).getVisibility());

		AppRun.waitForTabs(root);
		TabBar tabBar = (TabBar) root.findViewById(R.id.tab_bar);
		assertEquals(6, tabBar.getItems().size());
		assertEquals(0, tabBar.getSelectedIndex());
	}

	@Test
	public void trackingOnStartsTheSubwayArrivalService() throws Exception {
		AppRun.firstRun(DialogInterface.BUTTON_NEGATIVE);
		Intent started = shadowOf(Application.getInstance()).getNextStartedService();
		assertEquals(SubwayArrivalService.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("enabled", false));
	}

	@Test
	public void aStoragePlaceThatIsGoneAsksToTryAgainOrReset() throws Exception {
		Application app = Application.getInstance();
		AppRun.firstRun().pause().stop();
		// The host's part: the storage place disappears (a card is taken out).
		File place = new File(StorageHelper.getBundleDirectory(app)).getParentFile();
		StorageHelper.deleteRecursively(place);

		RootActivity again = AppRun.launch().get();
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.storage_error_title), shadowOf(error).getTitle().toString());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("check again", () -> ShadowDialog.getLatestDialog().isShowing());
		assertSame(error, ShadowDialog.getLatestDialog());

		error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertEquals("", PreferenceHelper.getStoragePath(app));
		assertFalse(app.getDatabasePath("master.sqlite").exists());
		assertTrue(again.isFinishing());
	}
}
