/*
 * Turns message codes into DownloadService calls: 3 queues a database check, 4 requests map arg1,
 * and 5 and 6 report completion.
 */
package com.gardano.android.nycsubwaymap;

import android.os.Handler;
import android.os.Message;

final class DownloadCommandHandler extends Handler {
	private DownloadService service;

	DownloadCommandHandler(DownloadService service) {
		super();
		this.service = service;
	}

	/**
	 * Dispatches service messages; any unhandled message code is forwarded to
	 * the registered clients.
	 */
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 3: {
			service.queueDatabaseCheck();
			break;
		}
		case 4: {
			this.service.requestMap(msg.arg1);
			break;
		}
		case 5: {
			this.service.onDatabaseImported();
			break;
		}
		case 6: {
			this.service.onMapDownloaded(msg.arg1);
			break;
		}
		default: {
			// Any other code is passed on unchanged, with what, arg1 and arg2, to every registered
			// client.
			this.service.notifyClients(msg.what, msg.arg1, msg.arg2);
			break;
		}
		}
	}
}
