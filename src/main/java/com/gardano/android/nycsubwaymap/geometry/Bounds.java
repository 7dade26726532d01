/*
 * Integer axis-aligned rectangle whose constructors sort each coordinate pair so min never exceeds
 * max. For example, Bounds(5, 1, 2, 8) gives x from 2 to 5 and y from 1 to 8. The fields are
 * public, so later writes are not reordered.
 */
package com.gardano.android.nycsubwaymap.geometry;

import android.graphics.Point;

public final class Bounds {
    public int minX;
    public int maxX;
    public int minY;
    public int maxY;

    /**
     * Two default Points are at (0, 0), so this gives an all-zero rectangle.
     */
    public Bounds() {
        this(new Point(), new Point());
    }

    public Bounds(int minX, int minY, int maxX, int maxY) {
        this.minX = Math.min(minX, maxX);
        this.maxX = Math.max(minX, maxX);
        
        this.minY = Math.min(minY, maxY);
        this.maxY = Math.max(minY, maxY);
    }

    private Bounds(Point p1, Point p2) {
        this(p1.x, p1.y, p2.x, p2.y);
    }

    @Override
    public final String toString() {
        return "[(" + minX + ", " + minY + ") (" + maxX + ", " + maxY + ")]";
    }
}
