package com.gardano.android.nycsubwaymap;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.widget.FrameLayout;

import com.gardano.android.nycsubwaymap.geometry.Bounds;
import com.gardano.android.nycsubwaymap.geometry.IntPair;
import com.gardano.matemate.logging.AppLog;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Stack;

/**
 * Map view that pans and zooms a large map drawn from tiles.
 */
public final class SubwayMapView extends FrameLayout {
    
    /**
     * Monitor the constructor waits on until ready is true; it is static, so every instance shares
     * it.
     */
    static final Object renderLock = new Object();
    /**
     * Maps a level id to a Hashtable of that level's tiles keyed "col_row"; tiles are never
     * removed, and recycleTiles only releases their bitmaps.
     */
    private final Hashtable tileCache = new Hashtable();
    
    /**
     * Read under renderLock before the constructor decides whether to wait.
     */
    boolean ready = false;
    
    /* INTERNAL FIELDS */
    // Is a pan operation in progress?
    boolean panning = false; 
    
    int redrawCount = 0;
    
    // Map name used to locate the data files.
    String mapName;
    
    /**
     * Reposted by scheduleReload, so it runs only once moves have stopped for 500 ms.
     */
    private final Runnable reloadTask = new SavePrefsRunnable(this);
    
    int baseLevel;
    
    IntCallback zoomListener;
    
    private Refreshable mapListener;
    
    /**
     * Tracks the last position to which the view was scrolled.
     */
    Point scrollPosition;
    
    // Map info loaded from the .conf file.
    private MapInfo mapInfo;

    // Tiles drawn by onDraw.
    Stack<MapTile> visibleTiles;
    
    /**
     * Captured by beginPan; while panning, setZoom keeps the map point at pivotPoint (pixels at
     * pivotZoom) centered in the view.
     */
    private float pivotZoom;
    private Point pivotPoint;
    
    private IntPair baseSize;
    /**
     * Map size in pixels at the current zoom (fullWidth * zoom by fullHeight * zoom);
     * clampToBounds and scrollBy use it as the scroll limit.
     */
    private IntPair currentSize;
    
    private int currentLevelId;
    MapLevel currentLevelInfo;
    
    private boolean layoutDone;
    
    // Current size of squares as drawn onscreen.
    int tileDisplaySize;

    /**
     * On-screen map width over the level's pixel width, e.g. 3000 / 2000 = 1.5, so 256-pixel tiles
     * draw 384 pixels wide.
     */
    private float tileScale;
    
    /**
     * setZoom silently ignores any zoom outside minZoom..maxZoom.
     */
    private float minZoom;
    private float maxZoom;
    
    float zoom;
    private MapLoaderThread renderThread;
    
    Handler tileHandler;
    Handler mainHandler;
    
    /**
     * Perform the steps of an animated zoom and an animated scroll.
     */
    final Runnable zoomTask = new ZoomAnimationRunnable(this);
    final Runnable scrollTask = new ScrollAnimationRunnable(this);
    
    float targetZoom;
    Point targetPoint;
    
    /**
     * scaleDelta divides the distance by animWait / animSteps; with 40 and 5 each step covers one
     * eighth of it.
     */
    long animSteps;
    long animWait;
    
    Point scrollStep;
    /**
     * Applied once by the next onLayout through centerOn, then cleared.
     */
    public Point pendingScroll;
    
