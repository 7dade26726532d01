/*
 * Process-wide application object that the static getInstance hands out. onCreate reads tuning
 * strings from resources, creates the download database helper and loads bundle metadata from
 * bundle_version.json, seeding that file from the packaged asset on first run. It owns the
 * DOWNLOAD and MASTER database helpers and a cache of opened map databases keyed by alias, with
 * creation guarded by one lock. It talks to DataManagerService through Messengers and queues
 * messages while no service is connected. initialize either opens an installed master database or
 * starts an UnpackBundleTask, whose DownloadCallback finishes loading and notifies the
 * BundleListener.
 */
package com.gardano.matemate;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.gardano.android.nycsubwaymap.R;
import com.gardano.file.FileUtils;
import com.gardano.files.AssetUtils;
import com.gardano.files.ZipHelper;
import com.gardano.matemate.data.database.DownloadDatabaseHelper;
import com.gardano.matemate.data.database.download.Download;
import com.gardano.matemate.data.map.MapDatabase;
import com.gardano.matemate.bundle.UnpackBundleTask;
import com.gardano.matemate.database.MasterDatabaseHelper;
import com.gardano.matemate.logging.AppLog;
import com.gardano.matemate.service.DataManagerService;
import com.gardano.matemate.storage.PreferenceHelper;
import com.gardano.matemate.storage.StorageException;
import com.gardano.matemate.storage.StorageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Application extends android.app.Application {

    /**
     * Reads the alias from the stored file on every call. If the file is missing or unreadable the
     * alias is null, giving "com.gardano.matemate.null.preferences".
     */
    public static String getPreferencesName(
        Context context
    ) {
        return "com.gardano.matemate." + readBundleAlias(context) + ".preferences";
    }

    /**
     * Set to true as soon as bindService is called, before any connection exists. Together with
     * service it stops a second bind.
     */
    private boolean bound;

    /**
     * Set by initialize or DownloadCallback only after the master helper exists. It is
     * package-visible so DownloadCallback can set it.
     */
    boolean loaded;

    private int bundleVersion;

    private String bundleAlias;

    private JSONObject bundleInfo;

    /**
     * While null, sendToService queues messages instead of sending them. Unbinding sets it back to
     * null.
     */
    Messenger service;

    private ArrayList mapAliases;

    /**
     * Holds at most the "DOWNLOAD" and "MASTER" helpers. closeHelpers closes them but leaves them
     * in the map.
     */
    private Map helpers;

    /**
     * Shared map connections created by getMapDatabase, which closeMapDatabase and
     * releaseResources close and remove.
     */
    private Map databases;

    /**
     * Serialises helper and map database creation against the file replacement in unpackBundle and
     * deleteBundle.
     */
    private Object lock;

    /**
     * Replaced on each onCreate, after the previous instance has released its resources.
     */
    private static Application instance;

    /**
     * A Vector of MessageHandler. addListener and removeListener synchronize on it, and
     * addListener skips duplicates.
     */
    List listeners;

    private boolean active;

    BundleListener listener;

    private BundleManager bundleManager;

    /**
     * Mirrors the bundle JSON into the download database: one "bundle" row plus one "map" row per
     * maps entry. A new bundle row gets its downloaded version equal to the available version,
     * while an existing row keeps its downloaded version, so stored 3 with versionNumber 5 leaves
     * downloaded 3 and available 5. The bundle row is saved before "maps" is read, so a missing
     * maps array still leaves that row updated.
     */
    private void saveBundleInfo(
        JSONObject bundleInfo
    ) throws
        JSONException {

        int version = bundleInfo.getInt("versionNumber");
        String alias = bundleInfo.getString("alias");
        Download bundle = Download.findByDownloadType(
            getDownloadHelper(),
            "bundle"
        );

        // Only a newly created row takes the incoming version as its downloaded version.
        if (bundle == null) {
            bundle = new Download(getDownloadHelper());
            bundle.setDownloadType("bundle");
            bundle.setDownloadedVersionNumber(version);
        }
        bundle.setAlias(alias);
        bundle.setAvailableVersionNumber(version);
        bundle.save();

        JSONArray maps = bundleInfo.getJSONArray("maps");
        for (int loop = 0; loop < maps.length(); loop++) {
            JSONObject mapData = maps.getJSONObject(loop);

            String mapAlias = mapData.getString("alias");
            int mapVersion = mapData.getInt("versionNumber");

            Download map = Download.findByAlias(
                getDownloadHelper(),
                mapAlias
            );

            if (map == null) {
                map = new Download(getDownloadHelper());
            }

            map.setAlias(mapAlias);
            map.setAvailableVersionNumber(mapVersion);
            map.setDownloadType("map");
            // Ties each map to the bundle version it was listed under.
            map.setRequiredBundleVersion(version);
            map.save();
        }
    }

    public static final Application getInstance() {
        return instance;
    }

    /**
     * Returns null after logging when the file is missing or lacks "alias".
     */
    private static String readBundleAlias(
        Context context
    ) {
        String alias = null;

        try {
            String filePath = context.getFileStreamPath("bundle_version.json").getAbsolutePath();
            String versionData = new String(FileUtils.readFileBytes(filePath));
            alias = new JSONObject(versionData).getString("alias");
        } catch (Exception err) {
            AppLog.errorWithThrowable(
                "Application",
                "Failed to read app alias",
                err
            );
        }

        return alias;
    }

    /**
     * The path is the bundle directory, then a folder named after the alias, then the alias
     * followed by .sqlite; "nyc" gives <bundleDir>/nyc/nyc.sqlite. It throws StorageException if
     * the bundle directory is unavailable.
     */
    private File getMapFile(
        String mapAlias
    ) throws StorageException {

        return new File(
            new File(
                StorageHelper.getBundleDirectory(this)
                    + File.separator
                    + mapAlias
            ),
            mapAlias + ".sqlite"
        );
    }

    /**
     * The reply Messenger and connection are built here so they exist before any bind or unbind
     * message is sent.
     */
    public Application() {
        this.helpers = new Hashtable();
        this.databases = new Hashtable();
        this.lock = new Object();
        this.handler = new ServiceReplyHandler(this);
        this.replyMessenger = new Messenger(this.handler);
        this.serviceConnection = new AppServiceConnection(this);
    }//end constructor

    private ServiceConnection serviceConnection;

    private Handler handler;

    Messenger replyMessenger;

    /**
     * Overwrites any existing DOWNLOAD entry without closing it. resetDatabases calls closeHelpers
     * first for that reason.
     */
    final DownloadDatabaseHelper createDownloadHelper() {
        DownloadDatabaseHelper helper = new DownloadDatabaseHelper(this);
        this.helpers.put("DOWNLOAD", helper);
        return helper;
    }

    /**
     * Throws when the master database file is absent, so callers create it only after an install
     * check or a successful unpack.
     */
    final MasterDatabaseHelper createMasterHelper() {
        if (!MasterDatabaseHelper.isDatabaseInstalled(this)) {
            throw new RuntimeException("Database must exist before hand");
        }
        MasterDatabaseHelper helper = new MasterDatabaseHelper(this);
        this.helpers.put("MASTER", helper);
        return helper;
    }

    /**
     * Clearing helpers after closing them makes the getters create fresh helpers later. Every
     * cached map connection is closed too.
     */
    private void releaseResources() {
        if (this.bundleManager != null) {
            this.bundleManager.stop();
            this.bundleManager = null;
        }

        this.closeHelpers();
        this.helpers.clear();
        for (Iterator iterator = this.databases.values().iterator();
            iterator.hasNext(); ) {
            ((SQLiteDatabase) iterator.next()).close();
        }
        this.databases.clear();
    }

    /**
     * A Stack of messages sent while no service is connected.
     */
    List pendingMessages;

    /**
     * Sets bundleInfo, bundleAlias, bundleVersion and mapAliases from the stored file. A corrupt
     * stored file throws RuntimeException.
     */
    private void loadBundleInfo() {
        String versionData;
        try {
            String filePath = this.getFileStreamPath("bundle_version.json").getAbsolutePath();
            versionData = new String(FileUtils.readFileBytes(filePath));
        } catch (Exception e) {
            // No stored version file yet: fall back to the bundled asset
            try {
                AppLog.logError(
                    "Application",
                    "No existing bundle information"
                );
                // writeBundleInfo stores the asset, saves its rows and calls this method again to
                // fill the fields. If it fails it only logs, so the fields stay unset.
                String bundleData = AssetUtils.readAssetString(
                    this,
                    "bundle_version.json"
                );

                writeBundleInfo(bundleData);
                return;
            } catch (Exception err) {
                throw new RuntimeException(err);
            }
        }

        try {
            this.bundleInfo = new JSONObject(versionData);
            this.bundleAlias = bundleInfo.getString("alias");
            this.bundleVersion = bundleInfo.getInt("versionNumber");
            mapAliases = new ArrayList();
            JSONArray maps = bundleInfo.getJSONArray("maps");
            for (int loop = 0; loop < maps.length(); loop++) {
                mapAliases.add(maps.getJSONObject(loop).getString("alias"));
            }
        } catch (Exception err) {
            throw new RuntimeException(err);
        }
    }

    @Override
    public void onConfigurationChanged(
        Configuration config
    ) {
        super.onConfigurationChanged(config);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        String pLevel = this.getString(R.string.log_level);
        // A null log level falls back to 0, and a non-numeric value throws NumberFormatException
        // during startup.
        AppLog.logLevel = pLevel == null ? 0 : Integer.parseInt(pLevel);
        StorageHelper.storageSubdir = this.getString(R.string.storage_base_path);
        DataManagerService.RETRY_DELAY_MILLIS = Long.parseLong(
            this.getString(R.string.service_update_interval)
        );

        // Releases the previous instance's bundle manager, helpers and map connections before this
        // instance takes over the static reference.
        if (Application.instance != null) {
            Application.instance.releaseResources();
        }//end if
        Application.instance = this;
        this.listeners = new Vector();
        this.createDownloadHelper();
        this.loadBundleInfo();
        this.pendingMessages = new Stack();
    }//end onCreate

    @Override
    public void onTerminate() {
        releaseResources();

        super.onTerminate();
    }//end onTerminate

    /**
     * Send failures are logged and dropped rather than queued.
     */
    public final void sendToService(
        Message message
    ) {
        if (this.service == null) {
            AppLog.logError("Application", "SERVICE IS NOT RUNNING");
            this.pendingMessages.add(message);
            return;
        }

        try {
            this.service.send(message);
        } catch (Exception err) {
            AppLog.errorWithThrowable(
                "Application",
                "Error occured while starting service",
                err
            );
        }
    }

    public final void addListener(
        MessageHandler handler
    ) {
        synchronized (listeners) {
            if (!this.listeners.contains(handler)) {
                this.listeners.add(handler);
            }//end if
        }//end synch
    }//end addListener

    public final void removeListener(
        MessageHandler handler
    ) {
        synchronized (listeners) {
            this.listeners.remove(handler);
        }
    }//end removeListener

    /**
     * Runs in order: write the file, save the download rows, reload the fields. Any exception is
     * logged and the remaining steps are skipped.
     */
    public final void writeBundleInfo(
        String data
    ) {
        try {
            FileOutputStream out = new FileOutputStream(this.getFileStreamPath("bundle_version.json"));
            out.write(data.getBytes());
            out.close();
            saveBundleInfo(new JSONObject(data));
            loadBundleInfo();
        } catch (Exception err) {
            AppLog.errorWithThrowable(
                "Application",
                "Failed to set bundle information",
                err
            );
        }
    }

    /**
     * Binding does nothing when already bound or connected. Unbinding first sends message code 2
     * with the reply Messenger, then unbinds. bound and service are reset even if sending fails.
     * While bound but not yet connected, an unbind request does nothing.
     */
    public final void setServiceBound(
        boolean bind
    ) {
        if (bind) {
            if (this.bound || this.service != null) {
                return;
            }//end if

            Intent intent = new Intent(Application.instance, DataManagerService.class);
            Application.instance.bindService(intent, this.serviceConnection, 1);
            this.bound = true;
        } else if (this.bound && this.service != null) {
            try {
                Message msg = Message.obtain(null, 2);
                msg.replyTo = this.replyMessenger;
                this.service.send(msg);
                AppLog.debug("Application", "Sent unbind command");
                Application.instance.unbindService(this.serviceConnection);
            }
            catch (Exception err) {
                AppLog.errorWithThrowable(
                    "Application",
                    "Failed to unbind: ",
                    err
                );
            }//end exc
            this.bound = false;
            this.service = null;
        }//end if
    }//end setServiceBound

    /**
     * Opens a new connection outside the cache on every call, which the caller must close. It
     * returns null when the file is missing or opening fails.
     */
    public final SQLiteDatabase openMapDatabase(
        String alias
    ) {
        SQLiteDatabase map = null;

        try {
            File mapFile = getMapFile(alias);
            if (mapFile.exists()) {
                map = SQLiteDatabase.openDatabase(
                    mapFile.getAbsolutePath(),
                    null,
                    17
                );
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable(
                "Application",
                "Failed to open map database",
                e
            );
        }

        return map;
    }

    /**
     * Throws RuntimeException from createMasterHelper if the master database is not installed.
     */
    public final void resetDatabases() {
        this.closeHelpers();
        this.createMasterHelper();
        this.createDownloadHelper();
    }//end resetDatabases

    /**
     * Double-checked cache: the lock is taken only on a miss, and the second lookup inside it
     * stops two threads from opening the same file twice. Each call wraps the shared connection in
     * a new MapDatabase. It returns null when the file is missing or the storage directory is
     * unavailable.
     */
    public final MapDatabase getMapDatabase(
        String alias
    ) {
        SQLiteDatabase sqlDb = null;
        MapDatabase map;
        try {
            sqlDb = (SQLiteDatabase) this.databases.get(alias);
            if (sqlDb == null) {

                File mapFile = getMapFile(alias);
                if (!mapFile.exists()) {
                    return null;
                }

                synchronized (this.lock) {
                    sqlDb = (SQLiteDatabase) this.databases.get(alias);
                    if (sqlDb == null) {
                        sqlDb = SQLiteDatabase.openDatabase(
                            mapFile.getAbsolutePath(),
                            null,
                            17
                        );
                        this.databases.put(
                            alias,
                            sqlDb
                        );
                    }//end if
                }//end synch
            }//end if
            map = new MapDatabase(
                alias,
                sqlDb
            );
        } catch (StorageException e) {
            AppLog.errorWithThrowable(
                "Application",
                "Not able to create database map handler",
                e
            );
            map = null;
        }
        return map;
    }//end getMapDatabase

    /**
     * A helper that fails to close is logged at verbose level, and the loop goes on to the others.
     */
    public final void closeHelpers() {
        Iterator list = this.helpers.values().iterator();
        while (list.hasNext()) {
            SQLiteOpenHelper helper = (SQLiteOpenHelper) list.next();
            try {
                helper.close();
            } catch (Exception exc) {
                AppLog.verboseWithThrowable(
                    "Application",
                    "Failed to close helper: ",
                    exc
                );
            }
        }//end foreach
    }

    /**
     * Removes the master database, the bundle directory, the download database, the version file
     * and the preferences. A failure inside the locked block is logged, and the later deletions
     * still run.
     */
    public final void deleteBundle() {
        closeHelpers();
        try {
            synchronized (this.lock) {
                this.closeHelpers();
                this.getDatabasePath("master.sqlite").delete();
                String path = StorageHelper.getBundleDirectory(this);
                File file = new File(path);
                StorageHelper.deleteRecursively(file);
            }
        } catch (Exception err) {
            AppLog.errorWithThrowable(
                "Application",
                "Failed to delete bundle directory",
                err
            );
        }

        this.deleteDatabase("master.sqlite");
        this.deleteDatabase("download.sqlite");

        File versionFile = this.getFileStreamPath("bundle_version.json");
        if (versionFile.exists()) {
            versionFile.delete();
        }

        PreferenceHelper.clearPreferences(this);
    }//end deleteBundle

    /**
     * Does nothing for an alias that has no cached connection.
     */
    public final void closeMapDatabase(
        String alias
    ) {
        SQLiteDatabase db =
            (SQLiteDatabase) this.databases.get(alias);

        if (db != null) {
            db.close();

            synchronized (this.lock) {
                this.databases.remove(alias);
            }
        }
    }//end closeMapDatabase

    /**
     * Builds a UUID from hashes: the Android ID hash gives the high 64 bits, and the device ID
     * with the MAC address gives the upper half of the low 64 bits. The "" + prefixes turn null
     * values into the text "null" before hashing.
     */
    public final String getDeviceUuid() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wm = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        String tmDevice = "" + tm.getSimSerialNumber();
        String androidId = "" + Settings.Secure.getString(this.getContentResolver(), "android_id");
        String wmMac = "" + wm.getConnectionInfo().getMacAddress();
        String deviceId = tm.getDeviceId();
        deviceId += "-" + wmMac;
        // The 0xffffffffL mask keeps a negative SIM-serial hash from sign-extending over the
        // device-ID hash in the upper 32 bits.
        UUID deviceUuid = new UUID(
            androidId.hashCode(),
            ((long) deviceId.hashCode() << 32) | (tmDevice.hashCode() & 0xffffffffL)
        );
        return deviceUuid.toString();
    }//end getDeviceUuid

    public final int getBundleVersion() {
        return bundleVersion;
    }

    /**
     * A failed package lookup is rethrown as RuntimeException.
     */
    public final String getAppVersionName() {
        try {
            ComponentName componentName = new ComponentName(this, Application.class);
            return this.getPackageManager().getPackageInfo(
                componentName.getPackageName(),
                0
            ).versionName;
        } catch (Exception err) {
            throw new RuntimeException(err);
        }

    }//end getAppVersionName

    public final JSONObject getBundleInfo() {
        return bundleInfo;
    }

    public final boolean getLoaded() {
        return loaded;
    }

    public final String getBundleAlias() {
        return bundleAlias;
    }

    /**
     * Uses the alias cached by loadBundleInfo, while getPreferencesName rereads the file. Both
     * produce the same format.
     */
    public final String getBundlePreferences() {
        return "com.gardano.matemate." + bundleAlias + ".preferences";
    }//end getBundlePreferences

    /**
     * Same double-checked lazy creation as getMapDatabase, under the same lock.
     */
    public final DownloadDatabaseHelper getDownloadHelper() {
        DownloadDatabaseHelper helper = (DownloadDatabaseHelper) this.helpers.get("DOWNLOAD");
        if (helper == null) {
            synchronized (this.lock) {
                helper = (DownloadDatabaseHelper) this.helpers.get("DOWNLOAD");
                if (helper == null) {
                    helper = this.createDownloadHelper();
                }//end if
            }//end synch
        }//end if 

        return helper;
    }//end getDownloadHelper

    /**
     * The first call throws when the master database is not installed.
     */
    public final MasterDatabaseHelper getMasterHelper() {
        MasterDatabaseHelper helper = (MasterDatabaseHelper) this.helpers.get("MASTER");

        if (helper == null) {
            synchronized (this.lock) {
                helper = (MasterDatabaseHelper) this.helpers.get("MASTER");
                if (helper == null) {
                    helper = this.createMasterHelper();
                }//end if    
            }//end synch
        }//end if 

        return helper;
    }//end getMasterHelper

    /**
     * Clears and recreates the temp directory, unzips into it and copies the result into the
     * bundle directory. It then requires <bundleAlias>.sqlite at the top of that directory and
     * swaps it in as the master database under the lock after closing the helpers. bundleAlias
     * must already be loaded. Any failure is logged and rethrown, and the temp directory is
     * removed in every case.
     */
    public final void unpackBundle(
        File bundleFile
    ) {
        String tempDir = null;
        try {
            tempDir = StorageHelper.getTempDirectory(
                this
            );
            String destDir = StorageHelper.getBundleDirectory(
                this
            );
            File destFile = new File(tempDir);
            StorageHelper.deleteRecursively(destFile);
            destFile.mkdir();
            ZipHelper.unzip(bundleFile, destFile);
            File mvt = new File(destDir);
            mvt.mkdir();
            FileUtils.copyRecursively(destFile, mvt);
            File bundleDb = new File(mvt, bundleAlias + ".sqlite");
            if (bundleDb.exists()) {
                synchronized (this.lock) {
                    this.closeHelpers();
                    AppLog.verbose(
                        "Application",
                        "Copying bundle database file into place: "
                            + bundleDb.getAbsolutePath()
                    );

                    MasterDatabaseHelper.replaceDatabase(
                        this,
                        bundleDb
                    );
                }
            } else {
                throw new StorageException("Database does not contain bundle: " + bundleDb.getAbsolutePath());
            }//end if

        } catch (Exception err) {
            AppLog.errorWithThrowable(
                "Application",
                "Failed to unpack bundle",
                err
            );
            throw new RuntimeException(err);
        } finally {
            FileUtils.deleteRecursively(tempDir);
        }//end exc
    }

    public final boolean getActive() {
        return active;
    }


    public final void setActive(
        boolean active
    ) {
        this.active = active;
    }

    /**
     * The listener is replaced on every call. Once loaded, it is told true at once. An installed
     * database whose stored app version matches the running one is opened directly. Otherwise,
     * with download true, an unpack starts, false is returned and DownloadCallback reports later.
     * With download false, it returns false and never notifies.
     */
    public final boolean initialize(
        BundleListener listener,
        boolean download
    ) {
        this.listener = listener;
        if (this.loaded) {
            if (this.listener != null) {
                this.listener.onStatusChanged(true);
            }//end if
            return true;
        }//end if

        if (MasterDatabaseHelper.isDatabaseInstalled(this) && PreferenceHelper.getAppVersionName(this)
            .equals(getAppVersionName())) {
            this.createMasterHelper();
            this.loaded = true;
            if (this.listener != null) {
                this.listener.onStatusChanged(true);
            }
        } else if (download) {
            new UnpackBundleTask(
                this,
                new DownloadCallback(this)
            ).execute();
        }//end if

        return this.loaded;
    }

    /**
     * When offline, shows a toast and returns false. Otherwise it sends message code 3 with an
     * "alias" extra. true means only that the message was sent or queued.
     */
    public final boolean requestDownload(String alias) {
        if (!isNetworkConnected()) {
            Toast.makeText(this, this.getString(R.string.download_notification_error_no_connection), Toast.LENGTH_LONG).show();
            return false;
        }
        Bundle b = new Bundle();
        b.putString("alias", alias);
        Message m = Message.obtain(null, 3);
        m.setData(b);
        Application.instance.sendToService(m);

        return true;
    }


    /**
     * Created and started once. releaseResources stops it and clears the field, so the next call
     * starts a new one.
     */
    public final BundleManager getBundleManager() {
        if (this.bundleManager == null) {
            this.bundleManager = new BundleManager(this);
            this.bundleManager.start();
        }
        return this.bundleManager;
    }

    public final boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager)
            this.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

}
