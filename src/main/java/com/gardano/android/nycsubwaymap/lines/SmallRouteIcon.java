/*
 * Holds one small route icon's display data and resolves its drawable resource ID from the route
 * text. Resolving uses the same single-character versus multi-character split as RouteIcon, but an
 * "X" route maps to a diamond variant instead of having no icon.
 */
package com.gardano.android.nycsubwaymap.lines;

import android.content.Context;

public final class SmallRouteIcon {
    
    public String color;
    
    public String label;
    
    private LineInfo line;
    
    private int cachedResId;
    
    private int row;
    
    private int column;
    
    private String route;
    
    private String tag;
    
    private int sortOrder;
    
    public String symbol;

    public SmallRouteIcon(LineInfo line, int row, int column, String route, String tag, String label, String color, int sortOrder, String symbol) {
        this.line = line;
        this.cachedResId = 0;
        this.row = row;
        this.column = column;
        this.route = route;
        this.tag = tag;
        this.label = label;
        this.color = color;
        this.sortOrder = sortOrder;
        this.symbol = symbol;
    }

    /**
     * The ID is cached only once a lookup returns non-zero, and route must be non-null.
     */
    public final int getIconResId(Context context) {
        if (this.cachedResId == 0) {
            String resName;
            // "6X" contains X and gives subway_line_small_diamond_6 (its first character,
            // lowercased). "GS" and "H" give subway_line_small_s, and "Q" gives
            // subway_line_small_q.
            if (this.route.length() > 1 || this.route.equals("H")) {
                if (this.route.contains("X")) {
                    resName = "subway_line_small_diamond_" + this.route.toLowerCase().charAt(0);
                } else {
                    resName = "subway_line_small_" + "s";
                }
            } else {
                resName = "subway_line_small_" + this.route.toLowerCase();
            }
            this.cachedResId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
        }
        return this.cachedResId;
    }
}
