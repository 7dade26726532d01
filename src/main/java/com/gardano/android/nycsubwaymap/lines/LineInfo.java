/*
 * A mutable record for one map entry: a name resource, a point location, comma-separated stop IDs,
 * route and transfer lists and free-form attributes. It also keeps a label that is looked up once
 * and then cached.
 */
package com.gardano.android.nycsubwaymap.lines;

import android.graphics.Point;

import com.gardano.android.nycsubwaymap.ScheduleDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public final class LineInfo {
    
    public HashMap attributes;
    
    private String label;
    
    public ArrayList routes;
    
    public boolean selected;
    
    public ArrayList transfers;
    
    public int index = -1;
    
    public int nameResId;
    
    public String name;
    
    public Point location;
    
    public String stopIds;

    public LineInfo() {
        this.routes = new ArrayList<>();
        this.transfers = new ArrayList<Integer>();
        this.attributes = new HashMap<>();
        this.selected = false;
    }

    /**
     * Wraps each comma-separated ID in single quotes, so "A1,B2" becomes 'A1','B2' and an empty
     * stopIds gives ''. stopIds must be set before this is called.
     */
    public final String getQuotedStopIds() {
        StringBuilder quoted = new StringBuilder("");
        String[] split = this.stopIds.split(",");
        for (String id : split) {
            if (quoted.length() > 0) {
                quoted.append(",");
            }
            quoted.append("'").append(id).append("'");
        }
        return quoted.toString();
    }

    public final String getLabel(ScheduleDatabase map) {
        // Only a non-null lookup result sticks, so a null result is looked up again on the next
        // call.
        if (this.label == null) {
            this.label = map.getMapName(this.nameResId);
        }
        return this.label;
    }
}
