/*
 * Shows the list of systems for notification settings, with a fixed header, inside a parent
 * screen. onCreate reuses the service alert layout, sets the bold font and header text, and hides
 * the progress bar, downloading pane and menu. It fills the list from NotificationsSettingsAdapter
 * and passes taps to SystemSelectedListener. Key releases go to RootActivity.
 */
package com.gardano.matemate.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardano.android.dbuilibrary.view.app.DBSimpleSubordinateActivity;
import com.gardano.android.dbuilibrary.view.app.navigation.NavigationViewProvider;
import com.gardano.android.nycsubwaymap.R;
import com.gardano.matemate.logging.AppLog;
import com.gardano.matemate.storage.FontLoader;
import com.gardano.matemate.storage.TextViewFactory;
import com.gardano.matemate.ui.adapters.NotificationsSettingsAdapter;

public class NotificationSystemsActivity
		extends DBSimpleSubordinateActivity
		implements NavigationViewProvider
{
	private ProgressBar progressBar;

	/**
	 * Passes the intent on unchanged, with no extras added.
	 */
	@Override
	public final Intent withIntent(final Intent intent)
	{
		return intent;
	}

	/**
	 * An empty label, unlike NotificationsActivity, which labels its view with the system name.
	 */
	@Override
	public final View createContentView()
	{
		return TextViewFactory.createLabelView(this, "");

	}

	/**
	 * Only logs and does not call the superclass, so back does not finish this activity.
	 */
	@Override
	public void onBackPressed()
	{
		AppLog.verbose("NotificationsActivity", "Notification systems back pressed");
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Setup the main layout
		AppLog.verbose("NotificationsActivity", "Loading Activity");
		setContentView(R.layout.service_alert_layout);

		// Set fonts
		((TextView) findViewById(R.id.btn_notifications)).setTypeface(
				FontLoader.getHelveticaBold());
		((TextView) findViewById(R.id.btn_refresh)).setTypeface(
				FontLoader.getHelveticaBold());

		TextView title = (TextView) findViewById(R.id.title);
		title.setTypeface(FontLoader.getHelveticaBold());
		title.setText(getString(R.string.notifications_header));

		// Get GUI elements
		progressBar = (ProgressBar) findViewById(R.id.progress);

		// The bar is set to indeterminate but kept hidden; nothing in this class shows it again.
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.GONE);

		final ListView lv =
				(ListView) findViewById(R.id.service_alerts_system_list);
		// No row stays checked, and taps are handled only by the click listener.
		lv.setChoiceMode(ListView.CHOICE_MODE_NONE);
		lv.setAdapter(new NotificationsSettingsAdapter(this));
		lv.setOnItemClickListener(new SystemSelectedListener(this));
		// The layout is shared with the alert screens, so the downloading pane and menu are hidden
		// and only the content pane is shown.
		findViewById(R.id.service_alerts_downloading).setVisibility(View.GONE);
		findViewById(R.id.service_alerts_content).setVisibility(View.VISIBLE);
		findViewById(R.id.menu).setVisibility(View.GONE);

		AppLog.verbose("NotificationsActivity", "Started Activity");

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Key releases are handled by RootActivity, and its result is returned.
	 */
	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event)
	{

		return RootActivity.getInstance().onKeyUp(keyCode, event);
	}

}
