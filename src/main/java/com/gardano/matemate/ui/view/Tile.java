/*
 * Represents one image tile of a map at a given zoom level and grid cell. The constructor builds
 * the tile's file path from the bundle directory, map folder, level, index and tile format, and it
 * throws if that file is absent. load decodes the bitmap on demand and unload frees it, while
 * computeBounds places the tile in map-space coordinates for drawing.
 */
package com.gardano.matemate.ui.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;

import com.gardano.matemate.Application;
import com.gardano.matemate.logging.MapSize;
import com.gardano.matemate.storage.StorageHelper;

import java.io.File;

public final class Tile
{
	private Bitmap bitmap;
	private int zoomLevel;
	private String path;
	private Point index;
	private boolean pinned;
	
	
	/**
	 * Bounds in map space. A tile spans tileSize / level width × map width: tileSize 256, level width
	 * 512 and width 1024 give 512, so tile (2,1) starts at (1024,512). Unloaded, it covers the
	 * full cell. Loaded, its size follows the bitmap, so a narrower edge bitmap gets a smaller
	 * rectangle.
	 */
	public Rect computeBounds(MapInfo mapInfo, MapSize mapSize)
	{
		TileLevel tileLvl = mapInfo.getTileSet(this.zoomLevel);

		int virtualLevelTileSize = (int)((((float)mapInfo.tileSize / tileLvl.width) * (float)mapSize.width));
		
		Rect r;
		
		if (this.bitmap == null)
		{
			 r = new Rect(
						 this.index.x * virtualLevelTileSize,
						 this.index.y * virtualLevelTileSize,
						 (this.index.x * virtualLevelTileSize) + virtualLevelTileSize,
						 (this.index.y * virtualLevelTileSize) + virtualLevelTileSize
							 );
		}
		else
		{
			// Scales the bitmap by the cell's map-space ratio: with a 512 cell and a tileSize of
			// 256, percent is 2, so a 200×256 edge bitmap becomes 400×512.
			float percent = ((float)virtualLevelTileSize / mapInfo.tileSize);
			int realDrawHeight = (int)(percent * this.bitmap.getHeight());
			int realDrawWidth = (int)(percent * this.bitmap.getWidth());
			r = new Rect(
						 this.index.x * virtualLevelTileSize,
						 this.index.y * virtualLevelTileSize,
						 (this.index.x * virtualLevelTileSize) + realDrawWidth,
						 (this.index.y * virtualLevelTileSize) + realDrawHeight
							 );
		}
		return r;
	}

	
	public void pin()
	{
		this.pinned = true;
	}
	
	public Bitmap getBitmap()
	{
		return bitmap;
	}
	
	public void load()
	{
		if (bitmap == null)
		{
			// decodeFile yields null when the file cannot be decoded, which leaves isLoaded false
			// so a later load retries.
			bitmap = BitmapFactory.decodeFile(path);					
		}
	}
	
	public void unload()
	{
		if (bitmap != null)
		{
			// Recycling frees the pixels at once; setting the field to null lets load decode the
			// tile again.
			bitmap.recycle();
			bitmap = null;				
		}			
	}

	public boolean isLoaded()
	{
		return bitmap != null;
	}
	
	public String toString()
	{
		return String.format("LOD: %d, TILEX = %d, TILEY = %d, PATH = %s", zoomLevel,index.x,index.y,path); 
	}
	
	public Tile(MapInfo mapInfo, int level, int tileX, int tileY, String mapBundleDir)
	{
		try
		{
			this.zoomLevel = level;
			this.index = new Point(tileX,tileY);
			try
			{
				// For example, map folder m, level 2, tile (3,1) and format png give
				// <bundle>/m/m_2_3_1.png.
				StringBuilder sb = new StringBuilder()
					.append(StorageHelper.getBundleDirectory(Application.getInstance()))
					.append(File.separator)
					.append(mapBundleDir)
					.append(File.separator)
					.append(mapBundleDir)
					.append("_")
					.append(zoomLevel)
					.append("_")
					.append(index.x)
					.append("_")
					.append(index.y)
					.append(".")
					.append(mapInfo.tileFormat);
				
				path = sb.toString();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			
			File f = new File(this.path);
			// A missing file aborts construction, so every constructed Tile refers to a file that
			// existed at that moment.
			if (f.exists() == false)
				throw new Exception("Map Tile Does Not Exist! - " + this.path);
		}
		catch(Exception e)
		{
			// Checked exceptions leave the constructor without being declared and keep their
			// original type for callers.
			throw sneakyThrow(e);
		}
	}
	
	// Rethrows the exception unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
