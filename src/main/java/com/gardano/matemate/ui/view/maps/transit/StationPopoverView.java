/*
 * Slide-up panel for a selected station, with a times tab and a map tab. bindStation fills in the
 * name, installs a fresh StationTimesAdapter and selects the times tab. onTimesUpdated later
 * pushes the line id and markers into that adapter and swaps the spinner for the times list once
 * the station reports dirty. Clicking the map tab reveals an empty container and asks the
 * PopoverListener to fill it. A click on the overlay dismisses the panel with a slide-down
 * animation whose end unbinds the station.
 */
package com.gardano.matemate.ui.view.maps.transit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardano.android.dbuilibrary.util.DisplayUtil;
import com.gardano.android.nycsubwaymap.R;
import com.gardano.matemate.transit.model.StationDetails;
import com.gardano.matemate.logging.AppLog;
import com.gardano.matemate.storage.FontLoader;

import java.util.ArrayList;

/**
 * Popover view that supports showing details about a subway station:
 * <br/>
 * 1) Upcoming times for a station / line combination
 * 2) A neighborhood map for the station
 */
public final class StationPopoverView extends LinearLayout implements View.OnClickListener {
    /**
     * Same view as the times tab image; its selected state decides whether updateContentVisibility
     * may change the content.
     */
    private View timesTab;
    private Context context;
    private StationDetails station;
    private String lineId;
    private final Animation.AnimationListener animationListener = new CloseAnimationListener(this);
    private PopoverListener listener;
    /**
     * Set by measureDisplay; once true, each times update also rebuilds the station icon strip.
     */
    private boolean iconsShown;

    /**
     * Create a new {@code StationPopoverView} instance
     *
     * @param context  to inflate views
     * @param listener to notify when dismissed
     */
    public StationPopoverView(Context context, PopoverListener listener) {
        super(context, null);
        this.context = context;
        this.listener = listener;

        // Inflates the layout into this view itself, so every findViewById below searches the
        // popover's own children.
        LayoutInflater.from(this.context).inflate(R.layout.map_station_popover_layout, this, true);

        this.setBackgroundColor(Color.TRANSPARENT);

        this.findViewById(R.id.overlay_base_view).setBackgroundColor(Color.TRANSPARENT);

        this.findViewById(R.id.map_station_popover_trans_top).setBackgroundColor(Color.TRANSPARENT);
        this.findViewById(R.id.map_station_popover_black_line).setBackgroundColor(Color.BLACK);

        this.findViewById(R.id.map_station_popover_black_background).setBackgroundColor(Color.BLACK);

        ((ImageView) this.findViewById(R.id.map_station_popover_iv_times)).setSelected(true);
        this.findViewById(R.id.map_station_popover_iv_arrow_times).setVisibility(View.VISIBLE);

        ((ListView) this.findViewById(R.id.map_station_popover_lv_times)).setEmptyView(this.findViewById(R.id.map_station_popover_tv_empty_list));

        // The overlay has no case in onClick, so a tap on it falls to the default branch and
        // dismisses the popover.
        this.findViewById(R.id.overlay_base_view).setOnClickListener(this);

        this.findViewById(R.id.map_station_popover_iv_times).setOnClickListener(this);
        this.findViewById(R.id.map_station_popover_iv_map).setOnClickListener(this);
        ((TextView) findViewById(R.id.map_station_popover_tv_station_name)).setTypeface(FontLoader.getHelveticaBold());
        ((TextView) findViewById(R.id.map_station_popover_tv_times)).setTypeface(FontLoader.getHelveticaBold());
        ((TextView) findViewById(R.id.map_station_popover_tv_map)).setTypeface(FontLoader.getHelveticaBold());

        // Must be assigned before any bindStation call with a station, because selectTimesTab and
        // updateContentVisibility read it; the null bind below does not.
        this.timesTab = this.findViewById(R.id.map_station_popover_iv_times);

        // Starts unbound: content and times hidden, spinner shown.
        this.bindStation(null, null);
    }

