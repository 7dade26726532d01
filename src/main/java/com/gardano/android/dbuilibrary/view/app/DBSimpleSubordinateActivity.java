/*
 * Base screen that reports its state as an intent and, when its parent is a navigation controller,
 * sends its own startActivity calls onto that controller's stack. DBSubordinateActivityRecord and
 * DBNavigationController call withIntent to keep that state.
 */
package com.gardano.android.dbuilibrary.view.app;

import android.app.ActivityGroup;
import android.content.Intent;

import com.gardano.android.dbuilibrary.view.app.navigation.DBNavigationController;
import com.gardano.android.dbuilibrary.view.app.navigation.NavigationItem;

/**
 * A screen hosted by a DBMasterActivity or a DBNavigationController. It can host activities of its
 * own through its LocalActivityManager.
 */
public class DBSimpleSubordinateActivity extends ActivityGroup {

	/**
	 * Returns the intent that re-creates this screen as it is now. The hook stands under three
	 * names: a NavigationItem answers through addExtras, other screens through filterIntent;
	 * both default to the intent unchanged.
	 */
	public Intent withIntent(Intent intent) {
		if (this instanceof NavigationItem) {
			// For a NavigationItem, a filterIntent override is never consulted here.
			return ((NavigationItem) this).addExtras(intent);
		}
		return filterIntent(intent);
	}

	/**
	 * The state hook under the name some screens override; see withIntent.
	 */
	public Intent filterIntent(Intent intent) {
		// Callers keep their previous intent when this returns null.
		return intent;
	}

	/**
	 * Called by the master for the BACK key; true when the screen handled it.
	 */
	public boolean onBackKey() {
		return false;
	}

	/**
	 * Inside a navigation controller a new screen is pushed onto the controller's stack.
	 */
	@Override
	public void startActivity(Intent intent) {
		// Otherwise the platform starts the activity as usual, outside any stack.
		if (getParent() instanceof DBNavigationController) {
			((DBNavigationController) getParent()).pushActivity(intent);
		} else {
			super.startActivity(intent);
		}
	}
}
