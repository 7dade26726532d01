package com.gardano.android.nycsubwaymap;

import android.content.Context;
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

import com.gardano.android.nycsubwaymap.lines.LineInfo;
import com.gardano.android.nycsubwaymap.lines.RouteIcon;

/**
 * Overlay control showing a station's times and map content.
 */
public final class MapOverlayView extends LinearLayout implements View.OnClickListener
{
	/**
	 * Attached to the slide-out animation in dismiss.
	 */
	private final Animation.AnimationListener animationListener = new ClearOnAnimationEnd(this);
	
	// Context handle for the overlay.
	private Context context;
	private LayoutCallback listener;
	
	// Currently selected station.  Can be null.
	private LineInfo selectedStation;
	
	/**
	 * Creates a new station map overlay control.  The contents are loaded from the
	 * old_map_overlay layout.
	 * @param ctx Context in which the overlay will be loaded.
	 * @param callb Interface implemented by an object to handle requests for
	 * actual text and image data.
	 */
	public MapOverlayView(Context ctx, LayoutCallback callb) {
		super(ctx, null);

		context = ctx;
		listener = callb;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// Attaches to this view, so the layout's children become children of the overlay.
		inflater.inflate(R.layout.old_map_overlay, this, true);
		
		// Prevent the lowest layers of the overlay from shining through
		setBackgroundColor(Color.TRANSPARENT);
		findViewById(R.id.overlay_base_view).setBackgroundColor(Color.TRANSPARENT);
		findViewById(R.id.mo_trans_top).setBackgroundColor(Color.TRANSPARENT);
		findViewById(R.id.mo_black_line).setBackgroundColor(Color.BLACK);
		findViewById(R.id.mo_black_background).setBackgroundColor(Color.BLACK);
		
		// Prepare the default view (times instead of map)
		((ImageView)findViewById(R.id.mo_iv_times)).setSelected(true);
        findViewById(R.id.mo_iv_arrow_times).setVisibility(VISIBLE);
		((ListView)findViewById(R.id.mo_lv_times)).setEmptyView(findViewById(R.id.mo_tv_empty_list));
		
		// Listen for clicks among the view components.
        findViewById(R.id.overlay_base_view).setOnClickListener(this);
		findViewById(R.id.mo_iv_times).setOnClickListener(this);
		findViewById(R.id.mo_iv_map).setOnClickListener(this);
		
	    // Starts with no station, which shows the spinner.
	    setStation((LineInfo)null);

	}
	
	/**
	 * Switches the tabs to times. With a station, its selected flag chooses between the times
	 * list, which the listener fills, and the spinner.
	 */
	private void updateTimesView() {
	    if (!findViewById(R.id.mo_iv_times).isSelected()) {
            // Turn off the map, turn on Times.
            findViewById(R.id.mo_iv_times).setSelected(true);
            findViewById(R.id.mo_iv_map).setSelected(false);
            
            // Repaint the arrows under the icons.
            findViewById(R.id.mo_iv_arrow_map).setVisibility(GONE);
            findViewById(R.id.mo_iv_arrow_times).setVisibility(VISIBLE);
            
        }
        if (selectedStation != null) {
            if (selectedStation.selected) {
                findViewById(R.id.mo_ll_content).setVisibility(GONE);
                findViewById(R.id.mo_pb_spinner).setVisibility(GONE);
                findViewById(R.id.mo_ll_times_content).setVisibility(VISIBLE);
                listener.onListReady((ListView)findViewById(R.id.mo_lv_times));
            }
            else {
                findViewById(R.id.mo_ll_content).setVisibility(GONE);
                findViewById(R.id.mo_ll_times_content).setVisibility(GONE);
                findViewById(R.id.mo_pb_spinner).setVisibility(VISIBLE);
            }
        }
	}
	
	/**
	 * Removes the station overlay control from its parent.
	 * Does nothing if the overlay was not previously attached.
	 */
	public final void dismiss() {
		if (getParent() != null) {
			// Slides down by its own height over 200 ms; onDismiss runs after removal. Does
			// nothing when not attached.
			TranslateAnimation anim = new TranslateAnimation(0,0,0,getHeight());
			anim.setDuration(200);
			this.setAnimation(anim);
			anim.setAnimationListener(animationListener);
			
			((ViewGroup)getParent()).removeView(this);

			listener.onDismiss();
		}
	}
	
