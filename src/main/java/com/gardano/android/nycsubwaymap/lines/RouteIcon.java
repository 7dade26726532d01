/*
 * Finds the drawable resource ID for a route's icon by its route letter and caches the ID once it
 * is found.
 */
package com.gardano.android.nycsubwaymap.lines;

import android.content.Context;

public final class RouteIcon {
    
    public String route;
    
    private int cachedResId = 0;

    public RouteIcon() {}

    public final int getIconResId(Context context) {
        if (this.cachedResId == 0) {
            String resName;
            // A single character other than "H" maps to its own drawable, so "A" gives
            // subway_line_a. Longer routes and "H" share subway_line_s, unless they contain "X",
            // which returns 0 without caching.
            if (this.route.length() > 1 || this.route.equals("H")) {
                if (this.route.contains("X")) {
                    return 0;
                }
                resName = "subway_line_" + "s";
            } else {
                resName = "subway_line_" + this.route.toLowerCase();
            }
            // getIdentifier returns 0 when no drawable matches, which leaves the cache empty, so
            // the lookup runs again on the next call.
            this.cachedResId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
        }
        return this.cachedResId;
    }
}
