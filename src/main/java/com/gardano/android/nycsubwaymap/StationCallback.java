package com.gardano.android.nycsubwaymap;

import com.gardano.android.nycsubwaymap.lines.LineInfo;

/**
 * Callback that receives the LineInfo produced by ArrivalQueryTask, possibly null.
 */
public interface StationCallback {
    void onStationFound(LineInfo lineInfo);
}
