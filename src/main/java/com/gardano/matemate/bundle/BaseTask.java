/*
 * Wraps one HttpRequest: setRequest stores the request and executes it with a listener. That
 * listener's background callbacks fill result through the subclass hooks, and its foreground
 * callbacks hand that result to observer. observer can be set by subclasses or by code in the same
 * package; if it is still null at completion, the result goes nowhere.
 */
package com.gardano.matemate.bundle;

import com.gardano.http.HttpRequest;
import com.gardano.http.HttpResult;
import com.gardano.http.RequestListener;
import com.gardano.matemate.Application;

import org.json.JSONException;

/**
 * A task that runs one HTTP request. Setting the request starts it; the subclass turns the
 * response into a TaskResult on the worker thread (onSuccess, or onFailure when the request or
 * onSuccess failed), and the observer hears onComplete with it on the main thread.
 */
public abstract class BaseTask implements TaskMarker {

	protected Application application;

	/**
	 * Notified once the task completes
	 */
	protected TaskListener observer;

	/**
	 * The kind of task, as given by the subclass
	 */
	protected final int type;

	private HttpRequest request;

	/**
	 * Holds whatever the last background hook returned, which complete then passes to observer;
	 * null until one of the hooks has run.
	 */
	private TaskResult result;

	public BaseTask(final Application application, final int type) {
		this.application = application;
		this.type = type;
	}

	/**
	 * Builds the result of a successful response. Any exception makes the task a failure.
	 */
	public abstract TaskResult onSuccess(HttpResult response) throws JSONException;

	/**
	 * Builds the result of a failed request.
	 */
	public abstract TaskResult onFailure(HttpResult response);

	/**
	 * Starts the given request.
	 */
	protected final void setRequest(final HttpRequest request) {
		this.request = request;
		request.execute(new RequestListener() {
			public void onBackgroundSuccess(HttpResult response) throws JSONException {
				result = BaseTask.this.onSuccess(response);
			}

			public void onBackgroundFailure(HttpResult response) {
				result = BaseTask.this.onFailure(response);
			}

			public void onSuccess(HttpResult response) {
				complete();
			}

			public void onFailure(HttpResult response) {
				complete();
			}
		});
	}

	/**
	 * Stops the request; the observer then hears nothing.
	 */
	public final void cancel() {
		// Before setRequest there is no request, so cancel does nothing.
		if (request != null) {
			request.cancel();
		}
	}

	private void complete() {
		if (observer != null) {
			observer.onComplete(result);
		}
	}
}
