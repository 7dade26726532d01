/*
 * Shadows every Activity so that getParent reads the framework's private mParent field. For a
 * hosted activity, finish is handed to the group's finishFromChild. A top-level activity has a
 * null mParent and falls back to ShadowActivity's finish.
 */
package com.gardano.matemate.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host support: Robolectric's ShadowActivity answers getParent from a field and its finish only
 * marks the activity. As on a device, a hosted activity's parent is its group, and finishing it
 * goes to the parent's finishFromChild.
 */
@Implements(Activity.class)
public class HostedActivityShadow extends ShadowActivity {

	@RealObject
	private Activity realActivity;

	@Implementation
	@Override
	protected Activity getParent() {
		return ReflectionHelpers.getField(realActivity, "mParent");
	}

	@Implementation
	@Override
	protected void finish() {
		// Goes through the shadowed getParent, so it sees the reflected field.
		Activity parent = getParent();
		if (parent != null) {
			parent.finishFromChild(realActivity);
		} else {
			super.finish();
		}
	}
}
