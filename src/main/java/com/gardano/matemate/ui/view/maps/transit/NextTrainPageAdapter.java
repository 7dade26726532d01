/*
 * List adapter that lays next-train arrivals out two per row, with half the list rounded up as the
 * row count. getView binds a row's train pair into a recycled or newly inflated layout. For each
 * train it sets a route icon looked up through the map database named by mapAlias, a headsign, and
 * a NextTrainTimeCountdownView that runs its own minute countdown. The second half of the last row
 * is hidden when the train count is odd.
 */
package com.gardano.matemate.ui.view.maps.transit;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardano.android.nycsubwaymap.R;
import com.gardano.matemate.Application;
import com.gardano.matemate.bundle.TrainTime;
import com.gardano.matemate.data.map.MapDatabase;
import com.gardano.matemate.transit.model.Route;
import com.gardano.matemate.logging.AppLog;
import com.gardano.matemate.storage.FontLoader;
import com.gardano.matemate.storage.StorageHelper;

import java.util.List;

public final class NextTrainPageAdapter extends BaseAdapter {
    private Context context;
    private List trains;
    private String mapAlias;

    public NextTrainPageAdapter(Context context, List trains, String mapAlias) {
        this.trains = trains;
        this.context = context;
        this.mapAlias = mapAlias;

    }

    /**
     * Rounds half the train count up: 5 trains give 1 + 2 = 3 rows, 4 trains give 0 + 2 = 2 rows,
     * and an empty list gives 0 rows.
     */
    public final int getCount() {
        return (trains.size() % 2) + (trains.size() / 2);
    }

    public final Object getItem(int position) {
        return trains.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Fonts are set only on inflation; a recycled row keeps the typefaces it got when it was
        // first created.
        if (view == null) {
            // Inflate a new view
            view = LayoutInflater.from(this.context).inflate(R.layout.map_station_time_table_next_train_row_layout, null);

            ((TextView) view.findViewById(R.id.ttr_tv_arrival_headsign)).setTypeface(FontLoader.getHelveticaBoldOblique());
            ((TextView) view.findViewById(R.id.ttr_tv_arrival_headsign_2)).setTypeface(FontLoader.getHelveticaBoldOblique());
            ((NextTrainTimeCountdownView) view.findViewById(R.id.ttr_tv_arrival_time)).setTypeface(FontLoader.getHelveticaBoldOblique());
            ((NextTrainTimeCountdownView) view.findViewById(R.id.ttr_tv_arrival_time_2)).setTypeface(FontLoader.getHelveticaBoldOblique());
        }

        // Bind data to the view
        try {

            // Row p shows trains 2p and 2p+1, so row 2 of five trains maps to indices 4 and 5, and
            // index 5 does not exist.
            final int i1 = position * 2;
            final int i2 = i1 + 1;

            MapDatabase regionData = Application.getInstance().getMapDatabase(mapAlias);

            TrainTime time = (TrainTime) this.trains.get(i1);
            ImageView icon = (ImageView) view.findViewById(R.id.ttr_tv_arrival_icon);

            // With a map alias, the route record for the train's route id names an image file
            // whose path StorageHelper builds from the database name. Without an alias the icon is
            // cleared, so a recycled row does not keep an old bitmap.
            if (mapAlias != null) {
                Route r = Route.findByRouteId(regionData.getDatabase(), time.getRouteId());
                icon.setImageBitmap(
                        BitmapFactory.decodeFile(
                                StorageHelper.getFilePath(Application.getInstance(), regionData.getDbName(), r.getImageName())
                        )
                );
            } else {
                icon.setImageBitmap(null);
            }

            ((TextView) view.findViewById(R.id.ttr_tv_arrival_headsign)).setText(time.getHeadsign());
            ((NextTrainTimeCountdownView) view.findViewById(R.id.ttr_tv_arrival_time)).setTrain(time);


            // The second slot is bound only when a partner train exists; otherwise its views keep
            // what a recycled row held, and the next statement hides them.
            if (i2 < this.trains.size()) {
                time = (TrainTime) this.trains.get(i2);
                icon = (ImageView) view.findViewById(R.id.ttr_tv_arrival_icon_2);
                if (mapAlias != null) {
                    Route r = Route.findByRouteId(
                            regionData.getDatabase(), time.getRouteId());

                    icon.setImageBitmap(
                            BitmapFactory.decodeFile(
                                    StorageHelper.getFilePath(Application.getInstance(), regionData.getDbName(), r.getImageName())
                            )
                    );
                } else {
                    icon.setImageBitmap(null);
                }

                ((TextView) view.findViewById(R.id.ttr_tv_arrival_headsign_2)).setText(time.getHeadsign());
                ((NextTrainTimeCountdownView) view.findViewById(R.id.ttr_tv_arrival_time_2)).setTrain(time);
            }

            // Toggled on every bind, so a recycled row that had two trains hides its second line
            // when reused for an odd last train.
            view.findViewById(R.id.nt_times_row_2).setVisibility(i2 < this.trains.size() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            // Any exception while binding is logged and the partly bound row is still returned.
            AppLog.errorWithThrowable("NextTrainPageAdapter", "Failed to format times", e);
        }

        return view;
    }
}
