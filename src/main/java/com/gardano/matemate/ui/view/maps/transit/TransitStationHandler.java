/*
 * Transit map feature that reacts to station taps by showing a StationPopoverView and feeding it
 * arrival data. setup must run first: it reads the registry entry, opens the region database for
 * its alias, builds the single reusable popover, and installs the touch listener and, if enabled,
 * zoom buttons. showStation binds and animates the popover in, centres the map and starts a
 * next-train request. It then either pushes loaded times or loads routes asynchronously. Dismissal
 * restores the saved scroll, destroys any embedded neighbourhood activity and clears the station,
 * and release closes the database and removes queued retries.
 */
package com.gardano.matemate.ui.view.maps.transit;

import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gardano.android.dbuilibrary.util.DisplayUtil;
import com.gardano.android.nycsubwaymap.R;
import com.gardano.matemate.Application;
import com.gardano.matemate.bundle.NextTrainTask;
import com.gardano.matemate.database.MasterDatabaseHelper;
import com.gardano.matemate.database.entities.Map;
import com.gardano.matemate.data.map.MapDatabase;
import com.gardano.matemate.transit.model.StationDetails;
import com.gardano.matemate.logging.AppLog;
import com.gardano.matemate.storage.PreferenceHelper;
import com.gardano.matemate.ui.MapActivity;
import com.gardano.matemate.ui.view.MapView;
import com.gardano.matemate.ui.view.maps.MapFeature;

import java.util.ArrayList;
import java.util.List;

public final class TransitStationHandler implements MapFeature, PopoverListener {

    /**
     * mapView, popover and station have package access so helper classes can reach them;
     * TransitRefreshTask reads station.
     */
    MapView mapView;
    StationPopoverView popover;
    StationDetails station;
    private Point savedScroll;

    private Map mapRegistry;
    private MapDatabase regionData;
    private Handler handler;
    private boolean popoverVisible;
    private Runnable refreshTask = new TransitRefreshTask(this);
    private MapActivity mapActivity;

    /**
     * Latest next-train list; updateNextTrains reads it and replaces a null value with an empty
     * list.
     */
    List nextTrains;
    private NextTrainTask nextTrainRequest;

    private Animation.AnimationListener animationListener = new ShowAnimationListener(this);

    final void loadNextTrains(StationDetails station) {
        // The outstanding request is cancelled on every call, even when no new one starts, so at
        // most one NextTrainTask is held.
        if (this.nextTrainRequest != null) {
            this.nextTrainRequest.cancel();
            this.nextTrainRequest = null;
        }

        // A request needs the argument and the held station both non-null, and getActive()
        // returning false. When offline, a retry is queued 60 s later through TransitRefreshTask,
        // which calls back here with whatever station is held at that moment.
        if ((station != null) && (this.station != null) && !Application.getInstance().getActive()) {
            if (!Application.getInstance().isNetworkConnected()) {
                scheduleRefresh();
            } else {
                AppLog.verbose("MapViewStationHandler", "Getting the next train");

                // The station's stop id and a NextTrainListener bound to this handler are passed
                // to the task.
                this.nextTrainRequest =
                        new NextTrainTask(
                                Application.getInstance(),
                                station.getGoogleStopId(),
                                new NextTrainListener(this)
                        );
            }
        }
    }

    /**
     * Pushes the loaded next trains into the popover's times adapter
     */
    static void updateNextTrains(TransitStationHandler stationHandler) {
        // A null list becomes empty, so the adapter always receives a list.
        if (stationHandler.nextTrains == null) {
            stationHandler.nextTrains = new ArrayList();
        }

        AppLog.verbose("MapViewStationHandler", "Current next train count: " + stationHandler.nextTrains.size());

        if (stationHandler.popover != null) {
            StationPopoverView popover = stationHandler.popover;
            List trains = stationHandler.nextTrains;
            ListView view = (ListView) popover.findViewById(R.id.map_station_popover_lv_times);
            AppLog.verbose("MapSubwayPopupOverView", "Checking to see if adapter is instantiated");
            // Trains are pushed only when the popover's times list already has an adapter, which
            // bindStation installs; the cast expects a StationTimesAdapter.
            if ((view != null) && (view.getAdapter() != null)) {
                AppLog.verbose("MapSubwayPopupOverView", "Actually setting routes on adapter");
                ((StationTimesAdapter) view.getAdapter()).setNextTrains(trains);
            }
        }
    }

