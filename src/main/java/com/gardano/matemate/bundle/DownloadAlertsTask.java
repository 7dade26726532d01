/*
 * Fetches the service alerts for the current bundle with a GET request and stores the raw reply
 * through PreferenceHelper. The constructor builds the URL from the bundle alias and registers the
 * task as its own observer. onSuccess saves the body and returns status 1, and onFailure returns
 * status 0 with the body as its message. onComplete logs either result and hands it to
 * DataManagerService.onAlertsFetched.
 */
package com.gardano.matemate.bundle;

import com.gardano.http.HttpRequest;
import com.gardano.http.HttpResult;
import com.gardano.matemate.Application;
import com.gardano.matemate.logging.AppLog;
import com.gardano.matemate.service.DataManagerService;
import com.gardano.matemate.storage.PreferenceHelper;

/**
 * Task that downloads realtime service alerts
 * 
 * 
 */
public final class DownloadAlertsTask extends BaseTask implements TaskListener {

	/**
	 * The service notified once the alerts are fetched
	 */
	private DataManagerService dataManagerService;

	/**
	 * Constructor.
	 * 
	 * @param ctx The application instance
	 */
	public DownloadAlertsTask(final Application ctx, DataManagerService _dataManagerService) {
		super(ctx, 1002);		
		observer = this;
		dataManagerService = _dataManagerService;
		// Download subway alerts
		final String bundleAlias = ctx.getBundleAlias();
		final String url = "http://alerts.example/service_alerts/bundle/" + bundleAlias;
		
		AppLog.verbose("DownloadServiceAlertsTask","Download alerts starting: " + url);
		setRequest(HttpRequest.get(application, url, 1002));
	}

	@Override
	public final TaskResult onSuccess(HttpResult response) {

		AppLog.verbose("DownloadServiceAlertsTask","Download alerts received: " + response.getBody());
		// The body is saved as received, without parsing, so any reply that reaches onSuccess
		// replaces the stored alerts.
		PreferenceHelper.saveServiceAlerts(application, response.getBody());


		return new TaskResult(this, 1, "", "");
	}

	@Override
	public final void onComplete(final TaskResult result) {
		AppLog.verbose("DownloadServiceAlertsTask","Download alerts on task complete: " + result.isSuccess());
		dataManagerService.onAlertsFetched(result);
	}

	@Override
	public final TaskResult onFailure(HttpResult response) {
		AppLog.verbose("DownloadServiceAlertsTask","Download alerts failed: " + response.getStatusCode());
		final String message = response.getBody();
		return new TaskResult(this, 0, message, null);
	}
}
