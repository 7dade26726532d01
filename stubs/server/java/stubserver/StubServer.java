package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's remote servers (client.example, alerts.example, subway.example and, for
 * the legacy screens, maps-android.example and client.updates.example). One HTTP server on
 * 127.0.0.1:80 answers every host from the files in stubs/data: bundle info, the files the
 * bundle info names, service alerts and their images, alert registrations and notifications,
 * next trains computed from a schedule, and the legacy packages with their dates. The JVM
 * reaches it through stubs/hosts.
 */
public final class StubServer {

	private final File data;
	private final HttpServer server;
	/** The bundle info the bundleVersion endpoint answers. */
	private JSONObject bundleInfo;
	/** Publication dates (epoch seconds) of legacy packages, where they differ from the file's. */
	private final Map<String, Long> legacyDates = new HashMap<String, Long>();
	/** When set, files are sent in chunks, without a Content-Length, as some servers do. */
	public volatile boolean chunked;
	/** Lines each device follows, by device id. */
	private final Map<String, Set<String>> followed = new HashMap<String, Set<String>>();

	private StubServer(File data, int port) throws IOException, JSONException {
		this.data = data;
		this.bundleInfo = new JSONObject(read(new File(data, "bundle_version.json")));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	/** Starts the server on port 80 with the data in stubs/data. */
	public static StubServer start() throws Exception {
		StubServer stub = new StubServer(new File("stubs/data").getAbsoluteFile(), 80);
		stub.server.start();
		return stub;
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Publishes a new version of the bundle: a higher versionNumber, its package
	 * bundles/<alias>_<version>.zip and a new lastUpdated.
	 */
	public synchronized void publishBundleVersion(int versionNumber) throws JSONException {
		bundleInfo.put("versionNumber", versionNumber);
		bundleInfo.put("url", "http://client.example/bundles/" + bundleInfo.getString("alias") + "_" + versionNumber + ".zip");
		bundleInfo.put("lastUpdated", bundleInfo.getLong("lastUpdated") + 1);
	}

	/** Publishes a new version of one map, whose package is maps/<alias>_<version>.zip. */
	public synchronized void publishMapVersion(String alias, int versionNumber) throws JSONException {
		JSONArray maps = bundleInfo.getJSONArray("maps");
		for (int i = 0; i < maps.length(); i++) {
			if (maps.getJSONObject(i).getString("alias").equals(alias)) {
				maps.getJSONObject(i).put("versionNumber", versionNumber);
				maps.getJSONObject(i).put("url", "http://client.example/maps/" + alias + "_" + versionNumber + ".zip");
			}
		}
		bundleInfo.put("lastUpdated", bundleInfo.getLong("lastUpdated") + 1);
	}

	/** Publishes a new edition of a legacy package: its date becomes an hour from now. */
	public synchronized void publishLegacyPackage(String fileName) {
		legacyDates.put(fileName, System.currentTimeMillis() / 1000 + 3600);
	}

	/** The lines the device has registered for its alert notifications. */
	public Set<String> followedLines(String device) {
		synchronized (followed) {
			return followed.containsKey(device) ? new HashSet<String>(followed.get(device)) : new HashSet<String>();
		}
	}

	/** The legacy packages held, each with its date: [{"filename", "last_mod_date"}]. */
	private synchronized String legacyPackages() throws JSONException {
		JSONArray list = new JSONArray();
		File[] files = new File(new File(data, "www"), "maps-android.example").listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			Long date = legacyDates.get(files[i].getName());
			JSONObject entry = new JSONObject();
			entry.put("filename", files[i].getName());
			entry.put("last_mod_date", date != null ? date.longValue() : files[i].lastModified() / 1000);
			list.put(entry);
		}
		return list.toString();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String host = exchange.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":.*$", "");
			String path = exchange.getRequestURI().getPath();
			String method = exchange.getRequestMethod();
			Map<String, String> form = "POST".equals(method) ? parseForm(exchange.getRequestBody()) : new HashMap<String, String>();

			if (host.equals("client.example") && path.equals("/app/client/bundleVersion")) {
				send(exchange, 200, bundleVersion(form.get("bundleAlias")));
			} else if (host.equals("alerts.example") && path.startsWith("/service_alerts/bundle/")) {
				File alerts = alertsFile(path.substring("/service_alerts/bundle/".length()));
				if (alerts.exists()) {
					send(exchange, 200, read(alerts));
				} else {
					send(exchange, 404, "Not Found");
				}
			} else if (host.equals("alerts.example") && path.startsWith("/service_alerts/notifications/")) {
				send(exchange, 200, notifications(path.substring("/service_alerts/notifications/".length()).split("/"), form.get("register")));
			} else if (host.equals("subway.example") && path.startsWith("/web/requestSubwayData/getStation/")) {
				send(exchange, 200, nextTrains(path.substring("/web/requestSubwayData/getStation/".length()).replace("/", "")));
			} else if (host.equals("client.updates.example") && path.equals("/client/legacyAndroid")) {
				send(exchange, 200, legacyPackages());
			} else {
				sendFile(exchange, new File(new File(data, "www"), host + path));
			}
		} catch (Exception e) {
			send(exchange, 500, String.valueOf(e));
		}
	}

	private synchronized String bundleVersion(String alias) throws JSONException {
		if (alias != null && alias.equals(bundleInfo.getString("alias"))) {
			JSONObject answer = new JSONObject(bundleInfo.toString());
			answer.put("success", true);
			return answer.toString();
		}
		JSONObject answer = new JSONObject();
		answer.put("success", false);
		answer.put("message", "Unknown bundle: " + alias);
		return answer.toString();
	}

	private File alertsFile(String bundleAlias) {
		return new File(new File(data, "alerts"), bundleAlias + ".json");
	}

	/**
	 * parts: bundleAlias, platform, deviceUuid. A registration replaces the lines the device
	 * follows; either way the answer is one {"content"} per current alert on those lines.
	 */
	private String notifications(String[] parts, String register) throws Exception {
		String device = parts.length > 2 ? parts[2] : "";
		synchronized (followed) {
			if (register != null) {
				Set<String> lines = new HashSet<String>();
				JSONArray aliases = new JSONObject(register).getJSONArray("lineAliases");
				for (int i = 0; i < aliases.length(); i++) {
					lines.add(aliases.getString(i));
				}
				followed.put(device, lines);
			}
		}
		Set<String> lines = followed.get(device);
		JSONArray answer = new JSONArray();
		File alerts = alertsFile(parts[0]);
		if (lines != null && alerts.exists()) {
			JSONArray services = new JSONObject(read(alerts)).getJSONArray("services");
			for (int s = 0; s < services.length(); s++) {
				JSONArray serviceLines = services.getJSONObject(s).getJSONArray("lines");
				for (int l = 0; l < serviceLines.length(); l++) {
					JSONObject line = serviceLines.getJSONObject(l);
					if (lines.contains(line.getString("alias"))) {
						JSONObject alert = new JSONObject();
						alert.put("content", line.getString("content").replaceAll("<[^>]*>", "").trim());
						answer.put(alert);
					}
				}
			}
		}
		return answer.toString();
	}

	/**
	 * The departures at the stop in the coming hour, from the schedule: each entry runs every
	 * headway seconds from first to last (seconds of the day), every day.
	 */
	private String nextTrains(String stopId) throws Exception {
		Calendar now = Calendar.getInstance();
		int secondsOfDay = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
		JSONObject schedule = new JSONObject(read(new File(data, "schedule.json")));
		JSONArray times = new JSONArray();
		JSONArray entries = schedule.optJSONArray(stopId);
		for (int i = 0; entries != null && i < entries.length(); i++) {
			JSONObject entry = entries.getJSONObject(i);
			int headway = entry.getInt("headway");
			int last = entry.getInt("last");
			for (int t = entry.getInt("first"); t <= last; t += headway) {
				// After the last train of the day come the first ones of the next.
				int wait = (t - secondsOfDay + 86400) % 86400;
				if (wait < 3600) {
					JSONObject train = new JSONObject();
					train.put("route_id", entry.getString("route_id"));
					train.put("headsign", entry.getString("headsign"));
					train.put("North", entry.getBoolean("north") ? "true" : "false");
					train.put("secondsToArrival", wait);
					times.put(train);
				}
			}
		}
		JSONObject answer = new JSONObject();
		answer.put("timestamp", System.currentTimeMillis() / 1000);
		answer.put("times", times);
		return answer.toString();
	}

	private static Map<String, String> parseForm(InputStream body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String text = new String(body.readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private void sendFile(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile()) {
			send(exchange, 404, "Not Found");
			return;
		}
		exchange.sendResponseHeaders(200, chunked ? 0 : file.length());
		try (OutputStream out = exchange.getResponseBody()) {
			Files.copy(file.toPath(), out);
		}
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
