/*
 * Runs one file download on an AsyncTask background thread and streams it to the save path. It
 * then unpacks the file either as a bundle or as a map in a directory named after the alias.
 * Throughout, it keeps the progress bar of an ongoing status-bar notification current. The
 * constructor deletes any old file and builds the notification. doInBackground runs download(),
 * which publishes percentages that onProgressUpdate copies into the notification view before
 * calling the service's onDownloadUpdate. The final TaskResult reaches the service's
 * onDownloadComplete from onPostExecute, or from onCancelled with status 1 when the task was
 * cancelled.
 */
package com.gardano.matemate.bundle;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.gardano.android.nycsubwaymap.R;
import com.gardano.files.ZipHelper;
import com.gardano.matemate.Application;
import com.gardano.matemate.logging.AppLog;
import com.gardano.matemate.service.DataManagerService;
import com.gardano.matemate.storage.StorageHelper;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Task for downloading bundles and maps
 * 
 * 
 */
public final class DownloadTask extends AsyncTask implements TaskMarker {

	/**
	 * The type of download (1000 for maps, 1001 for bundles)
	 */
	private int type;

	/**
	 * The identifier of this download
	 */
	private int id;

	/**
	 * The alias of the downloading bundle, also used as the map directory name
	 */
	private String alias;

	/**
	 * The service instance
	 */
	private DataManagerService service;

	/**
	 * The URL to download from
	 */
	private String url;

	/**
	 * The path the downloaded file is saved to
	 */
	private String savePath;
	
	/**
	 * The name shown in the notification
	 */
	private String name;

	/**
	 * A boolean to determine whether downloading is happening or not
	 */
	private boolean running;
	
	/**
	 * The notification instance used for showing download progress
	 */
	private Notification notification;
	
	/**
	 * The progress value (percent complete)
	 */
	private int progress;
	
	/**
	 * The notification view holding the progress bar.
	 */
	private RemoteViews notificationView;
	
	/**
	 * The saved status message
	 */
	private String statusMessage;
	
	/**
	 * The final save of the downloaded file
	 */
	private File saveFile;
	
	/**
	 * Constructor
	 * 
	 * @param service Service for sending back updates
	 * @param url The source URL to download from
	 * @param saveTo the final save location
	 * @param alias the bundle alias
	 * @param name the name shown in the notification
	 */
	public DownloadTask(final DataManagerService service, final int type, final String alias, final String url, final String saveTo, final String name, final int id) {
		this.service = service;
		this.type = type;
		this.url = url;
		this.savePath = saveTo;
		this.name = name;
		this.alias = alias;
		this.id = id;
		// The File is kept for download() and for the deletion below; because clone() calls this
		// constructor again, cloning also deletes whatever the earlier task wrote to the same
		// path.
		this.saveFile = new File(saveTo);
		
		//delete the file if it exists
		if (saveFile.exists())
			saveFile.delete();
		
		progress = 0;
		
		//build a new notification
		final String notificationMessage = service.getString(this.type == 1000 
				? R.string.download_notification_map
				: R.string.download_notification_bundle, this.name);
		// Type 1000 selects the map text and any other type the bundle text, both formatted with
		// the display name; the same text serves as the ticker and as the label in the custom
		// view.
		notification = new Notification(R.drawable.status_bar_icon, notificationMessage, System
				.currentTimeMillis());
		notificationView = new RemoteViews(service.getPackageName(), R.layout.downloading_notification_layout);
		notificationView.setImageViewResource(R.id.downloading_notification_image, R.drawable.status_bar_big_icon);
		notificationView.setTextViewText(R.id.downloading_notification_text, notificationMessage);
		// The bar starts indeterminate at 0 of 100 and stays that way until download() publishes a
		// percentage.
		notificationView.setProgressBar(R.id.downloading_notification_progress, 100,0, true);
		// Tapping the notification starts DataManagerService through a PendingIntent with request
		// code 0.
		final Intent notificationIntent = new Intent(service, DataManagerService.class);
        final PendingIntent contentIntent = PendingIntent.getService(service, 0,
                notificationIntent, 0);
        notification.contentIntent = contentIntent;
        notification.contentView = notificationView;
        // FLAG_ONGOING_EVENT keeps the notification from being dismissed by the user while it is
        // shown.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
	}
	
