/*
 * Supplies what a device would do for the app under Robolectric. prepare sets flags, permissions
 * and disk space. guardProcess turns the app's System.exit calls into a recorded
 * SecurityException. createDataManager plays the system's part in binding DataManagerService. The
 * waits advance either the main looper or only real time until a condition holds. processEnded and
 * dataManager are static and carry across calls, and guardProcess resets processEnded each time it
 * runs.
 */
package com.gardano.matemate.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.gardano.matemate.Application;
import com.gardano.matemate.service.DataManagerService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The host's part of running the app under Robolectric: what a device does by itself.
 */
public final class Host {

	/**
	 * Turns off the aconfig flag that makes LocalActivityManager.startActivity (how every tab is
	 * hosted) fail on SDK 35 under Robolectric, and grants the permissions the manifest asks for.
	 */
	public static void prepare() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// Swaps the static flags holder by reflection, so this has to run before any tab is
		// hosted.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		shadowOf(Application.getInstance()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Every file system has 4 GB, all of it free.
		ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
	}

	/** The DataManagerService created last. */
	static DataManagerService dataManager;

	/** Set when the app tried to end the process (System.exit). */
	public static volatile boolean processEnded;

	/**
	 * The app ends its process in some paths (System.exit). The JVM that hosts it must go on, so
	 * an exit is recorded in processEnded and refused with a SecurityException instead.
	 */
	@SuppressWarnings("removal")
	public static void guardProcess() {
		processEnded = false;
		// The instanceof check installs the guard only once, so repeated calls never stack
		// managers.
		if (!(System.getSecurityManager() instanceof ExitGuard)) {
			System.setSecurityManager(new ExitGuard());
		}
	}

	@SuppressWarnings("removal")
	private static final class ExitGuard extends SecurityManager {
		@Override
		public void checkExit(int status) {
			// Only the app's own exits; the test runner's exit at the end goes through.
			for (StackTraceElement frame : new Throwable().getStackTrace()) {
				// Walks the stack from the exit call outward. Excluding names that start with
				// Host's class name skips the guard's own frame, Host$ExitGuard, which is always
				// present; that prefix also matches HostedActivityShadow and
				// HostedActivityGroupShadow. When no frame matches, the method returns and the
				// exit proceeds.
				if (frame.getClassName().startsWith("com.gardano.") && !frame.getClassName().startsWith(Host.class.getName())) {
					processEnded = true;
					throw new SecurityException("The app ended its process (" + status + ")");
				}
			}
		}

		/**
		 * Both checkPermission overloads accept everything, so the only check this manager ever
		 * refuses is an exit.
		 */
		@Override
		public void checkPermission(java.security.Permission permission) {
		}

		@Override
		public void checkPermission(java.security.Permission permission, Object context) {
		}
	}

	/**
	 * Creates DataManagerService, as the system does for a bindService to it, and hands its
	 * binder to whoever binds.
	 */
	public static DataManagerService createDataManager() {
		DataManagerService service = Robolectric.buildService(DataManagerService.class).create().get();
		dataManager = service;
		Application app = Application.getInstance();
		// The binder comes from a single onBind call, so every later bindService for this intent
		// receives the same binder until createDataManager runs again and replaces it.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(app, DataManagerService.class),
				new ComponentName(app, DataManagerService.class),
				service.onBind(new Intent(app, DataManagerService.class)));
		return service;
	}

	/** Waits, without running the main looper, for work on other threads. */
	public static void waitForBackground(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 120000;
		// Only real time passes here and main-looper tasks stay queued, so the condition must
		// become true through other threads alone or the wait fails after 120 s.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for " + what);
			}
			Thread.sleep(10);
		}
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper, as a device does, until the condition holds; fails after 120 s (the
	 * first tests load the framework slowly).
	 */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		waitFor(what, 120000, condition);
	}

	/** As waitFor, failing after the given milliseconds. */
	public static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for " + what);
			}
			// Each round advances the looper's clock by 50 ms and runs whatever falls due, while
			// only about 10 ms of real time passes; a task posted 5 s ahead therefore runs after
			// roughly 100 rounds, and the sleep gives background threads time to work.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		// Once the condition holds, this runs what is already due, so posted follow-up work has
		// finished before the caller looks.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
