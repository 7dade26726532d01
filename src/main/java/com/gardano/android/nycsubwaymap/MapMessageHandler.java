package com.gardano.android.nycsubwaymap;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Applies service messages to the activity. message.what picks the action; arg1 is usually a map
 * id, with -1 standing for the initial data files.
 */
final class MapMessageHandler extends Handler {
    private NYCSubwayMap activity;

    MapMessageHandler(NYCSubwayMap parentActivity) {
        this.activity = parentActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        // Codes not listed are ignored.
        switch(message.what) {
            case 4:
                activity.handleMapMessage(message.arg1);
                break;
            case 5:
                NYCSubwayMap.loadMap(activity);
                break;
            case 6:
                // arg1 is either the current map, whose tiles get loaded, or the map of the
                // station in the overlay, whose times then replace the progress view. Any other id
                // is ignored.
                if(activity.currentMapId == message.arg1) {
                    NYCSubwayMap.loadMapTiles(activity, activity.currentMapId);
                } else {
                    if((activity.overlayView.getStation() == null) || (activity.overlayView.getStation().nameResId != message.arg1))
                        break;
                    // The progress view is touched only while it is attached to a layout.
                    if(activity.progressView.getParent() == null)
                        break;
                    LinearLayout layout = (LinearLayout) activity.progressView.getParent();
                    layout.removeAllViews();
                    NYCSubwayMap.showStationTimes(activity, activity.overlayView.getStation().nameResId, layout);
                    break;
                }
                break;
            case 7:
                if(activity.progressView.getParent() == null)
                    break;
                // -1 is the initial data download; arg2 carries the progress value.
                if(message.arg1 == -1) {
                    activity.progressView.setMessage("Downloading initial data files...\n\nNYCMate saves maps to your phone as you try to open them. This means that you can use all maps offline, but only after you've accesed them once.");
                    activity.progressView.setProgress(message.arg2);
                } else if(activity.currentMapId == message.arg1) {
                    activity.progressView.setMessage(String.format("Downloading %s map tiles...", new Object[]{
                            activity.mapName
                    }));
                    activity.progressView.setProgress(message.arg2);
                } else if((activity.overlayView.getStation() != null) && (activity.overlayView.getStation().nameResId == message.arg1)) {
                    activity.progressView.setMessage(String.format("Downloading %s map tiles...", new Object[]{
                        activity.overlayView.getStation().getLabel(activity.labelIndex)
                    }));
                    activity.progressView.setProgress(message.arg2);
                } else
                    activity.progressView.setMessage("Download queued");
                break;
            case 8:
                // Reports failure whatever the map id, unlike code 9.
                activity.progressView.showError("Download failed, please try again later.");
                break;
            case 9:
                if((message.arg1 == activity.currentMapId) || ((activity.overlayView.getStation() != null) && (activity.overlayView.getStation().nameResId == message.arg1)))
                    activity.progressView.showError("Download failed, please try again later.");
                break;
            case 11:
                // arg1 of 2 swaps the content for a blank progress view. Otherwise the map loads
                // only if none is shown yet.
                if(message.arg1 == 2) {
                    activity.contentLayout.removeAllViews();
                    activity.contentLayout.addView(activity.progressView);
                    activity.progressView.setMessage("");
                } else {
                    if(activity.mapView != null)
                        break;
                    NYCSubwayMap.loadMap(activity);
                }
                break;
            case 12:
                if((message.arg1 == -1) || (message.arg1 == activity.currentMapId) || ((activity.overlayView.getStation() != null) && (activity.overlayView.getStation().nameResId == message.arg1))) {
                    activity.progressView.setProgress(0);
                    activity.progressView.setMessage("Unzipping files...");
                }
                break;
            case 13:
                // Only this case guards against a null progress view.
                if(activity.progressView != null) {
                    activity.progressView.setProgress(0);
                    activity.progressView.setMessage("Database is corrupted, deleting and attempting re-download.");
                }
                break;
            case 14:
                if(activity.progressView.getParent() != null)
                    activity.progressView.showError("Your SD card or internal storage directory does not have enough available space to complete the download. Please delete some stuff and try again.");
                // The toast shows even when the progress view is detached; 1 is Toast.LENGTH_LONG.
                Toast.makeText(activity.getBaseContext(), "Your SD card or internal storage directory does not have enough available space to complete the download. Please delete some stuff and try again.", 1).show();
                break;
            case 837493:
                activity.overlayView.dismiss();
                break;
        }
    }
}
