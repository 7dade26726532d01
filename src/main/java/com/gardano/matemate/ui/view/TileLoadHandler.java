/*
 * Loads bitmaps for the map's visible tiles whenever a message arrives, unless the map view
 * reports that all tiles are loaded. The visible list is copied under its lock so decoding runs
 * without holding it. Each unloaded tile gets one attempt and a redraw request afterwards, whether
 * or not it succeeded. Errors, including out-of-memory, are logged and the loop continues.
 */
package com.gardano.matemate.ui.view;

import android.os.Handler;
import android.os.Message;

import com.gardano.matemate.logging.AppLog;

import java.util.ArrayList;
import java.util.Iterator;

final class TileLoadHandler extends Handler
{
	private MapThread owner;
	
	TileLoadHandler(MapThread owner)
	{
		super();
		this.owner = owner;
		
	}

	public final void handleMessage(Message msg)
	{
		if (!owner.mapView.allTilesLoaded())
		{
			ArrayList tiles;
			
			synchronized(owner.mapView.visibleTiles)
			{
				tiles = new ArrayList(owner.mapView.visibleTiles);
			}
			
			
			Iterator i = tiles.iterator();
			while(i.hasNext())
			{
				Tile tile = (Tile)i.next();
				if (!tile.isLoaded())
				{
					try
					{
						tile.load();
					}
					catch(Throwable t)
					{
						AppLog.errorWithThrowable("MapInternalView","Failed to load bitmap",t);
						if (t instanceof OutOfMemoryError)
							AppLog.errorWithThrowable("MapInternalView","bitmap load failed, trying again", t);
						
					}
					owner.mapView.postInvalidate();
				}
			}
		}
	}
}
