/*
 * Turns each SmallRouteIcon in the list into one departure-times row: a recycled row is reused or
 * a new one is inflated, its three text views get the item's label, symbol and color fields, and
 * its icon is set only for a positive resource id.
 */
package com.gardano.android.nycsubwaymap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardano.android.nycsubwaymap.lines.SmallRouteIcon;

import java.util.List;

/**
 * List adapter for train departure times.
 */
final class TimeTableAdapter extends ArrayAdapter
{
    private NYCSubwayMap owner;
	
	public TimeTableAdapter(NYCSubwayMap parent, Context context, List objects) {
		// The layout id of 0 is never inflated here, because getView builds every row from its own
		// layout.
		super(context, 0, objects);
		owner = parent;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Inflating with attachToRoot false lets the list add the row itself while still using the
		// parent's layout params.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			view = inflater.inflate(R.layout.old_time_table_row, parent, false);
		}
		
		// Every item must be a SmallRouteIcon, or this cast throws ClassCastException.
		SmallRouteIcon item = (SmallRouteIcon) getItem(position);
		((TextView)view.findViewById(R.id.ttr_tv_endpoint)).setText(item.label);
		((TextView)view.findViewById(R.id.ttr_tv_direction)).setText(item.symbol);
		((TextView)view.findViewById(R.id.ttr_tv_times)).setText(item.color);
		
		// The else branch clears the image so a recycled row does not keep the previous item's
		// icon.
		if (item.getIconResId(getContext()) > 0) {
			((ImageView)view.findViewById(R.id.ttr_iv_icon)).setImageResource(item.getIconResId(getContext()));
		}
		else {
			((ImageView)view.findViewById(R.id.ttr_iv_icon)).setImageDrawable(null);
		}
		
		return view;
	}
}
