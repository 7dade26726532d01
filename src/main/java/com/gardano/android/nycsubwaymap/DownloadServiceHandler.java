/*
 * Handles client messages for DownloadService by working directly on its client list, download
 * queue and database fields.
 */
package com.gardano.android.nycsubwaymap;

import android.os.Handler;
import android.os.Message;

final class DownloadServiceHandler extends Handler {
	private DownloadService service;

	DownloadServiceHandler(DownloadService service) {
		super();
		this.service = service;
	}

	/**
	 * Handles client registration and removal, map refresh requests and
	 * clearing of the download queue.
	 */
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: {
			service.clients.add(msg.replyTo);
			// A new client gets message 11 one second later, with arg1 1 if the database is ready
			// and 2 if not.
			int type = service.databaseReady ? 1 : 2;
			service.uiHandler.sendMessageDelayed(service.uiHandler
					.obtainMessage(11, type, 0), 1000L);
			break;
		}
		case 2: {
			service.clients.remove(msg.replyTo);
			this.service.stopIfIdle();
			break;
		}
		case 4: {
			// Map id 1 stands for the database itself, so it is closed, prepared for reload and
			// rechecked instead of being queued with requestMap.
			if (msg.arg1 == 1) {
				if (service.database != null) {
					service.database.close();
					service.onDatabaseClosed();
				}
				service.prepareDatabaseReload();
				service.queueDatabaseCheck();
			} else {
				service.requestMap(msg.arg1);
			}
			break;
		}
		case 13: {
			service.queue.clear();
			service.onQueueCleared();
			break;
		}
		default: {
			break;
		}
		}
	}
}
