/*
 * Callback that receives a single Point from whoever calls onPoint.
 */
package com.gardano.android.nycsubwaymap;

import android.graphics.Point;

interface PointCallback {
	void onPoint(Point point);
}
