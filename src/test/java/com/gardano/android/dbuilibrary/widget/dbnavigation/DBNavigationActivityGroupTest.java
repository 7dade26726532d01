/*
 * Drives DBNavigationActivityGroup under Robolectric through small subclasses. Group shows a
 * header and starts its stack at First, whose center view is a TextView holding its class name, so
 * the tests read centerPanel to see which child is on top. The setup registers each activity with
 * the shadow package manager so the group can start them. The tests check the history stack, the
 * transitioning flag and the children of contentContainer.
 */
package com.gardano.android.dbuilibrary.widget.dbnavigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import com.gardano.android.dbuilibrary.view.PannedViewAdapter;
import com.gardano.matemate.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The older navigation group, as a library caller subclasses it.
 */
@RunWith(RobolectricTestRunner.class)
public class DBNavigationActivityGroupTest {

	public static class Group extends DBNavigationActivityGroup {
		protected boolean hasHeader() { return true; }
		protected int getHeaderHeight() { return 40; }
		protected int getHeaderBackground() { return android.R.color.black; }
		protected int getHeaderPadding() { return 2; }
		/**
		 * Content background 0 is the value BackgroundGroup replaces.
		 */
		protected int getContentBackground() { return 0; }
		protected int getPanBackground() { return 0; }
		protected PannedViewAdapter getPanAdapter() { return null; }
		protected Intent getRootIntent() { return new Intent(this, First.class); }
	}

	public static class BackgroundGroup extends Group {
		/**
		 * A non-zero content background is what gives the pause and resume test a background view
		 * at child 0.
		 */
		protected int getContentBackground() { return android.R.color.white; }
	}

	public static class First extends DBNavigationActivity {
		public Intent getCurrentIntent() { return getIntent(); }
		public View getLeftView() { return null; }
		public View getRightView() { return null; }
		public View getCenterView() {
			TextView title = new TextView(this);
			// The simple class name, First or Second, tells the tests which child supplied the
			// center panel.
			title.setText(getClass().getSimpleName());
			return title;
		}
	}

	public static class Second extends First {
	}

	@Before
	public void host() {
		Host.prepare();
		// The caller's activities, as its manifest would declare them.
		for (Class<?> activity : new Class<?>[] { Group.class, BackgroundGroup.class, First.class, Second.class }) {
			ActivityInfo info = new ActivityInfo();
			info.name = activity.getName();
			info.packageName = RuntimeEnvironment.getApplication().getPackageName();
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
		}
	}

	@Test
	public void pushesAndPopsTwoChildren() throws Exception {
		final Group group = Robolectric.buildActivity(Group.class).setup().get();
		assertEquals(1, group.history.size());
		assertTrue(group.getCurrentActivity() instanceof First);

		// Starting an activity from the current child pushes it inside the group, which the
		// history count of 2 confirms.
		group.getCurrentActivity().startActivity(new Intent(group, Second.class));
		assertEquals(2, group.history.size());
		assertTrue(group.getCurrentActivity() instanceof Second);
		assertEquals("Second", ((TextView) group.centerPanel).getText());

		// Back is pressed only after the push animation ends; the pop is then checked in history
		// at once, and in contentContainer after its own animation.
		Host.waitFor("push animation", () -> !group.transitioning);
		group.onBackPressed();
		assertEquals(1, group.history.size());
		assertEquals("First", ((TextView) group.centerPanel).getText());
		Host.waitFor("pop animation", () -> !group.transitioning);
		assertEquals(1, group.contentContainer.getChildCount());
	}

	@Test
	public void pauseAndResumeKeepTheContentBackgroundAndOnePageWindow() {
		ActivityController<BackgroundGroup> controller = Robolectric.buildActivity(BackgroundGroup.class).setup();
		BackgroundGroup group = controller.get();
		View background = group.contentContainer.getChildAt(0);
		controller.pause().resume();
		// After pause and resume the container must still hold the same background at index 0 and
		// the current child's decor view at index 1, with no third child.
		assertEquals(2, group.contentContainer.getChildCount());
		assertSame(background, group.contentContainer.getChildAt(0));
		assertSame(group.getCurrentActivity().getWindow().getDecorView(), group.contentContainer.getChildAt(1));
	}
}