    /**
     * Creates a new map view.
     * @param context Context in which the view is being used.
     */
    public SubwayMapView(Context context, String mapName, Refreshable listener, 
            int backColor, int baseLevel, IntCallback zoomListener) {
        
        super(context);
        
        setBackgroundColor(backColor);
        this.baseLevel = baseLevel;
        this.zoomListener = zoomListener;
        layoutDone = false;
        mapListener = listener;
        scrollPosition = new Point(0,0);
        this.mapName = mapName;
        mapInfo = new MapInfo(this.mapName, context);
        AppLog.debug("NYMMapView", "INITILIZED MAP INFO");
        
        visibleTiles = new Stack();
        MapLevel startLevel = null;
        // The level with the largest scale becomes the start level; with no levels the view keeps
        // null handlers and sizes.
        for (Iterator i = mapInfo.levels.iterator(); i.hasNext();) {
            MapLevel lvl = (MapLevel) i.next();
            if (startLevel == null || startLevel.scale < lvl.scale) {
                startLevel = lvl;
            }
        }
        if (startLevel != null) {
            baseSize = new IntPair(startLevel.width, startLevel.height);
            currentSize = baseSize;
            currentLevelInfo = startLevel;
            tileDisplaySize = mapInfo.tileSize;
            
            minZoom = startLevel.defaultZoom;
            maxZoom = 2;
            
            // Aspect ratio times source scale, e.g. 1000 / 800 * 0.5 = 0.625. Assigned directly,
            // so it stays even if setZoom rejects it as out of range.
            zoom = (mapInfo.sourceWidth / mapInfo.sourceHeight) * mapInfo.sourceScale;
            // Must exist before setZoom and scrollTo, because moveTo calls scheduleReload, which
            // posts to mainHandler.
            mainHandler = new TileDisplayHandler(this);
            
            // The thread starts before the wait. Checking ready inside the lock means a signal
            // sent before the wait is not waited for again. Any exception, interruption included,
            // is swallowed and construction continues.
            startRenderThread();            
            // Wait for the loader thread to signal readiness before zooming
            synchronized (renderLock) {
                if (!ready) {
                    try {
                        renderLock.wait();
                    } 
                    catch (Exception e) {}
                }
            }
            setZoom(zoom);
            scrollTo(0, 0);
            // Does nothing while tileHandler is still null.
            requestTiles(false);
        }
    }
    
    /**
     * Called on the loader thread once it can take tile requests: the constructor may go on.
     */
    final void initAfterMapLoaded() {
        ready = true;
    }

    /**
     * Ends an animation, so that the next one counts its frames from zero.
     */
    final void endDraw() {
        redrawCount = 0;
    }

    /**
     * Sets the final zoom of an animation exactly.
     */
    final void setZoomInternal(float zoomLevel) {
        zoom = zoomLevel;
    }

    /**
     * Saves the view state now.
     */
    final void savePrefs() {
        reloadTask.run();
    }

    /**
     * Computes the offset covered by one animation step between two points.
     */
    private Point scaleDelta(Point oldPoint, Point newPoint) {
        // Example: from (0,0) to (400,160) with animWait 40 and animSteps 5 gives 8 steps of
        // (50,20). Compound division truncates each coordinate to an int.
        Point ret = new Point();
        ret.x = newPoint.x - oldPoint.x;
        ret.y = newPoint.y - oldPoint.y;
        float numSteps = (float)animWait / (float)animSteps;
        ret.x /= numSteps;
        ret.y /= numSteps;
        return ret;
    }
    
    /**
     * Zooms to a new zoom level, centered on the provided point.
     * @param zoomLevel
     * @param x
     * @param y
     */
    private void zoomToPoint(float zoomLevel, int x, int y, boolean animate) {
        // Screen point plus scroll gives map pixels at the current zoom; scaling by zoomLevel /
        // zoom moves them to the new zoom. Example: scroll (100,0), tap (200,300), zoom 1 to 2
        // gives (600,600), then minus half of a 480x800 view gives (360,200).
        Point oldPoint = new Point(scrollPosition);
        oldPoint.x += x;
        oldPoint.y += y;
        // Expand in case of zooming out.
        oldPoint.x *= zoomLevel / zoom;
        oldPoint.y *= zoomLevel / zoom;
        // Scroll to getting the new pivot point centered in the view.
        oldPoint.x -= getWidth() / 2;
        oldPoint.y -= getHeight() / 2;

        // The animated path leaves zoom unchanged here; zoomTask applies targetZoom and steps
        // toward targetPoint. The start point is scaled to the target zoom so both ends use the
        // same coordinates.
        if (animate) {
            targetZoom = zoomLevel;
            targetPoint = oldPoint;
            Point newPoint = new Point(targetPoint);
            float delta = targetZoom / zoom;
            Point startPoint = new Point(scrollPosition);
            startPoint.x *= delta;
            startPoint.y *= delta;
            scrollStep = scaleDelta(startPoint, newPoint);
            mainHandler.post(zoomTask);
        }
        else {
            // Zoom is set before scrolling so that clamping uses the new currentSize.
            setZoom(zoomLevel);
            scrollTo(oldPoint.x, oldPoint.y);
        }
    }
    
    /**
     * Convenience method for zoomToPoint, centering on the view's center.
     * @param zoomLevel
     */
    private void zoomToCenter(float zoomLevel, boolean animate) {
        zoomToPoint(zoomLevel, getWidth() / 2, getHeight() / 2, animate);
    }
    
