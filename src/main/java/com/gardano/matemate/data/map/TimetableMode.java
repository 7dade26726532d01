package com.gardano.matemate.data.map;

/**
 * These are the modes that the timetable may be in.
 */
public enum TimetableMode {

    /**
     * Constant names must match the mm_config text exactly, because valueOf looks them up by name.
     */
    MTStationTimetableModeDefault,

    MTStationTimetableModeDirDest,

    // Direction labels are not queried in this mode
    MTStationTimetableModeDest;

}
