/*
 * Settings screen for zoom, subway and bus arrival tracking, and the storage location. onCreate
 * inflates the layout, attaches the listener objects held in fields, and sets each checkbox from
 * PreferenceHelper; the tracking rows are shown and wired only when the next-train flag and
 * version check allow it. Label clicks call showDialog with 1007, 1010 or 1011, and onCreateDialog
 * builds those prompts from the confirm and cancel handlers in this package. Key-up events are
 * handed to RootActivity's single instance.
 */
package com.gardano.matemate.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.gardano.android.dbuilibrary.view.app.DBSimpleSubordinateActivity;
import com.gardano.android.nycsubwaymap.R;
import com.gardano.matemate.Application;
import com.gardano.matemate.MessageHandler;
import com.gardano.matemate.VersionCheck;
import com.gardano.matemate.storage.FontLoader;
import com.gardano.matemate.storage.PreferenceHelper;

public class SettingsActivity extends DBSimpleSubordinateActivity implements MessageHandler {

	/**
	 * Assigned in onCreate from getApplication(); every listener reads it through the activity, so
	 * it is null until onCreate has run.
	 */
	Application application;
	/**
	 * Each listener is made once per activity, holds this activity, and is reused for whichever
	 * view it is attached to.
	 */
	private View.OnClickListener storageLabelListener = new StorageDialogClickListener(this);
	private CompoundButton.OnCheckedChangeListener zoomCheckListener = new ZoomCheckedListener(this);
	private View.OnClickListener busTrackingLabelListener = new BusTrackingDialogClickListener(this);
	private View.OnClickListener subwayTrackingLabelListener = new SubwayTrackingDialogClickListener(this);
	private CompoundButton.OnCheckedChangeListener subwayTrackingCheckListener = new SubwayTrackingToggleListener(this);
	private CompoundButton.OnCheckedChangeListener busTrackingCheckListener = new BusTrackingToggleListener(this);

	@Override
	public void onBackPressed() {
		// Without a call to super, the back key only logs here and does not finish the activity.
		Log.v("SettingsActivity", "Settings back pressed");
	}	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (Application) getApplication();
        // The zoom listener is attached before the box is set from preferences further down, so
        // that setChecked can fire ZoomCheckedListener, which writes the same value back.
        setContentView(R.layout.settings_layout);
        ((CheckBox) findViewById(R.id.settings_zoom_checkbox)).setOnCheckedChangeListener(zoomCheckListener);
    	
        // equals on the literal is safe for a null string; the tracking rows keep the visibility
        // the layout gives them unless the flag is exactly "true" and supportsSdkInt returns true.
        // Both tracking boxes are still set from preferences at the end, but their listeners exist
        // only if this branch ran.
        String nextTrainFlag = application.getString(R.string.next_train_enabled);
        if("true".equals(nextTrainFlag) && VersionCheck.supportsSdkInt()) {
            findViewById(R.id.settings_tracking_visibility).setVisibility(View.VISIBLE);
        	findViewById(R.id.settings_tracking_visibility2).setVisibility(View.VISIBLE);
        	findViewById(R.id.settings_tracking_visibility3).setVisibility(View.VISIBLE);
        	findViewById(R.id.settings_tracking_visibility4).setVisibility(View.VISIBLE);
        	
        	
        	((CheckBox) findViewById(R.id.settings_tracking_checkbox)).setOnCheckedChangeListener(subwayTrackingCheckListener);
            ((TextView) findViewById(R.id.settings_tracking_label)).setOnClickListener(subwayTrackingLabelListener);

            ((CheckBox) findViewById(R.id.settings_bus_tracking_checkbox)).setOnCheckedChangeListener(busTrackingCheckListener);
            ((TextView) findViewById(R.id.settings_bus_tracking_label)).setOnClickListener(busTrackingLabelListener);
        }
        // Despite the variable name this is the change-storage label; its text fills the current
        // storage path into the settings_change_storage format string.
        TextView notificationsLabel = (TextView) findViewById(R.id.settings_change_storage_label);
        notificationsLabel.setText(getString(R.string.settings_change_storage, PreferenceHelper.getStoragePath(application)));
        notificationsLabel.setTypeface(FontLoader.getHelvetica());
        notificationsLabel.setOnClickListener(storageLabelListener);
        ((TextView) findViewById(R.id.settings_zoom_label)).setTypeface(FontLoader.getHelvetica());
        ((TextView) findViewById(R.id.settings_tracking_label)).setTypeface(FontLoader.getHelvetica());
        
        ((CheckBox) findViewById(R.id.settings_zoom_checkbox)).setChecked(PreferenceHelper.isZoomEnabled(application));
        
        ((CheckBox) findViewById(R.id.settings_tracking_checkbox)).setChecked(PreferenceHelper.isTrackingEnabled(application));

        ((CheckBox) findViewById(R.id.settings_bus_tracking_checkbox)).setChecked(PreferenceHelper.isBusTrackingEnabled(application));
    }

    /**
     * showDialog calls this the first time an id is shown and Android keeps the built dialog for
     * reuse until it is removed. Ids 1007, 1010 and 1011 are built here, each with a cancel button
     * that only dismisses and a confirm button that acts; any other id goes to the superclass,
     * which may return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if(id == 1007) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle(R.string.settings_storage_title);
        	builder.setMessage(R.string.settings_storage_message);
        	builder.setNegativeButton(R.string.button_cancel, new DismissStorageDialogListener(this));
        	// Confirming deletes the bundle and ends the app process, so this dialog never returns
        	// to the screen.
        	builder.setPositiveButton(R.string.button_confirm, new ConfirmStorageChangeListener(this));
        	dialog = builder.create();
        } else if (id == 1010) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle(R.string.settings_bus_tracking_title);
        	builder.setMessage(R.string.settings_bus_tracking_message);
        	builder.setNegativeButton(R.string.button_cancel, new SettingsDismissListener(this));
        	// Confirming checks the bus box, which also triggers BusTrackingToggleListener before
        	// the preference is saved.
        	builder.setPositiveButton(R.string.button_bus_arrival_on, new EnableBusTrackingListener(this));
        	dialog = builder.create();        	
        } else if (id == 1011) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle(R.string.settings_subway_tracking_title);
        	builder.setMessage(R.string.settings_subway_tracking_message);
        	builder.setNegativeButton(R.string.button_cancel, new SettingsCancelListener(this));
        	// Confirming checks the subway box and starts SubwayArrivalService.
        	builder.setPositiveButton(R.string.button_next_train_on, new ConfirmSubwayTrackingListener(this));
        	dialog = builder.create();
        } else {
        	dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up handling is left to RootActivity's single instance, and its return value is
        // reported as this activity's own.
        return RootActivity.getInstance().onKeyUp(keyCode, event);
    }

    /**
     * Messages sent to this handler are ignored.
     */
    @Override
    public final void onMessage(Message message) {
    }

    @Override
    public final Intent filterIntent(Intent incomingIntent) {
        // Incoming intents pass through unchanged.
        return incomingIntent;
    }
}