    /**
     * Requests the tiles for the visible region.  Cancels any pending request.
     * @param forceReload If true, request even when the scroll position had to be clamped.
     */
    private void requestTiles(boolean forceReload) {
        // No requests while panning or before the loader's handler exists.
        if (panning || tileHandler == null) {
            return;
        }
        
        // When clamping moved the view, moveTo(force) has already called requestTiles(true), so a
        // second request is skipped unless forced.
        if (forceReload || !clampToBounds()) {
            int endX = scrollPosition.x + getWidth();
            int endY = scrollPosition.y + getHeight();
            Bounds viewRegion = new Bounds(scrollPosition.x, scrollPosition.y, endX, endY);
            // Drops any pending request so only the latest region loads; the 100 ms delay merges
            // rapid calls into one.
            tileHandler.removeMessages(1);
            tileHandler.sendMessageDelayed(tileHandler.obtainMessage(
                    1, viewRegion), 100);
        }
    }
    
    /**
     * Returns a particular tile from the cache.  If the specified tile is not already
     * in the cache, it is created, added to the cache, and returned.
     * @param col
     * @param row
     * @return
     */
    final MapTile getTile(int col, int row) {
        try {
            // Tiles are cached per level, so switching levels never reuses another level's tiles.
            Hashtable layer = (Hashtable)tileCache.get(currentLevelId);
            if (layer == null) {
                layer = new Hashtable();
                tileCache.put(currentLevelId, layer);
            }
            String key = String.format("%d_%d", col, row);
            
            MapTile tile = (MapTile) layer.get(key);
            if (tile == null) {
                tile = new MapTile(mapInfo, getContext(), currentLevelId, col, row, mapName);
                layer.put(key, tile);
            }
            return tile;
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null when creating the tile throws; callers must handle null.
        return null;
    }
    
    // Reposts the delayed reload task.
    final void scheduleReload() {
        // Each call restarts the 500 ms delay.
        mainHandler.removeCallbacks(reloadTask);
        mainHandler.postDelayed(reloadTask, 500);
    }
    
    /**
     * Ensures the scroll position stays within the available content area.
     * Returns true if the scroll position had to be changed, false otherwise.
     */
    private boolean clampToBounds() {
        int height = getHeight();
        int width = getWidth();
        int newX = scrollPosition.x;
        int newY = scrollPosition.y;
        int maxX = currentSize.x;
        int maxY = currentSize.y;
        boolean changed = false;
        if (newX < 0) {
            changed = true;
            newX = 0;
        }
        if (newY < 0) {
            changed = true;
            newY = 0;
        }
        // These checks run after the zero checks, so on a map smaller than the view this edge wins
        // and newX goes negative; moveTo then floors it at 0.
        if (newX + width > maxX) {
            changed = true;
            newX = maxX - width;
        }
        if (newY + height > maxY) {
            changed = true;
            newY = maxY - height;
        }
        if (changed) {
            // force skips clampToBounds inside moveTo, which prevents recursion, and makes it
            // request tiles.
            moveTo(newX, newY, true, false);
        }
        return changed;
    }
    
    /**
     * Determines the current zoom level.
     * @return Zoom level of the map.
     */
    public final float getZoom() {
        return zoom;
    }
    
    /**
     * Zooms to a specific scale factor.  Updates the tile level and display size accordingly.
     * @param zoomLevel Desired zoom level.
     */
    public final void setZoom(float zoomLevel) {
        if (zoomLevel < minZoom || zoomLevel > maxZoom) {
            return;
        }
        
        // The tile level stays fixed during a pan and is chosen again by endPan.
        if (!panning) {
            // Figure out what, if anything, the ideal level would be for the new zoom.
            MapLevel newLevel = null;
            // Picks the level with the highest minZoom not above zoomLevel, e.g. minZooms 0.3,
            // 0.6, 1.0 at zoom 0.8 pick 0.6. The first level is taken unconditionally, so if no
            // level qualifies the first one is used.
            for (Iterator i = mapInfo.levels.iterator(); i.hasNext(); ) {
                MapLevel l = (MapLevel)i.next();
                if (newLevel == null ||
                        (newLevel.minZoom < l.minZoom && l.minZoom <= zoomLevel)) {
                    newLevel = l;
                }
            }
            // Null only when the level list is empty.
            if (newLevel == null) {
                // There are no levels to handle this zoom.
                return;
            }
            if (currentLevelId != newLevel.levelId) {
                int newLevlId = newLevel.levelId;
                if (currentLevelId != newLevlId) {
                    currentLevelId = newLevlId;
                    currentLevelInfo = mapInfo.getLevel(newLevlId);
                    tileDisplaySize = mapInfo.tileSize;
                    invalidate();
                }
            }
        }
        
        zoom = zoomLevel;
        IntPair newSize = new IntPair(
                (int)(mapInfo.fullWidth * zoomLevel), 
                (int)(mapInfo.fullHeight * zoomLevel));
        
        float scrollX = 0;
        float scrollY = 0;          
        if (panning) {
            // Pivot as a fraction of the map, e.g. 1500 / (2000 * 1.5) = 0.5; at zoom 1 with a
            // 480-wide view the new scroll x is 1000 - 240 = 760.
            float xScroll = pivotPoint.x / (mapInfo.fullWidth * pivotZoom);
            float yScroll = pivotPoint.y / (mapInfo.fullHeight * pivotZoom);
            scrollX = (xScroll * newSize.x) - (getWidth() / 2);
            scrollY = (yScroll * newSize.y) - (getHeight() / 2);
        }
        
        // Assigned before moveTo because clamping reads currentSize.
        currentSize = newSize;
        if (panning) {
            moveTo((int)scrollX, (int)scrollY, false, false);
        }

        tileScale = (float)currentSize.x / (float)currentLevelInfo.width;
        tileDisplaySize = (int)(mapInfo.tileSize * tileScale);
        invalidate();
        
        if (!panning) {
            // The listener is notified only outside a pan; endPan calls setZoom again to notify
            // it.
            mapListener.refresh();
        }
    }
    
    /**
     * Graphically zooms in/out on a given point.  Which operation happens depends on the
     * current zoom level.  The zoom operation is done by animation.
     * @param x Screen X coordinate on which to zoom.
     * @param y Screen Y coordinate on which to zoom.
     */
    public final void zoomAt(int x, int y) {
        float targetZoom;
        // Tapping cycles the zoom: below 1 goes to 1, 1 up to max goes to max, and max goes back
        // to min.
        if (zoom < 1) {
            targetZoom = 1;
        }
        else if (zoom >= 1 && zoom < maxZoom) {
            targetZoom = maxZoom;
        }
        else {
            targetZoom = minZoom;
        }
        // Set before zoomToPoint because scaleDelta reads them.
        animWait = 40;
        animSteps = 5;
        zoomToPoint(targetZoom, x,y, true);
    }
    
    /**
     * Moves the map's top-left corner to the given position, optionally animated.
     * @param xPos X coordinate to position at the view's top-left corner.
     * @param yPos Y coordinate to position at the view's top-left corner.
     * @param force If true, skips clamping and forces a tile request.
     * @param animate True if the move should be animated.
     */
    public final void moveTo(int xPos, int yPos, boolean force, boolean animate) {
        if (!force) {
            clampToBounds();
        }
        if (animate) {
            targetPoint = new Point(xPos, yPos);
            animSteps = 5;
            animWait = 40;
            scrollStep = scaleDelta(scrollPosition, targetPoint);
            mainHandler.post(scrollTask);
        }
        else {
            // Negative positions are floored at 0; the far edge is not limited here.
            scrollPosition.x = (xPos < 0) ? 0 : xPos;
            scrollPosition.y = (yPos < 0) ? 0 : yPos;
            // With force, the request is sent even though clamping has been skipped.
            requestTiles(force);
            scheduleReload();
        }
    }
    
    /**
     * Scrolls the view such that a particular map point is centered horizontally.
     * @param destPoint Map coordinates of point around which to center.
     * @param animate Sets whether or not to animate the scroll operation.
     */
    public final void centerOn(Point destPoint, boolean animate) {
        // destPoint is in unzoomed map coordinates. Example: zoom 2, point (300,100), 480-wide
        // view gives (360,180), centered horizontally and 20 pixels below the top.
        Point newPoint = new Point(destPoint);
        newPoint.x *= zoom;
        newPoint.y *= zoom;
        // Slight bias to make things look nicer.
        newPoint.x -= getWidth() / 2;
        newPoint.y -= 20;
        moveTo(newPoint.x, newPoint.y, false, animate);
    }
    
    /**
     * Releases the bitmaps of all cached tiles and, if requested, stops the MapLoaderThread.
     * @param recycle Set to true to also stop the loader thread.
     */
    public final void recycleTiles(boolean recycle) {
        if (recycle) {
            // The loader's looper is quit and the reference cleared, so startRenderThread can
            // start a new one.
            tileHandler.getLooper().quit();
            renderThread = null;
        }
        
        for (Iterator i = tileCache.values().iterator(); i.hasNext(); ) {
            Hashtable layer = (Hashtable)i.next();
            for (Iterator j = layer.values().iterator(); j.hasNext(); ) {
                MapTile t = (MapTile)j.next();
                if (!recycle) {
                    visibleTiles.contains(t);
                }
                // Every cached tile's bitmap is released, visible ones included; the tile objects
                // stay cached.
                t.recycleBitmap();
            }
        }
    }
    
    /**
     * Convenience method for coordinate conversion.  Given an (x,y) screen coordinate
     * pair, returns the corresponding (x,y) map coordinate pair.
     * @param x Screen X coordinate
     * @param y Screen Y Coordinate
     * @return Map coordinate for the specified screen coordinate.
     */
    public final Point screenToMap(int x, int y) {
        // Inverse of the zoom scaling, e.g. scroll (200,0), zoom 2, screen (40,60) gives map
        // (120,30); the result is truncated to ints.
        Point pivotPoint = new Point(scrollPosition);
        pivotPoint.x += x;
        pivotPoint.y += y;
        pivotPoint.x *= (1 / zoom);
        pivotPoint.y *= (1 / zoom);
        return pivotPoint;
    }
    
    /**
     * Suspends tile loading while the user is panning around the map.
     */
    public final void beginPan() {
        panning = true;
        // View center in pixels at the current zoom.
        pivotPoint = new Point(scrollPosition.x + (getWidth() / 2), 
                scrollPosition.y + (getHeight() / 2));
        pivotZoom = zoom;
    }
    
    /**
     * Restores tile loading after a pan has ended.
     */
    public final void endPan() {
        panning = false;
        // Called again with panning false so the tile level is chosen and the listener refreshed;
        // this requires zoom to be within range.
        setZoom(zoom);
        requestTiles(false);
    }
    
    /**
     * Returns the coordinates of the map's current top-left corner.
     * @return Map coordinates of the view's top-left corner.
     */
    public final Point getScrollPosition() {
        return scrollPosition;
    }
    
    /**
     * @return True if the view is at its lowest zoom level, false otherwise.
     */
    public final boolean isAtMinZoom() {
        // Exact float equality; it holds when minZoom was assigned directly, as zoomOut does.
        return zoom == minZoom;
    }
    
    /**
     * @return True if the view is at its highest zoom level, false otherwise.
     */
    public final boolean isAtMaxZoom() {
        return zoom == maxZoom;
    }
    
    /**
     * Zooms to the next zoom level, centered on the view's center point.
     */
    public final void zoomIn() {
        // Zooming in steps through 0.6, 1 and maxZoom; zoomOut steps back through the same values.
        if (zoom < maxZoom) {
            float targetZoom;
            if (zoom >= 1) 
                targetZoom = maxZoom;
            else if (zoom >= 0.6f)
                targetZoom = 1;
            else 
                targetZoom = 0.6f;
            animWait = 40;
            animSteps = 5;
            zoomToCenter(targetZoom, true);
        }
    }
    
    /**
     * Zooms out to the previous zoom level, centered on the view's center point.
     */
    public final void zoomOut() {
        if (zoom > minZoom) {
            float targetZoom;
            if (zoom > 1) 
                targetZoom = 1;
            else if (zoom > 0.6f)
                targetZoom = 0.6f;
            else 
                targetZoom = minZoom;
            animWait = 40;
            animSteps = 5;
            zoomToCenter(targetZoom, true);
        }
    }
    
    /**
     * Starts up the MapLoaderThread.
     */
    public final void startRenderThread() {
        // Does nothing while a thread is already running.
        if (renderThread == null) {
            renderThread = new MapLoaderThread(this);
            renderThread.start();
        }
    }
    
    /**
     * Stops the MapLoaderThread.
     */
    public final void stopRenderThread() {
        // Requires tileHandler to be non-null.
        tileHandler.getLooper().quit();
        renderThread = null;
    }
    
    /**
     * Draws the map as it currently appears on screen.
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        if (visibleTiles == null) {
            return;
        }
        boolean needsRedraw = false;
        for (int i = 0; i < visibleTiles.size(); i++) {
            // Unpack the tile's position in grid coordinates.  Use these to calculate
            // the tile's drawing offset (in pixels).
            MapTile tile = visibleTiles.get(i);
            // Grid position times on-screen tile size, minus scroll, gives the tile's pixel
            // offset.
            Point tileGrid = tile.getTilePoint();
            Point tilePoint = new Point(
                    tileGrid.x * tileDisplaySize, 
                    tileGrid.y * tileDisplaySize);
            
            Bitmap tileImg = tile.getBitmap();
            if (tileImg != null) {
                
                float widthScale = 1;
                float heightScale = 1;
                
                // Tiles smaller than tileSize keep their proportion, e.g. a 128-wide bitmap with
                // tileSize 256 and display size 384 draws 192 wide.
                if (tileImg.getWidth() != mapInfo.tileSize) {
                    widthScale = (float)tileImg.getWidth() / (float)mapInfo.tileSize;
                }
                if (tileImg.getHeight() != mapInfo.tileSize) {
                    heightScale = (float)tileImg.getHeight() / (float)mapInfo.tileSize;
                }
                
                float drawWidth = widthScale * tileDisplaySize;
                float drawHeight = heightScale * tileDisplaySize;
                
                Rect src = new Rect(0,0, tileImg.getWidth(),tileImg.getHeight());
                Rect dest = new Rect(
                        tilePoint.x - scrollPosition.x,
                        tilePoint.y - scrollPosition.y,
                        (int)(drawWidth + (tilePoint.x - scrollPosition.x)),
                        (int)(tilePoint.y - scrollPosition.y + drawHeight));
                canvas.drawBitmap(tileImg, src, dest, null);
            }
            else {
                needsRedraw = true;
            }
        }
        // A tile without a bitmap forces a new request even if the view had to be clamped.
        if (needsRedraw) {
            requestTiles(true);
        }
    }
        
    /**
     * Called when the view is allocated its physical size.
     * @param changed True if the view's size has changed, false otherwise.
     * @param left Position onscreen of the view's left-hand edge.
     * @param top Position onscreen of the view's top edge.
     * @param right Position onscreen of the view's right-hand edge.
     * @param bottom Position onscreen of the view's bottom edge.
     */
    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {        
        super.onLayout(changed, left, top, right, bottom);
        
        // Later layouts either refresh tiles or apply pendingScroll once.
        if (layoutDone) {
            if (pendingScroll == null) {
                requestTiles(false);
            }
            else {
                centerOn(pendingScroll, false);
                pendingScroll = null;
            }
        }
        else {
            layoutDone = true;
            Context ctx = getContext();
            SharedPreferences prefs = ctx.getSharedPreferences("com.gardano.android.nycmate.preferences", 0);
            // Zoom and scroll are saved per map name; a stored zoom of 0 falls back to minZoom.
            float loadZoom = prefs.getFloat("zoom_level_" + mapName, minZoom);
            prefs = getContext().getSharedPreferences("com.gardano.android.nycmate.preferences", 0);
            Point loadScroll = new Point(prefs.getInt("x_coord_" + mapName, 0),
                    prefs.getInt("y_coord_" + mapName, 0));
            if (loadZoom == 0) {
                loadZoom = minZoom;
            }
            setZoom(loadZoom);
            scrollTo(loadScroll.x, loadScroll.y);
        }
    }
    
    /**
     * Called to perform a relative scroll of the map.
     */
    @Override
    public final void scrollBy(int x, int y) {
        // Includes the view width so the far edge is tested. Example: map 1000, view 480, scroll
        // 500 plus 50 gives 1030, so the view pins at 520. Negative moves are corrected by
        // clampToBounds.
        int newX = scrollPosition.x + x + getWidth();
        if (newX > currentSize.x) {
            // Would go past edge, so we just position at the edge of the map.
            newX = currentSize.x - getWidth();
            scrollPosition.x = (newX < 0) ? 0 : newX;
        }
        else {
            // No issues, advance normally.
            scrollPosition.x += x;
        }
    
        int newY = scrollPosition.y + y + getHeight();
        if (newY > currentSize.y) {
            // Would go past edge, so we just position at the edge of the map.
            newY = currentSize.y - getHeight();
            scrollPosition.y = (newY < 0) ? 0 : newY;
        }
        else {
            scrollPosition.y += y;
        }
        clampToBounds();
        invalidate();
        requestTiles(false);
        scheduleReload();
    }
    
    /**
     * Called to perform an absolute, non-animated positioning of the map view.
     * @param x X coordinate to position at view's top-left corner.
     * @param y Y coordinate to position at view's top-left corner.
     */
    @Override
    public final void scrollTo(int x, int y) {
        moveTo(x, y, false, false);
    }
}
