/*
 * Fetches the service-alert notifications for this device and bundle, posts each returned alert as
 * a status-bar notification, then shuts down the UpdatesService. The constructor uses a plain GET
 * when PreferenceHelper reports the alerts up to date. Otherwise it sends a POST whose register
 * form field carries the device, the bundle and the chosen line aliases as JSON. onSuccess marks
 * the alerts up to date and keeps the parsed array in a field for onComplete, which shuts the
 * service down even when processing fails.
 */
package com.gardano.matemate.bundle;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.gardano.android.nycsubwaymap.R;
import com.gardano.http.HttpRequest;
import com.gardano.http.HttpResult;
import com.gardano.matemate.Application;
import com.gardano.matemate.logging.AppLog;
import com.gardano.matemate.service.UpdatesService;
import com.gardano.matemate.storage.PreferenceHelper;
import com.gardano.matemate.ui.RootActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task that downloads realtime service alerts
 * 
 * 
 */
public final class NotificationsTask extends BaseTask implements TaskListener {

	/**
	 * The tag of every alert notification, so that their ids meet no other notification's
	 */
	public static final String NOTIFICATION_TAG = "service_alert";

	/**
	 * The service to shut down once notifications are processed
	 */
	private UpdatesService updatesService;

	private  Application application;
	
	/**
	 * Constructor.
	 * 
	 * @param application The application instance
	 * @param updatesService The updates service to shut down once done
	 */
	public NotificationsTask(final Application application, final UpdatesService updatesService) {
		super(application, 1003);		
		observer = this;
		this.updatesService= updatesService;
		this.application = application;
		
		PreferenceHelper.clearCachedPreferences();
		
		final String url = "http://alerts.example/service_alerts/notifications/" 
								+ application.getBundleAlias() + "/" 
								+ "ANDROID" + "/" 
								+ application.getDeviceUuid();

		AppLog.verbose("NotificationsTask","Notifications starting: " + url);
		
		HttpRequest httpRequest = null;
		// onSuccess sets this up-to-date flag, so later runs send the GET until the flag is set
		// false again.
		if (PreferenceHelper.isServiceAlertsUpToDate(this.application)) {
			httpRequest = HttpRequest.get(this.application, url, 1003);
		} else {
			httpRequest = HttpRequest.post(this.application,url, 1003);
			try {
 
    			final JSONObject json = new JSONObject();
    			json.put("deviceGuid", this.application.getDeviceUuid());
    			json.put("deviceType", "ANDROID");
    			json.put("bundleAlias", this.application.getBundleAlias());
    			final JSONArray serviceAlertIds = new JSONArray();
    			
    			// See if notifications are enabled and in that case what alerts will we want notifications for
    			if (PreferenceHelper.isServiceAlertNotificationsEnabled(this.application)) {
    				final List<String> alertIds = (List<String>) PreferenceHelper.getEnabledServiceAlertIds(this.application);
    				for (final String serviceAlertId : alertIds) {
    					serviceAlertIds.put(serviceAlertId);
    				}
    			}
    			json.put("lineAliases", serviceAlertIds);
    			
    			final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    			// The whole registration travels as one JSON string in the register form field.
    			params.add(new BasicNameValuePair("register", json.toString()));
    			AppLog.verbose("NotificationsTask","Sending notfication reg: " + json);
    			httpRequest.setFormParams(params);
 
			} catch (Exception e) {
				// A JSON error here aborts construction with an unchecked exception, so no
				// half-built request is set.
				throw new RuntimeException(e);
			}
		}
		
		setRequest(httpRequest);
	}

	@Override
	public final TaskResult onSuccess(HttpResult response) throws JSONException {

		AppLog.verbose("NotificationsTask","Download alerts received: " + response.getBody());
		PreferenceHelper.setServiceAlertsUpToDate(application, true);
		// The reply must be a JSON array; otherwise a JSONException leaves onSuccess and alerts
		// keeps its earlier value.
		this.alerts = new JSONArray(response.getBody());
		return new TaskResult(this, 1, "", "");
	}

	/**
	 * Written by onSuccess and read by onComplete; it stays null if onSuccess never assigned it.
	 */
	private JSONArray alerts;
	@Override
	public final void onComplete(final TaskResult result) {
		AppLog.verbose("NotificationsTask","Download alerts on task complete: " + result.isSuccess());
		
		// to avoid any exception issue
		try{
			
		
			String message;
			// A null alerts makes length() throw, which the catch below logs, so no notification
			// is posted.
			for (int i = 0; i < alerts.length(); i++) {
				final JSONObject alert = alerts.getJSONObject(i);
				message = alert.getString("content");
	
				// create the intent and notification
				final Notification notification = new Notification(R.drawable.status_bar_big_icon, message, System
						.currentTimeMillis());
				final Intent intent = new Intent(application, RootActivity.class);
				intent.putExtra("com.gardano.matemate.EXTRA_SERVICE_NOTIF", true);
				PendingIntent contentIntent = PendingIntent.getActivity(application, 0, intent, 0);
				notification.setLatestEventInfo(application, application.getString(R.string.service_alerts_header), message, contentIntent);
				final NotificationManager notificationManager = (NotificationManager) application
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// Each alert uses its index as the id under NOTIFICATION_TAG, so alert i replaces
				// any notification with the same index from an earlier run.
				notificationManager.notify(NOTIFICATION_TAG, i, notification);
			}
			// The stored count never decreases here: with 5 stored and 3 received it stays 5, and
			// with 7 received it becomes 7.
			PreferenceHelper.setServiceAlertNotificationCount(application, Math.max(alerts.length(), PreferenceHelper.getServiceAlertNotificationCount(application)));
		
		} catch(Exception ex) {
			//nothing to see here, just don't want a crash or unpredictable behaviour
			AppLog.logError("NotificationsTask","Failed to process notifications");
		}
		// Placed after the try, so the service is shut down whether or not processing succeeded.
		this.updatesService.shutdown();
	}

	@Override
	public final TaskResult onFailure(HttpResult response) {
		AppLog.verbose("NotificationsTask","Download alerts failed: " + response.getStatusCode());
		final String message = response.getBody();
		return new TaskResult(this, 0, message, null);
	}
}
