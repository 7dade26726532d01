package com.gardano.matemate.ui.view.maps.transit;

import android.widget.LinearLayout;

/**
 * Listener that can be notified to certain events
 */
public interface PopoverListener {
    /**
     * Called after the popover has been removed from its parent.
     */
    void onDismissed();

    /**
     * Called with the content layout when the map tab opens for a bound station.
     */
    void onMapContainerReady(LinearLayout container);
}