	/**
	 * Opens an HTTP url connection
	 * 
	 * @param urlString the url from which to establish a connection
	 * @param currentLength the byte offset to resume from, used for the Range header when positive
	 * @return the connected url connection
	 */
	private static URLConnection openConnection(final String urlString, final long currentLength) throws IOException {

		URLConnection urlConnection = null;
		final URL url = new URL(urlString);
		urlConnection = url.openConnection();
		// Only HTTP connections are configured; any other kind of connection falls through to the
		// IOException at the end.
		if (urlConnection instanceof HttpURLConnection) {
			try {
				((HttpURLConnection) urlConnection).setAllowUserInteraction(false);
				((HttpURLConnection) urlConnection).setInstanceFollowRedirects(true);
				// A Range header asks the server to resume from the given byte offset; with 0 or
				// less the whole file is requested.
				if (currentLength > 0) {
					((HttpURLConnection) urlConnection).addRequestProperty("Range", "bytes=" + currentLength + "-");
				}
				((HttpURLConnection) urlConnection).setRequestMethod("GET");
				((HttpURLConnection) urlConnection).setReadTimeout(30000);
				((HttpURLConnection) urlConnection).connect();
				final int responseCode = ((HttpURLConnection) urlConnection).getResponseCode();
				// 200 carries the full body and 206 the requested range, so both are accepted; any
				// other code, such as 404, becomes an IOException.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					return urlConnection;
				} else if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
					return urlConnection;
				} else {
					throw new IOException("Got response code: " + responseCode);
				}
			} catch (Exception e) {
				AppLog.errorWithThrowable("DownloadTask", "Error connecting to: " + urlString, e);
				// IOExceptions, including the one for a bad response code, are rethrown as they
				// are; any other exception is wrapped, so callers only ever see IOException.
				if (e instanceof IOException) {
					throw (IOException)e;
				}
				throw new IOException("Error connecting: " + e.getMessage());
			}
		}
		throw new IOException("Not an HTTP connection");
	}

	/**
	 * Downloads a file
	 * 
	 * @return the result of the download
	 */
	private TaskResult download() {	
		// Marks the task as running; it is set back to false only in onPostExecute.
		running = true;
		// The same 4096 bytes size both each read and the output stream's buffer.
		final byte[] buffer = new byte[4096];
		InputStream in = null;
		OutputStream out = null;
		try {
			final long currentLength = 0L;
			AppLog.verbose("DownloadTask","Going to save " + url + " to " + saveFile.getAbsolutePath() + " starting at offset: " + currentLength);
			// Opening with append false truncates the file, so saveFile.length() on the next line
			// is 0 and openConnection sends no Range header.
			out = new BufferedOutputStream(new FileOutputStream(saveFile, false), buffer.length);
			final URLConnection urlConnection = openConnection(url, saveFile.length());
			if (urlConnection == null && currentLength > 0) {
				AppLog.logError("DownloadTask", "THE CONNECTION IS NULL!");
				if (saveFile.exists() && !saveFile.delete()) {
					return new TaskResult(this, 0,
												service.getString(R.string.download_error_delete_failed, saveFile.getAbsolutePath()), null);
				} else {
					return download();
				}
			}

			// getContentLength() is -1 when the server sends no length, which makes totalSize
			// negative; currentLength adds nothing, since it is 0.
			final int totalSize = urlConnection.getContentLength() + (int) currentLength;
			in = new DataInputStream(urlConnection.getInputStream());
			int bytesRead;
			int bytesTotal = 0;
			int lastPercent = 0;
			int currentPercent = 0;
			// Publishing 0 first makes the notification bar indeterminate while the first bytes
			// arrive.
			publishProgress(0);
			statusMessage = service.getString(type == 1001 ? R.string.download_bundle_retrieve : R.string.download_map_retrieve);

			// A response without a length (-1) is read to its end.
			while (totalSize < 0 || bytesTotal < totalSize) {
				// Cancellation is checked before each read; the result built here is not delivered
				// by onPostExecute, because a cancelled AsyncTask calls onCancelled instead.
				if (isCancelled()) {
					return  new TaskResult(this, 1,
							service.getString(R.string.download_cancelled), null);
				}
				bytesRead = in.read(buffer, 0, buffer.length);

				// A negative count marks end of stream, which is how the loop ends when the length
				// was unknown.
				if (bytesRead < 0)
					break;

				out.write(buffer, 0, bytesRead);
				bytesTotal += bytesRead;
				// The division is done in float to avoid integer truncation, so 4096 of 100000
				// bytes gives 4; with an unknown length totalSize is -1, the percent is negative
				// and is never published.
				currentPercent = (int) (((float) bytesTotal / totalSize) * 100);
				// Progress is published only after it rises by more than 3 points: starting from
				// 0, 4 is published, and the next update then needs more than 7, which limits
				// notification redraws.
				if (currentPercent > (lastPercent + 3)) {
					lastPercent = currentPercent;
					publishProgress(currentPercent);
				}
			}
			// Both streams are closed before unpacking so all buffered bytes are on disk; the
			// finally block closes them again and ignores any errors.
			try {
				in.close();
			} catch (Exception e) {
			}
			try {
				out.close();
			} catch (Exception e) {
			}

			statusMessage = service.getString(type == 1001 ? R.string.download_bundle_unzip : R.string.download_map_unzip);
			// Publishing 0 turns the bar back to indeterminate while unpacking, since unzipping
			// reports no percentage.
			publishProgress(0);
			
			final Application ctx = service.getAppInstance();
			// Type 1001 is unpacked by the Application; every other type is treated as a map.
			if (type == 1001) {
				ctx.unpackBundle(saveFile);
			} else {
				// unpack the map into its own directory named after the alias
				try {
					final String rootPath = StorageHelper.getBundleDirectory(ctx);
					final String mapPath = StorageHelper.getBundleDirectory(ctx) + File.separator + this.alias + File.separator;
					// The bundle directory is created first, then mkdirs builds the alias
					// directory along with any missing parent.
					new File(rootPath).mkdir();
					final File mapDir = new File(mapPath);
					mapDir.mkdirs();
					ZipHelper.unzip(saveFile, mapDir);
				} catch (Exception e) {
					AppLog.errorWithThrowable("Application", "Failed to unpack bundle", e);
					// Wrapping lets the outer catch turn an unzip failure into a status 0 result
					// carrying the message.
					throw new RuntimeException(e);
				}
			}
			// 100 marks completion, and onProgressUpdate shows it as an indeterminate bar.
			publishProgress(100);
			
			return new TaskResult(this, 1, null, null);

		} catch (Exception E) {
			AppLog.errorWithThrowable("DownloadTask", "DOWNLOAD FAILED: " + url, E);
			// Any failure while connecting, reading or unpacking is returned as status 0, with the
			// exception as payload, instead of being thrown.
			return new TaskResult(this, 0, E.getMessage(), E);
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (Exception e) {
				}
			if (out != null)
				try {
					out.close();
				} catch (Exception e) {
				}
		}
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		AppLog.debug("DownloadTask","Starting download of " + url + "\nsaving to " + saveFile.getAbsolutePath());
		return download();
	}

	/**
	 * Called upon task cancel
	 */
	@Override
	protected final void onCancelled() {
		super.onCancelled();
		AppLog.logError("DownloadTask", "DOWNLOAD CANCELLED");
		// AsyncTask calls this method instead of onPostExecute after a cancel, so the service
		// still receives onDownloadComplete, here with status 1 and no message.
		this.service.onDownloadComplete(this, new TaskResult(this, 1, null, null));
	}
	
	/**
	 * Called upon completion with a task result
	 */
	@Override
	protected final void onPostExecute(Object result) {
		TaskResult taskResult = (TaskResult) result;
		// Cleared before the service is told, so isRunning() already reports false when
		// onDownloadComplete looks at this task.
		running = false;
		if (this.service != null)
			this.service.onDownloadComplete(this, taskResult);
	}
	
	/**
	 * Updates the progress bar
	 */
	@Override
	protected final void onProgressUpdate(Object[] values) {
		progress = (Integer) values[0];
		AppLog.verbose("DownloadTask", "Downloading, percent = " + progress);
		// 0 and 100 are shown as an indeterminate bar; these values are published when the
		// transfer starts, when unpacking starts and at completion, and values in between show as
		// a percentage.
		notificationView.setProgressBar(R.id.downloading_notification_progress, 100, progress, progress == 0 || progress == 100);
		// The service is called only after the progress field and the view are updated, so both
		// already hold the new value when it reads them.
		this.service.onDownloadUpdate(this);
	}
	
	/**
	 * Gets the unique identifier
	 * @return
	 */
	public final int getId() {
		return this.id;
	}
	
	/**
	 * Returns the notification associated with this download
	 * @return
	 */
	public final Notification getNotification() {
		return notification;
	}
	
	/**
	 * Tests whether this is running or not
	 * @return
	 */
	public final boolean isRunning() {
		return running;
	}
	
	/**
	 * Clones a task with new notification and intent
	 */
	@Override
	public final Object clone () {
		// A new instance is needed because an AsyncTask can run only once; the constructor also
		// deletes the saved file and builds a fresh notification.
		return new DownloadTask(this.service, this.type, this.alias, this.url, this.savePath, this.name, this.id);
	}
	
	/**
	 * Gets the bundle alias
	 * @return
	 */
	public final String getAlias() {
		return alias;
	}

	/**
	 * Gets the current status message
	 */
	public final String getStatusMessage(){
		return statusMessage;
	}

	public final int getType() {
		return type;
	}

	public final int getProgress() {
		return this.progress;
	}
}
