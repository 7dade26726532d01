/*
 * Lists the notifications of one system, named by the EXTRA_SERVICE_ALERT_SYSTEM extra, inside a
 * parent screen. onCreate reads that name, reuses the service alert layout, sets the bold font,
 * puts the name in the title and hides the progress bar, downloading pane and menu. The list is
 * filled by NotificationsAdapter for that system. withIntent writes the same name back into
 * outgoing intents, so the system travels with navigation.
 */
package com.gardano.matemate.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardano.android.dbuilibrary.view.app.DBSimpleSubordinateActivity;
import com.gardano.android.dbuilibrary.view.app.navigation.NavigationViewProvider;
import com.gardano.android.nycsubwaymap.R;
import com.gardano.matemate.Application;
import com.gardano.matemate.storage.FontLoader;
import com.gardano.matemate.storage.TextViewFactory;
import com.gardano.matemate.ui.adapters.NotificationsAdapter;

public class NotificationsActivity
		extends DBSimpleSubordinateActivity
		implements NavigationViewProvider
{
	private ProgressBar progressBar;
	/**
	 * Set from the intent in onCreate and null when the extra is missing; withIntent and
	 * createContentView also read it, so calls made before onCreate see null.
	 */
	private String systemName;
	private Application application;

	/**
	 * Writes into the given intent itself rather than a copy, and then returns that same intent.
	 */
	@Override
	public final Intent withIntent(final Intent intent)
	{
		intent.putExtra("com.gardano.matemate.EXTRA_SERVICE_ALERT_SYSTEM", systemName);
		return intent;
	}

	@Override
	public final View createContentView()
	{
		// The label shows the system name, or an empty text value if it is null.
		return TextViewFactory.createLabelView(this, systemName);
	}

	/**
	 * Only logs and does not call the superclass, so back does not finish this activity.
	 */
	@Override
	public void onBackPressed()
	{
		Log.v("NotificationsActivity", "Notifications back pressed");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		// Read after super.onCreate, so anything the superclass calls during creation sees
		// systemName still null.
		systemName = intent.getStringExtra("com.gardano.matemate.EXTRA_SERVICE_ALERT_SYSTEM");
		application = (Application) getApplication();

		// Setup the main layout
		setContentView(R.layout.service_alert_layout);

		// Set fonts
		((TextView) findViewById(R.id.btn_notifications)).setTypeface(
				FontLoader.getHelveticaBold());
		((TextView) findViewById(R.id.btn_refresh)).setTypeface(
				FontLoader.getHelveticaBold());

		TextView title = (TextView) findViewById(R.id.title);
		title.setTypeface(FontLoader.getHelveticaBold());
		// The title shows the system name instead of a fixed header string.
		title.setText(systemName);

		// Get GUI elements
		progressBar = (ProgressBar) findViewById(R.id.progress);

		// The bar is set to indeterminate but kept hidden; nothing in this class shows it again.
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.GONE);

		final ListView lv =
				(ListView) findViewById(R.id.service_alerts_system_list);
		lv.setChoiceMode(ListView.CHOICE_MODE_NONE);
		// The adapter gets the system name and lists notifications for that system only.
		lv.setAdapter(new NotificationsAdapter(this, systemName));
		findViewById(R.id.service_alerts_downloading).setVisibility(View.GONE);
		findViewById(R.id.service_alerts_content).setVisibility(View.VISIBLE);
		findViewById(R.id.menu).setVisibility(View.GONE);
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
