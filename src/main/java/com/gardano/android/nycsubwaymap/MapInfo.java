package com.gardano.android.nycsubwaymap;

import android.content.Context;
import android.os.Environment;

import com.gardano.matemate.logging.AppLog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Cached info describing the map that the view wraps.  Information is included for
 * each zoom level, as well as the full size of the map at base zoom.
 */
public final class MapInfo {
    
    private static String storageRoot = Environment.getExternalStorageDirectory().toString();
	
	// Source dimensions and scale read from the config header.
	public float sourceWidth;
	public float sourceHeight;
	public float sourceScale;
	
	// Information on all the loaded map levels.
	public ArrayList levels;
	
	// Dimensions of the overall map.
	public int fullWidth;
	public int fullHeight;
	
	public int tileSize;
	
	// Base scale factor read from the config header.
	private float baseScale;
	
	// Minimum and maximum level ids that we've loaded.
	private int minLevelId;
	private int maxLevelId;
	
	// Map name used to locate the data files.
	private String mapName;
	
	// Number of map levels.
	private int levelCount;
	public String imageFormat;
	
	private int offsetY;
	private int offsetX;	

	/**
	 * Populates all the tunable map parameters.
	 * @param mapName Root name of the map.
	 * @param ctx Context that's creating the map.
	 * 
	 * @throws Exception Could not initialize the map.
	 */
	public MapInfo(String mapName, Context ctx) {
	    this.mapName = mapName;
	    
		levels = new ArrayList();
		
		// The first line is the header; each following line describes one level.
		String mapInfo = readConfig(ctx);
		AppLog.debug("NYMMapInfo", "GOT CONFIG STRING");
		String[] lines = mapInfo.split("\n");
		// At least a header and one more line are required, or construction throws.
		if (lines != null && lines.length > 1) {
		    AppLog.debug("NYMMapInfo", "LINEPARTS.LENGTH = " + lines.length);
		    String[] parts = lines[0].split(",");
            if (parts != null && parts.length >= 6) {
                AppLog.debug("NYMMapInfo", "PARTS.LENGTH = " + parts.length);
                // Header order: baseScale, sourceWidth, sourceHeight, sourceScale, fullWidth,
                // fullHeight, tileSize, optional image format (default "png"), optional offsetX
                // and offsetY.
                baseScale = Float.parseFloat(parts[0]);
                sourceWidth = Float.parseFloat(parts[1]);
                sourceHeight = Float.parseFloat(parts[2]);
                sourceScale = Float.parseFloat(parts[3]);
                fullWidth = Integer.parseInt(parts[4]);
                fullHeight = Integer.parseInt(parts[5]);
                tileSize = Integer.parseInt(parts[6]);
                if (parts.length > 7) {
                    imageFormat = parts[7];
                }
                else {
                    imageFormat = "png";
                }
                if (parts.length > 8) {
                    offsetX = Integer.parseInt(parts[8]);
                    offsetY = Integer.parseInt(parts[9]);
                }
                else {
                    offsetX = 0;
                    offsetY = 0;
                }
            }
            else {
                // rethrow itself throws; the "throw" only satisfies the compiler.
                throw rethrow(new Exception("Unable to parse map info"));
            }
        }
		else {
		    throw rethrow(new Exception("Unable to parse map info"));
		}
		for (int i = 1; i < lines.length; i++) {
		    String[] parts = lines[i].split(",");
		    // Level fields: levelId, defaultZoom, scale, width, height, minZoom, maxZoom, enabled.
		    // Lines with fewer than 8 fields, such as blank ones, are skipped.
		    if (parts.length >= 8) {
	            MapLevel lvl = new MapLevel(this);
	            lvl.levelId = Integer.parseInt(parts[0]);
	            lvl.defaultZoom = Float.parseFloat(parts[1]);
	            lvl.scale = Float.parseFloat(parts[2]);
	            lvl.width = Integer.parseInt(parts[3]);
	            lvl.height = Integer.parseInt(parts[4]);
	            lvl.minZoom = Float.parseFloat(parts[5]);
	            lvl.maxZoom = Float.parseFloat(parts[6]);
	            lvl.enabled = Boolean.parseBoolean(parts[7]);
	            // Rounded up so partial edge tiles count, e.g. width 1000 with 256-pixel tiles
	            // gives 4 columns.
	            lvl.columns = (int)Math.ceil((double)lvl.width / (double)tileSize);
                lvl.rows = (int)Math.ceil((double)lvl.height / (double)tileSize);
	            levels.add(lvl);
	        }
		}
		levelCount = levels.size();
		// Throws if no level line parsed; the first and last lines set the id range.
		minLevelId = ((MapLevel)levels.get(0)).levelId;
		maxLevelId = ((MapLevel)levels.get(levelCount - 1)).levelId;
	}
	
	/**
	 * Reads in, and returns the map name, map-specific info, and individual level
	 * info from the appropriate .conf file.
	 * @param refCtx Context in which the map is being loaded.
	 * 
	 * @return Contents of the map's configuration file.
	 */
	private String readConfig(Context refCtx) {
		try {
		    InputStream fis = new FileInputStream(StorageHelper.getStorageRoot(refCtx) + mapName + "/" + mapName + ".conf");
		    AppLog.debug("NYMMapInfo", "AVAILABLE BYTES = " + fis.available());
		    // The buffer is sized from available(), and the bytes are decoded with the platform
		    // charset.
		    byte[] bytes = new byte[fis.available()];
		    while (fis.read(bytes) > 0);
		    fis.close();
		    return new String(bytes);
		}
		catch (Exception e) {
			throw rethrow(e);
		}
	}

	/**
	 * Retrieves information on a specific zoom level of the map.
	 * @param levelIndex Enter 0 to retrieve the base level.
	 * @return MapLevelInfo for the level at which to retrieve info.
	 */
	public final MapLevel getLevel(int levelIndex) {
		// Indexes by levelId - minLevelId, so ids must be consecutive in file order, e.g. ids 3..6
		// put level 5 at index 2. Ids out of range return null.
		if (levelIndex > maxLevelId || levelIndex < minLevelId) {
		    return null;
		}
		return (MapLevel)levels.get(levelIndex - minLevelId);
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Generic erasure makes this cast unchecked, so a checked exception leaves undeclared.
		throw (T) thrown;
	}

}
