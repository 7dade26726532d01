package com.gardano.android.nycsubwaymap;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.gardano.matemate.logging.AppLog;

/**
 * Binds the activity to the map service: on connect it wraps the binder in a Messenger stored on
 * the activity and sends a first message (what = 1) whose replyTo is the activity's
 * replyMessenger, so the service has a channel to reply. A failed send is only logged. On
 * disconnect the messenger is set to null.
 */
final class MapServiceConnection implements ServiceConnection {
    private NYCSubwayMap activity;

    MapServiceConnection(NYCSubwayMap parentActivity) {
        this.activity = parentActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder service) {
        activity.serviceMessenger = new Messenger(service);
        AppLog.debug("NYCMate-NYCSubwayMapActivity", "Service Attached");
        Message initMessage = Message.obtain(null, 1);
        initMessage.replyTo = activity.replyMessenger;
        try {
            activity.serviceMessenger.send(initMessage);
        } catch(RemoteException e) {
            AppLog.logError("NYCMate-NYCSubwayMapActivity", "Could not send message initial to service");
            e.printStackTrace();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        activity.serviceMessenger = null;
        AppLog.debug("NYCMate-NYCSubwayMapActivity", "Service Disconnected");
    }
}
