/*
 * Drives the app through Robolectric the way a user does. launch builds the launcher activity and
 * follows the intent it fires to RootActivity. firstRun answers the welcome and storage dialogs on
 * top of that and waits for the tabs. endProcess tears the activity down and puts a fresh
 * DataManagerService in place, so the next launch behaves like a new process. Every wait goes
 * through Host.waitFor, which runs the main looper, and endProcess expects Host.guardProcess to
 * have been called, since without it the service's exit would reach System.exit.
 */
package com.gardano.matemate.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.gardano.android.nycsubwaymap.R;
import com.gardano.matemate.ui.RootActivity;
import com.gardano.matemate.ui.SDKSelectorActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as a person does: from the launcher, answering the first-run questions.
 */
public final class AppRun {

	/** Starts the app from its launcher; returns the activity the launcher started. */
	public static ActivityController<RootActivity> launch() {
		// setup() runs create, start and resume, during which the launcher fires its intent; the
		// shadow records that intent instead of starting anything.
		Activity launcher = Robolectric.buildActivity(SDKSelectorActivity.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		return Robolectric.buildActivity(RootActivity.class, next).setup();
	}

	/**
	 * A first run: the welcome dialog's button (positive: no tracking, negative: tracking on),
	 * then the first storage place; returns once the tabs are shown.
	 */
	public static ActivityController<RootActivity> firstRun(int welcomeButton) throws Exception {
		ActivityController<RootActivity> controller = launch();
		// Captured before the click so that the wait below can tell the storage dialog from the
		// welcome by identity.
		final Dialog welcome = ShadowDialog.getLatestDialog();
		((AlertDialog) welcome).getButton(welcomeButton).performClick();
		Host.waitFor("storage choice", () -> ShadowDialog.getLatestDialog() != welcome);
		ListView places = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		places.performItemClick(places.getChildAt(0), 0, 0);
		waitForTabs(controller.get());
		return controller;
	}

	public static ActivityController<RootActivity> firstRun() throws Exception {
		return firstRun(DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Ends the app as the system does when it goes away and its service unbinds: the activity is
	 * destroyed and the service, left idle, ends the process (refused by Host.guardProcess). The
	 * next start then gets a new DataManagerService, as a new process does.
	 */
	public static void endProcess(ActivityController<RootActivity> controller) {
		controller.pause().stop().destroy();
		try {
			// Idling runs the queued teardown and unbind work, which is where the idle service
			// tries to end the process.
			Host.idle();
		} catch (SecurityException processEnded) {
			// The service ended the process.
		}
		Host.createDataManager();
	}

	/** Waits until the splash has given way to the tabs. */
	public static void waitForTabs(RootActivity root) throws Exception {
		Host.waitFor("tabs", () -> root.findViewById(R.id.splash_wrapper) == null);
	}
}
