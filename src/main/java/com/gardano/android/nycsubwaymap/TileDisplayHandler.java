/*
 * Handler that replaces the map's visible tile set with the tiles carried in a message. New tiles
 * are added, tiles missing from the message have their bitmaps recycled and are dropped, and then
 * the view redraws.
 */
package com.gardano.android.nycsubwaymap;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Stack;

final class TileDisplayHandler extends Handler
{
    private SubwayMapView mapView;
    
    TileDisplayHandler(final SubwayMapView mapView)
    {
        this.mapView = mapView;
    }

    @Override
    public final void handleMessage(final Message msg)
    {
        final Stack<MapTile> tiles = (Stack<MapTile>) msg.obj;
        for(final MapTile tile : tiles)
        {
            // MapTile does not override equals, so contains and removeAll compare tile instances.
            if(!mapView.visibleTiles.contains(tile))
            {
                mapView.visibleTiles.add(tile);
            }
        }

        // this section is to dispose of the bitmaps
        // on the outskirts of visibility
        final ArrayList<MapTile> removeTiles = new ArrayList<MapTile>();
        for(final MapTile t : mapView.visibleTiles)
        {
            if(!tiles.contains(t))
            {
                removeTiles.add(t);
            }
        }
        // Recycling frees the bitmap memory of tiles that fell out of the set, before the list
        // lets go of them.
        for(final MapTile rt : removeTiles)
        {
            rt.recycleBitmap();
        }
        mapView.visibleTiles.removeAll(removeTiles);
        
        mapView.invalidate();
    }

}
