/*
 * Draws a tiled map as one large view, picking the tile level that suits the current zoom and
 * drawing only the tiles that cover the parent MapView's visible area. Zoom changes go through
 * setZoom and updateBounds. These resize the view and, unless live scaling is under way, pick a
 * new level and tile size. Each draw compares the visible rectangle with the last one, and on a
 * change it posts TileChecker. TileChecker fills visibleTiles and hands missing tiles to
 * workerHandler on the MapThread started at attach time. Tiles are cached per level in tileCache,
 * and freeMemory unloads cached tiles that are no longer in visibleTiles.
 */
package com.gardano.matemate.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import com.gardano.matemate.logging.AppLog;
import com.gardano.matemate.logging.MapSize;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This is our main tile class, it loads up the defined tiles for a zoom level
 * based on the bounds of the screen and the scale if the map
 */
@SuppressWarnings({"EmptyCatchBlock"})
public final class MapInternalView extends View {

    // Pixel size of one tile at the current zoom; TileChecker uses it to turn visible coordinates
    // into column and row indexes.
    int tileSize;
    Rect visibleRect;
    // Tiles covering the visible area: TileChecker replaces its contents, onDraw draws them, and
    // the other readers lock on it.
    Vector visibleTiles;
    // Handler on the MapThread's looper, set in MapThread.run before it notifies threadLock.
    Handler workerHandler;
    boolean needsRedraw;
    // While true, TileChecker returns early so live scaling does not load tiles for a passing
    // size.
    boolean scaling;
    int currentLevel;
    TileLevel currentTileSet;
    private TileLevel baseTileSet;
    // Current width divided by the largest level's width; updateBounds matches it against each
    // level's ratio range.
    private float tileRatio;
    private Handler uiHandler;
    private MapThread mapThread;
    private int baseLevel;
    // Largest level's width divided by the base level's width; MapView uses it as its maximum
    // scale.
    private float scaleRatio;
    private MapSize baseSize;
    private MapSize fullSize;
    private MapSize currentSize;
    private MapInfo mapInfo;
    private float zoom;
    private boolean paused;
    // Maps a level number to a table of tiles keyed "x_y"; access is guarded by this table's own
    // monitor.
    private final Hashtable tileCache = new Hashtable();
    private Runnable tileChecker = new TileChecker(this);
    private String mapName;

    public MapInternalView(Context context, String name) {
        super(context);
        setDrawingCacheEnabled(true);
        mapName = name;
        mapInfo = new MapInfo(mapName);
        visibleTiles = new Vector();
        TileLevel baseSet = null;
        TileLevel maxSet = null;
        // The set with the largest scaleMax becomes the base and the one with the smallest
        // scaleMax becomes maxSet, whatever the config order; with one set both are that set.
        for (Object object : mapInfo.tileSets) {
            TileLevel set = (TileLevel) object;
            if ((baseSet == null || baseSet.scaleMax < set.scaleMax)) {
                baseSet = set;
            }
            if ((maxSet == null || maxSet.scaleMax > set.scaleMax)) {
                maxSet = set;
            }
        }

        if (baseSet != null) {
            baseTileSet = baseSet;
            baseSize = new MapSize(baseTileSet.width, baseTileSet.height);
            fullSize = new MapSize(maxSet.width, maxSet.height);
            currentSize = baseSize;
            currentTileSet = baseTileSet;
            baseLevel = baseTileSet.level;
            // For example, a base 1000 px wide and a largest level 4000 px wide give 4, the zoom
            // at which the base size reaches full resolution.
            scaleRatio = (float) maxSet.width / baseTileSet.width * 1.0f;
            zoom = 1;
            currentLevel = currentTileSet.level;
            uiHandler = new Handler();
            // Sizes the view for zoom 1 and selects the starting level.
            updateBounds(false);
        }
    }

