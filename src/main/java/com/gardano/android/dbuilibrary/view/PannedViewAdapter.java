package com.gardano.android.dbuilibrary.view;

/**
 * Supplies what a DBPannedView pans with.
 */
public interface PannedViewAdapter {
}
