/*
 * Holds one tile's zoom level, grid position and image file path. The bitmap is decoded from that
 * file only on demand, and it can be freed and decoded again later.
 */
package com.gardano.android.nycsubwaymap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.File;

/**
 * This class represents a single tile image in a map.
 * 
 */
public final class MapTile
{
    private int zoomLevel;
    private Point tilePoint;
    private Bitmap bitmap;
    private String filePath;
    
    /**
     * Throws when the tile's file is absent, so a MapTile exists only for tiles that are present
     * on storage.
     */
    public MapTile(final MapInfo mapInfo, final Context context, final int zoomLevel, final int x, final int y, final String mapName) throws Exception
    {
        this.zoomLevel = zoomLevel;
        this.tilePoint = new Point(x, y);

        try
        {
            // Example: map name m, zoom 2, tile 3,4 and format png give the storage root followed
            // by m/m_2_3_4.png.
            this.filePath = StorageHelper.getStorageRoot(context) + mapName + "/" + mapName + "_" + zoomLevel + "_" + tilePoint.x + "_" + tilePoint.y + "." + mapInfo.imageFormat;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        if(!new File(filePath).exists())
        {
            throw new Exception("Map Tile Does Not Exist! - " + filePath);
        }
    }

    public final Bitmap getBitmap() 
    {
        return bitmap;
    }

    public final void loadBitmap()
    {
        // Decoding happens here, not in the constructor, so bitmap memory is used only when a
        // caller asks for it.
        bitmap = android.graphics.BitmapFactory.decodeFile(filePath);
    }

    public final void recycleBitmap()
    {
        if(bitmap != null)
        {
            bitmap.recycle();
            // Nulling the field after recycling makes isLoaded report false, so a later loadBitmap
            // decodes the file again.
            bitmap = null;
        }
    }

    public final boolean isLoaded()
    {
        return bitmap != null;
    }

    public final Point getTilePoint()
    {
        return tilePoint;
    }

    @Override
    public final String toString()
    {
        return String.format("LOD: %d, TILEX = %d, TILEY = %d, PATH = %s", zoomLevel, tilePoint.x, tilePoint.y, filePath);
    }
    
}
