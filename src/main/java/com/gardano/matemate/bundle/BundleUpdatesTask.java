/*
 * Asks the server, with a form POST, for the current version of this app's bundle for the given
 * platform, environment and app version, and refreshes the stored bundle information when its
 * lastUpdated value has changed. The constructor builds the request, and the task registers itself
 * as its own observer. onSuccess compares the reply with Application.getBundleInfo(). Only on a
 * change does it write the whole reply and notify the DataManagerService clients. It turns a reply
 * whose success flag is false into an exception, onFailure packs the body of a failed HTTP call
 * into a status 0 result, and onComplete only logs.
 */
package com.gardano.matemate.bundle;

import com.gardano.android.nycsubwaymap.R;
import com.gardano.http.HttpRequest;
import com.gardano.http.HttpResult;
import com.gardano.matemate.Application;
import com.gardano.matemate.logging.AppLog;
import com.gardano.matemate.service.DataManagerService;
import com.gardano.matemate.storage.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class BundleUpdatesTask extends BaseTask implements TaskListener {

	private DataManagerService dataManagerService;
	private Application application;

	
	public BundleUpdatesTask(final Application application, final DataManagerService dataManagerService) {
		super(application, 1003);
		
		observer = this;
		this.dataManagerService = dataManagerService;
		this.application = application;
		
		PreferenceHelper.clearCachedPreferences();
		
		final String url = "http://client.example/app/client/bundleVersion";

		AppLog.verbose("BundleUpdatesTask ","Bundle update starting: " + url);
		
			final String appVersion = application.getAppVersionName();
			
			final String envAlias = application.getString(R.string.env_alias); 
			
			final String bundleAlias = application.getBundleAlias();
					
			AppLog.verbose("BundleUpdatesTask ","Getting updates for " 
							+ bundleAlias + "/"
							+ appVersion + "/"
							+ "android" + "/"
							+ envAlias);
		
			final HttpRequest httpRequest = HttpRequest.post(application, url, 1004);
			final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			// The four form fields together select which bundle version the server reports;
			// platformAlias is always the constant android.
			params.add(new BasicNameValuePair("bundleAlias", bundleAlias));
			params.add(new BasicNameValuePair("platformAlias", "android")); 
			params.add(new BasicNameValuePair("envAlias", envAlias));
			params.add(new BasicNameValuePair("appVersion", appVersion));
			httpRequest.setFormParams(params);
 

		
		setRequest(httpRequest);
	}

	@Override
	public final TaskResult onSuccess(HttpResult response) {

		try {
			final String json = response.getBody();
			AppLog.verbose("BundleUpdatesTask ","Bundle updates received: " + json);
			final JSONObject results = new JSONObject(response.getBody());
	
			// A reply without a success key makes getBoolean throw a JSONException, which the
			// catch below rethrows like any other failure.
			if (results.getBoolean("success")) {
				
				JSONObject bundleJson = application.getBundleInfo();
				
				//check if we need to update the bundle stored in preferences
				if (bundleJson.has("lastUpdated") == false || bundleJson.getLong("lastUpdated") != results.getLong("lastUpdated")) {
					// The raw reply text is written first and the clients are notified after it,
					// so any client reacting to the notice finds the new info already stored.
					application.writeBundleInfo(json);
					this.dataManagerService.notifyClients(16, 0, 0, null);
				} else {
					AppLog.verbose("BundleUpdatesTask ","Bundle information is up to date");
				}
				
			} else {
				// The server's message is used when present, otherwise the localized unknown_error
				// text; either way the exception leaves onSuccess through the catch below.
				throw new Exception(results.has("message") ? results.getString("message") : this.dataManagerService.getString(R.string.unknown_error));
			}
			
		} catch (Throwable ex) {
			// rethrown unchanged, checked exceptions included
			throw BundleUpdatesTask.<RuntimeException>rethrow(ex);
		}
		 

		// Reached only when nothing was thrown, so status 1 covers both the changed and the
		// already up-to-date case.
		return new TaskResult(this, 1, "", "");
	}
	
	/**
	 * Logs the result of the update check
	 */
	@Override
	public final void onComplete(final TaskResult result) {
		AppLog.verbose("BundleUpdatesTask ","Download updates on task complete: " + result.isSuccess());
	}

	@Override
	public final TaskResult onFailure(HttpResult response) {
		AppLog.verbose("BundleUpdatesTask ","Download alerts failed: " + response.getStatusCode());
		final String message = response.getBody();
		return new TaskResult(this, 0, message, null);
	}

	/**
	 * Throws any Throwable without wrapping it: the cast to the type parameter T is erased at run
	 * time, so checked exceptions get past the compiler unchanged, and the RuntimeException return
	 * type lets callers write throw so the compiler sees that path end, though no value is ever
	 * returned.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
