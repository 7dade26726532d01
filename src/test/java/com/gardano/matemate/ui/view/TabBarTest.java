/*
 * Robolectric tests of the tab bar on a 200dp by 170dp screen. Each test starts from a fresh first
 * run, waits until the first tab has content and the bar has stopped animating, and then drives
 * the bar with clicks, key events and raw touch events. The checks read the bar's package-visible
 * flags (expanded, flipped, dragging, animating) and the visibility of its views. The helpers
 * settle and toggleGrid poll animating, so assertions only run once an animation has ended. The
 * last test also sends the app to the background and launches it again to check that the new tab
 * order is kept.
 */
package com.gardano.matemate.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gardano.android.nycsubwaymap.R;
import com.gardano.matemate.host.AppRun;
import com.gardano.matemate.host.AppHost;
import com.gardano.matemate.host.Host;
import com.gardano.matemate.ui.NavigationActivity;
import com.gardano.matemate.ui.RootActivity;
import com.gardano.matemate.ui.SettingsActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;


/**
 * The tab bar, on a small screen, where the More grid needs two pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w200dp-h170dp")
public class TabBarTest {

	/**
	 * JUnit needs a rule field to be public; this AppHost instance is applied around every test.
	 */
	@Rule
	public final AppHost host = new AppHost();

	/**
	 * Set anew in start() before each test; the drag test pauses and stops it to send the app to
	 * the background.
	 */
	private ActivityController<RootActivity> controller;
	private RootActivity root;
	private TabBar tabBar;

	@Before
	public void start() throws Exception {
		controller = AppRun.firstRun();
		root = controller.get();
		// The cast assumes the view with id tab_bar is a TabBar; a different view would throw
		// ClassCastException here, before any test runs.
		tabBar = (TabBar) root.findViewById(R.id.tab_bar);
		// The first tab's map, which the first run downloads.
		Host.waitFor("download", () -> tabBar.getItems().get(0).hasContent());
		// Tests start only with the bar at rest, so their first click is not taken while the bar
		// is still animating into place.
		Host.waitFor("layout", () -> !tabBar.animating);
	}

	private void settle() throws Exception {
		// Called after every action that can start an animation, because expanded and flipped are
		// read right after it.
		Host.waitFor("animation", () -> !tabBar.animating);
	}

	private void toggleGrid(boolean open) throws Exception {
		// A click on More toggles the grid, so it clicks only when the state differs; clicking
		// when already in the wanted state would flip it the wrong way. The assert then fails the
		// test if the click did not reach the wanted state.
		if (tabBar.expanded != open) {
			find(tabBar, TabBarMoreItem.class).performClick();
			settle();
		}
		assertEquals(open, tabBar.expanded);
	}

	/**
	 * Depth-first and pre-order: the view itself is tested first, then its children in index
	 * order, so the first match in drawing order wins; null when nothing matches.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * The aliases in the bar's current item order; the drag test compares two of these lists.
	 */
	private List<String> order() {
		List<String> aliases = new ArrayList<String>();
		for (TabBarItem item : tabBar.getItems()) {
			aliases.add(item.getTabDefinition().getAlias());
		}
		return aliases;
	}

	@Test
	public void moreAndMenuOpenTheGridAndMoreClosesIt() throws Exception {
		// Start closed, so that the next click is known to open the grid.
		toggleGrid(false);
		find(tabBar, TabBarMoreItem.class).performClick();
		settle();
		assertTrue(tabBar.expanded);
		assertEquals(View.VISIBLE, tabBar.pager.getVisibility());
		// Here toggleGrid clicks More a second time, which tests that More also closes the grid.
		toggleGrid(false);
		assertEquals(View.INVISIBLE, tabBar.pager.getVisibility());
		// Only onKeyUp is sent, with no key-down; the menu key alone must open the grid.
		root.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		settle();
		assertTrue(tabBar.expanded);
	}

	@Test
	public void theHandleHidesAndShowsTheBar() throws Exception {
		toggleGrid(false);
		// Relies on the handle being the bar's first child.
		ImageView handle = (ImageView) tabBar.getChildAt(0);
		handle.performClick();
		settle();
		assertTrue(tabBar.flipped);
		// The check is on the container that holds the items, not on the bar, which stays on
		// screen with its handle.
		assertEquals(View.INVISIBLE, ((View) tabBar.getItems().get(0).getParent()).getVisibility());
		handle.performClick();
		settle();
		assertFalse(tabBar.flipped);
		assertEquals(View.VISIBLE, ((View) tabBar.getItems().get(0).getParent()).getVisibility());
	}

	@Test
	public void backGoesToThePreviousTabThenFinishes() throws Exception {
		// Item 3 and then item 2 are opened, so one Back returns to item 3's activity, and a
		// second Back with no earlier tab finishes the root.
		tabBar.getItems().get(3).performClick();
		tabBar.getItems().get(2).performClick();
		assertTrue(root.getCurrentActivity() instanceof NavigationActivity);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		root.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertTrue(root.getCurrentActivity() instanceof SettingsActivity);
		assertFalse(root.isFinishing());
		root.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertTrue(root.isFinishing());
	}

	@Test
	public void gridPagesHaveDotsAndADragReordersTabsForTheNextStart() throws Exception {
		toggleGrid(true);
		// Two pages of grid items: two dots, the first one lit.
		LinearLayout dots = (LinearLayout) tabBar.getChildAt(tabBar.getChildCount() - 1);
		assertEquals(2, dots.getChildCount());
		// Opaque white (0xffffffff) marks the lit dot, which here is the first page's.
		assertEquals(0xffffffff, ((android.graphics.drawable.ColorDrawable) dots.getChildAt(0).getBackground()).getColor());

		List<String> before = order();
		TabBarItem dragged = tabBar.getItems().get(0);
		TabBarItem target = tabBar.getItems().get(1);
		// A long click on an item starts the drag; performLongClick returns true only if the long
		// click was handled.
		assertTrue(dragged.performLongClick());
		assertTrue(tabBar.dragging);
		Rect rect = new Rect();
		target.getGlobalVisibleRect(rect);
		long now = SystemClock.uptimeMillis();
		// Both events use the same down time and event time and a meta state of 0: a move to the
		// centre of the second item, then an up there, drops the first item in its place.
		tabBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, rect.centerX(), rect.centerY(), 0));
		tabBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
		assertFalse(tabBar.dragging);
		List<String> after = order();
		// A drop on the neighbour swaps the two, so the first two aliases trade places.
		assertEquals(before.get(0), after.get(1));
		assertEquals(before.get(1), after.get(0));

		// The order is saved when the app goes to the background and is restored at the next
		// start, which asks nothing.
		tabBar.getItems().get(after.indexOf("settings")).performClick();
		// Pausing and stopping sends the app to the background, where the order is saved.
		controller.pause().stop();
		RootActivity again = AppRun.launch().get();
		// The expression gives "dialog" only while a dialog is showing, so assertNull fails when
		// the new start asks anything.
		assertNull(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() ? "dialog" : null);
		AppRun.waitForTabs(again);
		TabBar restored = (TabBar) again.findViewById(R.id.tab_bar);
		List<String> restoredOrder = new ArrayList<String>();
		for (TabBarItem item : restored.getItems()) {
			restoredOrder.add(item.getTabDefinition().getAlias());
		}
		assertEquals(after, restoredOrder);
		assertEquals("settings", restored.getSelectedItem().getTabDefinition().getAlias());
		assertTrue(again.getCurrentActivity() instanceof SettingsActivity);
	}
}
