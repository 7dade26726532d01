/*
 * Runs on the looper of the thread that built it, since the implicit Handler constructor binds to
 * that looper. For the two message codes that need it, it first rebuilds the application's
 * database helpers. It then passes the message to a snapshot of application.listeners.
 */
package com.gardano.matemate;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * Forwards each incoming message to every registered listener, after any helper rebuild it
 * requires.
 */
final class ServiceReplyHandler extends Handler {

    private Application application;

    ServiceReplyHandler(Application application) {
        this.application = application;
    }

    @Override
    final public void handleMessage(Message message) {

        // These messages require the database helpers to be recreated
        if (message.what == 14 || message.what == 16) {
            // Closed before recreation so the new helpers open the current database files rather
            // than keeping old connections.
            application.closeHelpers();
            application.createMasterHelper();
            application.createDownloadHelper();
        }

        ArrayList<MessageHandler> listeners = null;

        // Copied under the lock so listeners may register or unregister during dispatch, and
        // callbacks run without holding the lock.
        synchronized (application.listeners) {
            // Listeners run only after the rebuild above, so a listener handling message 14 or 16
            // already sees the new helpers.
            listeners = new ArrayList(application.listeners);
        }

        // Forward message to all bound listeners
        for (MessageHandler listener : listeners)
            listener.onMessage(message);
    }

};
