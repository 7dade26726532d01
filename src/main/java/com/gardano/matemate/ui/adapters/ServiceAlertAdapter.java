/*
 * Shows the alerts for one named service. Row 0 is a header with the time the alerts were last
 * stored. Each further row shows a line's titles and its HTML alert content. Images inside that
 * HTML go through AlertHtmlGetter, which re-renders the text when an image file becomes available.
 * The JSON is parsed once in the constructor.
 */
package com.gardano.matemate.ui.adapters;

import android.content.Context;
import android.text.Html;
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
import com.gardano.matemate.ui.view.CacheImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ServiceAlertAdapter extends BaseAdapter {
	private Context context;

	private JSONObject servicesJson;
	/**
	 * Holds the "lines" of the first service whose name matches. It stays null if none matches.
	 */
	private JSONArray lines;

	public ServiceAlertAdapter(Context context, String name) {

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
		// One extra row for the header, so 4 lines give 5 rows.
		return lines.length() + 1;
	}

	public final Object getItem(int i) {
		try {
			// The header row has no line of its own, so the whole alerts JSON stands in as its
			// item.
			return (i == 0) ? servicesJson : lines.getJSONObject(i - 1);
		} catch(Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	public final long getItemId(int i) {
		// Ids are offset by one: the header gets -1 and line rows get their index in lines.
		return i - 1;
	}

	public int getViewTypeCount() {
		return 2;
	}

	public int getItemViewType(int position) {
		// Both row kinds inflate the same layout, but separate types keep line cells tagged with a
		// position out of the header slot.
		return (position == 0) ? 0 : 1;
	}

	@Override
	public View getView(int i,View view, ViewGroup viewGroup) {

		View retval = null;
		try {

			if (i == 0) {
				//Last updated header row
				Date date = new Date(PreferenceHelper.getServiceAlertsTimestamp(Application.getInstance()));
				SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm");
				String updatedText  = context.getString(R.string.service_alerts_updated_at_message, df.format(date));

				LinearLayout cell = (view != null && view instanceof LinearLayout) ? (LinearLayout)view : null;
				cell = cell == null ? (LinearLayout) LayoutInflater.from(context).inflate(R.layout.service_alert_line_list_item_layout, null) : cell;
				LinearLayout linesLayout = (LinearLayout)cell.findViewById(R.id.lines);
				LinearLayout alertLayout = (LinearLayout) cell.findViewById(R.id.line_alert);
				// The header is rebuilt on every call, so both containers are emptied first.
				// Otherwise views from a recycled cell would pile up.
				linesLayout.removeAllViews();
				alertLayout.removeAllViews();

				TextView textView = new TextView(context);
				textView.setPadding(1, 0, 1, 0);
				textView.setTextColor(0xff000000);
				textView.setTypeface(FontLoader.getHelvetica());
				textView.setText(updatedText);

				TextView updateHeaderTV = new TextView(context);
				updateHeaderTV.setPadding(1,0,1,0);
				updateHeaderTV.setTextColor(0xff000000);
				updateHeaderTV.setTypeface(FontLoader.getHelveticaBold());
				updateHeaderTV.setText(context.getString(R.string.service_alerts_updated_at_header));

				linesLayout.addView(updateHeaderTV);
				alertLayout.addView(textView);

				retval = cell;
			} else {
				JSONObject line = lines.getJSONObject(i - 1);

				LinearLayout cell = (view != null && view instanceof LinearLayout) ? (LinearLayout)view : null;

				cell = cell == null ? (LinearLayout) LayoutInflater.from(context).inflate(R.layout.service_alert_line_list_item_layout, null) : cell;

				// A cell already tagged with this position is reused untouched. Because of the
				// header, the tag is i, which is the line index plus one.
				if (!(cell.getTag() != null && cell.getTag().equals("" + i))) {
					cell.setTag("" + i);

					LinearLayout linesLayout = (LinearLayout)cell.findViewById(R.id.lines);
					linesLayout.removeAllViews();

					JSONArray titles = line.getJSONArray("titles");
					// The title rule is the same as in NotificationsAdapter: text becomes a bold
					// label, anything else an image URL, and ", " goes before any text at index x
					// > 0.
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


					// A new TextView is created for the content each time the cell is rebuilt. It
					// replaces the one added for the cell's previous position.
					String content = line.getString("content");
					LinearLayout alertLayout = (LinearLayout) cell.findViewById(R.id.line_alert);
					TextView titleTV = new TextView(context);
					// The getter keeps this TextView and the raw HTML, so ImageReadyCallback can
					// later re-render the same text into the same view.
					AlertHtmlGetter contentGetter = new AlertHtmlGetter(titleTV,content);
					// The getter is stored as the view's tag, which ties it to this TextView.
					titleTV.setTag(contentGetter);
					titleTV.setTypeface(FontLoader.getHelvetica());
					titleTV.setTextColor(0xff000000);
					// Full width lets the HTML text wrap across the whole row.
					titleTV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					// fromHtml calls getDrawable for each image right away. Files not yet
					// available give no drawable now and trigger a later re-render through the
					// callback.
					titleTV.setText(Html.fromHtml(content, contentGetter, new NoOpTagHandler(this)));
					// The previous content view is removed before the new one is added, so the
					// cell never shows two alerts.
					alertLayout.removeAllViews();
					alertLayout.addView(titleTV);

				}

				retval = cell;
			}
		} catch(Exception ex) {
			// Any failure, such as a missing "titles" or "content" key, is logged and replaced by
			// an empty View.
			AppLog.errorWithThrowable("ServiceAlertAdapter", "Failed to build system list view cell", ex);
			retval = new View(context);
		}
		return retval;
	}
}
