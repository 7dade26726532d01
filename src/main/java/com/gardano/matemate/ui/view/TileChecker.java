/*
 * Works out which tiles of the current level cover MapInternalView's visible rectangle, puts them
 * in visibleTiles, and queues a load on the worker thread when any of them are not loaded yet.
 * onDraw posts it to the UI thread, and it does nothing while the view is scaling.
 */
package com.gardano.matemate.ui.view;

import android.os.Message;

import com.gardano.matemate.logging.AppLog;

import java.util.ArrayList;

final class TileChecker implements Runnable {
    private MapInternalView mapView;

    TileChecker(final MapInternalView mapInternalView) {
        mapView = mapInternalView;
    }

    public void run() {
        AppLog.verbose("MapInternalView", "Checking tiles - scaling: " + mapView.scaling);
        if (mapView.scaling) {
            return;
        }

        // The start index is the tile under the left edge; for example, left 700 with 320 px tiles
        // gives column 2.
        int minXIndex = (mapView.visibleRect.left == 0)
                ? 0
                : (int) Math.floor(mapView.visibleRect.left / mapView.tileSize);

        int minYIndex = (mapView.visibleRect.top == 0)
                ? 0
                : (int) Math.floor(mapView.visibleRect.top / mapView.tileSize);

        final ArrayList tiles = new ArrayList();

        // Columns stop at the level's column count or once a tile would start at or past the right
        // edge, so partial edge tiles are included: with right 1500 and 320 px tiles, the last
        // column is 4.
        for (int x = minXIndex; x < mapView.currentTileSet.columns
                && x * mapView.tileSize < mapView.visibleRect.right; x++) {
            for (int y = minYIndex; y < mapView.currentTileSet.rows
                    && y * mapView.tileSize < mapView.visibleRect.bottom; y++) {
                Tile tile = mapView.getOrLoadTile(x, y, mapView.currentLevel);
                if (tile != null) {
                    tiles.add(tile);
                }
            }
        }

        boolean allLoaded = true;

        // The list is swapped and checked under its lock, and freeMemory runs while the lock is
        // held so tiles just made visible are not unloaded.
        synchronized (mapView.visibleTiles) {
            mapView.visibleTiles.clear();
            mapView.visibleTiles.addAll(tiles);
            for (Object object : mapView.visibleTiles) {
                if (allLoaded && ((Tile) object).isLoaded()) {
                    allLoaded = true;
                } else {
                    allLoaded = false;
                }
                if (!allLoaded) {
                    break;
                }
            }
            mapView.freeMemory();
        }
        AppLog.verbose("MapInternalView", "All Loaded: " + allLoaded);
        if (!allLoaded) {
            // Only one pending load request is kept: earlier what=1 messages are removed before a
            // new one carrying the visible rectangle and the level is sent.
            mapView.workerHandler.removeMessages(1);
            Message message = mapView.workerHandler.obtainMessage(1,
                    mapView.visibleRect);
            message.arg1 = mapView.currentLevel;
            mapView.workerHandler.sendMessage(message);
            mapView.needsRedraw = false;
        }
    }
}
