/*
 * Holds one marker shown for a station on the map: coordinates, identifying strings, display
 * fields and an icon bitmap loaded on demand. The constructor resolves the icon's file path from
 * the map database name, and getIcon decodes that file on first use and caches the bitmap.
 */
package com.gardano.matemate.transit.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gardano.matemate.Application;
import com.gardano.matemate.logging.AppLog;
import com.gardano.matemate.storage.StorageException;
import com.gardano.matemate.storage.StorageHelper;
import com.gardano.matemate.data.map.MapDatabase;

public final class StationMarker {
    private StationDetails station;

    private int mapX;
    private int mapY;
    private String name;
    private String id;
    private String color;
    private int displaySequence;
    private String label;

    private String imageName;
    private String iconPath;
    private Bitmap icon;

    public StationMarker(StationDetails station, MapDatabase db, int mapX, int mapY, String name, String id, String color, String label, int displaySequence, String imageName, String icon){
        this.station = station;
        this.mapX = mapX;
        this.mapY = mapY;
        this.name = name;
        this.id = id;
        this.color = color;
        this.label = label;
        this.displaySequence = displaySequence;
        this.imageName = imageName;

        // A failed lookup is logged, not thrown, leaving iconPath null while the text fields are
        // still set.
        try{
            this.iconPath = StorageHelper.getFilePath(Application.getInstance(), db.getDbName(), icon);
        } catch(StorageException ex)
        {
            AppLog.errorWithThrowable("Station", "Failed to get image filename: " + icon, ex);
        }

    }

    public final Bitmap getIcon() {
        AppLog.verbose("Station", "Getting station icon: " + this.iconPath);
        // decodeFile returns null for an unreadable file, so the cache stays empty and decoding is
        // retried on every call.
        if(this.icon == null){
            this.icon = BitmapFactory.decodeFile(this.iconPath);
        }

        return this.icon;
    }

    public final void appendLabel(String value)
    {
        // Each call adds a space and the value, e.g. "08:10" then "08:40" yields "08:10 08:40"; a
        // null label becomes the text "null " plus the value.
        this.label += " " + value;
    }

    public final String getColor() {
        return this.color;
    }

    public final String getImageName() {
        return this.imageName;
    }

    public final String getLabel() {
        return this.label;
    }

    /** The departure times, which the constructor's caller passes as the label. */
    public final String getTimes() {
        // Returns the same field as getLabel, so appendLabel changes both.
        return this.label;
    }

    /** The trip's destination, which the constructor's caller passes as the colour. */
    public final String getDestination() {
        return this.color;
    }

    /** The direction label, which the constructor's caller passes as the image name. */
    public final String getDirection() {
        return this.imageName;
    }

    /**
     * The path to the icon on disk
     */
    public final String getIconPath() {
        return this.iconPath;
    }

}
