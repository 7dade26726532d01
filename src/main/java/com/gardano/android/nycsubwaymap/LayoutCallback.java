/*
 * Callback told when a layout or a list is ready, and when it is dismissed.
 */
package com.gardano.android.nycsubwaymap;

import android.widget.LinearLayout;
import android.widget.ListView;

public interface LayoutCallback
{
    void onLayoutReady(LinearLayout ll);
    void onListReady(ListView lv);
    void onDismiss();
}
