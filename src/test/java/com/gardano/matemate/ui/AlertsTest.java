/*
 * Opens the alerts tab after a first run and drives its nested screens through the
 * DBNavigationController that hosts them, checking lists, images and refresh. It then sets
 * notification preferences through the UI and plays the alarm's broadcast and the system's service
 * start by hand. Finally it checks the posted notifications, the lines registered with the stub
 * server and where the notification leads. The last two tests start UpdatesService directly to
 * check that it stops itself when it cannot work or need not.
 */
package com.gardano.matemate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardano.android.dbuilibrary.view.app.navigation.DBNavigationController;
import com.gardano.android.nycsubwaymap.R;
import com.gardano.matemate.Application;
import com.gardano.matemate.bundle.NotificationsTask;
import com.gardano.matemate.host.AppRun;
import com.gardano.matemate.host.AppHost;
import com.gardano.matemate.host.Host;
import com.gardano.matemate.service.UpdatesService;
import com.gardano.matemate.service.UpdatesServiceBroadcastReceiver;
import com.gardano.matemate.storage.PreferenceHelper;
import com.gardano.matemate.ui.view.CacheImageView;
import com.gardano.matemate.ui.view.TabBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.HashSet;


/**
 * The service alerts tab, the notification settings and the alert notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

	@Rule
	public final AppHost host = new AppHost();

	private RootActivity root;
	private DBNavigationController alerts;

	@Before
	public void start() throws Exception {
		root = AppRun.firstRun().get();
		((TabBar) root.findViewById(R.id.tab_bar)).getItems().get(2).performClick();
		// The tap on item 2, the alerts tab, makes the navigation controller the root's current
		// activity.
		alerts = (DBNavigationController) root.getCurrentActivity();
		final ListView systems = list();
		// The systems list fills asynchronously; two systems must be there before any test starts.
		Host.waitFor("alert systems", () -> systems.getAdapter() != null && systems.getAdapter().getCount() == 2);
	}

	private ListView list() {
		// Looked up in whichever screen the controller shows now, so callers must fetch the list
		// again after each navigation.
		return (ListView) alerts.getCurrentActivity().findViewById(R.id.service_alerts_system_list);
	}

	/** The row the list shows at the position. */
	private static View row(final ListView list, final int position) throws Exception {
		// Rows exist as children only after layout, so this waits for them. getChildAt counts
		// visible rows, which matches the adapter position only while the list is not scrolled.
		Host.waitFor("row " + position, () -> list.getChildCount() > position);
		return list.getChildAt(position);
	}

	private static void click(ListView list, int position) throws Exception {
		// The position doubles as the item id.
		list.performItemClick(row(list, position), position, position);
	}

	/** Ticks the box of the row the list shows at the position. */
	private static void tick(ListView list, int position) throws Exception {
		row(list, position).findViewById(R.id.notification_checkbox).performClick();
	}

	@Test
	public void aSystemShowsItsLinesAlertsAndImagesAndRefreshes() throws Exception {
		click(list(), 0);
		assertTrue(alerts.getCurrentActivity() instanceof ServiceAlertActivity);
		ListView lines = list();
		// Row 0 is the header with the update time; row 1 is line A.
		assertEquals(3, lines.getAdapter().getCount());
		// getView with no view to reuse builds a fresh, detached row, so its content can be read
		// without any layout.
		ViewGroup updated = (ViewGroup) lines.getAdapter().getView(0, null, lines);
		assertTrue(((TextView) ((ViewGroup) updated.findViewById(R.id.line_alert)).getChildAt(0)).getText().toString().startsWith("Updated at "));

		final ViewGroup lineA = (ViewGroup) lines.getAdapter().getView(1, null, lines);
		LinearLayout titles = (LinearLayout) lineA.findViewById(R.id.lines);
		// Child 0 of the title row is the line's image, and child 1 is the rest of its name.
		final CacheImageView image = (CacheImageView) titles.getChildAt(0);
		assertEquals(", 8 Av Express", ((TextView) titles.getChildAt(1)).getText().toString());
		final TextView content = (TextView) ((ViewGroup) lineA.findViewById(R.id.line_alert)).getChildAt(0);
		assertTrue(content.getText().toString().contains("Planned work"));
		// The title image and the image in the alert arrive through the file cache.
		Host.waitFor("images", () -> image.getDrawable() != null
				&& content.getText() instanceof android.text.Spanned
				&& ((android.text.Spanned) content.getText()).getSpans(0, content.length(), android.text.style.ImageSpan.class)[0].getDrawable().getBounds().width() == 20);

		// Read before the click so that the same view is checked while the refresh runs and after
		// it ends.
		final View progress = alerts.getCurrentActivity().findViewById(R.id.progress);
		alerts.getCurrentActivity().findViewById(R.id.btn_refresh).performClick();
		assertEquals(View.VISIBLE, progress.getVisibility());
		Host.waitFor("refresh", () -> progress.getVisibility() == View.GONE);
	}

	@Test
	public void notificationSettingsChooseTheLinesWhoseAlertsTheAlarmPostsAndTheNotificationOpensTheAlertsTab() throws Exception {
		alerts.getCurrentActivity().findViewById(R.id.btn_notifications).performClick();
		assertTrue(alerts.getCurrentActivity() instanceof NotificationSystemsActivity);
		ListView systems = list();
		// Before notifications are on, one row is offered; ticking it turns them on, schedules the
		// check alarm and brings the list to three rows.
		assertEquals(1, systems.getAdapter().getCount());

		tick(systems, 0);
		Application app = Application.getInstance();
		assertTrue(PreferenceHelper.isServiceAlertNotificationsEnabled(app));
		AlarmManager alarms = (AlarmManager) alerts.getCurrentActivity().getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
		assertEquals(3, systems.getAdapter().getCount());

		// Two lines: A of the subway, then B41 of the Brooklyn buses.
		click(systems, 1);
		assertTrue(alerts.getCurrentActivity() instanceof NotificationsActivity);
		// Ticks line A, the first row of the system just opened.
		tick(list(), 0);
		// The back key goes through the root activity and returns to the systems list.
		root.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		click(list(), 2);
		ListView lines = list();
		assertEquals(2, lines.getAdapter().getCount());
		tick(lines, 0);
		assertTrue(PreferenceHelper.isServiceAlertNotifications(app, "A"));
		assertTrue(PreferenceHelper.isServiceAlertNotifications(app, "B41"));
		// B63 was left unticked, so only A and B41 are followed.
		assertFalse(PreferenceHelper.isServiceAlertNotifications(app, "B63"));

		// The alarm's check registers those lines, and only those, with the server and posts
		// each line's alert under its own id.
		new UpdatesServiceBroadcastReceiver().onReceive(app, new Intent("com.gardano.matemate.NOTIFICATION_CHECK"));
		// The receiver may start more than one service, so the loop skips the others until it
		// reaches UpdatesService's start intent.
		Intent start = shadowOf(app).getNextStartedService();
		while (!start.getComponent().getClassName().equals(UpdatesService.class.getName())) {
			start = shadowOf(app).getNextStartedService();
		}
		// The host's part: the system creates the service and hands it the start.
		ServiceController<UpdatesService> service = Robolectric.buildService(UpdatesService.class, start).create().startCommand(0, 1);

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits for id 1, the second alert, so that both have been posted.
		Host.waitFor("notification", () -> shadowOf(manager).getNotification(NotificationsTask.NOTIFICATION_TAG, 1) != null);
		assertEquals(new HashSet<String>(Arrays.asList("A", "B41")), host.server.followedLines(app.getDeviceUuid()));
		assertTrue(shadowOf(manager).getNotification(NotificationsTask.NOTIFICATION_TAG, 0).tickerText.toString().contains("run local"));
		Notification notification = shadowOf(manager).getNotification(NotificationsTask.NOTIFICATION_TAG, 1);
		assertTrue(notification.tickerText.toString().contains("Buses are detoured"));
		// Having posted its notifications, the service stops itself.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());

		// The notification's PendingIntent records the intent it would fire; starting RootActivity
		// with that intent plays the user's tap.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		RootActivity opened = Robolectric.buildActivity(RootActivity.class, open).setup().get();
		AppRun.waitForTabs(opened);
		assertTrue(opened.getCurrentActivity() instanceof NavigationActivity);
		// Opening the alerts list clears every alert notification.
		for (Notification left : shadowOf(manager).getAllNotifications()) {
			// A notification fails this only if it has a content intent carrying the service-alert
			// extra.
			assertFalse(left.contentIntent != null && shadowOf(left.contentIntent).getSavedIntent().hasExtra("com.gardano.matemate.EXTRA_SERVICE_NOTIF"));
		}
	}

	@Test
	public void withNotificationsOffTheCheckStopsAtOnce() throws Exception {
		Application app = Application.getInstance();
		PreferenceHelper.setServiceAlertNotificationsEnabled(app, false);
		ServiceController<UpdatesService> service = Robolectric.buildService(UpdatesService.class).create().startCommand(0, 1);
		// With notifications off, the service stops within startCommand itself, before any idling,
		// and posts nothing.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
	}

	@Test
	public void aCheckThatCannotStartStillStopsAndIsRescheduled() throws Exception {
		Application app = Application.getInstance();
		PreferenceHelper.setServiceAlertNotificationsEnabled(app, true);
		// Without the phone permission the device id, and so the check, cannot be made.
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setReadPhoneStatePermission(false);
		ServiceController<UpdatesService> service;
		try {
			service = Robolectric.buildService(UpdatesService.class).create().startCommand(0, 1);
			// Idling inside the try runs any posted work while the permission is still denied.
			Host.idle();
		} finally {
			// Restored in finally so that the shadow telephony manager is left as found even if
			// starting the service throws.
			shadowOf(phone).setReadPhoneStatePermission(true);
		}
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// A scheduled alarm shows that the failed check was set to run again.
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
	}
}
