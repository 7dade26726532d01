package com.gardano.matemate.host;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host support: Robolectric's ShadowActivityGroup answers getCurrentActivity from a field tests
 * set. This one answers as the platform does, from the group's LocalActivityManager, and keeps
 * the real parent and finish of hosted activities (see HostedActivityShadow).
 */
@Implements(ActivityGroup.class)
public class HostedActivityGroupShadow extends ShadowActivityGroup {

	@RealObject
	private ActivityGroup realGroup;

	@Implementation
	@Override
	protected Activity getCurrentActivity() {
		return realGroup.getLocalActivityManager().getCurrentActivity();
	}

	@Implementation
	@Override
	protected Activity getParent() {
		return ReflectionHelpers.getField(realGroup, "mParent");
	}

	@Implementation
	@Override
	protected void finish() {
		Activity parent = getParent();
		if (parent != null) {
			parent.finishFromChild(realGroup);
		} else {
			super.finish();
		}
	}
}
