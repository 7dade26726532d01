/*
 * Lists systems with alerts, built from the service alerts string stored in preferences. When no
 * string is stored, it requests a refresh and shows the downloading panel. Opening it cancels
 * alert notifications posted under NotificationsTask.NOTIFICATION_TAG for ids from 0 to the stored
 * count minus one, then resets that count to 0. A refresh sends message 10 to the service; message
 * 9 from the Application clears cached preferences, rebuilds the list and hides the spinner. Key
 * events go to RootActivity.
 */
package com.gardano.matemate.ui;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardano.android.dbuilibrary.view.app.DBSimpleSubordinateActivity;
import com.gardano.android.dbuilibrary.view.app.navigation.NavigationItem;
import com.gardano.android.nycsubwaymap.R;
import com.gardano.matemate.Application;
import com.gardano.matemate.MessageHandler;
import com.gardano.matemate.bundle.NotificationsTask;
import com.gardano.matemate.logging.AppLog;
import com.gardano.matemate.storage.FontLoader;
import com.gardano.matemate.storage.PreferenceHelper;
import com.gardano.matemate.storage.TextViewFactory;
import com.gardano.matemate.ui.adapters.ServiceSystemsAdapter;

/**
 * Displays a list of subway systems that have alerts
 */
public class ServiceAlertSystemsActivity
	extends DBSimpleSubordinateActivity
	implements NavigationItem, MessageHandler
{
	private Application application;

	/**
	 * Progress used while refreshing
	 */
	private ProgressBar progressBar;


	@Override
	public final Intent addExtras(final Intent intent)
	{
		// This activity needs no extras, so the intent is returned unchanged.
		return intent;
	}

	/**
	 * Load the system list
	 */
	private void loadSystems()
	{
		//Show the list of alerts
		final String serviceAlerts = PreferenceHelper.getServiceAlerts(application);

		// The buttons are wired before the null check, so they work in both the downloading and
		// content states.
		findViewById(R.id.btn_notifications)
			.setOnClickListener(new OpenNotificationSystemsLoggingListener(this));

		findViewById(R.id.btn_refresh)
			.setOnClickListener(new ServiceAlertSystemsActionListener(this));
		// A null alerts string means nothing has been fetched yet: a refresh is requested and the
		// downloading panel shown, and message 9 later calls this method again.
		if (serviceAlerts == null)
		{
			refreshSystems();
			findViewById(R.id.service_alerts_downloading).setVisibility(View.VISIBLE);
			findViewById(R.id.service_alerts_content).setVisibility(View.GONE);
		}
		else
		{
			final ListView systemList = (ListView) findViewById(R.id.service_alerts_system_list);

			// The adapter is rebuilt on each call, and a click on a row goes to
			// ServiceAlertSystemSelectedListener.
			systemList.setAdapter(new ServiceSystemsAdapter(this));
			systemList.setOnItemClickListener(new ServiceAlertSystemSelectedListener(this));

			findViewById(R.id.service_alerts_downloading).setVisibility(View.GONE);
			findViewById(R.id.service_alerts_content).setVisibility(View.VISIBLE);
		}

	}


	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		application = (Application) getApplication();

		setContentView(R.layout.service_alert_layout);
		((TextView) findViewById(R.id.btn_notifications)).setTypeface(FontLoader.getHelveticaBold());
		((TextView) findViewById(R.id.btn_refresh)).setTypeface(FontLoader.getHelveticaBold());
		final TextView titleTextView = (TextView) findViewById(R.id.title);

		titleTextView.setTypeface(FontLoader.getHelveticaBold());
		titleTextView.setText(getString(R.string.service_alerts_header));

		// progressBar must be assigned before loadSystems, because loadSystems may call
		// refreshSystems, which shows it.
		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.GONE);

		loadSystems();

		//Cancel alert notifications
		final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The alert notifications are cancelled once this list is opened.
		for (int i = PreferenceHelper.getServiceAlertNotificationCount(application) - 1; i >= 0; i--) {
			// With a stored count of 3 this cancels ids 2, 1 and 0 under the tag; a count of 0
			// cancels none.
			notificationManager.cancel(NotificationsTask.NOTIFICATION_TAG, i);
		}
		// Reset so the next open does not cancel the same ids again.
		PreferenceHelper.setServiceAlertNotificationCount(application, 0);
		// Paired with removeListener in onDestroy.
		Application.getInstance().addListener(this);

	}

	public final void refreshSystems()
	{
		try
		{
			AppLog.verbose("ServiceAlertSystemsActivity", "Refresh Clicked");
			// A send failure is caught and only logged, and the spinner stays hidden. On success
			// it shows until message 9 arrives.
			Application.getInstance().sendToService(Message.obtain(null, 10));

			progressBar.setVisibility(View.VISIBLE);
			AppLog.verbose("ServiceAlertSystemsActivity", "Refresh Sent");
		}
		catch (Exception ex)
		{
			AppLog.errorWithThrowable("ServiceAlertSystemsActivity", "Error occured while sending refresh request", ex);
		}

	}

	/**
	 * Override and ignore the back key
	 */
	@Override
	public void onBackPressed()
	{
		// Back is ignored here because onKeyUp forwards every key release to RootActivity.
		AppLog.verbose("ServiceAlertSystemsActivity", "Service Alerts System back pressed");
	}


	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent msg)
	{
		// Depends on RootActivity.getInstance(), which is set in RootActivity.onCreate.
		return RootActivity.getInstance().onKeyUp(keyCode, msg);
	}

	/**
	 * Unregister from the application
	 */
	@Override
	protected void onDestroy()
	{
		//Remove service listener
		Application.getInstance().removeListener(this);

		//Call super
		super.onDestroy();

	}

	@Override
	public final View createView()
	{
		// The navigation label is the fixed alerts header rather than a system name.
		return TextViewFactory.createLabelView(this, getString(R.string.service_alerts_header));
	}

	@Override
	public final void onMessage(final Message msg)
	{
		switch (msg.what)
		{
			// Message 9: cached preferences are cleared so loadSystems reads the fresh alerts
			// string; then the spinner is hidden.
			case 9:
				PreferenceHelper.clearCachedPreferences();
				loadSystems();
				progressBar.setVisibility(View.GONE);
				break;
		}
	}


}
