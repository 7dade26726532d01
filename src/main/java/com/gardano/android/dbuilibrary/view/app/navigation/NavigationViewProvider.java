package com.gardano.android.dbuilibrary.view.app.navigation;

import android.view.View;

/**
 * A screen of a navigation controller that shows a header view.
 */
public interface NavigationViewProvider {

	/** The view shown in the controller's header while this screen is on top. */
	View createContentView();
}
