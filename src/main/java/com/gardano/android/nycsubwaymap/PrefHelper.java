/*
 * Static helpers for the app's private shared preferences. One resets them while keeping the
 * installed-version record; the other stores a map's scroll position and zoom.
 */
package com.gardano.android.nycsubwaymap;

import android.content.Context;
import android.content.SharedPreferences;

import com.gardano.matemate.logging.AppLog;

public final class PrefHelper
{

    public static void clearPreferences(final Context context)
    {
        final SharedPreferences prefs = context.getSharedPreferences("com.gardano.android.nycmate.preferences", Context.MODE_PRIVATE);

        // Read before clearing, because clear drops every key; it is written back afterwards so
        // the installed version survives the reset.
        final int currentInstallVersion = prefs.getInt("last_installed_version", 0);

        final SharedPreferences.Editor edit = prefs.edit();
        edit.clear();
        edit.putInt("last_installed_version", currentInstallVersion);
        edit.commit();
    }

    public static void saveViewState(Context context, String name, int x, int y, float scale)
    {
        final SharedPreferences.Editor edit = context.getSharedPreferences("com.gardano.android.nycmate.preferences",
                                                                     Context.MODE_PRIVATE).edit();
        // The keys carry the map name, so each map keeps its own saved view.
        edit.putInt("x_coord_" + name, x);
        edit.putInt("y_coord_" + name, y);
        edit.putFloat("zoom_level_" + name, scale);
        edit.commit();
        AppLog.debug("NYCMate-PrefHelper","Saved scale:" + scale + ", x:" + x + ", y:" + y);
    }

}
