/*
 * Lists the service systems from the stored alerts JSON, one row per entry of "services". Each row
 * shows the service name in bold and also carries the name as the row's tag. The JSON is parsed
 * once in the constructor, so the count and rows reflect the alerts as they were stored at that
 * moment.
 */
package com.gardano.matemate.ui.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardano.android.nycsubwaymap.R;
import com.gardano.matemate.Application;
import com.gardano.matemate.logging.AppLog;
import com.gardano.matemate.storage.FontLoader;
import com.gardano.matemate.storage.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ServiceSystemsAdapter extends BaseAdapter {

	private Context context;
	private JSONObject servicesJson;
	private JSONArray services;

	public ServiceSystemsAdapter(Context context) {

		try {

			this.servicesJson = new JSONObject(PreferenceHelper.getServiceAlerts(Application.getInstance()));
			// A missing "services" array or invalid JSON is rethrown unchecked, so construction
			// fails.
			this.services = servicesJson.getJSONArray("services");
			this.context = context;

		} catch(Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	public final int getCount() {
		return services.length();
	}

	public final Object getItem(int i) {
		try {
			return services.getJSONObject(i);
		} catch(Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	/**
	 * The id is simply the position.
	 */
	public final long getItemId(int i) {
		return i;
	}


	@Override
	public View getView(int i,View view, ViewGroup viewGroup) {

		View retval = null;
		try {
			JSONObject service = this.services.getJSONObject(i);

			// Any recycled view is reused, and the name text and tag are overwritten on every
			// call, so no stale name stays on screen.
			LinearLayout cell = (view != null ) ? (LinearLayout)view : null;
			cell = cell == null ? (LinearLayout)LayoutInflater.from(context).inflate(R.layout.service_alert_systems_list_item_layout, null) : cell;

			String name = service.getString("name");
			TextView systemNameTV = (TextView)cell.findViewById(R.id.system_name);
			systemNameTV.setTypeface(FontLoader.getHelveticaBold());
			systemNameTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			systemNameTV.setText(name);
			// The row carries its service name as its tag as well as in its text.
			cell.setTag(name);

			retval = cell;
		} catch(Exception ex) {
			// On failure the error is logged and a blank View is returned, so one bad entry does
			// not break the list.
			AppLog.errorWithThrowable("ServiceAlertSystemAdapter", "Failed to build system list view cell", ex);
			retval = new View(context);
		}
		return retval;
	}
}
