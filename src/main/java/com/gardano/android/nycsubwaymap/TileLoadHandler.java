/*
 * Runs on the loader thread. For the bounds in each message, it finds the grid cells that overlap
 * them, collects the tiles that exist there and decodes any that are not yet loaded. It then sends
 * the collected set to the map view's main handler as message 2.
 */
package com.gardano.android.nycsubwaymap;

import android.os.Handler;
import android.os.Message;

import com.gardano.android.nycsubwaymap.geometry.Bounds;
import com.gardano.matemate.logging.AppLog;

import java.util.Stack;

final class TileLoadHandler extends Handler
{
    private MapLoaderThread loaderThread;
    
    TileLoadHandler(final MapLoaderThread loaderThread)
    {
        this.loaderThread = loaderThread;
    }

    @Override
    public final void handleMessage(final Message msg)
    {
        final Bounds bounds = (Bounds) msg.obj;
        final Stack<MapTile> tiles = new Stack<MapTile>();

        // Example: with tileDisplaySize 256 and minX 600, the scan starts at column 2; with maxX
        // 1100 it covers columns 2, 3 and 4, because 256 times 5 is not below 1100.
        final int colStart = bounds.minX == 0 ? 0 : (int) Math.floor(bounds.minX / loaderThread.mapView.tileDisplaySize);
        final int rowStart = bounds.minY == 0 ? 0 : (int) Math.floor(bounds.minY / loaderThread.mapView.tileDisplaySize);
        // Both loops also stop at the level's column or row count, so bounds that reach past the
        // map's edge fetch nothing extra.
        for(int col=colStart;col<loaderThread.mapView.currentLevelInfo.columns && (loaderThread.mapView.tileDisplaySize * col) < (bounds.maxX ); col++)
        {
            for(int row=rowStart;row<loaderThread.mapView.currentLevelInfo.rows && (loaderThread.mapView.tileDisplaySize * row) < (bounds.maxY); row++)
            {
                final MapTile mapTile = loaderThread.mapView.getTile(col,row);
                // Cells for which getTile gives null are skipped, and a tile already collected is
                // not added twice.
                if(mapTile != null && !tiles.contains(mapTile))
                {
                    if(!mapTile.isLoaded())
                    {
                        try
                        {
                            mapTile.loadBitmap();
                        }
                        catch(Throwable t)
                        {
                            // On OutOfMemoryError, other tiles are recycled to free memory and the
                            // decode is tried once more; a second failure is only printed. Any
                            // other failure reports the base level through zoomListener.
                            if(OutOfMemoryError.class.isInstance(t))
                            {
                                AppLog.logError("NYMMapView", "bitmap load failed, trying again");
                                t.printStackTrace();
                                loaderThread.mapView.recycleTiles(false);
                                try
                                {
                                    mapTile.loadBitmap();
                                }
                                catch(Throwable tt)
                                {
                                    tt.printStackTrace();
                                }
                            }
                            else
                            {
                                loaderThread.mapView.zoomListener.onIndexChanged(loaderThread.mapView.baseLevel);
                            }
                        }
                    }
                    // The tile is collected even when its decode failed.
                    tiles.push(mapTile);

                }
            }
        }
        
        // Message 2 hands the loaded tile set to the main thread
        loaderThread.mapView.mainHandler.removeMessages(2);
        final Message message = loaderThread.mapView.mainHandler.obtainMessage(2, tiles);
        loaderThread.mapView.mainHandler.sendMessage(message);
    }
    
}
