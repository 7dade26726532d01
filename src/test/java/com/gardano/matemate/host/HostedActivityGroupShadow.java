/*
 * Shadows ActivityGroup so that getCurrentActivity comes from the group's own
 * LocalActivityManager, which hosts each tab. As a subclass of HostedActivityShadow, it keeps the
 * reflected parent and the finish routing for groups nested in groups.
 */
package com.gardano.matemate.host;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Host support: Robolectric's ShadowActivityGroup answers getCurrentActivity from a field tests
 * set. This one answers as the platform does, from the group's LocalActivityManager. It extends
 * HostedActivityShadow, so that a group hosted in another group keeps the real parent and finish.
 */
@Implements(ActivityGroup.class)
public class HostedActivityGroupShadow extends HostedActivityShadow {

	@RealObject
	private ActivityGroup realGroup;

	@Implementation
	protected Activity getCurrentActivity() {
		return realGroup.getLocalActivityManager().getCurrentActivity();
	}
}
