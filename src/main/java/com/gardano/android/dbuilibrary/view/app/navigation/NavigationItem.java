package com.gardano.android.dbuilibrary.view.app.navigation;

import android.content.Intent;
import android.view.View;

/**
 * A screen of a navigation controller that carries its state in its intent and shows a header
 * view.
 */
public interface NavigationItem {

	/** Returns the intent that re-creates this screen as it is now. */
	Intent addExtras(Intent intent);

	/** The view shown in the controller's header while this screen is on top. */
	View createView();
}
