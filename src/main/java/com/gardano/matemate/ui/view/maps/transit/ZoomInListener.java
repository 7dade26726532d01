/*
 * Click handler for the zoom-in button: doubles the map scale through the handler, clamped to its
 * maximum.
 */
package com.gardano.matemate.ui.view.maps.transit;

import android.view.View;

final class ZoomInListener implements View.OnClickListener {

    private TransitStationHandler handler;

    ZoomInListener(TransitStationHandler handler) {
        this.handler = handler;
    }

    public final void onClick(View view) {
        this.handler.zoom(1);
    }
}
