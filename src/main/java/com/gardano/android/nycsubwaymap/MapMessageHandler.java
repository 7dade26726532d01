/*
 * Turns numbered messages, read from message.what, into changes to the activity's download view,
 * map display and station panel, running on the thread of the Handler's looper. arg1 usually names
 * a map: it is compared with the activity's mapId, with the station panel's station nameResId, or
 * is -1 for the initial data. arg2 carries download progress. Messages for maps that are neither
 * shown nor selected are mostly ignored.
 */
package com.gardano.android.nycsubwaymap;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.Toast;

final class MapMessageHandler extends Handler {
    private NYCSubwayMap activity;

    MapMessageHandler(NYCSubwayMap parentActivity) {
        this.activity = parentActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch(message.what) {
            // arg1 is passed through as the map to download.
            case 4:
                activity.requestMapDownload(message.arg1);
                break;
            case 5:
                activity.openMap(1, true);
                break;
            case 6:
                // The finished map is the one on screen, so it is shown directly.
                if(activity.mapId == message.arg1) {
                    activity.showMap(activity.mapId);
                } else {
                    // Otherwise act only if the finished map belongs to the station in the panel
                    // and the download view is still attached.
                    if((activity.stationPanel.getStation() == null) || (activity.stationPanel.getStation().nameResId != message.arg1))
                        break;
                    if(activity.downloadView.getParent() == null)
                        break;
                    // The download view's parent container is cleared and reused to hold the
                    // embedded map.
                    LinearLayout layout = (LinearLayout) activity.downloadView.getParent();
                    layout.removeAllViews();
                    activity.embedMap(activity.stationPanel.getStation().nameResId, layout);
                    break;
                }
                break;
            case 7:
                // Progress updates are ignored while the download view is detached.
                if(activity.downloadView.getParent() == null)
                    break;
                // -1 marks the initial data download rather than a specific map.
                if(message.arg1 == -1) {
                    activity.downloadView.setMessage("Downloading initial data files...\n\nNYCMate saves maps to your phone as you try to open them. This means that you can use all maps offline, but only after you've accesed them once.");
                    activity.downloadView.setProgress(message.arg2);
                } else if(activity.mapId == message.arg1) {
                    activity.downloadView.setMessage(String.format("Downloading %s map tiles...", new Object[]{
                            activity.mapAlias
                    }));
                    activity.downloadView.setProgress(message.arg2);
                } else if((activity.stationPanel.getStation() != null) && (activity.stationPanel.getStation().nameResId == message.arg1)) {
                    activity.downloadView.setMessage(String.format("Downloading %s map tiles...", new Object[]{
                        activity.stationPanel.getStation().getLabel(activity.mapDatabase)
                    }));
                    activity.downloadView.setProgress(message.arg2);
                } else
                    activity.downloadView.setMessage("Download queued");
                break;
            case 8:
                // Resets the view without checking which map failed, unlike the next case.
                activity.downloadView.resetWithMessage("Download failed, please try again later.");
                break;
            case 9:
                // Only a failure of the shown map or the panel's station map resets the view.
                if((message.arg1 == activity.mapId) || ((activity.stationPanel.getStation() != null) && (activity.stationPanel.getStation().nameResId == message.arg1)))
                    activity.downloadView.resetWithMessage("Download failed, please try again later.");
                break;
            case 11:
                // arg1 == 2 replaces the whole root with a blank download view; any other value
                // opens map 1 unless a map view already exists.
                if(message.arg1 == 2) {
                    activity.rootView.removeAllViews();
                    activity.rootView.addView(activity.downloadView);
                    activity.downloadView.setMessage("");
                } else {
                    if(activity.mapView != null)
                        break;
                    activity.openMap(1, true);
                }
                break;
            case 12:
                // Same matching rule as progress: initial data, the shown map, or the panel
                // station's map.
                if((message.arg1 == -1) || (message.arg1 == activity.mapId) || ((activity.stationPanel.getStation() != null) && (activity.stationPanel.getStation().nameResId == message.arg1))) {
                    activity.downloadView.setProgress(0);
                    activity.downloadView.setMessage("Unzipping files...");
                }
                break;
            case 13:
                if(activity.downloadView != null) {
                    activity.downloadView.setProgress(0);
                    activity.downloadView.setMessage("Database is corrupted, deleting and attempting re-download.");
                }
                break;
            case 14:
                // The view is reset only when attached, but the toast is shown in every case so
                // the user still gets the message.
                if(activity.downloadView.getParent() != null)
                    activity.downloadView.resetWithMessage("Your SD card or internal storage directory does not have enough available space to complete the download. Please delete some stuff and try again.");
                Toast.makeText(activity.getBaseContext(), "Your SD card or internal storage directory does not have enough available space to complete the download. Please delete some stuff and try again.", 1).show();
                break;
            case 837493:
                activity.stationPanel.dismiss();
                break;
        }
    }
}
