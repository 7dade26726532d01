/*
 * Shows the alerts for one system, named by the EXTRA_SERVICE_ALERT_SYSTEM intent extra, as a list
 * with a notifications button and a refresh button. A refresh sends message 10 to the service and
 * shows a spinner. When the Application delivers message 9 to this listener, cached preferences
 * are cleared, the list is rebuilt and the spinner is hidden. Key events are forwarded to
 * RootActivity, and the listener added in onCreate is removed in onDestroy.
 */
package com.gardano.matemate.ui;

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
import com.gardano.matemate.logging.AppLog;
import com.gardano.matemate.storage.FontLoader;
import com.gardano.matemate.storage.PreferenceHelper;
import com.gardano.matemate.storage.TextViewFactory;
import com.gardano.matemate.ui.adapters.ServiceAlertAdapter;

/**
 * Displays service alerts
 */
public class ServiceAlertActivity
    extends DBSimpleSubordinateActivity
    implements NavigationItem, MessageHandler
{

    private Application application;

    /**
     * Read only system name to take alerts from
     */
    private String systemName;

    /**
     * Progress used while refreshing
     */
    private ProgressBar progressBar;

    @Override
    public final Intent addExtras(final Intent intent)
    {
        // Writes the system name back under the key onCreate reads, so an intent rebuilt from this
        // activity shows the same system.
        intent.putExtra("com.gardano.matemate.EXTRA_SERVICE_ALERT_SYSTEM", systemName);
        return intent;
    }

    /**
     * Load the alert list
     */
    private void loadAlerts()
    {
        // Each call builds a fresh adapter for systemName, switches from the downloading panel to
        // the content panel, and rewires both buttons. It runs from onCreate and after each
        // message 9.
        final ListView systemList = (ListView) findViewById(R.id.service_alerts_system_list);

        systemList.setChoiceMode(ListView.CHOICE_MODE_NONE);
        systemList.setAdapter(new ServiceAlertAdapter(this, systemName));
        systemList.invalidate();
        findViewById(R.id.service_alerts_downloading).setVisibility(View.GONE);
        findViewById(R.id.service_alerts_content).setVisibility(View.VISIBLE);

        findViewById(R.id.btn_notifications).setOnClickListener(new OpenNotificationSystemsListener(this));
        findViewById(R.id.btn_refresh).setOnClickListener(new ServiceAlertActionListener(this));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The extra is read before loadAlerts, which passes it to the adapter.
        systemName = getIntent().getStringExtra("com.gardano.matemate.EXTRA_SERVICE_ALERT_SYSTEM");
        application = (Application) getApplication();

        setContentView(R.layout.service_alert_layout);
        ((TextView) findViewById(R.id.btn_notifications)).setTypeface(FontLoader.getHelveticaBold());
        ((TextView) findViewById(R.id.btn_refresh)).setTypeface(FontLoader.getHelveticaBold());
        final TextView titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setTypeface(FontLoader.getHelveticaBold());
        titleTextView.setText(getString(R.string.service_alerts_header));

        progressBar = (ProgressBar) findViewById(R.id.progress);
        // The spinner stays hidden until a refresh request has been sent.
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);

        loadAlerts();

        // Paired with removeListener in onDestroy, so messages stop once this activity is gone.
        Application.getInstance().addListener(this);
    }

    public final void refreshAlerts()
    {
        try
        {
            AppLog.verbose("ServiceAlertActivity", "Refresh Clicked");
            // A failed send is only logged. The spinner is shown only after the send returns.
            Application.getInstance().sendToService(Message.obtain(null, 10));
            AppLog.verbose("ServiceAlertActivity", "Refresh Sent");
            progressBar.setVisibility(View.VISIBLE);
        }
        catch (Exception ex)
        {
            AppLog.errorWithThrowable("ServiceAlertActivity", "Error occured while sending refresh request", ex);
        }
    }


    /**
     * Override and ignore the back key
     */
    @Override
    public void onBackPressed()
    {
        // Back is ignored here because onKeyUp forwards every key release to RootActivity, which
        // handles Back.
        AppLog.verbose("ServiceAlertActivity", "Service alert back pressed");
    }

    /**
     * Forward key events to the root activity
     *
     * @param keyCode code to send to root activity
     * @param msg     event to send to root activity
     * @return response from root activity
     */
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
        // The navigation label is the system name from the intent.
        return TextViewFactory.createLabelView(this, systemName);
    }

    @Override
    public final void onMessage(final Message msg)
    {
        switch (msg.what)
        {
            // Message 9: cached preferences are cleared first so the rebuilt list reads fresh
            // data; then the spinner is hidden.
            case 9:
                PreferenceHelper.clearCachedPreferences();
                loadAlerts();
                progressBar.setVisibility(View.GONE);
                break;
        }
    }
}
