/*
 * Supplies DBNavigationController with the root of its stack by reading a parcelable Intent extra
 * from the intent that launched this activity; the cast requires that extra to hold an Intent.
 */
package com.gardano.matemate.ui;

import android.content.Intent;

import com.gardano.android.dbuilibrary.view.app.navigation.DBNavigationController;

/**
 * The navigation controller of a tab whose screens stack (the service alerts tab). Its first
 * screen is the intent in the extra com.gardano.matemate.EXTRA_DEFAULT_INTENT.
 */
public class NavigationActivity extends DBNavigationController
{
	@Override
	protected Intent getRootIntent()
	{
		return (Intent) getIntent().getParcelableExtra("com.gardano.matemate.EXTRA_DEFAULT_INTENT");
	}
}
