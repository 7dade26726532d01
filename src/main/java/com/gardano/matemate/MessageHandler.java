/*
 * Receives messages on behalf of handlers registered through the application's addListener.
 */
package com.gardano.matemate;

import android.os.Message;

public interface MessageHandler {
    public void onMessage(
        Message message
    );
}
