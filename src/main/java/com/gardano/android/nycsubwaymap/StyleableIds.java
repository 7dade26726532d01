/*
 * Five custom attribute ids in a fixed order: name, lastX, lastY, initX, initY.
 */
package com.gardano.android.nycsubwaymap;

public final class StyleableIds
{
    public static final int[] styleableIds = new int[]
    {
        R.attr.name,
        R.attr.lastX,
        R.attr.lastY,
        R.attr.initX,
        R.attr.initY
    };

}
