/*
 * Loads a map's tile configuration from a .conf text file in the bundle directory and parses it
 * into tile levels. The first line holds the map's float bounds, its full width and height, the
 * tile size, and an optional tile format and offsets. Each later line with at least eight
 * comma-separated fields becomes one TileLevel in tileSets. getTileSet finds a level by its offset
 * from the first parsed level, so lookups rely on levels being listed in ascending order with no
 * gaps.
 */
package com.gardano.matemate.ui.view;

import android.os.Environment;

import com.gardano.matemate.Application;
import com.gardano.matemate.logging.AppLog;
import com.gardano.matemate.storage.StorageHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public final class MapInfo
{
    public ArrayList tileSets;
    public int tileSize;
    private int offsetX;
    private int offsetY;
    private float boundsLeft;
    private float boundsTop;
    private float boundsRight;
    private float boundsBottom;
    private int fullWidth;
    private int fullHeight;
    private int tileSetCount;
    private int minLevel;
    private int maxLevel;
    private String mapName;
    public String tileFormat;
    /**
     * Read once, when the class loads.
     */
    private static String storageRoot = Environment.getExternalStorageDirectory().toString();

    public MapInfo(final String assetName)
    {
        mapName = assetName;
        tileSets = new ArrayList();
        // The whole file arrives as one string, and any read failure surfaces as a
        // RuntimeException from readConfig.
        String mapConfig = readConfig();
        AppLog.debug("MapInfo", "GOT CONFIG STRING");
        String[] lines = mapConfig.split("\n");

        // A config needs the header line plus at least one level line, so a one-line file fails
        // here.
        if (lines == null || lines.length <= 1)
        {
            throw new RuntimeException("Unable to parse map info");
        }
        AppLog.debug("MapInfo", "LINEPARTS.LENGTH = " + lines.length);
        String[] parts = lines[0].split(",");
        if (parts == null || parts.length < 6)
        {
            throw new RuntimeException("Unable to parse map info");
        }

        AppLog.debug("MapInfo", "PARTS.LENGTH = " + parts.length);
        boundsLeft = Float.parseFloat(parts[0]);
        boundsTop = Float.parseFloat(parts[1]);
        boundsRight = Float.parseFloat(parts[2]);
        boundsBottom = Float.parseFloat(parts[3]);
        fullWidth = Integer.parseInt(parts[4]);
        fullHeight = Integer.parseInt(parts[5]);
        tileSize = Integer.parseInt(parts[6]);

        // Fields after the seventh are optional, and a missing eighth field means tiles are png.
        if (parts.length > 7)
        {
            tileFormat = parts[7];
        }
        else
        {
            tileFormat = "png";
        }

        // The offsets are read as a pair after the format; with no ninth field both are zero.
        if (parts.length > 8)
        {
            offsetX = Integer.parseInt(parts[8]);
            offsetY = Integer.parseInt(parts[9]);
        }
        else
        {
            offsetX = 0;
            offsetY = 0;
        }

        // Lines with fewer than eight fields, such as blank lines, are skipped without error.
        for (int lineIndex = 1; lineIndex < lines.length; lineIndex++)
        {
            parts = lines[lineIndex].split(",");
            if (parts.length >= 8)
            {
                TileLevel tileLevel = new TileLevel(this);
                tileLevel.level = Integer.parseInt(parts[0]);
                tileLevel.scaleMin = Float.parseFloat(parts[1]);
                tileLevel.scaleMax = Float.parseFloat(parts[2]);
                tileLevel.width = Integer.parseInt(parts[3]);
                tileLevel.height = Integer.parseInt(parts[4]);
                tileLevel.minRatio = Float.parseFloat(parts[5]);
                tileLevel.maxRatio = Float.parseFloat(parts[6]);
                tileLevel.enabled = Boolean.parseBoolean(parts[7]);
                // Column and row counts round up so a partial edge tile still counts: a level 1000
                // pixels wide with 256-pixel tiles gives ceil(3.9) = 4 columns.
                tileLevel.columns = (int) Math.ceil(tileLevel.width / ((double) tileSize));
                tileLevel.rows = (int) Math.ceil(tileLevel.height / ((double) tileSize));

                tileSets.add(tileLevel);
            }
        }

        // The level range comes from the first and last parsed entries, so file order sets it;
        // with no valid level lines, get(0) throws.
        tileSetCount = tileSets.size();
        minLevel = ((TileLevel)tileSets.get(0)).level;
        maxLevel = ((TileLevel)tileSets.get(tileSetCount - 1)).level;
    }

    /**
     * Reads <bundle dir>/<mapName>/<mapName>.conf into one buffer sized by available() and decodes
     * it with the platform default charset.
     */
    private String readConfig()
    {
        try
        {
            InputStream is = new FileInputStream(StorageHelper.getBundleDirectory(Application.getInstance()) + File.separator + mapName + File.separator + mapName + ".conf");
            AppLog.debug("MapInfo", "AVAILABLE BYTES = " + is.available());
            byte[] buffer = new byte[is.available()];
            while (is.read(buffer) > 0)
            {}
            is.close();
            String mapConfig = new String(buffer);

            return mapConfig;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }


    /**
     * Returns null for levels outside [minLevel, maxLevel]; otherwise the index is level -
     * minLevel, so with levels 3 to 6, level 5 is at index 2.
     */
    public TileLevel getTileSet(int level)
    {
        if (level > maxLevel || level < minLevel)
        {
            return null;
        }
        return (TileLevel)tileSets.get(level - minLevel);
    }
}
