/*
 * Receives a finished download job's file from ListenerNotifier.
 */
package com.gardano.matemate;

import java.io.File;

public interface FileListener {
    public void onFile(
        File file
    );
}
