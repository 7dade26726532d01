/*
 * Each test makes a first run and taps tabs by index on the root's tab bar. It checks that the
 * root content holds only the current tab's window. It also checks that BACK is first handled by a
 * tab's own navigation stack, and leaves the tab only once that stack has one screen. Tab 2 hosts
 * a navigation controller whose first screen lists alert systems and whose pushed screen shows one
 * system's alerts.
 */
package com.gardano.matemate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gardano.android.dbuilibrary.view.app.navigation.DBNavigationController;
import com.gardano.android.nycsubwaymap.R;
import com.gardano.matemate.host.AppRun;
import com.gardano.matemate.host.AppHost;
import com.gardano.matemate.host.Host;
import com.gardano.matemate.ui.view.TabBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	@Rule
	public final AppHost host = new AppHost();

	private RootActivity root;
	private TabBar tabBar;

	@Before
	public void start() throws Exception {
		root = AppRun.firstRun().get();
		tabBar = (TabBar) root.findViewById(R.id.tab_bar);
	}

	/** Taps the tab with the given label. */
	private void tap(int index) throws Exception {
		// The index is the tab's position in the bar: 2 is the alerts tab and 3 is settings.
		tabBar.getItems().get(index).performClick();
		// The condition is always true, so the wait ends as soon as Host.waitFor first checks it.
		Host.waitFor("tab", () -> true);
	}

	private ViewGroup content() {
		return (ViewGroup) root.findViewById(R.id.root_content);
	}

	@Test
	public void tappingATabShowsItsScreenAndSwitchingSwapsIt() throws Exception {
		tap(3);
		assertTrue(root.getCurrentActivity() instanceof SettingsActivity);
		// Exactly one child: switching replaces the previous tab's window instead of stacking it.
		assertEquals(1, content().getChildCount());
		assertSame(root.getCurrentActivity().getWindow().getDecorView(), content().getChildAt(0));

		tap(2);
		assertTrue(root.getCurrentActivity() instanceof NavigationActivity);
		assertEquals(1, content().getChildCount());
		assertSame(root.getCurrentActivity().getWindow().getDecorView(), content().getChildAt(0));
		// The bar's selection follows the last tap.
		assertEquals(2, tabBar.getSelectedIndex());
	}

	@Test
	public void alertsTabPushesAScreenAndBackPopsItThenLeavesTheTab() throws Exception {
		tap(3);
		tap(2);
		final DBNavigationController alerts = (DBNavigationController) root.getCurrentActivity();
		assertTrue(alerts.getCurrentActivity() instanceof ServiceAlertSystemsActivity);
		final ListView systems = (ListView) alerts.getCurrentActivity().findViewById(R.id.service_alerts_system_list);
		Host.waitFor("alert systems", () -> systems.getAdapter() != null && systems.getAdapter().getCount() == 2);

		// Item 1, the second system, pushes its alert screen onto the controller's stack.
		systems.performItemClick(systems.getAdapter().getView(1, null, systems), 1, 1);
		assertEquals(2, alerts.getActivityCount());
		assertTrue(alerts.getCurrentActivity() instanceof ServiceAlertActivity);

		root.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The first BACK pops the pushed screen and stays in the tab.
		assertEquals(1, alerts.getActivityCount());
		assertTrue(alerts.getCurrentActivity() instanceof ServiceAlertSystemsActivity);
		assertSame(alerts, root.getCurrentActivity());

		root.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The second BACK, with one screen left, returns to the tab shown before, settings, and
		// the root keeps running.
		assertTrue(root.getCurrentActivity() instanceof SettingsActivity);
		assertFalse(root.isFinishing());
	}
}
