/*
 * Single-method callback interface; implementers react when onRefresh is invoked.
 */
package com.gardano.android.nycsubwaymap;

public interface RefreshListener {
    void onRefresh();
}
