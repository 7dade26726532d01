/*
 * Lists the lines of one named service, taken from the stored service-alert JSON, so the user can
 * pick per-line notifications. Each row shows the line's titles as text or images, plus a checkbox
 * set from the preference keyed by the line's alias. The adapter is also the listener for every
 * checkbox, and it writes each change back to that preference. The JSON is parsed once in the
 * constructor, so later changes to the stored alerts are not reflected.
 */
package com.gardano.matemate.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardano.android.nycsubwaymap.R;
import com.gardano.matemate.Application;
import com.gardano.matemate.logging.AppLog;
import com.gardano.matemate.storage.FontLoader;
import com.gardano.matemate.storage.PreferenceHelper;
import com.gardano.matemate.ui.view.CacheImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NotificationsAdapter extends BaseAdapter
	implements CompoundButton.OnCheckedChangeListener {


	private Context context;
	private JSONObject servicesJson;
	private JSONArray lines;

	/**
	 * Takes the "lines" of the first service whose "name" equals the name argument. If no service
	 * matches, lines stays null, so the name must match a stored service.
	 */
	public NotificationsAdapter(Context context, String name) {

		try {

			servicesJson = new JSONObject(PreferenceHelper.getServiceAlerts(Application.getInstance()));
			JSONArray services = servicesJson.getJSONArray("services");
			for (int x=0,sz=services.length();x<sz;x++) {
				JSONObject  service = services.getJSONObject(x);
				if (service.getString("name").equals(name)) {
					this.lines = service.getJSONArray("lines");
					break;
				}
			}

			this.context = context;

		} catch(Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	public final int getCount() {
		return lines.length();
	}

	public final Object getItem(int i) {
		try {
			return lines.getJSONObject(i);
		} catch(Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	public final long getItemId(int i) {
		return i;
	}


	@Override
	public View getView(int i,View view, ViewGroup viewGroup) {

		View retval = null;
		try {

			JSONObject line = lines.getJSONObject(i);

			// Only a LinearLayout is reused; any other recycled view is replaced by a freshly
			// inflated cell.
			LinearLayout cell = (view != null && view instanceof LinearLayout) ? (LinearLayout)view : null;

			cell = cell == null ? (LinearLayout) LayoutInflater.from(context).inflate(R.layout.notifications_list_item_layout, null) : cell;

			// The cell tag holds the position as a string. A recycled cell already tagged "3" and
			// asked for position 3 keeps its contents. Asked for position 5, it is retagged and
			// rebuilt.
			if (!(cell.getTag() != null && cell.getTag().equals("" + i))) {
				cell.setTag("" + i);

				String name = line.getString("alias");

				CheckBox checkbox = (CheckBox)cell.findViewById(R.id.notification_checkbox);
				// The tag is set before setChecked. If setChecked changes the state,
				// onCheckedChanged fires with this row's alias and simply stores that alias's
				// current value again, not the previous row's.
				checkbox.setOnCheckedChangeListener(this);
				checkbox.setTag(name);
				checkbox.setChecked(PreferenceHelper.isServiceAlertNotifications(Application.getInstance(),name));

				LinearLayout linesLayout = (LinearLayout)cell.findViewById(R.id.lines);
				// Title views from the row this cell showed before are removed before the new ones
				// are added.
				linesLayout.removeAllViews();

				JSONArray titles = line.getJSONArray("titles");
					// Titles of type "text" become bold black labels. Any other type is treated as
					// an image URL and loaded through CacheImageView. The ", " prefix depends on
					// the index x, not on earlier text. For titles [image, "A"], "A" is shown as
					// ", A".
					for (int x=0,sz=titles.length();x<sz;x++) {
					JSONObject titleObj = titles.getJSONObject(x);
						if (titleObj.getString("type").equals("text")) {
							String title = titleObj.getString("value");
							TextView titleTV = new TextView(context);
							titleTV.setPadding(1, 0, 1, 0);
							titleTV.setTextColor(0xff000000);
							titleTV.setTypeface(FontLoader.getHelveticaBold());
							if (x > 0) {
								title = ", " + title;
							}
							titleTV.setText(title);
							linesLayout.addView(titleTV);
						} else {
							String url = titleObj.getString("url");
							CacheImageView imageView = new CacheImageView(context);
							imageView.loadImage(url);
							imageView.setPadding(3,3,3,3);
							linesLayout.addView(imageView);
						}

					}
			}

			retval = cell;

		} catch(Exception ex) {
			AppLog.errorWithThrowable("NotificationsAdapter", "Failed to build system list view cell", ex);
			retval = new View(context);
		}
		return retval;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean newValue) {
		// The alias comes from the checkbox tag set in getView. A button without a tag is ignored.
		String alias = (String)compoundButton.getTag();
		if (alias != null) {
			PreferenceHelper.setServiceAlertNotifications(Application.getInstance(),alias,newValue);
		}
	}
}
