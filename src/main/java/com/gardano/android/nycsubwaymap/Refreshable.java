/*
 * Interface for objects that can be told to refresh.
 */
package com.gardano.android.nycsubwaymap;

public interface Refreshable
{
 void refresh();
}
