/*
 * Backs a list with two lists: nextTrains, shown together as one pager row at the top, and trains,
 * one StationMarker per row below it. Every position method applies the same one-row offset
 * whenever nextTrains is non-empty. getView uses one row layout for both kinds and switches which
 * section is visible. How a train row reads depends on the station's timetable mode, which is read
 * each time a row is bound.
 */
package com.gardano.matemate.ui.view.maps.transit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardano.android.dbuilibrary.view.DBPagedView;
import com.gardano.android.nycsubwaymap.R;
import com.gardano.matemate.logging.AppLog;
import com.gardano.matemate.storage.FontLoader;
import com.gardano.matemate.data.map.TimetableMode;
import com.gardano.matemate.transit.model.StationDetails;
import com.gardano.matemate.transit.model.StationMarker;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a station's timetable rows. When next trains exist, row 0 is a pager over them and every
 * train row moves down by one.
 */
public final class StationTimesAdapter extends BaseAdapter {
    /**
     * Passed unchanged to each NextTrainPageAdapter; null until setLineId is called.
     */
    private String mapAlias;
    private Context context;
    /**
     * Only its timetable selection is read, and it is read on every bind, so a change of mode
     * shows once rows are bound again.
     */
    private StationDetails station;
    private List nextTrains;
    /**
     * Train rows in display order; getItem indexes into this list after removing the pager offset.
     */
    private List trains;

    public StationTimesAdapter(Context context, StationDetails station) {
        this.context = context;
        this.station = station;
        // Both lists start empty rather than null, so getCount and getItem work before any setter
        // runs.
        this.nextTrains = new ArrayList();
        this.trains = new ArrayList();
    }

    public final void setLineId(String s) {
        this.mapAlias = s;
    }

    /**
     * The list must not be null, because its size is logged. Notifying the adapter refreshes the
     * count and row 0.
     */
    public final void setNextTrains(List list) {
        AppLog.verbose("TransitPopOverTimesListAdapter", "Setting next trains: " + list.size());
        this.nextTrains = list;
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the train rows; the list is kept by reference and must hold StationMarker items,
     * because getView casts them.
     */
    public final void setMarkers(List list) {
        this.trains = list;
        this.notifyDataSetChanged();
    }

    // The first row holds the next trains pager when there are any.
    @Override
    public final int getCount() {
        // Example: 3 markers and 2 next trains give 4 rows; 3 markers and no next trains give 3.
        return this.trains.size() + (this.nextTrains.size() > 0 ? 1 : 0);
    }

    @Override
    public final Object getItem(int n) {
        // Row 0 returns the whole next-train list, not a single train.
        if (n == 0 && this.nextTrains.size() > 0) {
            return this.nextTrains;
        }
        // Strip the pager row. With next trains present, position 3 reads trains index 2.
        return this.trains.get(n - (this.nextTrains.size() > 0 ? 1 : 0));
    }

    @Override
    public final long getItemId(int n) {
        // Train rows use their position as the id. Row 0 uses Long.MAX_VALUE, so it cannot share
        // an id with a train row.
        return this.nextTrains.size() > 0 && n == 0 ? 9223372036854775807L : n;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        View rowView;
        // Fonts are set only when a row is inflated, and recycled rows keep them.
        if (view == null) {
            // Inflated with attachToRoot false, so the list view attaches the row itself.
            rowView = LayoutInflater.from(this.context).inflate(R.layout.map_station_time_table_row_layout, parent, false);
            ((TextView) rowView.findViewById(R.id.ttr_tv_direction)).setTypeface(FontLoader.getHelveticaBold());
            ((TextView) rowView.findViewById(R.id.ttr_tv_endpoint)).setTypeface(FontLoader.getHelveticaBoldOblique());
            ((TextView) rowView.findViewById(R.id.ttr_tv_times)).setTypeface(FontLoader.getHelvetica());
        } else {
            rowView = view;
        }

        // Rows are recycled, so both branches set both sections' visibility and the pager adapter.
        // Otherwise a train row could still show an old pager.
        if (this.nextTrains.size() > 0 && position == 0) {
            // Row 0 shows only the pager section; its marker fields are neither read nor set.
            rowView.findViewById(R.id.ttr_tv_arrival_root).setVisibility(View.GONE);
            rowView.findViewById(R.id.ttr_tv_arrival_root_next_train).setVisibility(View.VISIBLE);
            ((DBPagedView) rowView.findViewById(R.id.nt_page_view)).setAdapter(new NextTrainPageAdapter(this.context, this.nextTrains, this.mapAlias));
        } else {
            ((DBPagedView) rowView.findViewById(R.id.nt_page_view)).setAdapter(new NextTrainPageAdapter(this.context, new ArrayList(), this.mapAlias));

            rowView.findViewById(R.id.ttr_tv_arrival_root).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.ttr_tv_arrival_root_next_train).setVisibility(View.GONE);

            // Every row past the pager must hold a StationMarker in trains, or this cast fails.
            StationMarker marker = (StationMarker) getItem(position);
            TextView directionTV = ((TextView) rowView.findViewById(R.id.ttr_tv_direction));
            TextView endpointTV = ((TextView) rowView.findViewById(R.id.ttr_tv_endpoint));
            // The endpoint line appears only in the direction-plus-destination mode.
            endpointTV.setVisibility(this.station.getSelection() != TimetableMode.MTStationTimetableModeDirDest ? View.GONE : View.VISIBLE);
            // In Dest mode the destination takes the place of the direction text; the endpoint
            // field, hidden outside DirDest, is filled only in DirDest.
            switch (this.station.getSelection()) {
                case MTStationTimetableModeDirDest:
                    // The destination is inserted into a string resource, so the words around it
                    // come from the app's resources.
                    endpointTV.setText(this.context.getString(R.string.map_transit_time_table_endpoint_format, marker.getDestination()));
                    directionTV.setText(marker.getDirection());
                    break;

                case MTStationTimetableModeDefault:
                    directionTV.setText(marker.getDirection());
                    break;

                case MTStationTimetableModeDest:
                    directionTV.setText(marker.getDestination());
                    break;

                default:
                    break;
            }

            ((TextView) rowView.findViewById(R.id.ttr_tv_times)).setText(marker.getTimes());
            ((ImageView) rowView.findViewById(R.id.ttr_iv_icon)).setImageBitmap(marker.getIcon());
        }

        return rowView;
    }
}
