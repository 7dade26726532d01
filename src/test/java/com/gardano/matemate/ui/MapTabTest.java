/*
 * Each test runs the app's first run, waits for the subway map package to download, opens the
 * first tab and keeps its MapView. It then works on that view with synthetic touch events, direct
 * scale and scroll calls, and activity restarts. Private state of the tile view is read or called
 * through reflection, and views are located with a depth-first search of the window tree. The
 * popover timing check compares against the stub server's schedule file, read by a path relative
 * to the working directory, so the tests expect to run from the project root.
 */
package com.gardano.matemate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.view.KeyEvent;

import com.gardano.android.dbuilibrary.view.DBPagedView;
import java.util.List;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;


/**
 * The subway map tab: its download on the first run, the map view, the station popover.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTabTest {

	@Rule
	public final AppHost host = new AppHost();

	private org.robolectric.android.controller.ActivityController<RootActivity> controller;
	private RootActivity root;
	private Application app;
	private MapView map;

	@Before
	public void start() throws Exception {
		controller = AppRun.firstRun();
		root = controller.get();
		app = Application.getInstance();
		// The first tab is the subway map, which is not downloaded: the first run starts it.
		Host.waitFor("download", () -> Download.findByAlias(app.getDownloadHelper(), "nycsubway").getDownloadedVersionNumber() == 1);
		((TabBar) root.findViewById(R.id.tab_bar)).getItems().get(0).performClick();
		// The map activity may be created a moment after the click, so the view is polled for
		// before it is stored.
		Host.waitFor("map", () -> find(root.getWindow().getDecorView(), MapView.class) != null);
		map = find(root.getWindow().getDecorView(), MapView.class);
	}

	/**
	 * Depth-first in preorder: the view itself is tested first, then each child subtree in index
	 * order, and the first match wins. Returns null when no view in the tree has the type. The
	 * other tests of this package use it as well.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The zoom level whose tiles the map shows. */
	private int level() {
		// Reflection reaches the tile view's private field by name, so a rename there shows up
		// only when the test runs, as a failure here.
		return ReflectionHelpers.<Integer>getField(map.getTileView(), "currentLevel");
	}

	private void touch(int action, float x, float y) {
		// Uses uptime, the clock MotionEvent times are based on, not wall time. The down time and
		// the event time are the same moment.
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private void tap(float x, float y) throws Exception {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// Waits 400 ms of wall-clock time after the finger lifts, so whatever the single tap
		// starts on the map has time to happen before the caller looks.
		long until = System.currentTimeMillis() + 400;
		Host.waitFor("tap", () -> System.currentTimeMillis() > until);
	}

	/**
	 * The minutes to the first train the stub server lists for the stop at the given time: its
	 * schedule.json entries in order, each from its first run, within the coming hour.
	 */
	private static int firstTrainMinutes(String stop, long millis) throws Exception {
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(millis);
		// Seconds since local midnight; for example 08:05:30 gives 8*3600 + 5*60 + 30 = 29130.
		int now = time.get(Calendar.HOUR_OF_DAY) * 3600 + time.get(Calendar.MINUTE) * 60 + time.get(Calendar.SECOND);
		JSONArray entries = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/schedule.json")), "UTF-8")).getJSONArray(stop);
		for (int i = 0; i < entries.length(); i++) {
			JSONObject entry = entries.getJSONObject(i);
			// Each entry lists train times in seconds of the day, from first to last, one every
			// headway.
			for (int t = entry.getInt("first"); t <= entry.getInt("last"); t += entry.getInt("headway")) {
				// Adding a day before taking the remainder turns a time already past into
				// tomorrow's. For example, t = 29100 at now = 29130 gives 86370, which the next
				// line skips.
				int wait = (t - now + 86400) % 86400;
				if (wait < 3600) {
					// Subtracts the milliseconds that now leaves out, then rounds up to whole
					// minutes. A wait of 300 at millis ending in 500 gives (300000 - 500) / 60000
					// = 4.99, counted as 5. The first entry with a train within the hour wins, not
					// the soonest train over all entries.
					return (int) Math.ceil((wait * 1000 - millis % 1000) / 60000.0);
				}
			}
		}
		// No listed train falls within the next hour of the given time.
		throw new AssertionError("No train at " + stop);
	}

	@Test
	public void downloadedMapIsUnzippedAndShown() throws Exception {
		File dir = new File(StorageHelper.getBundleDirectory(app), "nycsubway");
		// Both the database and the route images are unzipped into the map's own directory under
		// the bundle directory.
		assertTrue(new File(dir, "nycsubway.sqlite").exists());
		assertTrue(new File(dir, "route_a.png").exists());
		assertEquals(View.GONE, root.getCurrentActivity().findViewById(R.id.map_download).getVisibility());
		assertTrue(root.getCurrentActivity() instanceof MapActivity);
	}

	/**
	 * Two fingers on the map: the first down at x0, the second put down at x1, moved apart to
	 * x0 - spread and x1 + spread (closer together when spread is negative), then both lifted.
	 */
	private void pinch(float x0, float x1, float spread) {
		// Pointer 0 stays at y 200 throughout; only x changes.
		touch(MotionEvent.ACTION_DOWN, x0, 200);
		// The pointer index in the action bits marks pointer 1 as the one going down, while
		// pointer 0 is already held.
		twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x0, x1);
		twoFingers(MotionEvent.ACTION_MOVE, x0 - spread, x1 + spread);
		// Pointer 1 lifts first, and pointer 0 then ends the gesture with its own ACTION_UP.
		twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x0 - spread, x1 + spread);
		touch(MotionEvent.ACTION_UP, x0 - spread, 200);
	}

	private void twoFingers(int action, float x0, float x1) {
		MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			fingers[i] = new MotionEvent.PointerProperties();
			fingers[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = i == 0 ? x0 : x1;
			at[i].y = 200;
		}
		long now = SystemClock.uptimeMillis();
		// Two pointers with ids 0 and 1, no meta or button state, precision 1 on both axes, device
		// 0, and no edge flags, source or flags.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void mapPansAndZoomsWithinItsLevels() throws Exception {
		// The map opens on its base level, the smallest; the largest is twice as wide.
		assertEquals(1f, map.getScale(), 0f);
		assertEquals(2f, map.getMaxScale(), 0f);
		assertEquals(1, level());

		// One finger drags the map.
		touch(MotionEvent.ACTION_DOWN, 200, 200);
		// Moving the finger by (-40, -30) scrolls the content by (40, 30), so the map follows the
		// finger.
		touch(MotionEvent.ACTION_MOVE, 160, 170);
		touch(MotionEvent.ACTION_UP, 160, 170);
		assertEquals(40, map.getScrollX());
		assertEquals(30, map.getScrollY());

		// Two fingers spreading 40 px zoom in by 0.005 a pixel, onto the next level.
		pinch(140, 180, 20);
		// The fingers go from 40 px apart to 80, a spread of 40, so the scale is 1 + 40 * 0.005 =
		// 1.2, which is past the base level's scale.
		assertEquals(1.2f, map.getScale(), 0.001f);
		assertEquals(2, level());
		// Spreading further stops at the largest level's scale.
		pinch(100, 140, 150);
		// Here the distance grows from 40 to 340 px, so 1.2 + 300 * 0.005 = 2.7, which is clamped
		// to the maximum.
		assertEquals(2f, map.getScale(), 0f);
		// Closing them goes back down to the base level.
		pinch(0, 300, -140);
		// Going from 300 px apart to 20 is -280 px, so 2 - 1.4 = 0.6, which is clamped up to the
		// minimum scale.
		assertEquals(map.getMinScale(), map.getScale(), 0f);
		assertEquals(1, level());

		// Panning stops at the edges of the map.
		touch(MotionEvent.ACTION_DOWN, 300, 400);
		// A drag of 5300 px left asks for more than the map has, so x stops at the content width
		// less the view width. The finger moving down pushes y toward the top, where it stops at
		// 0.
		touch(MotionEvent.ACTION_MOVE, -5000, 450);
		touch(MotionEvent.ACTION_UP, -5000, 450);
		assertEquals(map.getTileView().getCurrentSize().width - map.getWidth(), map.getScrollX());
		assertEquals(0, map.getScrollY());
	}

	@Test
	public void tilesOfAnotherLevelAreKeptUnderThatLevel() throws Exception {
		// Loads the same corner tile at two levels, then asks for each again. The same objects
		// come back, so loading level 2 neither replaces nor evicts level 1's tile.
		Object current = tile(1);
		Object other = tile(2);
		assertSame(other, tile(2));
		assertSame(current, tile(1));
	}

	/** The map's tile at column 0, row 0 of the level, as the tile loader asks for it. */
	private Object tile(int level) {
		// Names the private getOrLoadTile and gives primitive int parameter types, so reflection
		// finds the int signature.
		return ReflectionHelpers.callInstanceMethod(map.getTileView(), "getOrLoadTile", ClassParameter.from(int.class, 0),
				ClassParameter.from(int.class, 0), ClassParameter.from(int.class, level));
	}

	@Test
	public void aMapOfOneLevelOpens() throws Exception {
		File conf = new File(StorageHelper.getBundleDirectory(app), "nycsubway/nycsubway.conf");
		List<String> lines = Files.readAllLines(conf.toPath());
		// Keeps only the first two lines of the map's conf. Reopening must still work, and the map
		// then cannot zoom past its base scale.
		Files.write(conf.toPath(), lines.subList(0, 2));
		controller.pause().stop();
		// Pausing and stopping, then restarting, sends the activity through the background and
		// back, so the map is built again from the changed conf.
		controller.restart().start().resume();
		Host.waitFor("map", () -> find(root.getCurrentActivity().getWindow().getDecorView(), MapView.class) != null);
		MapView again = find(root.getCurrentActivity().getWindow().getDecorView(), MapView.class);
		assertEquals(1f, again.getMaxScale(), 0f);
	}

	@Test
	public void scrollAndZoomAreKeptWhenTheMapComesBack() throws Exception {
		// Scale 2 and scroll (150, 120) are the values the reopened view must restore.
		map.setScale(2f, false);
		map.scrollTo(150, 120);
		// The app goes to the background, which drops the tab's activity, and comes back.
		controller.pause().stop();
		controller.restart().start().resume();
		Host.waitFor("map", () -> find(root.getCurrentActivity().getWindow().getDecorView(), MapView.class) != null);
		MapView again = find(root.getCurrentActivity().getWindow().getDecorView(), MapView.class);
		// A different view object shows the map was rebuilt, so the values come from saved state
		// rather than from the old view.
		assertTrue(again != map);
		assertEquals(2f, again.getScale(), 0f);
		assertEquals(150, again.getScrollX());
		assertEquals(120, again.getScrollY());
	}

	@Test
	public void tapNearAStationOpensItsPopover() throws Exception {
		// At scale 2 and scroll 0, view pixels map one to one onto the largest level.
		map.setScale(2f, false);
		map.scrollTo(0, 0);
		// Times Sq is at (300, 300) of the largest level, which is the scale-2 view.
		tap(305, 296);
		// The tap at (305, 296) is 5 px right of the station and 4 px above it, close enough to
		// hit it.
		TextView name = (TextView) root.getCurrentActivity().findViewById(R.id.map_station_popover_tv_station_name);
		assertNotNull(name);
		assertEquals("Times Sq - 42 St", name.getText().toString());
		final ListView times = (ListView) root.getCurrentActivity().findViewById(R.id.map_station_popover_lv_times);
		// The timetable arrives after the popover shows, so the wait needs more than one row.
		Host.waitFor("timetable", () -> times.getAdapter() != null && times.getAdapter().getCount() > 1);
		// The icons of the routes that stop there.
		final ViewGroup icons = (ViewGroup) root.getCurrentActivity().findViewById(R.id.map_station_popover_ll_station_icons);
		Host.waitFor("route icons", () -> icons.getChildCount() == 2);

		// A tap outside closes it.
		root.getCurrentActivity().findViewById(R.id.overlay_base_view).performClick();
		// Once the popover closes, its views are gone from the activity.
		assertNull(root.getCurrentActivity().findViewById(R.id.map_station_popover_lv_times));

		// Its stop is the closest to a point by its coordinates, on a device that writes numbers
		// with a decimal comma too.
		Locale locale = Locale.getDefault();
		// findClosestStopId takes latitude, longitude and a search distance. A German default
		// locale formats numbers with a decimal comma, and the lookup must still find the stop.
		// The finally block restores the default so later tests see the original locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("A27", app.getMapDatabase("nycsubway").findClosestStopId(40.7201f, -73.9801f, 500f));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void tapTooFarOutAsksToZoomIn() throws Exception {
		// At scale 1 the tap is refused with a toast, and no popover opens.
		map.setScale(1f, false);
		tap(150, 150);
		assertEquals(app.getString(R.string.map_touch_min_scale_required), ShadowToast.getTextOfLatestToast());
		assertNull(root.getCurrentActivity().findViewById(R.id.map_station_popover_tv_station_name));
	}

	@Test
	public void popoverShowsTheTimetableAndNextTrainsAndBackClosesIt() throws Exception {
		map.setScale(2f, false);
		map.scrollTo(0, 0);
		tap(305, 296);
		// Taken after the tap and set back a second, this is an earlier bound on the moment the
		// popover asked for its trains.
		long asked = System.currentTimeMillis() - 1000;
		final MapActivity activity = (MapActivity) root.getCurrentActivity();
		final ListView times = (ListView) activity.findViewById(R.id.map_station_popover_lv_times);
		// Next trains come first, as a pager of two trains a page, each page as wide as the pager.
		Host.waitFor("next trains", () -> times.getAdapter() != null && times.getAdapter().getItem(0) instanceof java.util.List
				&& times.getChildCount() > 0 && times.getChildAt(0).findViewById(R.id.nt_page_view).getWidth() > 0);
		// Row 0's item is the list of next trains, not a timetable row.
		List trains = (List) times.getAdapter().getItem(0);
		DBPagedView pager = (DBPagedView) times.getChildAt(0).findViewById(R.id.nt_page_view);
		// Two trains a page, rounded up: 5 trains give 3 pages.
		assertEquals((trains.size() + 1) / 2, pager.getAdapter().getCount());
		View page = ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
		assertEquals(pager.getWidth(), page.getWidth());
		// The first train's countdown, in the minutes the server's schedule gives for Times Sq.
		int shown = Integer.parseInt(((TextView) page.findViewById(R.id.ttr_tv_arrival_time)).getText().toString().replace(" min", ""));
		// The countdown can only shrink as time passes, so the shown value lies between the
		// minutes counted now and the minutes counted at asked.
		assertTrue(shown >= firstTrainMinutes("A27", System.currentTimeMillis()) && shown <= firstTrainMinutes("A27", asked));

		// Then the timetable: direction, destination and times, as the map's mode says.
		View row = times.getAdapter().getView(1, null, times);
		String direction = ((TextView) row.findViewById(R.id.ttr_tv_direction)).getText().toString();
		assertTrue(direction.equals("Uptown") || direction.equals("Downtown"));
		assertTrue(((TextView) row.findViewById(R.id.ttr_tv_endpoint)).getText().toString().startsWith("to "));
		// Times use the 12-hour clock with am or pm and are separated by spaces, for example
		// 9:05am 9:15am.
		assertTrue(((TextView) row.findViewById(R.id.ttr_tv_times)).getText().toString().matches("\\d+:\\d\\d[ap]m( \\d+:\\d\\d[ap]m)*"));

		// BACK closes it and puts the map back where it was.
		root.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// BACK goes to the root activity. The popover closing while root does not finish shows
		// that the popover took the key.
		assertNull(activity.findViewById(R.id.map_station_popover_lv_times));
		assertEquals(0, map.getScrollX());
		assertEquals(0, map.getScrollY());
		assertFalse(root.isFinishing());
	}

	@Test
	public void popoverMapTabShowsTheNeighbourhoodMapAtTheStation() throws Exception {
		map.setScale(2f, false);
		map.scrollTo(0, 0);
		tap(305, 296);
		final MapActivity activity = (MapActivity) root.getCurrentActivity();
		// The popover's map button opens a nested activity in the map activity's local activity
		// manager, under the id polled for below.
		activity.findViewById(R.id.map_station_popover_iv_map).performClick();
		Host.waitFor("neighbourhood map", () -> {
			android.app.Activity nested = activity.getLocalActivityManager().getActivity("com.gardano.matemate.neighborhood_map");
			return nested != null && find(nested.getWindow().getDecorView(), MapView.class) != null;
		});
		MapActivity nested = (MapActivity) activity.getLocalActivityManager().getActivity("com.gardano.matemate.neighborhood_map");
		// The nested map is the manhattan street map, and it opens at its largest scale.
		assertEquals("manhattan", nested.getServiceAlert().getAlias());
		final MapView street = find(nested.getWindow().getDecorView(), MapView.class);
		assertEquals(street.getMaxScale(), street.getScale(), 0f);
		// Times Sq is at (600, 400) of the street map: at the view's centre once it is laid out.
		Host.waitFor("layout", () -> street.getWidth() > 0);
		// Scroll plus half the view size is the map point at the view's centre.
		assertEquals(600, street.getScrollX() + street.getWidth() / 2);
		assertEquals(400, street.getScrollY() + street.getHeight() / 2);
	}

	@Test
	public void doubleTapZoomsInThenOut() throws Exception {
		map.setScale(1f, false);
		// Two down/up pairs with no wait between them make a double tap at (100, 100).
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_UP, 100, 100);
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_UP, 100, 100);
		// The first double tap zooms to the maximum scale; the second, made at the maximum, zooms
		// back out.
		Host.waitFor("zoom in", () -> map.getScale() == map.getMaxScale());
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_UP, 100, 100);
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_UP, 100, 100);
		Host.waitFor("zoom out", () -> map.getScale() < map.getMaxScale());
	}
}
