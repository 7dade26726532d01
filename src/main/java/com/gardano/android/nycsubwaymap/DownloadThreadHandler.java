/*
 * Carries out download jobs on the DownloadThread looper. Message 3 fetches the initial zip into
 * "nycsubway/", records map 1's version, resets its view state and reports the database as
 * imported. Message 4 fetches map arg1 as alias.zip into a folder named after the alias. Each job
 * runs download, unzip, version record and view reset in that order. Any failure is reported to
 * the service together with an out-of-space flag.
 */
package com.gardano.android.nycsubwaymap;

import android.os.Handler;
import android.os.Message;

import java.io.File;

final class DownloadThreadHandler extends Handler {
	private DownloadThread thread;

	DownloadThreadHandler(DownloadThread thread) {
		super();
		this.thread = thread;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 3: {
			try {
				String root = StorageHelper.getStorageRoot(thread.service
						.getBaseContext());
				File tempDirectory = new File(StorageHelper
						.getTempDirectory(thread.service.getBaseContext())
						+ DownloadService.initZipName);

				if (!tempDirectory.exists()) {
					tempDirectory.createNewFile();
				}

				long modTime = thread.downloadFile(DownloadService.initZipUrl,
						tempDirectory, -1, "");
				this.thread.service.onUnzipping(-1);
				thread.extractZip(tempDirectory, root + "nycsubway/");
				// The connection time returned by downloadFile is saved as map 1's downloaded
				// version.
				thread.service.dataVersions.markDownloaded(1, modTime);
				// The saved view for "nycsubway" is reset to zeros so the new data opens in its
				// default view.
				PrefHelper.saveViewState(thread.service.getBaseContext(),
						"nycsubway", 0, 0, 0.0F);
				thread.service.onDatabaseImported();
			} catch (Exception e) {
				// Disk-full is detected by the platform's message text within the exception message.
				boolean outOfSpace = e.getMessage() != null && e.getMessage().contains("No space left on device");
				thread.service.onInitialDownloadFailed(outOfSpace, e.getMessage());
				e.printStackTrace();
			}
			break;
		}
		case 4: {
			int mapId = msg.arg1;
			try {
				String nycsubwayPath = StorageHelper
						.getStorageRoot(thread.service.getBaseContext());
				// Alias and name come from the service's database; if that database is null, the
				// resulting exception is reported as a download failure.
				String alias = this.thread.service.database.getMapAlias(mapId);
				String name = this.thread.service.database.getMapName(mapId);

				String mapZipName = alias + ".zip";
				File zipFile = new File(StorageHelper.getTempDirectory(thread.service
						.getBaseContext())
						+ mapZipName);

				if (!zipFile.exists()) {
					zipFile.createNewFile();
				}

				// For alias "x" the URL is baseUrl followed by "x.zip", the same name used for the
				// temp file.
				String url = DownloadService.baseUrl + mapZipName;

				thread.service.notificationManager
						.cancel(R.layout.old_main);
				this.thread.service.onDownloadStarting();
				long modTime = thread.downloadFile(url, zipFile, mapId, name);
				this.thread.service.onUnzipping(mapId);
				thread.extractZip(zipFile, nycsubwayPath + alias + "/");
				thread.service.dataVersions.markDownloaded(mapId, modTime);
				PrefHelper.saveViewState(thread.service.getBaseContext(), alias,
						0, 0, 0.0F);
				this.thread.service.onMapDownloaded(mapId);
			} catch (Exception e) {
				boolean outOfSpace = e.getMessage() != null && e.getMessage().contains("No space left on device");
				thread.service.onMapDownloadFailed(mapId, outOfSpace,
						e.getMessage());
				e.printStackTrace();
			}
			break;
		}
		}
	}
}
