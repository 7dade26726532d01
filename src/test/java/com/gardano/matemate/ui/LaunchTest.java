/*
 * Both launch entries, the selector activity and the legacy NYCSubwayMap class, are built and set
 * up under Robolectric after the host is prepared. Each must start RootActivity and finish itself
 * in the same pass, so the user lands on the one root screen whichever entry is launched.
 */
package com.gardano.matemate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.gardano.android.nycsubwaymap.NYCSubwayMap;
import com.gardano.matemate.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void host() {
		Host.prepare();
	}

	@Test
	public void launcherStartsRootActivityAndFinishes() {
		assertForwardsToRoot(Robolectric.buildActivity(SDKSelectorActivity.class).setup().get());
	}

	@Test
	public void legacyEntryForwardsToRootActivity() {
		assertForwardsToRoot(Robolectric.buildActivity(NYCSubwayMap.class).setup().get());
	}

	private static void assertForwardsToRoot(Activity activity) {
		// Takes the first intent still queued by the shadow. If the activity started nothing, this
		// is null and the next line fails with a NullPointerException rather than an assertion.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(RootActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
