/*
 * Static wrapper around one SharedPreferences file that stores map positions and zoom, tab bar
 * order and selection, the storage path, tracking flags, service-alert settings and the app
 * version. The file is named by the application's bundle preferences value. Every accessor goes
 * through getPreferences, which caches the SharedPreferences object in a static field until
 * clearCachedPreferences or clearPreferences resets it. Each setter writes with commit, so the
 * value is persisted synchronously before it returns. Changing any alert-notification setting also
 * marks the alerts as not up to date.
 */
package com.gardano.matemate.storage;

import android.content.SharedPreferences;
import android.graphics.Point;

import com.gardano.matemate.Application;
import com.gardano.matemate.database.entities.AppTab;
import com.gardano.matemate.logging.AppLog;
import com.gardano.matemate.ui.view.TabBar;
import com.gardano.matemate.ui.view.TabBarItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public final class PreferenceHelper {


    /**
     * Shared by all callers and fetched with the first Application passed in, so later calls with
     * another Application keep getting this instance until it is cleared.
     */
    private static SharedPreferences cachedPreferences = null;

    /**
     * Reads the zoom that saveMapPosition stores per map id; a map never saved yields
     * defaultValue.
     */
    public static float getZoomLevel(Application application, String id, float defaultValue) {
        SharedPreferences preferences = getPreferences(application);
        return preferences.getFloat("zoom_level_" + id, defaultValue);
    }

    /**
     * Forces the next accessor to fetch the preferences again, using the application's bundle
     * preferences name at that moment.
     */
    public static void clearCachedPreferences() {
        cachedPreferences = null;
    }

    public static void setTabBarSelectedIndex(Application application, int position) {
        SharedPreferences preferences = getPreferences(application);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("tab_bar_selected_index", position);
        editor.commit();
    }

    /**
     * Stores the tabs as their aliases joined by commas in bar order, so tabs A, B, C give
     * "A,B,C"; loadTabBarOrder parses this back.
     */
    public static void saveTabBarOrder(Application application, TabBar tabBar) {

        StringBuilder sb = new StringBuilder();

        for (TabBarItem item : tabBar.getItems()) {
            AppTab appLibrary = item.getTabDefinition();
           // The separator goes before every alias but the first, so there is no trailing comma;
           // an alias that itself contains a comma would split into two tokens on load.
           if (sb.length() > 0) {
               sb.append(",");
           }

            sb.append(appLibrary.getAlias());
        }

        saveString(application,"tab_bar_order", sb.toString());
    }

    /**
     * The alerts text and the current time are written in a single commit;
     * getServiceAlertsTimestamp returns that time.
     */
    public static void saveServiceAlerts(Application application, String serviceAlertsString) {
        AppLog.verbose("PreferenceHelper", "Saving service alerts: " + System.currentTimeMillis());
        SharedPreferences preferences = getPreferences(application);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("service_alerts_timestamp",System.currentTimeMillis());
        editor.putString("service_alerts", serviceAlertsString);
        editor.commit();

    }

    /**
     * Each key is suffixed with mapId so every map keeps its own x, y and zoom; getMapPosition and
     * getZoomLevel read them back.
     */
    public static void saveMapPosition(Application application, String mapId, int x, int y, float zoom) {
        SharedPreferences preferences = getPreferences(application);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("x_coord_" + mapId, x);
        editor.putInt("y_coord_" + mapId, y);
        editor.putFloat("zoom_level_" + mapId, zoom);

        editor.commit();
        AppLog.debug("PreferenceHelper","Saved scale:" + zoom + ", x:" + x + ", y:" + y);

    }

    private static void saveString(Application application, String key, String value) {
        SharedPreferences preferences = getPreferences(application);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key,value);
        editor.commit();
    }

    /**
     * Per-service switch keyed by alias; getEnabledServiceAlertIds later recovers the alias from
     * the key suffix, and the up-to-date flag is cleared because the settings changed.
     */
    public static void setServiceAlertNotifications(Application application, String alias, boolean enabled) {
        SharedPreferences preferences = getPreferences(application);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("service_alert_notifications_" + alias, enabled);
        editor.commit();
        setServiceAlertsUpToDate(application,false);
    }

    /**
     * How many alert notifications NotificationsTask has posted since the alerts list last
     * cancelled them.
     */
    public static int getServiceAlertNotificationCount(Application application) {
        SharedPreferences preferences = getPreferences(application);
        return preferences.getInt("service_alert_notification_count", 0);
    }

    public static void setServiceAlertNotificationCount(Application application, int count) {
        SharedPreferences preferences = getPreferences(application);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("service_alert_notification_count", count);
        editor.commit();
    }

    public static void setNoService(Application application, boolean yes) {
        SharedPreferences preferences = getPreferences(application);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("no_service", yes);
        editor.commit();
    }

    /**
     * False until setWelcomeShown runs, and false again after clearPreferences.
     */
    public static boolean isWelcomeShown(Application application) {
        SharedPreferences preferences = getPreferences(application);
        return preferences.getBoolean("welcome_shown_1", false);
    }

    public static void setWelcomeShown(Application application) {
        SharedPreferences preferences = getPreferences(application);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("welcome_shown_1", true);
        editor.commit();
    }

    /**
     * Reorders the bar's items to follow the saved alias list and appends any items the list does
     * not name. Saved aliases with no matching item are skipped. Example: saved "C,A,X" with items
     * A, B, C gives C, A, B.
     */
    public static void loadTabBarOrder(Application application, TabBar tabBar) {
        SharedPreferences preferences = getPreferences(application);

        String tabOrderString = preferences.getString("tab_bar_order",null);
        // Nothing saved, or an empty string, leaves the bar untouched.
        if ((tabOrderString == null) || (tabOrderString.length() == 0))
            return;

        // Matched items are removed from this working copy, so items that are never matched are
        // left over, and a duplicate alias in the saved string matches only once.
        Vector items = new Vector(tabBar.getItems());

        List updatedItems = new ArrayList(items.size());


        StringTokenizer st = new StringTokenizer(tabOrderString, ",");

        while (st.hasMoreTokens()) {
            String alias = st.nextToken();

            TabBarItem foundItem = null;
            for (Object item1 : items) {
                TabBarItem item = (TabBarItem)item1;
                if (item.getAlias().equals(alias)) {
                    foundItem = item;
                    break;
                }
            }

            if (foundItem != null) {
                items.remove(foundItem);
                updatedItems.add(foundItem);
            }
        }

        // Unmatched items keep their original relative order and go after the saved ones.
        updatedItems.addAll(items);
        tabBar.setItems(updatedItems);

    }

    public static void setZoomEnabled(Application application, boolean zoomEnabled) {
        SharedPreferences preferences = getPreferences(application);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("zoom_enabled", zoomEnabled);
        editor.commit();
    }

    /**
     * Defaults to false, so a service that was never configured has notifications off.
     */
    public static boolean isServiceAlertNotifications(Application application, String service) {
        SharedPreferences preferences = getPreferences(application);
        return preferences.getBoolean("service_alert_notifications_" + service, false);
    }

    /**
     * An empty or blank value makes StorageHelper.selectStorageRoot treat the path as unset and
     * pick a new root.
     */
    public static void setStoragePath(Application application, String value) {
        saveString(application, "storage_path", value);
    }

    public static void setBusTrackingEnabled(Application application, boolean value) {
        SharedPreferences preferences = getPreferences(application);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("bus_tracking_enabled", value);
        editor.commit();
    }

    public static boolean isZoomEnabled(Application application) {
        SharedPreferences preferences = getPreferences(application);
        return preferences.getBoolean("zoom_enabled", false);
    }

    /**
     * Returns (0,0) for a map with no saved position.
     */
    public static Point getMapPosition(Application application, String mapId) {
        SharedPreferences preferences = getPreferences(application);
        return new Point(preferences.getInt("x_coord_" + mapId, 0),
                        preferences.getInt("y_coord_" + mapId, 0));

    }

    public static void setTrackingEnabled(Application application, boolean value) {

        SharedPreferences preferences = getPreferences(application);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("tracking_enabled", value);
        editor.commit();
    }

    public static boolean isBusTrackingEnabled(Application application) {

        SharedPreferences preferences = getPreferences(application);
        AppLog.verbose("help", "is tracking enabled"+preferences.getBoolean("bus_tracking_enabled", false));

        return preferences.getBoolean("bus_tracking_enabled", false);
    }

    /**
     * Both alert-notification setters call this with false after changing a setting.
     */
    public static void setServiceAlertsUpToDate(Application application, boolean value) {
        SharedPreferences preferences = getPreferences(application);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("service_alert_notifications_uptodate", value);
        editor.commit();
    }

    public static boolean isTrackingEnabled(Application application) {

        SharedPreferences preferences = getPreferences(application);
        AppLog.verbose("help","is tracking enabled"+preferences.getBoolean("tracking_enabled", false));

        return  preferences.getBoolean("tracking_enabled", false);
    }
    /**
     * Master switch stored apart from the per-service keys; getEnabledServiceAlertIds skips this
     * key even though it shares their prefix.
     */
    public static void setServiceAlertNotificationsEnabled(Application application, boolean yes) {

        SharedPreferences preferences = getPreferences(application);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("service_alert_notifications_enabled", yes);
        editor.commit();

        setServiceAlertsUpToDate(application,false);
    }

    /**
     * Defaults to false, so alerts count as stale until something records them as current.
     */
    public static boolean isServiceAlertsUpToDate(Application application) {
        SharedPreferences preferences = getPreferences(application);
        return preferences.getBoolean("service_alert_notifications_uptodate", false);
    }

    public static boolean isServiceAlertNotificationsEnabled(Application application) {
        SharedPreferences preferences = getPreferences(application);
        return preferences.getBoolean("service_alert_notifications_enabled", false);
    }

    public static String getServiceAlerts(Application application)
    {
        SharedPreferences preferences = getPreferences(application);
        return preferences.getString("service_alerts", null);
    }

    /**
     * 0 when alerts have never been saved.
     */
    public static long getServiceAlertsTimestamp(Application application) {
        SharedPreferences preferences = getPreferences(application);
        return preferences.getLong("service_alerts_timestamp", 0L);
    }

    /**
     * Returns the suffix of each key with the service_alert_notifications prefix whose value is
     * true, less the master switch and up-to-date keys. The +1 drops the underscore, so
     * "service_alert_notifications_L" gives "L".
     */
    public static List getEnabledServiceAlertIds(Application application) {
        List ids = new ArrayList();
        SharedPreferences preferences = getPreferences(application);

        Map values = preferences.getAll();
        Set keys = values.keySet();
        for(Object key1 : keys)
        {
            String key = (String)key1;
            // The int counter key service_alert_notification_count lacks the s of this prefix, so
            // it never reaches the Boolean cast; any other non-boolean key with this prefix would
            // throw ClassCastException.
            if(key.startsWith("service_alert_notifications") && (Boolean)values.get(key)
                    && !key.equals("service_alert_notifications_enabled") && !key.equals("service_alert_notifications_uptodate"))
            {
                ids.add(key.substring("service_alert_notifications".length()+ 1));
            }
        }

        return ids;
    }

	/**
	 * Returns an empty string, not null, when no root has been chosen; StorageHelper treats a
	 * blank value as unset.
	 */
	public static String getStoragePath(Application application) {
		SharedPreferences sharedPreferences = getPreferences(application);
		return sharedPreferences.getString("storage_path","");
	}

	/**
	 * Defaults to "0.0" until saveAppVersionName has stored the running version.
	 */
	public static String getAppVersionName(Application application) {
		SharedPreferences sharedPreferences = getPreferences(application);
		return sharedPreferences.getString("app_version_name", "0.0");
	}

	public static void saveAppVersionName(Application application) {
		SharedPreferences sharedPreferences = getPreferences(application);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		sharedPreferencesEditor.putString("app_version_name",application.getAppVersionName());
		sharedPreferencesEditor.commit();
	}

    /**
     * The cache is reset before and after the clear. The first reset makes the clear act on a
     * freshly fetched object, and the second makes the next access fetch again. Clearing also
     * erases the storage path, so selectStorageRoot will choose a root anew.
     */
    public static void clearPreferences(Application application) {
        cachedPreferences = null;
        SharedPreferences sharedPreferences = getPreferences(application);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
        cachedPreferences = null;
    }

    public static int getTabBarSelectedIndex(Application application) {
        SharedPreferences preferences = getPreferences(application);
        return preferences.getInt("tab_bar_selected_index", 0);
    }

    /**
     * Mode 0 is MODE_PRIVATE; the file name comes from getBundlePreferences and is read only when
     * the cache is empty.
     */
    private static SharedPreferences getPreferences(Application application) {
        if (cachedPreferences == null) {
            cachedPreferences = application.getSharedPreferences(application.getBundlePreferences(), 0);
        }
        return cachedPreferences;
    }
}
