/*
 * Hosts the older map screen and, where VersionCheck.supportsSdkInt() allows, hands off at once to
 * RootActivity instead. On the older path, checkStorage runs a one-time setup: the root
 * FrameLayout, a splash view, the DownloadView, the station panel and a version preference, and it
 * starts UpdateCheckerService. bindDownloadService then starts and binds DownloadService; onPause
 * unbinds it and sets needsRefresh, so onResume binds again. Choosing a tab calls showMap, which
 * opens a downloaded map through openMap or shows the DownloadView and sends a download request
 * through serviceMessenger. Tapping a station on map 1 opens the station panel, which embeds a
 * second map or a download view. rootView keeps the map or download view at index 0 and the tab
 * bar at index 1, and checkStorage must run before any map is opened.
 */
package com.gardano.android.nycsubwaymap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;

import com.gardano.android.nycsubwaymap.lines.LineInfo;
import com.gardano.matemate.VersionCheck;
import com.gardano.matemate.logging.AppLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Passes itself as the listener to the touch listeners, the map views, the station panel and
 * ScheduleDatabase, so their callbacks come back into this one activity.
 */
public class NYCSubwayMap extends Activity implements View.OnClickListener, Refreshable, LayoutCallback,
        StationCallback, RefreshListener, PointCallback {
    private static final String LOG = "NYCMate-NYCSubwayMapActivity";

    /**
     * Also backs replyMessenger, so replies from the service and the delayed download retries
     * posted by requestMapDownload both arrive on this handler.
     */
    private final Handler handler = new MapMessageHandler(this);

    /**
     * True from the bindService call until onPause unbinds, which stops bindDownloadService from
     * binding twice.
     */
    private boolean serviceBound;

    /**
     * Every send checks this for null first; it is set back to null after a RemoteException in
     * requestMapDownload and in onPause.
     */
    Messenger serviceMessenger = null;

    /**
     * Attached as replyTo on the message that onPause sends before unbinding.
     */
    final Messenger replyMessenger = new Messenger(handler);

    /**
     * Created once in checkStorage; onPoint adds it to rootView, and onKeyDown treats a non-null
     * parent as meaning the panel is showing.
     */
    MapOverlayView stationPanel;

    private ServiceConnection serviceConnection = new MapServiceConnection(this);

    /**
     * Written only by the tab branch of onClick.
     */
    String mapAlias;

    SubwayMapView mapView;

    private SlidingDrawer tabDrawer;
    private FrameLayout tabBackLayout;

    /**
     * Starts true; bindDownloadService does its work only while this is true and then clears it,
     * and onPause and onDestroy set it again so the next resume rebinds.
     */
    private boolean needsRefresh = true;

    Runnable pendingRunnable = new StartupCheckRunnable(this);

    DownloadView downloadView;

    /**
     * -1 means no map is chosen yet, and setupTabBar then builds nothing; map id 1 is the only map
     * where station taps work, and deleting it also closes the database.
     */
    int mapId;

    /**
     * Opened lazily by openMap and closed in onDestroy, or when map 1 is deleted, so the next
     * openMap opens it again.
     */
    ScheduleDatabase mapDatabase;

    private int screenHeight;

    /**
     * Shown by dialog 1000 through onPrepareDialog.
     */
    private String storageError;

    private String storagePath;

    FrameLayout rootView;

    /**
     * Answers per map id whether a map is downloaded or has an update; created in checkStorage, so
     * every method that reads it depends on that setup.
     */
    private LocalMapDatabase mapState;

    SharedPreferences prefs;

    private static NYCSubwayMap instance;

    /**
     * Scroll position of the main map saved just before onPoint recentres it; onDismiss scrolls
     * back to it.
     */
    private Point scrollPoint;

    /**
     * The second map shown inside the station panel; embedMap builds it once and reuses it until
     * removeEmbeddedMap sets it back to null.
     */
    private SubwayMapView embeddedMapView;

    /**
     * Set once at the end of the first successful checkStorage; bindDownloadService and
     * onConfigurationChanged do nothing useful before that.
     */
    private boolean initialized;

    /**
     * Replaces the main map: it removes the download view and the map, and recycles the old map's
     * tiles. It then opens the map if it is downloaded, or puts the download view at index 0 and
     * asks the service for the map.
     */
    final void showMap(int mapId) {
        try {
            rootView.removeView(downloadView);
        } catch (Exception e) {
        }

        //Get rid of MapView
        try {
            rootView.removeView(mapView);
        } catch (Exception e) {
        }
        // mapView must be null here, because openMap only builds a view when none exists.
        if (mapView != null) {
            mapView.recycleTiles(true);
            mapView = null;
        }
        // setupTabBar is false so openMap keeps the rest of rootView; the bar is rebuilt on the
        // next line.
        if (mapState.isDownloaded(mapId)) {
            openMap(mapId, false);
            // The new map gets the bar's margin, and the bar its selection.
            setupTabBar();
        } else {
            downloadView.showPreparing();
            rootView.addView(downloadView, 0);
            requestMapDownload(mapId);
        }
    }

    /**
     * Reuses embeddedMapView if it exists, otherwise builds it with mapListener, where the main
     * map gets zoomListener. On any failure it opens ErrorActivity without the reopen button and
     * keeps this activity running.
     */
    final void embedMap(int mapId, LinearLayout parent) {
        try {
            if (embeddedMapView == null) {
                String alias = mapDatabase.getMapAlias(mapId);
                trackMapView(alias);
                embeddedMapView = new SubwayMapView(this, alias,
                        this, 0, mapId,
                        mapListener);
                embeddedMapView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));

                // Catches Throwable, not just Exception, so errors while loading or building
                // MultiTouchMapListener also fall back to MapTouchListener.
                try {
                    MultiTouchMapListener multiTouchListener = new MultiTouchMapListener(embeddedMapView);
                    embeddedMapView.setOnTouchListener(multiTouchListener);
                } catch (Throwable t) {
                    MapTouchListener listener = new MapTouchListener(embeddedMapView);
                    embeddedMapView.setOnTouchListener(listener);
                }

                // The same update alert is added to the main map in openMap; onClick tells the two
                // copies apart by checking whether the clicked view's parent is mapView.
                if (mapState.isUpdateAvailable(mapId)) {
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View v = inflater.inflate(R.layout.old_new_map_alert, null);
                    v.setOnClickListener(this);
                    embeddedMapView.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }

            }
            parent.addView(embeddedMapView);
        } catch (Exception e) {
            e.printStackTrace();
            showErrorNoReopen(mapId);
        }
    }

    /**
     * Opens the schedule database on first use, then builds the main map only when mapView is
     * null. Any failure, including the database failing to open, goes to showError, which finishes
     * the activity.
     */
    final void openMap(int mapId, boolean setupTabBar) {
        try {
            if (mapDatabase == null) {
                try {
                    mapDatabase = new ScheduleDatabase(this);
                    mapDatabase.setListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Rethrown as a plain Exception so the outer catch routes it to showError.
                    throw new Exception("Could not open dbManager");
                }
            }

            if (mapView == null) {
                // With a fresh tab bar coming, every child of the root, such as the splash view,
                // is cleared first.
                if (setupTabBar)
                    rootView.removeAllViews();
                String alias = mapDatabase.getMapAlias(mapId);
                trackMapView(alias);
                mapView = new SubwayMapView(this,
                        alias,
                        this, 0xFF8BB3D6, mapId, zoomListener);
                mapView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));
                LayoutInflater inflater = LayoutInflater.from(this);

                try {
                    MultiTouchMapListener multiTouchListener = new MultiTouchMapListener(mapView);
                    // Unlike the embedded map, the main map's touch listener reports back to this
                    // activity, which is how onPoint receives taps.
                    multiTouchListener.setListener(this);
                    mapView.setOnTouchListener(multiTouchListener);
                } catch (Throwable t) {
                    MapTouchListener listener = new MapTouchListener(mapView);
                    listener.setListener(this);
                    mapView.setOnTouchListener(listener);
                }


                // Controls row: zoom-out on the left, a weighted spacer in the middle, zoom-in on
                // the right.
                LinearLayout controlsLayout = new LinearLayout(this);
                controlsLayout.setOrientation(LinearLayout.HORIZONTAL);

                controlsLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));
                ImageView imageButton = new ImageView(this);
                imageButton
                        .setBackgroundDrawable(getResources().
                                getDrawable(R.drawable.old_btn_zoom_down_normal));
                imageButton.setId(R.id.btn_zoom_out);

                controlsLayout.addView(imageButton);

                View flexView = new View(this);
                flexView.setLayoutParams(
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) flexView.getLayoutParams();
                // Changes the params object already set on flexView; with weight 1 the spacer
                // takes all spare width and pushes zoom-in to the right edge.
                params.weight = 1;
                controlsLayout.addView(flexView);

                imageButton = new ImageView(this);
                imageButton.setBackgroundResource(R.drawable.old_btn_zoom_up_normal);
                imageButton.setId(R.id.btn_zoom_in);
                controlsLayout.addView(imageButton);
                controlsLayout.setBackgroundColor(Color.TRANSPARENT);

                mapView.addView(controlsLayout);
                mapView.findViewById(R.id.btn_zoom_in).setOnClickListener(this);
                mapView.findViewById(R.id.btn_zoom_out).setOnClickListener(this);
                // Index 0 keeps the map below the tab bar, which setupTabBar adds at index 1, and
                // below the station panel.
                rootView.addView(mapView, 0);
                // mapId is stored only after the view is in place, so a failure above leaves the
                // old value; showError uses the parameter instead.
                this.mapId = mapId;
                updateZoomButtons();

                if (mapState.isUpdateAvailable(mapId)) {
                    View v = inflater.inflate(R.layout.old_new_map_alert, null);
                    v.setOnClickListener(this);
                    mapView.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                if (setupTabBar)
                    setupTabBar();

            }
        } catch (Exception e) {
            e.printStackTrace();
            showError(mapId);
        }
    }

    /**
     * Builds a one-entry parameter map keyed "mapAlias" for the event passed on the last line; it
     * runs each time a main or embedded map view is created.
     */
    private static void trackMapView(String alias) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("mapAlias", alias);
        com.a.a.e.a("NYCMViewMap", parameters);
    }

    /**
     * Sends message 4 with the map index as arg1 to the service. If no messenger is connected, it
     * posts the same what and arg1 to its own handler after 500 ms and returns.
     */
    final void requestMapDownload(int index) {
        while (true) {
            if (serviceMessenger != null) {
                try {
                    AppLog.debug(LOG, "Requesting map download: " + index);
                    serviceMessenger.send(Message.obtain(null, 4, index, 0));
                    break;
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // Clearing the messenger sends the next pass of the loop into the delayed
                    // branch, so a failed send becomes a retry instead of a tight loop.
                    serviceMessenger = null;
                }
            } else {
                // Service not bound yet, retry later
                handler.sendMessageDelayed(handler.obtainMessage(4, index, 0), 500);
                break;
            }
        }
    }

    /**
     * Sends message 13 to the service if connected and only logs a failed send. It then opens
     * ErrorActivity with the bad map id and finishes this activity.
     */
    final void showError(int index) {
        if (serviceMessenger != null) {
            Message clearMessage = Message.obtain(null, 13);
            try {
                serviceMessenger.send(clearMessage);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(this, ErrorActivity.class);
        intent.putExtra("bad_map", index);
        startActivity(intent);
        finish();
    }

    /**
     * Same as showError, but it also posts 837493 to its own handler, asks ErrorActivity to hide
     * its reopen button, and does not finish this activity.
     */
    final void showErrorNoReopen(int mapId) {
        if (serviceMessenger != null) {
            Message clearMessage = Message.obtain(null, 13);
            try {
                serviceMessenger.send(clearMessage);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        handler.sendMessage(handler.obtainMessage(837493));
        Intent intent = new Intent(this, ErrorActivity.class);
        intent.putExtra("bad_map", mapId);
        intent.putExtra("hide_reopen_button", true);
        startActivity(intent);
    }

    final void startOldVersion() {
        AppLog.debug(LOG, "Starting old version");
        try {
            // The layout must be set before checkStorage, which looks up R.id.m_root_view in it.
            setContentView(R.layout.old_main);
            checkStorage();
        } catch (Exception e) {
            AppLog.errorWithThrowable(LOG, "Failed to start old app", e);
        }


    }


    /**
     * Does nothing before setup is done or when nothing has changed since the last call. It
     * restarts the render threads that onPause stopped, and swaps the panel's download view for
     * the embedded map once that map is downloaded. It then starts and binds DownloadService if
     * not yet bound.
     */
    final void bindDownloadService() {
        if (!initialized)
            return;
        if (!needsRefresh)
            return;

        if (mapView != null)
            mapView.startRenderThread();

        if (embeddedMapView != null)
            embeddedMapView.startRenderThread();

        if (mapDatabase != null && downloadView.getParent() != null) {
            // The station's nameResId is used as a map id here, as in onLayoutReady.
            if (stationPanel.isShowing() && mapState.isDownloaded(stationPanel.getStation().nameResId)) {
                LinearLayout parent = (LinearLayout) downloadView.getParent();
                parent.removeView(downloadView);
                embedMap(stationPanel.getStation().nameResId, parent);
            }
        }

        if (!serviceBound && serviceMessenger == null) {
            Intent downloadService = new Intent(this, DownloadService.class);
            // startService as well as bindService keeps the service running after onPause unbinds.
            startService(downloadService);
            bindService(downloadService, serviceConnection, BIND_AUTO_CREATE);
            serviceBound = true;
        }
        needsRefresh = false;
    }

    /**
     * Sets up the tab bar for the current map.
     */
    private void setupTabBar() {
        // Always removes the old bar; a new one is built only when a map is chosen, and it is
        // added above the map.
        int height;
        try {
            rootView.removeView(tabBackLayout);
        } catch (Exception e) {
        }
        if (mapId != -1) {
            Display display = getWindowManager().getDefaultDisplay();

            screenHeight = display.getHeight();

            tabBackLayout = new FrameLayout(this);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            LayoutInflater inflater = getLayoutInflater();

            // Heights are raw pixels from dividing by density: at 0.75 the height is 60 / 0.75 =
            // 80, and at 1.0 it is 110. In the other branch density is always above 1, so 2.0
            // gives 123 / 2 = 61 after truncation.
            if (metrics.density <= 1) {
                // The density is 1 or less, we make the tab bar into the slider version
                height = (int) (110 / getResources().getDisplayMetrics().density);

                if (metrics.density < 1) {
                    height = (int) (60 / getResources().getDisplayMetrics().density);
                }

                // tabDrawer is assigned only in this branch, so on denser screens it stays null
                // and the menu key in onKeyDown does not toggle anything.
                tabDrawer = (SlidingDrawer) inflater.inflate(R.layout.old_tab_bar, null);

                tabBackLayout.addView(tabDrawer);

                FrameLayout.LayoutParams tabParams =
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height);
                tabParams.gravity = Gravity.BOTTOM;
                // The sliding bar gets no matching map margin, so it lies over the bottom of the
                // map.
                tabParams.bottomMargin = 0;
                tabBackLayout.setLayoutParams(tabParams);

            } else {

                // The density is greater than 1, we make the tab bar not a slider...
                height = (int) (60 / getResources().getDisplayMetrics().density);

                if (metrics.density > 1) {
                    height = (int) (123 / getResources().getDisplayMetrics().density);
                }


                FrameLayout.LayoutParams tabParams =
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height);
                tabParams.gravity = Gravity.BOTTOM;
                tabParams.bottomMargin = 0;
                tabBackLayout.addView(inflater.inflate(R.layout.old_tab_bar_no_slide, null));
                tabBackLayout.setLayoutParams(tabParams);

                // The fixed bar would cover the bottom of the map, so the map gets a bottom margin
                // equal to the bar's height. While the download view shows there is no map.
                if (mapView != null) {
                    FrameLayout.LayoutParams mapParams = (FrameLayout.LayoutParams) mapView.getLayoutParams();
                    mapParams.bottomMargin = height;
                    mapView.setLayoutParams(mapParams);
                }

            }

            // Both bar layouts must contain a LinearLayout with id content, or this cast or the
            // addView below fails.
            LinearLayout tabBar = (LinearLayout) tabBackLayout.findViewById(R.id.content);

            View v = inflater.inflate(R.layout.old_tab_bar_content, null);


            // Assumes index 0 already holds the map or the download view.
            rootView.addView(tabBackLayout, 1);

            tabBar.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Each tab is handled by the default branch of onClick, which turns the clicked view's
            // tag into a map id with getMapPk.
            v.findViewById(R.id.tbc_ll_bkbus).setOnClickListener(this);
            v.findViewById(R.id.tbc_ll_bxbus).setOnClickListener(this);
            v.findViewById(R.id.tbc_ll_manbus).setOnClickListener(this);
            v.findViewById(R.id.tbc_ll_nycsubway).setOnClickListener(this);
            v.findViewById(R.id.tbc_ll_qnsbus).setOnClickListener(this);
            v.findViewById(R.id.tbc_ll_sibus).setOnClickListener(this);

            // Needs mapDatabase to be open, as updateTabSelection reads the alias from it.
            updateTabSelection();
        }
    }

    private final IntCallback mapListener = new LevelSelectForwarder(this);

    /**
     * Acts only for the current map and only when a main map exists. The download view's parent is
     * read before detach, the update alert on the main map is hidden, and map i is embedded where
     * the download view was.
     */
    final void onLevelSelected(int i) {
        if (mapId == i) {
            if (mapView != null) {
                LinearLayout parent = (LinearLayout) downloadView.getParent();
                downloadView.detach();
                View v = mapView.findViewById(R.id.nma_view);
                if (v != null) {
                    v.setVisibility(View.GONE);
                }
                embedMap(i, parent);
            }
        }
    }

    /**
     * Detaches, recycles and drops the embedded map, so the next embedMap builds a new one.
     */
    private void removeEmbeddedMap() {
        if (embeddedMapView != null) {
            if (embeddedMapView.getParent() != null)
                ((ViewGroup) embeddedMapView.getParent()).removeView(embeddedMapView);
            embeddedMapView.recycleTiles(true);
            embeddedMapView = null;
        }
    }

    /**
     * Marks selected only the tab image whose alias equals the current map's alias; an alias
     * matching none of the six leaves all of them unselected.
     */
    private void updateTabSelection() {
        String mapAlias = mapDatabase.getMapAlias(mapId);
        ((ImageView) findViewById(R.id.tbc_img_bkbus)).setSelected(mapAlias.
                equals("bkbus"));
        ((ImageView) findViewById(R.id.tbc_img_bxbus)).setSelected(mapAlias.
                equals("bxbus"));
        ((ImageView) findViewById(R.id.tbc_img_manbus)).setSelected(mapAlias.
                equals("manbus"));
        ((ImageView) findViewById(R.id.tbc_img_nycsubway)).setSelected(mapAlias.
                equals("nycsubway"));
        ((ImageView) findViewById(R.id.tbc_img_qnsbus)).setSelected(mapAlias.
                equals("qnsbus"));
        ((ImageView) findViewById(R.id.tbc_img_sibus)).setSelected(mapAlias.
                equals("sibus"));
    }

    /**
     * Skipped when there is no main map or its controls row is absent; otherwise each button is
     * disabled at its zoom limit.
     */
    private void updateZoomButtons() {
        if (mapView != null && mapView.findViewById(R.id.btn_zoom_in) != null) {
            mapView.findViewById(R.id.btn_zoom_in).setEnabled(!mapView.isAtMaxZoom());
            mapView.findViewById(R.id.btn_zoom_out).setEnabled(!mapView.isAtMinZoom());
        }
    }

    private final IntCallback zoomListener = new LevelChangeForwarder(this);

    final void onLevelChanged(int i) {
        updateZoomButtons();
    }

    @Override
    public final void onPoint(Point p) {
        // Taps count only on map 1, with a main map, at zoom 0.6 or more; for example a tap at
        // zoom 0.5 returns here.
        if (mapId != 1 || mapView == null || !(mapView.getZoom() >= 0.6)) {
            return;
        }
        // Returns null when no station matches the point, and the tap is then ignored.
        LineInfo station = mapDatabase.findTouchedStation(mapId, p);
        if (station != null) {
            if (mapView != null) {
                View v = mapView.findViewById(R.id.nma_view);
                if (v != null) {
                    v.setVisibility(View.GONE);
                }
            }
            String stopIds = station.stopIds;
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("station", stopIds);
            com.a.a.e.a("NYCMViewStation", parameters);
            // A copy is saved before centerOn moves the map, so onDismiss can return to where the
            // user was.
            scrollPoint = new Point(mapView.getScrollPosition());
            stationPanel.setStation(station);
            mapView.centerOn(station.location, true);
            stationPanel.dismiss();
            // Starts the panel one map height lower and slides it up to its place over 200 ms.
            TranslateAnimation ta = new TranslateAnimation(0, 0, mapView.getHeight(), 0);
            ta.setDuration(200);
            stationPanel.setAnimation(ta);
            rootView.addView(stationPanel);
            stationPanel.updateStationIcons(getWindowManager().getDefaultDisplay());
        }
    }

    /**
     * Fills the panel area with the station's map if it is downloaded. Otherwise it detaches the
     * download view from any earlier parent, shows it as preparing, and requests that map.
     */
    @Override
    public final void onLayoutReady(LinearLayout parent) {
        parent.removeAllViews();
        if (mapState.isDownloaded(stationPanel.getStation().nameResId)) {
            embedMap(stationPanel.getStation().nameResId, parent);
        } else {
            downloadView.detach();
            downloadView.showPreparing();
            parent.addView(downloadView);
            requestMapDownload(stationPanel.getStation().nameResId);
        }
    }

    @Override
    public final void onListReady(ListView list) {
        // The list shows the selected station's transfers through TimeTableAdapter.
        list.setAdapter(new TimeTableAdapter(this, this, stationPanel.getStation().transfers));
        list.invalidate();
    }

    @Override
    public final void onStationFound(LineInfo newStation) {
        // Results that arrive while the panel is closed are dropped.
        if (stationPanel.isShowing()) {
            stationPanel.onStationChanged(newStation);
        }

    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Managed dialogs are built once by onCreateDialog, so the storage message is set here
        // each time dialog 1000 is shown.
        if (id == 1000) {
            ((android.app.AlertDialog) dialog).setMessage(storageError);
        } else {
            super.onPrepareDialog(id, dialog);
        }
    }

    /**
     * Returns false and shows dialog 1000 when no storage root is found or StorageException is
     * thrown. Otherwise the first call does the one-time setup; every successful call then goes on
     * to bindDownloadService.
     */
    public final boolean checkStorage() {
        AppLog.debug(LOG, "Test Storage");
        try {
            storagePath = StorageHelper.getStorageRoot(this);
            if (storagePath == null) {
                AppLog.debug(LOG, "Test Storage Failed");
                storageError = StorageHelper.getNoStorageMessage(this);
                showDialog(1000);
                return false;
            }
        } catch (StorageException e) {
            AppLog.errorWithThrowable(LOG, "Test Storage Error", e);
            storageError = e.getMessage();
            showDialog(1000);
            return false;
        }
        AppLog.debug(LOG, "Test Storage Succeeded: " + storagePath);
        if (!initialized) {
            AppLog.debug(LOG, "Initializing");
            mapState = new LocalMapDatabase(this);
            mapId = -1;
            rootView = (FrameLayout) findViewById(R.id.m_root_view);
            rootView.setBackgroundColor(Color.BLACK);
            downloadView = new DownloadView(this, null);
            downloadView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            View v = LayoutInflater.from(this).inflate(R.layout.old_spash_screeen, null);
            rootView.addView(v);
            stationPanel = new MapOverlayView(this, this);
            try {
                SharedPreferences preferences = getSharedPreferences("com.gardano.android.nycmate.preferences", 0);
                // On first run the stored version is 0, so any installed versionCode differs and
                // is written.
                int lastVersion = preferences.getInt("last_installed_version", 0);
                int currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                AppLog.debug("NYCMate-PrefHelper", "last Version = " + lastVersion + ", currentVersion = " + currentVersion);
                if (currentVersion != lastVersion) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("last_installed_version", currentVersion);
                    editor.commit();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Started once per activity setup; the service itself decides whether a check is due.
            Intent i = new Intent(this, UpdateCheckerService.class);
            startService(i);
            initialized = true;
            AppLog.debug(LOG, "Initialized");
        }
        bindDownloadService();
        return true;
    }

    @Override
    public final void refresh() {
        updateZoomButtons();
    }

    /**
     * Shows the main map's update alert again, removes the embedded map and the download view from
     * the panel, and scrolls back to the position saved in onPoint.
     */
    @Override
    public final void onDismiss() {
        if (mapView != null) {
            View v = mapView.findViewById(R.id.nma_view);
            if (v != null) {
                v.setVisibility(View.VISIBLE);
            }
        }
        removeEmbeddedMap();
        downloadView.detach();
        mapView.moveTo(scrollPoint.x, scrollPoint.y, true, true);
    }

    @Override
    public final void onRefresh() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nma_view:
                // A clicked update alert whose parent is the main map deletes the main map;
                // otherwise it belongs to the embedded map in the station panel.
                if (v.getParent() == mapView) {
                    // Kept in a local because map 1 resets mapId to -1 before the new download is
                    // requested.
                    int deletedMapId = mapId;
                    mapState.clearDownloaded(deletedMapId);
                    // Map 1 clears the whole root, tab bar included, and closes the database;
                    // other maps lose only the map view, so the tab bar stays.
                    if (deletedMapId == 1) {
                        mapId = -1;
                        rootView.removeAllViews();
                        if (mapDatabase != null) {
                            mapDatabase.close();
                            mapDatabase = null;
                        }
                    } else {
                        try {
                            rootView.removeView(mapView);
                        } catch (Exception e) {
                        }
                    }
                    if (mapView != null) {
                        mapView.recycleTiles(true);
                        mapView = null;
                    }
                    downloadView.showPreparing();
                    rootView.addView(downloadView, 0);
                    requestMapDownload(deletedMapId);
                } else {
                    // The embedded map's parent must be read before removeEmbeddedMap detaches it;
                    // onLayoutReady then finds the map no longer downloaded and puts the download
                    // view there.
                    int deletedMapId = stationPanel.getStation().nameResId;
                    mapState.clearDownloaded(deletedMapId);
                    LinearLayout parent = (LinearLayout) embeddedMapView.getParent();

                    removeEmbeddedMap();
                    onLayoutReady(parent);
                }
                break;
            case R.id.btn_zoom_out:
                if (mapView != null) {
                    mapView.zoomOut();
                    updateZoomButtons();
                }
                break;
            case R.id.btn_zoom_in:
                if (mapView != null) {
                    mapView.zoomIn();
                    updateZoomButtons();
                }
                break;

            default:
                // Tab views carry their map alias as a tag; mapId is set before showMap, because
                // openMap and setupTabBar read it.
                int newMap = mapDatabase.getMapPk((String) v.getTag());
                mapId = newMap;
                mapAlias = mapDatabase.getMapName(newMap);
                AppLog.debug(LOG, "tag clicked = " + v.getTag().toString() + ", newMap = " + newMap);
                updateTabSelection();

                showMap(mapId);
                break;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (!initialized) {
            super.onConfigurationChanged(newConfig);
            return;
        }
        // The bar is rebuilt because its height and margin come from the current display.
        setupTabBar();
        super.onConfigurationChanged(newConfig);
        if (stationPanel.isShowing() && mapView != null && stationPanel.getStation() != null) {
            AppLog.debug(LOG, "scrolling mapview to station pixelPoint");
            // The map scrolls back to the open station later, using pendingScroll.
            mapView.pendingScroll = stationPanel.getStation().location;
            stationPanel.updateStationIcons(getWindowManager().getDefaultDisplay());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        try {
            // When true, the newer RootActivity is loaded by class name and this activity
            // finishes. Any exception, such as the class being absent, is logged and the older
            // screen runs instead.
            if (VersionCheck.supportsSdkInt()) {
                Class app = Class.forName("com.gardano.matemate.ui.RootActivity");
                Intent intent = new Intent(this, app);
                startActivity(intent);
                finish();
                return;
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable(LOG, "Failed to load new app, trying old", e);
        }


        prefs = getSharedPreferences("OLD_PREFS", MODE_PRIVATE);
        // The upgrade notice, dialog 1, is shown instead of the map until SHOWED_MESSAGE is true;
        // its OK button goes to OldVersionListener.
        if (prefs.getBoolean("SHOWED_MESSAGE", false)) {
            startOldVersion();
        } else {
            showDialog(1);
        }
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        if (id == 1000) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.storage_error_title));
            // The real text comes from storageError in onPrepareDialog.
            builder.setMessage("");
            builder.setNegativeButton(getString(R.string.button_reset),
                    new UpdateDialogListener(this));
            builder.setPositiveButton(getString(R.string.button_try_again),
                    new DismissListener(this));
            dialog = builder.create();
        } else if (id == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.upgrade_title);
            builder.setMessage(R.string.upgrade_message);
            builder.setPositiveButton(R.string.button_ok,
                    new OldVersionListener(this));
            dialog = builder.create();
        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is matched in onOptionsItemSelected.
        MenuItem item = menu.add(0, 1, 0, "Cancel Downloads");
        item.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (mapState != null)
            mapState.close();
        if (mapDatabase != null) {
            mapDatabase.close();
            mapDatabase = null;
        }
        // Lets a later bindDownloadService run again.
        needsRefresh = true;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes the station panel while it is attached, and only otherwise reaches
                // the default handling.
                if (stationPanel != null && stationPanel.getParent() != null) {
                    stationPanel.dismiss();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                // The drawer toggles only while the download view is not attached and a sliding
                // bar exists.
                if (downloadView != null && downloadView.getParent() == null && tabDrawer != null) {
                    tabDrawer.animateToggle();
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onLowMemory() {
        AppLog.debug(LOG, "Low Memory");
        // Only the main map is touched; other calls use recycleTiles(true) when a view is
        // discarded.
        if (mapView != null)
            mapView.recycleTiles(false);
        super.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // Sends the same message 13 that showError sends; nothing happens when the service
                // is not connected.
                if (serviceMessenger != null) {
                    Message clearMessage = Message.obtain(null, 13);
                    try {
                        serviceMessenger.send(clearMessage);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Render threads stop here and restart in bindDownloadService.
        if (mapView != null)
            mapView.stopRenderThread();

        if (embeddedMapView != null)
            embeddedMapView.stopRenderThread();

        // Message 2 carries replyMessenger as replyTo. Unbinding and clearing the flag and
        // messenger, then setting needsRefresh, make onResume bind again.
        if (serviceBound) {
            try {
                Message msg = Message.obtain(null, 2);
                msg.replyTo = replyMessenger;
                // Before the connection arrives there is no messenger, only the binding.
                if (serviceMessenger != null)
                    serviceMessenger.send(msg);
                AppLog.debug(LOG, "Sent unbind command");
            } catch (Exception e) {
                e.printStackTrace();
            }
            unbindService(serviceConnection);
            serviceBound = false;
            serviceMessenger = null;
        }
        needsRefresh = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Rebinds and restarts rendering on every resume once setup has run.
        bindDownloadService();
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        com.a.a.e.a(this);

    }
}
