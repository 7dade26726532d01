/*
 * Launch entry that loads RootActivity by name and starts it, finishing itself on success. Only
 * when that class cannot be loaded does it fall back to the older map activity. The fallback reads
 * a SHOWED_MESSAGE flag from the OLD_PREFS preferences: when the flag is true the old activity
 * starts directly, otherwise upgrade dialog 1 is shown and its OK button goes to
 * SdkMessageAcknowledgeListener.
 */
package com.gardano.matemate.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.gardano.android.nycsubwaymap.R;
import com.gardano.matemate.logging.AppLog;

public class SDKSelectorActivity extends Activity
{

    SharedPreferences prefs;

    /**
     * finish runs only after startActivity returns. If the class cannot be loaded or started, the
     * error is logged and this activity stays open.
     */
    final void startOldApp()
    {
        try
        {
            final Class oldClass = Class.forName("com.gardano.android.nycsubwaymap.NYCSubwayMap");
            final Intent oldAppIntent = new Intent(this, oldClass);
            startActivity(oldAppIntent);
            finish();
        }
        catch(Exception ex)
        {
            AppLog.errorWithThrowable("SDKSelectorActivity", "Failed to start old app", ex);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Loading the class by name turns a missing or unloadable class into a caught exception
        // instead of a crash.
        try {
            //Check if new API is available
            final Class newClass = Class.forName("com.gardano.matemate.ui.RootActivity");
            final Intent newAppIntent = new Intent(this, newClass);
            startActivity(newAppIntent);
            finish();
            // The return keeps a successful launch from reaching the fallback below.
            return;
        } catch (Exception ex) {
            AppLog.errorWithThrowable("SDKSelectorActivity", "Failed to load new app, trying old", ex);
        }

        prefs = getSharedPreferences("OLD_PREFS", MODE_PRIVATE);
        //Start the old app directly once the upgrade message was shown
        final boolean showedOldAlert = prefs.getBoolean("SHOWED_MESSAGE",false);
        if (showedOldAlert) {
            startOldApp();
        } else {
            showDialog(1);
        }
    }


    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog returnDialog = null;
        // Only dialog id 1 is built here; other ids go to the default handling.
        if (id == 1)
        {
            //Alert that user should reinstall
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.upgrade_title);
            builder.setMessage(R.string.upgrade_message);
            builder.setPositiveButton(R.string.button_ok, new SdkMessageAcknowledgeListener(this));
            returnDialog = builder.create();
        }
        else
        {
            returnDialog = super.onCreateDialog(id);
        }
        return returnDialog;
    }

}