	public final void updateStationIcons(Display currentDisplay) {
		int width = currentDisplay.getWidth();
        int height = currentDisplay.getHeight();
        // Route icons show only when height is at least width; otherwise the row is cleared.
        // Routes with icon id 0 are skipped.
        if (height >= width) {
        	((LinearLayout)findViewById(R.id.mo_ll_station_icons)).removeAllViews();
            if (selectedStation != null) {
            	LinearLayout ll = ((LinearLayout)findViewById(R.id.mo_ll_station_icons));
                for (int i = 0; i < selectedStation.routes.size(); i++) {
                	if (((RouteIcon)selectedStation.routes.get(i)).getIconResId(context) != 0) {
	                    ImageView iv = new ImageView(context);
	                    iv.setPadding(2,2,2,2);
	                    iv.setImageResource(((RouteIcon)selectedStation.routes.get(i)).getIconResId(context));
	                    ll.addView(iv);
	                }
                }
            }
        }
        else {
            ((LinearLayout)findViewById(R.id.mo_ll_station_icons)).removeAllViews();
        }
	}
	
	/**
     * Sets the station shown by the overlay and updates its content.
     * @param st Station to show.  Can be null.
     */
    public final void setStation(LineInfo st) {
    	selectedStation = st;
        if (selectedStation != null) {
            ((TextView)findViewById(R.id.mo_tv_station_name)).setText(selectedStation.name);
            ((TextView)findViewById(R.id.mo_tv_station_name)).requestFocus();
        }
        
        // A null station shows only the spinner.
        if (st != null) {
        	updateTimesView();
        }
        else {
            // Set up for the spinner
        	findViewById(R.id.mo_ll_content).setVisibility(GONE);
        	findViewById(R.id.mo_ll_times_content).setVisibility(GONE);
        	findViewById(R.id.mo_pb_spinner).setVisibility(VISIBLE);
        }
    }
	
    public final LineInfo getStation() {
    	return selectedStation;
    }
    
    /**
     * Event handler called when the current station has been modified.
     * @param loadedStation THe most recently loaded station.
     */
    public final void onStationChanged(LineInfo loadedStation) {
    	// Refreshes only when the loaded station has the selected station's index and the times
    	// tab is active.
    	if (selectedStation != null) {
    		boolean isCurrent = false;
    		if (loadedStation != null) {
    			isCurrent = selectedStation.index == loadedStation.index;
    		}
            if (isCurrent) {
                if (findViewById(R.id.mo_iv_times).isSelected()) {
                	updateTimesView();
                }
            }
        }
    }
    
    /**
     * Determines if the overlay control is currently visible.
     * @return True if the overlay is visible, false otherwise.
     */
    public final boolean isShowing() {
        return getParent() != null;
    }

    @Override
    public final void onClick(View srcView) {
    	// Every click hides the spinner first.
    	findViewById(R.id.mo_pb_spinner).setVisibility(View.GONE);
    	
        switch (srcView.getId()) {
            case R.id.mo_iv_times:
            	if (!srcView.isSelected()) {
            		updateTimesView();
            	}
            	break;
                
            case R.id.mo_iv_map:
            	if (!srcView.isSelected()) {
            		if (!findViewById(R.id.mo_iv_map).isSelected()) {
                    	// Turn off Times, turn on the map.
                        findViewById(R.id.mo_iv_times).setSelected(false);
                        findViewById(R.id.mo_iv_map).setSelected(true);
                        
                        // Repaint the arrows under the icons.
                        findViewById(R.id.mo_iv_arrow_map).setVisibility(VISIBLE);
                        findViewById(R.id.mo_iv_arrow_times).setVisibility(GONE);
                    }
                    // Without a station the map tab switches, but no content is shown.
                    if (selectedStation != null) {
                    	findViewById(R.id.mo_pb_spinner).setVisibility(GONE);
                    	findViewById(R.id.mo_ll_times_content).setVisibility(GONE);
                    	findViewById(R.id.mo_ll_content).setVisibility(VISIBLE);
                    	listener.onLayoutReady((LinearLayout)findViewById(R.id.mo_ll_content));
                    }
            	}
            	break;
                
            // Any other click, such as on the base view, dismisses the overlay.
            default:
            	dismiss();
            	break;
        }
    }
}
