package com.gardano.android.dbuilibrary.widget.dbnavigation;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gardano.android.dbuilibrary.view.DBPannedView;
import com.gardano.android.dbuilibrary.view.PannedViewAdapter;

import java.util.Stack;

/**
 * Hosts child activities as a stack of NavigationEntry objects. Only the top entry's decor view
 * and header views are shown at a time.
 */
public abstract class DBNavigationActivityGroup extends ActivityGroup {

	private float density;

	private final Handler handler = new Handler();
	
	protected abstract boolean hasHeader();
	protected abstract int getHeaderHeight();
	protected abstract int getHeaderBackground();
	protected abstract int getHeaderPadding();
	protected abstract int getContentBackground();
	protected abstract int getPanBackground();
	protected abstract PannedViewAdapter getPanAdapter();
	protected abstract Intent getRootIntent();
	
	FrameLayout contentContainer;
	boolean transitioning;
	boolean paused;
	RelativeLayout headerBar;
	/**
	 * Raw Stack of NavigationEntry. onCreate seeds it with the root entry.
	 */
	protected Stack history;

	View leftPanel;
	View rightPanel;
	View centerPanel;
	
	/**
	 * Dispatches the result to the activity on top of the history,
	 * restarting it first if it is no longer running.
	 * @param requestCode Passed along to the active Activity's onActivityResult()
	 * @param resultCode Passed along to the active Activity's onActivityResult()
	 * @param data Passed along to the active Activity's onActivityResult()
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("DBNavigationActivityGroup","ONACTIVITYRESULT");
		// Check if we need to start the previous activity in the history
		if ( ((NavigationEntry)this.history.peek()).getActivity() == null) {
			// Popping first makes the recreated entry replace the stale one. Because paused is
			// still true, the push swaps views with no animation and no transitioning lock.
			NavigationEntry e = ((NavigationEntry)this.history.pop());
			pushActivity(e.getIntent());
			paused = false;
		}
		((NavigationEntry)this.history.peek()).getActivity().dispatchActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * This method will either perform the default onBackPressed() or it will
	 * pop the history stack and highlight the correct Activities with animations
	 */
	public void onBackPressed()
	{
		// Check to see if there are any items to return to
		if (this.history.size() > 1) {

			// Make sure we aren't still transitioning
			if (!transitioning){
				// Cleared in ActivityTransition.onAnimationEnd. Back presses during the 800 ms
				// animation are ignored.
				transitioning = true;
				(new ActivityTransition(this)).performTransition();
			}
		}
		// Let the default behavior happen
		else super.onBackPressed();
	}
	
	// Invalidate the root layout when the configuration changes
	public void onConfigurationChanged(Configuration newconfig){

		rootLayout.invalidate();
		super.onConfigurationChanged(newconfig);
	}
	
	private View rootLayout;
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Save current density
		density = getResources().getDisplayMetrics().density;
		
		// Initialize our history stack
		this.history = new Stack();
		
		// Initialize a blank headerBar
		headerBar = null;
		
		// Enable transitioning
		transitioning = false;
		paused = false;
		
		// Create the root view of this Activity
		RelativeLayout rootView = new RelativeLayout(this);
		rootView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));		

		// If a panning background exists add it
		int panBg = getPanBackground();
		// A resource id of 0 means no pan background.
		if (panBg != 0){
			DBPannedView panned = new DBPannedView(this);
			panned.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			panned.setPanBackground(panBg);
			PannedViewAdapter adapter = getPanAdapter();
			panned.setAdapter(adapter);
			// Added first, so it draws behind mainContainer in the RelativeLayout.
			rootView.addView(panned);
		}
		
		// Create the container for the statusbar, content bg, and contentContainer
		LinearLayout mainContainer = new LinearLayout(this);
		mainContainer.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		mainContainer.setOrientation(LinearLayout.VERTICAL);
		rootView.addView(mainContainer);
		
		// Add the statusbar to the container
		if (hasHeader()) {
			headerBar = new RelativeLayout(this);
			LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					(int)(getHeaderHeight() * density + 0.5f));
			headerBar.setLayoutParams(headerParams);
			headerBar.setBackgroundResource(getHeaderBackground());
			int padding = (int)(getHeaderPadding() * density + 0.5f);
			headerBar.setPadding(padding, padding, padding, padding);
			mainContainer.addView(headerBar);
		}

		contentContainer = new FrameLayout(this);
		contentContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		// If set, add content Background
		int contentBg = getContentBackground();
		if (contentBg != 0){
			View contentBackground = new View(this);
			contentBackground.setBackgroundResource(contentBg);
			contentBackground.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
			contentContainer.addView(contentBackground);
		}
		// Added after the header, so it sits below it in the vertical LinearLayout.
		mainContainer.addView(contentContainer);
		
		// Save root view as the view that spawns children
		this.rootLayout = rootView;

		// Set content for this activity
		setContentView(rootView);

		// Add the first activity to history
		history.add(new NavigationEntry(this, getRootIntent()));

	}

	protected void onDestroy(){
		super.onDestroy();
	}
	
	protected void onPause(){
		// Set first, so transitions started while paused skip the outgoing views and animations.
		paused = true;
		// The header views are re-added when the top activity is restarted in onResume.
		if (headerBar != null)
			headerBar.removeAllViews();
		((NavigationEntry)this.history.peek()).refreshIntent();
		((NavigationEntry)this.history.peek()).destroy();

		// Remove the old view from here: the top page's window is the last child, after any
		// content background.
		contentContainer.removeViewAt(contentContainer.getChildCount() - 1);
		super.onPause();
	}
	
	protected void onResume(){
		// Check if we need to start the previous activity in the history
		Log.e("DBNavigationActivityGroup","ON RESUME");
		// Same restart as in onActivityResult, for the entry destroyed in onPause.
		if ( ((NavigationEntry)this.history.peek()).getActivity() == null) {
			NavigationEntry e = ((NavigationEntry)this.history.pop());
			pushActivity(e.getIntent());
			paused = false;
		}
		super.onResume();
	}
	
	/**
	 * This is called from a child element to kick off the panning/spawning of new children
	 * 
	 * @param intent
	 */
	public final void pushActivity(Intent intent){

		// Pushes during an animation are dropped. transitioning is only set when an animation will
		// run. With an empty stack or while paused, no listener fires onAnimationEnd, so the flag
		// would never clear.
		if (!transitioning){
			// Enable transitioning
			if (history.size() > 0 && !paused)
				transitioning = true;

			(new ActivityTransition(this, intent)).performTransition();
		}
	}
}