    // Returns the cached tile for (x, y, level), creating and caching it on first request; a
    // creation failure is logged and returns null, which TileChecker skips.
    Tile getOrLoadTile(int x, int y, int level) {
        synchronized (tileCache) {
            try {
                Hashtable htable = (Hashtable) tileCache.get(level);
                if (htable == null) {
                    htable = new Hashtable();
                    tileCache.put(level, htable);
                }

                String key = String.format("%d_%d", x, y);
                Tile tile = (Tile) htable.get(key);
                if (tile == null) {
                    tile = new Tile(mapInfo, level, x, y, mapName);

                    // Only tiles created while the current level is the base level get pinned.
                    if (currentLevel == baseLevel) {

                        // Pin the base tile.
                        tile.pin();
                    }
                    htable.put(key, tile);
                }
                return tile;
            } catch (Exception e) {
                AppLog.errorWithThrowable("MapInternalView", "Failed to load tile", e);
            }
        }
        return null;
    }

    public float getTileRatio() {
        return tileRatio;
    }

    // With redraw true only the size changes and tile checks pause; with false, updateBounds also
    // clears scaling and picks a new level.
    public void setZoom(float level, boolean redraw) {
        zoom = level;
        scaling = redraw;
        updateBounds(redraw);
    }

    public void setPaused(boolean state) {
        paused = state;
    }

    // True while the station popover is open over the map, which pauses the map beneath it.
    public void setActive(boolean active) {
        setPaused(active);
    }

    public MapSize getBaseSize() {
        return baseSize;
    }

    public void updateBounds(boolean isInScaling) {

        // The size is the base size times zoom, so a 1000x800 base at zoom 2.5 gives 2500x2000.
        int pixelX = (int) (baseTileSet.width * zoom);
        int pixelY = (int) (baseTileSet.height * zoom);

        AppLog.logError("MapInternalView", "UPDATE Map Bounds (" + isInScaling + ") = " + pixelX + "/" + pixelY);
        currentSize = new MapSize(pixelX, pixelY);

        if (!isInScaling) {
            scaling = false;
            visibleRect = new Rect();
            // For example, 2500 px current over 4000 px full gives a ratio of 0.625.
            tileRatio = 1.0f * currentSize.width / fullSize.width;

            // Starts at the first listed level and keeps the highest level whose (minRatio,
            // maxRatio] range contains the ratio; if none match, the first level stays.
            int desiredLevel = ((TileLevel) (mapInfo.tileSets.get(0))).level;

            for (Object object : mapInfo.tileSets) {
                TileLevel set = (TileLevel) object;
                AppLog.verbose("MapInternalView",
                        String.format("Current ratio %f, tileset min %f max %f",
                                tileRatio, set.minRatio, set.maxRatio));

                if ((set.minRatio < tileRatio && set.maxRatio >= tileRatio)
                        && set.level > desiredLevel) {
                    desiredLevel = set.level;
                }
            }

            currentLevel = desiredLevel;
            currentTileSet = mapInfo.getTileSet(desiredLevel);
            invalidate();
        }
        // Scales the config tile size to the current width: a 256 px tile on a level 2000 px wide,
        // shown 2500 px wide, becomes 320 px. This runs in both branches, so during live scaling
        // tiles stay sized to the old level.
        tileSize = (int) (currentSize.width * ((float) mapInfo.tileSize / currentTileSet.width));
        // Places the view at the origin with the new size, without waiting for a measure pass.
        super.layout(0, 0, pixelX, pixelY);
    }

    public MapSize getCurrentSize() {
        return currentSize;
    }

    public float getScaleRatio() {
        return scaleRatio;
    }

    public void requestRedraw() {
        needsRedraw = true;
        AppLog.verbose("MapInternalView", "Invalidating internal map view");
        super.invalidate();
    }

    // Returns false when nothing is visible yet, so an empty list is never reported as loaded.
    public boolean allTilesLoaded() {
        boolean result = true;

        synchronized (visibleTiles) {
            if (visibleTiles.size() == 0) {
                return false;
            }

            for (Object object : visibleTiles) {
                if (((Tile) object).isLoaded()) {
                    continue;
                }

                result = false;
                break;
            }
        }

        return result;
    }