    final void scheduleRefresh() {
        // Created lazily on the first retry; release removes the refresh callback from this same
        // handler.
        if (this.handler == null) {
            this.handler = new Handler();
        }

        this.handler.postDelayed(this.refreshTask, 60000);
    }

    public final void onDismissed() {
        this.popoverVisible = false;

        this.mapView.getTileView().setActive(false);

        // savedScroll is captured in showStation and is null if no station was ever shown.
        if (this.savedScroll != null) {
            this.mapView.scrollTo(this.savedScroll.x, this.savedScroll.y);
        }

        MapActivity activity = this.mapActivity;
        // Destroys the embedded activity that onMapContainerReady started under the same id; if
        // none was started or destroying fails, the error is only logged.
        try {
            activity.getLocalActivityManager().destroyActivity("com.gardano.matemate.neighborhood_map", true);
        } catch (Exception e) {
            AppLog.verbose("MapActivity", "Failed to stop: " + "com.gardano.matemate.neighborhood_map");
        }

        // With the station cleared, a pending TransitRefreshTask only cancels and starts nothing.
        this.station = null;
    }

    public final void zoom(int direction) {
        float targetScale;
        // A negative direction halves the scale and anything else doubles it, clamped to the
        // view's range: at scale 0.5 with maximum 0.8, zooming in targets 0.8 rather than 1.0.
        if (direction < 0) {
            targetScale = Math.max(this.mapView.getScale() / 2f, this.mapView.getMinScale());
        } else {
            targetScale = Math.min(this.mapView.getScale() * 2f, this.mapView.getMaxScale());
        }

        new ZoomAnimation(this.mapView, targetScale);
    }


    public final void onMapContainerReady(LinearLayout container) {
        // Cleared first, so repeated map-tab clicks replace the embedded view rather than stack
        // it.
        container.removeAllViews();

        // Embedding needs a bound station with a positive map key, a non-null alias, and a Map
        // record found by that alias in the master database; otherwise the container stays empty.
        if ((this.station != null) && (this.station.getMapPk() > 0)) {

            MasterDatabaseHelper mh = Application.getInstance().getMasterHelper();

            if (this.station.getAlias() != null) {
                Map map = Map.findByAlias(mh, this.station.getAlias());
                if (map != null) {
                    Intent intent = new Intent(this.mapActivity, MapActivity.class);
                    intent.putExtra("com.gardano.matemate.MAP_ALIAS", map.getAlias());
                    // Coordinates are sent only when both are positive; otherwise the intent
                    // carries just the alias.
                    if ((this.station.getMapX() > 0) && (this.station.getMapY() > 0)) {
                        intent.putExtra("com.gardano.matemate.MAP_X", this.station.getMapX());
                        intent.putExtra("com.gardano.matemate.MAP_Y", this.station.getMapY());
                    }

                    View view = this.mapActivity.startSubActivity("com.gardano.matemate.neighborhood_map", intent);
                    if (view == null) {
                        AppLog.logError("MapViewStationHandler", "Failed to start neightborhood map activity");
                    } else {
                        container.addView(view);
                    }
                }
            }
        }
    }

