/*
 * Connects the Application to a bound service through Messengers. When the service attaches, a
 * Messenger wrapping its binder is stored on the Application. A message with code 1, carrying the
 * application's reply Messenger, is sent first, followed by each message in the application's
 * pending list in order. When the service goes away, the stored Messenger is cleared, and all
 * shared state lives on the Application object.
 */
package com.gardano.matemate;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.gardano.matemate.logging.AppLog;

import java.util.List;

final class AppServiceConnection implements ServiceConnection {

    private Application application;

    AppServiceConnection(Application application) {
        this.application = application;
    }

    @Override
    final public void onServiceConnected(ComponentName className, IBinder service) {
        application.service = new Messenger(service);

        AppLog.debug("Application", "Service Attached");

        // Sent before any queued message, so the service receives the reply Messenger first.
        Message msg = Message.obtain(null, 1);
        msg.replyTo = application.replyMessenger;

        try {

            application.service.send(msg);

            // Send any messages we have queued up
            for (Message pendingMessage : (List<Message>) application.pendingMessages)
                application.service.send(pendingMessage);

        } catch (RemoteException e) {
            AppLog.errorWithThrowable(
                    "Application",
                    "Could not send message initial to service",
                    e);
        }
    }

    @Override
    final public void onServiceDisconnected(ComponentName className) {
        application.service = null;
        AppLog.debug("Application", "Service Disconnected");
    }


}
