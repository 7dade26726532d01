/*
 * Mutable pair of public ints with no validation or equality override.
 */
package com.gardano.android.nycsubwaymap.geometry;

public final class IntPair {
    public int x;
    public int y;
    
    public IntPair(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
