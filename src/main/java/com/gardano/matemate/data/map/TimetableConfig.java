/*
 * Holds timetable settings as string keys and values, filled from mm_config by
 * MapDatabase.getTimetable, with a numeric reader for window lengths.
 */
package com.gardano.matemate.data.map;

import java.util.HashMap;
import java.util.Map;

public final class TimetableConfig {

    private Map values = new HashMap();

    public String get(String key) {
        return (String) values.get(key);
    }

    public void put(String key,String value) {
        values.put(key,value);
    }

    public long getLong(String key) {
        String value = (String) values.get(key);
        // A missing key reads as -1, which RouteLoadTask treats as unset; a non-numeric value
        // makes parseLong throw NumberFormatException.
        return value == null ? -1L : Long.parseLong(value);
    }
}
