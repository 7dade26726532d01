/*
 * Callback that receives a single integer, reported as a changed index.
 */
package com.gardano.android.nycsubwaymap;

public interface IntCallback
{
    void onIndexChanged(int item);
}
