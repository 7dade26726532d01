/*
 * Fetches the upcoming arrivals for one station with a GET request and turns the JSON reply into a
 * list of TrainTime objects. The list is carried as the result payload. The listener passed to the
 * constructor becomes the observer that receives the result. onSuccess lets JSON errors propagate,
 * while onFailure returns status 0 with the response body as the message.
 */
package com.gardano.matemate.bundle;

import com.gardano.http.HttpRequest;
import com.gardano.http.HttpResult;
import com.gardano.matemate.Application;
import com.gardano.matemate.logging.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task that downloads the next train times for a station
 * 
 * 
 */
public final class NextTrainTask extends BaseTask {

	/**
	 * See {@link TrainTime}
	 */
	private List trains;

	/**
	 * Constructor.
	 * 
	 * @param ctx application context
	 * @param stationId station id to download the train times for
	 * @param listener task listener to notify once run
	 */
	public NextTrainTask(Application ctx, String stationId, TaskObserver listener) {
		super(ctx, 1002);
		observer = listener;

		// Download next train times
		final String nextTrainUrl = "http://subway.example/web/requestSubwayData/getStation/" + stationId + "/";
		setRequest(HttpRequest.get(application, nextTrainUrl, 1005));
	}

	@Override
	public final TaskResult onSuccess(HttpResult response) throws JSONException {

		AppLog.verbose("DownloadServiceAlertsTask", "Download next train received: " + response.getBody());
		final JSONObject realTimeObject = new JSONObject(response.getBody());
		long timestamp = realTimeObject.getLong("timestamp");
		// The server timestamp is in seconds and is replaced with device time when it differs from
		// the device clock by more than 10 seconds; for example, 1000 s against a clock at
		// 1,015,000 ms differs by 15,000 ms and becomes 1015.
		if (Math.abs(timestamp * 1000 - System.currentTimeMillis()) > 10 * 1000) {
			timestamp = System.currentTimeMillis() / 1000;
			AppLog.verbose("DownloadServiceAlertsTask", "replaced timestamp");
		}
		final JSONArray times = realTimeObject.getJSONArray("times");

		trains = new ArrayList();
		for (int i = 0; i < times.length(); i++) {
			final JSONObject t = times.getJSONObject(i);
			// North is read as a string, so only a case-insensitive "true" gives 1 and every other
			// value gives 0; every train shares the one adjusted timestamp.
			final TrainTime train = new TrainTime(timestamp, t.getString("route_id"), t.getString("headsign"), t
					.getString("North").equalsIgnoreCase("true") ? 1 : 0, t.getInt("secondsToArrival"));
			trains.add(train);
		}

		return new TaskResult(this, 1, "", trains);
	}

	@Override
	public final TaskResult onFailure(HttpResult response) {
		AppLog.verbose("DownloadServiceAlertsTask", "Download next train failed: " + response.getStatusCode());
		final String message = response.getBody();
		return new TaskResult(this, 0, message, null);
	}
}