    /**
     * Acts only while a station is bound and the times tab is selected. A dirty station shows the
     * times list; otherwise the spinner replaces it. Both branches hide the map content.
     */
    private void updateContentVisibility() {
        if ((this.station != null) && (this.timesTab.isSelected())) {
            if (this.station.isDirty()) {
                this.findViewById(R.id.map_station_popover_ll_content).setVisibility(View.GONE);
                this.findViewById(R.id.map_station_popover_pb_spinner).setVisibility(View.GONE);
                this.findViewById(R.id.map_station_popover_ll_times_content).setVisibility(View.VISIBLE);
            } else {
                this.findViewById(R.id.map_station_popover_ll_content).setVisibility(View.GONE);
                this.findViewById(R.id.map_station_popover_ll_times_content).setVisibility(View.GONE);
                this.findViewById(R.id.map_station_popover_pb_spinner).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Tab images and arrows change only when switching from the map tab, but content visibility is
     * re-evaluated on every call while a station is bound.
     */
    private void selectTimesTab() {
        if (!this.timesTab.isSelected()) {
            this.findViewById(R.id.map_station_popover_iv_times).setSelected(true);
            this.findViewById(R.id.map_station_popover_iv_map).setSelected(false);

            this.findViewById(R.id.map_station_popover_iv_arrow_map).setVisibility(View.GONE);
            this.findViewById(R.id.map_station_popover_iv_arrow_times).setVisibility(View.VISIBLE);
        }

        if (this.station != null) {
            updateContentVisibility();
        }
    }

    /**
     * Clears the strip first, so repeated calls replace the icons rather than append to them.
     */
    private void updateStationIcons() {
        ((LinearLayout) this.findViewById(R.id.map_station_popover_ll_station_icons)).removeAllViews();
        if (this.station != null) {
            LinearLayout iconLayout = (LinearLayout) this.findViewById(R.id.map_station_popover_ll_station_icons);
            // A null icon list is replaced on the station object itself, so later readers see an
            // empty list.
            if (this.station.icons == null) {
                this.station.icons = new ArrayList();
            }

            for (Bitmap icon : this.station.icons) {
                ImageView v = new ImageView(this.context);
                v.setPadding(2, 2, 2, 2);
                v.setImageBitmap(icon);
                v.setScaleType(ImageView.ScaleType.FIT_XY);

                // Icons are scaled to a 30dp height, keeping their aspect ratio: if that is 60 px,
                // a 40x20 bitmap gets scale 3 and width 120. A null bitmap gets wrap-content width
                // at the same height.
                float height = DisplayUtil.dpToPx(30, getContext());
                if (icon != null) {
                    float scale = height / icon.getHeight();
                    float width = icon.getWidth() * scale;

                    v.setLayoutParams(new LayoutParams((int) width, (int) height));
                } else {
                    v.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, (int) height));
                }

                iconLayout.addView(v);
            }
        }
    }

    /**
     * Dismisses the popup view from the window hierarchy.
     */
    public final void dismiss() {
        // When the popover is not attached to a parent, nothing happens, so a second dismiss call
        // has no effect.
        if (this.getParent() != null) {
            TranslateAnimation translate = new TranslateAnimation(0, 0, 0, this.getHeight());
            translate.setDuration(200);

            // The animation is attached before removeView so the parent keeps drawing the removed
            // view while it slides down by its own height over 200 ms.
            this.setAnimation(translate);
            translate.setAnimationListener(this.animationListener);

            ((ViewGroup) this.getParent()).removeView(this);

            // The listener is told at once, not when the animation ends.
            if (this.listener != null) {
                this.listener.onDismissed();
            }
        }
    }

    /**
     * Shows the station icons; the display bounds are read but not used
     *
     * @param display to measure against
     */
    public final void measureDisplay(Display display) {
        display.getWidth();
        display.getHeight();

        // Set unconditionally, so every call rebuilds the icon strip, and so do later times
        // updates.
        this.iconsShown = true;

        if (this.iconsShown) {
            updateStationIcons();
        } else {
            ((LinearLayout) this.findViewById(R.id.map_station_popover_ll_station_icons)).removeAllViews();
        }
    }

    /**
     * @param station that was updated
     */
    public final void onTimesUpdated(StationDetails station) {
        // Updates for a different station, or arriving while nothing is bound, are ignored.
        if ((this.station != null) && (station.getId() == this.station.getId())) {
            ListView view = (ListView) this.findViewById(R.id.map_station_popover_lv_times);

            // An adapter is created here only if none is installed. Once bindStation has installed
            // one, the else branch updates it in place with the current line id and markers.
            if (view.getAdapter() == null) {
                AppLog.verbose("MapSubwayPopupOverView", "Creating new adapter");
                StationTimesAdapter adapter = new StationTimesAdapter(
                        this.getContext(),
                        station
                );


                adapter.setLineId(this.lineId);
                adapter.setMarkers(station.getMarkers());

                view.setAdapter(adapter);
            } else {
                AppLog.verbose("MapSubwayPopupOverView", "Updating adapter");
                ((StationTimesAdapter) view.getAdapter()).setLineId(this.lineId);
                ((StationTimesAdapter) view.getAdapter()).setMarkers(station.getMarkers());
            }

            // Re-evaluates spinner versus list now that the station may report dirty.
            updateContentVisibility();

            if (this.iconsShown) {
                updateStationIcons();
            }
        }
    }

    /**
     * Bind a station to the view
     *
     * @param station to bind
     * @param lineId  for the station route
     */
    public final void bindStation(StationDetails station, String lineId) {

        this.station = station;
        this.lineId = lineId;

        if (this.station != null) {
            ((TextView) this.findViewById(R.id.map_station_popover_tv_station_name)).setText(this.station.getStationName());

            ((TextView) this.findViewById(R.id.map_station_popover_tv_station_name)).requestFocus();
        }

        // A new adapter on every bind drops the previous station's rows; its line id and markers
        // arrive later through onTimesUpdated.
        if (station != null) {
            ((ListView) this.findViewById(R.id.map_station_popover_lv_times)).setAdapter(new StationTimesAdapter(this.getContext(), station));
            selectTimesTab();

            String alias = station.getAlias();
            // The map tab row is offered only for stations with a non-empty alias.
            if ((alias != null) && (alias.length() > 0)) {
                this.findViewById(R.id.map_station_popover_rl_map).setVisibility(View.VISIBLE);
            } else {
                this.findViewById(R.id.map_station_popover_rl_map).setVisibility(View.GONE);
            }
        } else {
            // Unbinding leaves the name text and list adapter as they were; only the visible
            // content is swapped for the spinner.
            this.findViewById(R.id.map_station_popover_ll_content).setVisibility(View.GONE);
            this.findViewById(R.id.map_station_popover_ll_times_content).setVisibility(View.GONE);
            this.findViewById(R.id.map_station_popover_pb_spinner).setVisibility(View.VISIBLE);
        }
    }

    public final void onClick(View view) {

        // Every click hides the spinner first; the times branch can bring it back through
        // updateContentVisibility if the station is not yet dirty.
        this.findViewById(R.id.map_station_popover_pb_spinner).setVisibility(View.GONE);

        switch (view.getId()) {
            case R.id.map_station_popover_iv_times:
                if (!view.isSelected()) {
                    selectTimesTab();
                }
                break;
            case R.id.map_station_popover_iv_map:
                if (!view.isSelected()) {
                    if (!findViewById(R.id.map_station_popover_iv_map).isSelected()) {

                        // Deselecting timesTab makes updateContentVisibility do nothing until the
                        // times tab is chosen again, so incoming times updates leave the map
                        // content visible.
                        this.timesTab.setSelected(false);

                        this.findViewById(R.id.map_station_popover_iv_times).setSelected(false);
                        this.findViewById(R.id.map_station_popover_iv_map).setSelected(true);

                        this.findViewById(R.id.map_station_popover_iv_arrow_map).setVisibility(View.VISIBLE);
                        this.findViewById(R.id.map_station_popover_iv_arrow_times).setVisibility(View.GONE);

                    }

                    if (this.station != null) {
                        this.findViewById(R.id.map_station_popover_pb_spinner).setVisibility(View.GONE);
                        this.findViewById(R.id.map_station_popover_ll_times_content).setVisibility(View.GONE);
                        this.findViewById(R.id.map_station_popover_ll_content).setVisibility(View.VISIBLE);

                        // The container is shown before the listener fills it. The listener is
                        // called on each switch to the map tab while a station is bound.
                        this.listener.onMapContainerReady(((LinearLayout) this.findViewById(R.id.map_station_popover_ll_content)));
                    }
                }
                break;
            // In this class the only other view given this click listener is the overlay base
            // view.
            default:
                dismiss();
                break;
        }
    }
}
