/*
 * Background update check for downloaded maps. It posts to the update server and reads the reply
 * as a JSON array of file entries. For each map with a local record, it marks an update when the
 * server's modification value is more than 600 above the stored one. The check time is saved only
 * after a full pass succeeds, and onPostExecute stops the owning service either way.
 */
package com.gardano.android.nycsubwaymap;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.gardano.matemate.logging.AppLog;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class UpdateCheckTask extends AsyncTask<Void, Void, Void>
{
    private UpdateCheckerService service;

    UpdateCheckTask(final UpdateCheckerService service)
    {
        this.service = service;
    }

    private Void fetchUpdateList()
    {
        try
        {
            final BasicHttpParams httpParams = new BasicHttpParams();
            // Connection and socket read timeouts are 30000 ms each, so an unreachable server ends
            // the task instead of holding the service open.
            HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
            HttpConnectionParams.setSoTimeout(httpParams,         30000);
            final HttpClient httpclient = new DefaultHttpClient(httpParams);

            final HttpPost httppost = new HttpPost("http://client.updates.example/client/legacyAndroid");

            final HttpResponse response = httpclient.execute(httppost);

            // Any status other than 200 skips processing and leaves the last check time unchanged.
            if(response.getStatusLine().getStatusCode() == 200)
            {
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                final HttpEntity entity = response.getEntity();
                // The whole body is buffered in memory and decoded as UTF-8 before parsing.
                entity.writeTo(baos);

                // Process update list here...
                final JSONArray dataList = new JSONArray(baos.toString("UTF-8"));
                baos.close();

                processUpdateList(dataList);

                final Context context = service.getBaseContext();
                final long now = System.currentTimeMillis();
                final SharedPreferences.Editor editor = context.getSharedPreferences("com.gardano.android.nycmate.preferences",
                                                                               Context.MODE_PRIVATE).edit();
                // Written only after processUpdateList returned without throwing, so a pass that
                // was cut short does not count as a check.
                editor.putLong("last_update_check", now);
                editor.commit();
            }
        }
        catch(Exception e)
        {
            // Every failure lands here, whether network, parsing or database, and is printed; the
            // task still returns normally.
            e.printStackTrace();
        }

        return null;
    }

    private void processUpdateList(final JSONArray data) throws JSONException
    {
        for(int i = 0; i < data.length(); i++)
        {
            final JSONObject entry = data.getJSONObject(i);
            // A missing filename or last_mod_date makes the getter throw JSONException, which ends
            // the whole pass.
            final String fileName = entry.getString("filename");
            final long lastMod = entry.getLong("last_mod_date");
            String mapName = null;
            int mapId = 0;
            if(fileName.equals(DownloadService.initZipName))
            {
                mapName = "nycsubway";
                mapId = 1;
            }
            else
            {
                // Strips a four-character extension, for example abc.zip gives abc, which is then
                // looked up for its map key; a name shorter than four characters makes substring
                // throw, which ends the pass.
                mapName = fileName.substring(0, fileName.length() - 4);
                mapId = service.mapDatabase.getMapPk(mapName);
            }

            if(mapId > 0)
            {
                final SQLiteDatabase db = service.updateDatabase.getReadableDatabase();
                final Cursor cursor = db.query("local_map_info",
                                         new String[] {"last_mod"},
                                         "map_id=" + mapId,
                                         null,
                                         null,
                                         null,
                                         null);
                cursor.moveToFirst();

                // Stays 0 when the map has no local_map_info row; the dbLastMod > 0 test below
                // then skips it, so a map never recorded locally is never flagged.
                long dbLastMod = 0;
                if(!cursor.isAfterLast())
                {
                    dbLastMod = cursor.getLong(0);
                }
                cursor.close();

                final long diff = lastMod - dbLastMod;


                // Example: a server value of 10000 against a stored 9000 gives diff 1000, above
                // 600, so the map is flagged; a stored 9500 gives 500, so it is not.
                if(dbLastMod > 0 && diff > 600)
                {
                    service.updateDatabase.markUpdateAvailable(mapId);
                    AppLog.debug("UpdateCheckerService", "got lastmod for " + mapName + " = " + lastMod);
                    AppLog.debug("UpdateCheckerService", "prev lastmod for " + mapName + " = " + dbLastMod);
                    AppLog.debug("UpdateCheckerService", "time diff for " + mapName + " = " + diff + "\n" + "----------");
                }
            }
        }
    }

    @Override
    protected final Void doInBackground(final Void... none)
    {
        return fetchUpdateList();
    }

    @Override
    protected final void onPostExecute(final Void none)
    {
        super.onPostExecute(none);
        
        // Runs on the main thread after doInBackground, whatever its outcome, so the service stops
        // after every check.
        service.stopSelf();
    }
}
