/*
 * Worker thread that runs a Looper so DownloadThreadHandler can execute on it. It also provides
 * the download and unzip steps that handler chains together. downloadFile streams an HTTP response
 * into a file and reports progress to the service. extractZip then unpacks that file into a map
 * folder and deletes it, and on any failure removes both the zip and the target folder.
 */
package com.gardano.android.nycsubwaymap;

import android.os.Looper;

import com.gardano.matemate.logging.AppLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class DownloadThread extends Thread {
	DownloadService service;

	DownloadThread(DownloadService service) {
		super();
		this.service = service;
	}

	 /**
	  * Returns the time the connection opened, in seconds since the epoch, which callers store as
	  * the data version; -1 is returned only when no connection object is obtained.
	  */
	 final long downloadFile(String fromUrl, File saveTo, int id, String name) throws Exception {
	 		AppLog.debug("NYCMate-DownloadService", "Starting download of " +
	 				fromUrl + "\nsaving to " + saveTo.getAbsolutePath());
	
	 		// Deleting and recreating the file leaves it empty, so saveTo.length() below is 0 and
	 		// the stream opens without append; each download starts from scratch.
	 		if (saveTo.exists()) {
	 			saveTo.delete();
	 		}
	 		saveTo.createNewFile();
	
	 		byte[] data = new byte[4096];
	 		BufferedOutputStream saveOutput;
	
	 		AppLog.debug("NYCMate-DownloadService", "saveTo.length = " + saveTo.length());
	 		saveOutput = new BufferedOutputStream(new FileOutputStream(saveTo, saveTo.length() > 0), data.length);
	 		URLConnection connection = openConnection(fromUrl);
	 		if (connection != null) {
	 			int fileSize = connection.getContentLength();
	 			long lastMod = System.currentTimeMillis() / 1000;
	
	 			DataInputStream urlStream = new DataInputStream(connection.getInputStream());
	
	 			// Progress 0 is sent before the first read, so listeners see the download begin.
	 			this.service.onDownloadProgress(id, 0, name);
	
	 			int readSoFar = 0, percent = 0, lastPercent = 0;
	 			int bytesRead = 0;
	
	 			// A response without a length (-1) is read to its end.
	 			while (fileSize < 0 || readSoFar < fileSize) {
	 				try {
	 					// Cancellation is checked before every read and surfaces as an exception
	 					// that goes through the close-and-rethrow path below; the partial file
	 					// stays on disk.
	 					if (service.needsReset)
	 						throw new Exception("Cancelled");
	 					bytesRead = urlStream.read(data, 0, data.length);
	 					if (bytesRead < 0) {
	 						break;
	 					}
	 					readSoFar = readSoFar + bytesRead;
	 					saveOutput.write(data, 0, bytesRead);
	 					// For 41000 of 100000 bytes, percent is 41. A report is sent only when
	 					// percent exceeds the last reported value by more than 3, so with
	 					// lastPercent 0 the first report comes at 4. Without a length, percent is
	 					// negative and only the initial 0 is reported.
	 					percent = (int) ((float) readSoFar / fileSize *100);
	 					if (percent > lastPercent + 3) {
	 						lastPercent = percent;
	 						this.service.onDownloadProgress(id, percent, name);
	 					}					
	 				} catch (Exception e) {
	 					urlStream.close();
	 					saveOutput.flush();
	 					saveOutput.close();
	 					throw e;
	 				}
	 			}
	 			
	 			urlStream.close();
	 			saveOutput.flush();
	 			saveOutput.close();
	 			return lastMod;
	 		}
	 		return -1;
	 }

	 /**
	  * Accepts only HttpURLConnection instances and rejects other schemes with an unwrapped
	  * IOException. It follows redirects, uses a 30 second read timeout and accepts only 200 or
	  * 206; every later failure is rethrown as an IOException prefixed "Error connecting: ".
	  */
	 private static URLConnection openConnection(String url) throws IOException
	 {
		 URLConnection connection = new URL(url).openConnection();
		
		 if (!(connection instanceof HttpURLConnection))
		 throw new IOException("Not an HTTP connection");
	 try
	 {
		 HttpURLConnection conn = (HttpURLConnection)connection;
		 conn.setAllowUserInteraction(false);
		 conn.setInstanceFollowRedirects(true);
		
		 long resumeOffset = 0L;
		 if (resumeOffset > 0L)
		 conn.addRequestProperty("Range", "bytes=" + resumeOffset + "-");	 
	 
	  conn.setRequestMethod("GET");
	  conn.setReadTimeout(30000);
	  conn.connect();
	 
	  int responseCode = conn.getResponseCode();
		 if ((responseCode != 200) && (responseCode != 206)) {
		 AppLog.logError("NYCMate-DownloadService", "GOT BAD RESPONSE CODE " + responseCode + " FOR URL: " + url);
		 throw new Exception("No connection: " + responseCode);
		 }
		
		 return conn;
	
	}
	catch (Exception e)
	 {
		 throw new IOException("Error connecting: " + e.getMessage(), e);
	 }
	 }
	/**
	 * Extracts the file at 'file' into the directory at 'path'. 'path' must end
	 * in a slash.
	 */
	final void extractZip(File file, 	String path) throws Exception {
		String root = null;
		ZipInputStream unzip = null;
		FileInputStream input = null;
		File newDirectory = null;
		try {
			int size = 0;
			root = StorageHelper.getStorageRoot(service.getBaseContext());			
			 newDirectory = new File(path);
			if (!newDirectory.exists()) {
				newDirectory.mkdirs();
			}

			input = new FileInputStream(file);
			unzip = new ZipInputStream(new BufferedInputStream(input));
			ZipEntry entry;
			byte[] data = new byte[2048];
			int rd;
			while ((entry = unzip.getNextEntry()) != null) {
				// Entries whose names start with a dot are skipped and do not count toward the
				// entry total.
				if (entry.getName().startsWith(".")) {
					continue;
				}
				
				
				AppLog.debug("NYCMate-DownloadService", "Extracting " + entry.getName());

				BufferedOutputStream output;
				File fileOut;
				
				// The entry nycmate.sqlite is written to the storage root rather than under path,
				// and is not checked against the target directory.
				if (entry.getName().equals("nycmate.sqlite")) {
					fileOut = new File(root + entry.getName());
				} else {
					fileOut = new File(path + entry.getName());
					// Comparing canonical paths rejects entries that resolve outside path, such as
					// "../x", and sends them to the cleanup in the catch block.
					if (!isWithinDirectory(newDirectory, fileOut)) {
						throw new Exception("Invalid entry in zip: " + entry.getName());
					}
				}
				fileOut.createNewFile();
				output = new BufferedOutputStream(new FileOutputStream(fileOut));

				
				while ((rd = unzip.read(data, 0, data.length)) > 0) {
					output.write(data, 0, rd);
				}
				output.flush();
				output.close();
				size++;
			}
			unzip.close();
			// The zip is deleted before the empty check, and an empty archive still ends up in the
			// catch block, which removes the new directory.
			file.delete();
			
			AppLog.debug("NYCMate-DownloadService", "Done Extracting");
			if (size == 0) {
				throw new Exception("No files in zip");
			}
		} catch (Exception e) {
			// On any failure the zip file and the whole target directory are removed, the streams
			// are closed and the original exception is rethrown.
			try {
				StorageHelper.deleteRecursively(file);
				StorageHelper.deleteRecursively(newDirectory);
				if (unzip != null) {
					unzip.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Adding the trailing separator stops a sibling from matching by prefix; for example, base
	 * /data/map/ does not match /data/map2/file.
	 */
	private static boolean isWithinDirectory(File directory, File target) throws IOException {
		String base = directory.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return target.getCanonicalPath().startsWith(base);
	}

	/**
	 * Runs a looper so that work posted to the service's worker handler is
	 * executed on this thread.
	 */
	@Override
	public final void run() {
		// The handler has to be created after Looper.prepare so it binds to this thread. The
		// service's workerHandler stays unset until the thread has started and reached this point.
		Looper.prepare();
		this.service.workerHandler = new DownloadThreadHandler(
				this);
		Looper.loop();
	}
}
