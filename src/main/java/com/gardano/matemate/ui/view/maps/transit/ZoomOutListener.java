/*
 * Click handler for the zoom-out button: halves the map scale through the handler, clamped to its
 * minimum.
 */
package com.gardano.matemate.ui.view.maps.transit;

import android.view.View;

final class ZoomOutListener implements View.OnClickListener {

    private TransitStationHandler handler;

    ZoomOutListener(TransitStationHandler handler) {
        this.handler = handler;
    }

    public final void onClick(View view) {
        this.handler.zoom(-1);
    }
}
