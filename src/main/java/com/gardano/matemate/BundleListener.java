/*
 * Notified with whether the bundle finished loading, true once the master database is ready.
 */
package com.gardano.matemate;

public interface BundleListener {
    public void onStatusChanged(boolean state);
}