    /**
     * Show the selected station popup
     *
     * @param station to display
     */
    public final void showStation(StationDetails station) {
        // A null station is ignored.
        if (station != null) {
            this.station = station;

            loadNextTrains(station);

            this.popoverVisible = true;
            // Copied so later scrolling does not change the saved position; onDismissed scrolls
            // back to it.
            this.savedScroll = new Point(this.mapView.getScrollPosition());

            // The registry entry's alias is passed as the popover's lineId.
            this.popover.bindStation(station, this.mapRegistry.getAlias());

            Point point = station.getLocation();
            // Station locations are stored at maximum scale and converted to the current scale: x
            // 2000 with maximum 1.0 and scale 0.25 gives 500.
            float x = (float) point.x / this.mapView.getMaxScale() * this.mapView.getScale();
            float y = (float) point.y / this.mapView.getMaxScale() * this.mapView.getScale();

            Point show = new Point((int) x, (int) y);
            AppLog.verbose("MapViewStationHandler", "Starting station point: " + point + " calculated point: " + show);

            this.mapView.centerOn(show, DisplayUtil.dpToPx(30, this.mapActivity));

            // Any previously shown popover is removed before it is re-added with a slide-up
            // animation from the map view's height over 200 ms.
            this.popover.dismiss();

            TranslateAnimation translate = new TranslateAnimation(0, 0, this.mapView.getHeight(), 0);
            translate.setDuration(200);
            translate.setAnimationListener(this.animationListener);

            this.popover.setAnimation(translate);

            this.mapActivity.getRootView().addView(this.popover);
            // Called after addView; it also turns on icon rebuilding for later times updates.
            this.popover.measureDisplay(this.mapActivity.getWindowManager().getDefaultDisplay());
            // A dirty station goes straight to the popover; otherwise routes load asynchronously
            // and RoutesLoadedListener receives the result.
            if (this.station.isDirty()) {
                this.popover.onTimesUpdated(this.station);
            } else {
                Application.getInstance().getMapDatabase(this.mapRegistry.getAlias()).loadRoutesAsync(station, new RoutesLoadedListener(this));
            }
        }
    }

    /**
     * Setup with the required objects
     *
     * @param mapActivity to action against
     * @param mapView     to use
     */
    public final void setup(MapActivity mapActivity, MapView mapView) {

        this.mapActivity = mapActivity;
        this.mapView = mapView;

        // The alias of this entry names the region database opened here and closed in release.
        this.mapRegistry = this.mapActivity.getServiceAlert();
        // One popover is built per setup and reused for every station shown.
        this.popover = new StationPopoverView(this.mapActivity, this);
        this.regionData = Application.getInstance().getMapDatabase(this.mapRegistry.getAlias());

        AppLog.verbose("MapViewStationHandler", "Setting map click listener");

        TransitTouchListener clickListener = new TransitTouchListener(this);

        this.mapView.setGestureListener(clickListener);

        // Zoom buttons are added to the root view only when the preference is on; they call zoom
        // with +1 and -1.
        if (PreferenceHelper.isZoomEnabled(Application.getInstance())) {
            LinearLayout zoomLayout = (LinearLayout) LayoutInflater.from(this.mapActivity).inflate(R.layout.zoom_layout, null);
            zoomLayout.findViewById(R.id.btn_zoom_in).setOnClickListener(new ZoomInListener(this));
            zoomLayout.findViewById(R.id.btn_zoom_out).setOnClickListener(new ZoomOutListener(this));
            this.mapActivity.getRootView().addView(zoomLayout);
        }

    }

    /**
     * Clean up the view when it needs to be released
     */
    public final void release() {
        // Closes the database for the same alias that setup opened, and stops the refresh.
        Application.getInstance().closeMapDatabase(this.mapRegistry.getAlias());
        // The handler exists only if a retry was ever scheduled.
        if (this.handler != null)
            this.handler.removeCallbacks(this.refreshTask);
    }

    /**
     * @return the data that supports this map
     */
    public final MapDatabase getRegionData() {
        return this.regionData;
    }

    public final boolean onBackPressed() {
        AppLog.verbose("MapViewStationHandler", "Handling back button, popover visible: " + this.popoverVisible);
        // Back is consumed only while the popover is visible; dismiss also reports back through
        // onDismissed.
        if (this.popoverVisible) {
            this.popover.dismiss();
            this.popoverVisible = false;

            return true;
        }

        return false;
    }
}
