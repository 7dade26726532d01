package com.gardano.android.dbuilibrary.widget.dbnavigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Child hosted by a DBNavigationActivityGroup. getParent() must be that group, or the casts in
 * startActivity and startActivityForResult fail.
 */
public abstract class DBNavigationActivity extends Activity {

	public abstract Intent getCurrentIntent();
	public abstract View getLeftView();
	public abstract View getRightView();
	public abstract View getCenterView();

	/**
	 * Pushes the activity for the given intent onto the parent
	 * group's navigation stack.
	 *
	 * @param intent - The new intent on top
	 */
	@Override
	public void startActivity(Intent intent) {
		((DBNavigationActivityGroup)getParent()).pushActivity(intent);
	}

	/**
	 * The group's onActivityResult later hands the result back through dispatchActivityResult.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		((DBNavigationActivityGroup)getParent()).startActivityForResult(intent,requestCode);
	}

	/**
	 * Public entry point so the group can reach the protected onActivityResult.
	 */
	public final void dispatchActivityResult(int requestCode, int resultCode,
			Intent data) {
		onActivityResult(requestCode,resultCode,data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