    // Copies visibleTiles and the per-level tables under their locks, then calls unload on every
    // cached tile that is not visible; unloaded tiles stay in tileCache.
    public void freeMemory() {
        AppLog.logError("MapInternalView", "FREEING MEMORY");
        ArrayList tiles;
        synchronized (visibleTiles) {
            tiles = new ArrayList(visibleTiles);
        }

        ArrayList levels;
        synchronized (tileCache) {
            levels = new ArrayList(tileCache.values());
        }

        for (Object levelObj : levels) {
            Hashtable levelTable = (Hashtable) levelObj;

            for (Object tileObj : levelTable.values()) {
                Tile tile = (Tile) tileObj;
                if (!tiles.contains(tile)) {
                    tile.unload();
                }
            }
        }
    }

    // Monitor for handing off between the UI thread and MapThread: the UI side waits on it after
    // starting or stopping the thread, and MapThread notifies it.
    static final Object threadLock = new Object();

    public void invalidate() {
        AppLog.verbose("MapInternalView", "Invalidating internal map view");
        super.invalidate();
    }

    // Starts the worker once per attachment and blocks until MapThread signals that workerHandler
    // exists.
    protected void onAttachedToWindow() {
        AppLog.verbose("MapInternalView", "Starting map thread: " + mapName);
        if (mapThread == null) {
            mapThread = new MapThread(this);
            // Because start is called inside the lock, MapThread cannot notify before this thread
            // is waiting, since it needs the same lock to notify.
            synchronized (MapInternalView.threadLock) {
                mapThread.start();
                try {
                    MapInternalView.threadLock.wait();
                } catch (Exception e) {
                }
            }
        }
        super.onAttachedToWindow();
    }

    protected void onDetachedFromWindow() {
        AppLog.logError("MapInternalView", "STOPPING MAP THREAD: " + mapName);
        synchronized (MapInternalView.threadLock) {
            // Quitting the looper ends Looper.loop in MapThread, which then notifies; the wait
            // keeps the teardown below from overlapping the worker.
            workerHandler.getLooper().quit();
            try {
                MapInternalView.threadLock.wait();
            } catch (Exception e) {
            }
        }
        mapThread = null;

        // With no visible tiles, freeMemory unloads every cached tile.
        synchronized (visibleTiles) {
            visibleTiles.clear();
        }

        freeMemory();
        super.onDetachedFromWindow();
    }

    protected void onDraw(Canvas canvas) {
        // Casts the parent to MapView; its scroll offset and size give the visible rectangle in
        // this view's coordinates.
        MapView map = (MapView) getParent();
        Rect visibleRect = new Rect(
                map.getScrollX(),
                map.getScrollY(),
                map.getScrollX() + map.getWidth(),
                map.getScrollY() + map.getHeight());
        if (visibleTiles == null) {
            visibleTiles = new Vector();
        }

        // The tile check is posted rather than run inline, and only when the visible rectangle
        // changed, so redraws without scrolling do no tile work.
        if (this.visibleRect == null || !(this.visibleRect
                .equals(visibleRect))) {
            this.visibleRect = visibleRect;
            uiHandler.post(tileChecker);
        }
        // Tiles that have no bitmap yet are skipped.
        for (int i = 0; i < visibleTiles.size(); i++) {
            Tile tile = (Tile) visibleTiles.get(i);
            Bitmap tileImage = tile.getBitmap();
            if (tileImage != null) {
                Rect bounds = tile.computeBounds(mapInfo, currentSize);
                canvas.drawBitmap(tileImage,
                        new Rect(0, 0, tileImage.getWidth(), tileImage.getHeight()),
                        bounds, null);
            }
        }
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    // Measures to the zoomed map size and ignores the parent's constraints, so the view can be
    // larger than the screen and be scrolled.
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(currentSize.width, currentSize.height);
    }

}
