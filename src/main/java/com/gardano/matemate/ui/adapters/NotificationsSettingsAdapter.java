/*
 * Builds the notification settings list. Position 0 is always a master on/off row. When
 * notifications are enabled, one row per stored service follows it. The row count depends on
 * notificationsEnabled, which NotificationsToggleListener flips before calling
 * notifyDataSetChanged. Two view types keep recycled header cells and service cells apart.
 */
package com.gardano.matemate.ui.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardano.android.nycsubwaymap.R;
import com.gardano.matemate.Application;
import com.gardano.matemate.logging.AppLog;
import com.gardano.matemate.storage.FontLoader;
import com.gardano.matemate.storage.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NotificationsSettingsAdapter extends BaseAdapter {


	/**
	 * These two fields are package-visible so NotificationsToggleListener can read the context and
	 * update the flag.
	 */
	Context context;
	boolean notificationsEnabled;
	private JSONObject servicesJson;
	private JSONArray services;

	public NotificationsSettingsAdapter(Context context) {

		try {

			this.notificationsEnabled = PreferenceHelper.isServiceAlertNotificationsEnabled(Application.getInstance());
			this.servicesJson = new JSONObject(PreferenceHelper.getServiceAlerts(Application.getInstance()));
			this.services = servicesJson.getJSONArray("services");
			this.context = context;

		} catch(Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	public final int getCount() {
		// With 3 services and notifications enabled this gives 4 rows. With notifications disabled
		// it gives 1, the toggle alone.
		return notificationsEnabled ? services.length() + 1 : 1;
	}

	public final Object getItem(int i) {
		try {
			// Position 0 has no JSON behind it and gets a placeholder object. The other positions
			// are shifted by one into services.
			return i == 0 ? new Object() :services.getJSONObject(i - 1);
		} catch(Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	public final long getItemId(int i) {
		return i;
	}

	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Because the types differ, ListView hands a recycled header cell back only for position 0,
	 * which the unchecked casts in getView depend on.
	 */
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		View retval = null;
		LayoutInflater inflater = LayoutInflater.from(context);
		if (i == 0) {
			// The header is built only when no view is recycled. A recycled header keeps its
			// checkbox, whose state the toggle itself keeps current.
			LinearLayout cell = (view != null  ) ? (LinearLayout)view : null;
			if (cell == null) {
				cell = (LinearLayout)inflater.inflate(R.layout.notifications_list_item_layout, null);
				LinearLayout linesLayout = (LinearLayout)cell.findViewById(R.id.lines);
				linesLayout.removeAllViews();
				TextView textView = new TextView(context);
				textView.setTextColor(0xff000000);
				textView.setTypeface(FontLoader.getHelveticaBold());
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				textView.setText(R.string.notifications_enabled);
				linesLayout.addView(textView);
				CheckBox checkbox = (CheckBox)cell.findViewById(R.id.notification_checkbox);
				// The state is set before the listener is attached, so this initial setChecked
				// does not trigger a toggle or a reschedule.
				checkbox.setChecked(PreferenceHelper.isServiceAlertNotificationsEnabled(Application.getInstance()));
				checkbox.setOnCheckedChangeListener(new NotificationsToggleListener(this));
			}
			retval = cell;
		} else {
			try {
				// Shift by one because row 0 is the header.
				JSONObject service = this.services.getJSONObject(i - 1);

				LinearLayout cell = (view != null ) ? (LinearLayout)view : null;
				cell = cell == null ? (LinearLayout)inflater.inflate(R.layout.service_alert_systems_list_item_layout, null) : cell;

				String name = service.getString("name");
				TextView systemNameTV = (TextView)cell.findViewById(R.id.system_name);
				systemNameTV.setTypeface(FontLoader.getHelveticaBold());
				systemNameTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				systemNameTV.setText(name);
				// Unlike the header, a service row is refreshed on every call. Text and tag are
				// overwritten, so a recycled cell never keeps a stale name.
				cell.setTag(name);

				retval = cell;
			} catch(Exception ex) {
				// On failure the error is logged and an empty View is returned.
				AppLog.errorWithThrowable("ServiceAlertSystemAdapter", "Failed to build system list view cell", ex);
				retval = new View(context);
			}

		}
		return retval;
	}


}
