/*
 * Contract for a map add-on: setup against an activity and map view, release, and back-press
 * handling.
 */
package com.gardano.matemate.ui.view.maps;

import com.gardano.matemate.ui.MapActivity;
import com.gardano.matemate.ui.view.MapView;

public interface MapFeature {
    void setup(MapActivity mapActivity, MapView mapView);

    void release();

    boolean onBackPressed();
}
