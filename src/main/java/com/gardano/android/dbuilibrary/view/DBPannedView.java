/*
 * A frame layout that takes its pan background from a drawable resource and stores a
 * PannedViewAdapter.
 */
package com.gardano.android.dbuilibrary.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The panning background a navigation group puts behind its content.
 */
public class DBPannedView extends FrameLayout {

	/**
	 * Set by setAdapter; null until then.
	 */
	private PannedViewAdapter adapter;

	public DBPannedView(Context context) {
		super(context);
	}

	public void setPanBackground(int resId) {
		setBackgroundResource(resId);
	}

	public void setAdapter(PannedViewAdapter adapter) {
		this.adapter = adapter;
	}
}
