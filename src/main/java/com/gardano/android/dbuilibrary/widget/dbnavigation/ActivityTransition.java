package com.gardano.android.dbuilibrary.widget.dbnavigation;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.gardano.android.dbuilibrary.util.AnimationFactory;

/**
 * One-shot push or pop. It swaps the decor view in contentContainer and the header views, animated
 * over 800 ms. The listener on the outgoing decor animation later destroys the outgoing activity
 * and clears group.transitioning.
 */
final class ActivityTransition implements Animation.AnimationListener {

	private DBNavigationActivityGroup group;

	private View oldLeftPanel;
	private View oldRightPanel;
	private View oldCenterPanel;
	private View oldDecorView;
	private View newLeftView;
	private View newRightView;
	private View newCenterView;
	private View newDecorView;

	private NavigationEntry outgoing, target;
	private boolean pushing;
	private Intent intent;

	/**
	 * Pop constructor. performTransition pops and then peeks, so history needs at least two
	 * entries.
	 */
	ActivityTransition(DBNavigationActivityGroup group) {
		this.group = group;
		this.pushing = false;
		this.intent = null;
		reset();
	}

	ActivityTransition(DBNavigationActivityGroup group, Intent intent) {
		this.group = group;
		this.pushing = true;
		this.intent = intent;
		reset();
	}

	/**
	 * Section 1 is left, 2 is right and 3 is centered. Any other value leaves wrap_content with no
	 * rule.
	 */
	private static void positionView(View view, int section) {

		if (view != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			switch (section) {
			case 1:
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				break;
			case 2:
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				break;
			case 3:
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
			}

			view.setLayoutParams(params);
		}
	}

	private void animateView(View view, boolean current) {

		if (view != null) {
			// Set the correct animations for the view		
			Animation inAnim = AnimationFactory.create(800,true,!pushing,current);
			view.setAnimation(inAnim);
		}

	}

	private void reset() {
		oldLeftPanel = null;
		oldRightPanel = null;
		oldCenterPanel = null;
		oldDecorView = null;
		newLeftView = null;
		newRightView = null;
		newCenterView = null;
		newDecorView = null;
		outgoing = null;
		target = null;
	}

	/**
	 * Only visible views get the alpha animation. out=true fades from 1 to 0, false from 0 to 1.
	 */
	private static void fadeView(View view, boolean out) {

		if (view != null && view.getVisibility() == View.VISIBLE) {
			Animation anim = new AlphaAnimation(out ? 1.0F : 0.0F,
					!out ? 1.0F : 0.0F);
			anim.setDuration(800L);
			view.setAnimation(anim);
		}
	}

	public final void performTransition() {

		// Determine if we're pushing or popping
		if (pushing) {
			// The target is pushed only at the end, so the size checks below see the stack without
			// it.
			target = new NavigationEntry(group, intent);

			// The stack is empty when the root entry is being started, and outgoing stays null
			// then.
			if (group.history.size() > 0)
				outgoing = (NavigationEntry) group.history.peek();
		}
		else {
			// The popped entry's activity is destroyed in onAnimationEnd, not here.
			outgoing = (NavigationEntry) group.history.pop();
			target = (NavigationEntry) group.history.peek();
		}

		// While paused, onPause has already destroyed the outgoing activity and removed its views,
		// so this block is skipped.
		if (outgoing != null && !group.paused) {

			// Save the outgoing activity's current intent
			outgoing.refreshIntent();
			
			// Grab the views of Outgoing activity (current)
			oldDecorView = outgoing.getActivity()
					.getWindow().getDecorView();
			oldLeftPanel = group.leftPanel;
			oldRightPanel = group.rightPanel;
			oldCenterPanel = group.centerPanel;

			// Fade out the old header views
			fadeView(oldLeftPanel, true);
			fadeView(oldRightPanel, true);
			animateView(oldCenterPanel, true);

			// Set the correct animations for the decorView
			TranslateAnimation decorAnim = AnimationFactory.create(800,false,!pushing,true);
			// Only this animation has a listener. Without an outgoing view, onAnimationEnd never
			// runs.
			decorAnim.setAnimationListener(this);
			oldDecorView.setAnimation(decorAnim);

			ViewGroup statusbar = group.headerBar;

			// Remove all elements from the statusbar
			if (null != oldLeftPanel)
				statusbar.removeView(oldLeftPanel);
			if (null != oldRightPanel)
				statusbar.removeView(oldRightPanel);
			if (null != oldCenterPanel)
				statusbar.removeView(oldCenterPanel);

			// Remove the old view from here
			ViewGroup contentContainer = group.contentContainer;
			if (null != oldDecorView)
				contentContainer.removeView(oldDecorView);
		}

		// Start the target and grab its decor view
		newDecorView = target.getView();
		// Grab the target Activity
		DBNavigationActivity targetActivity = target.getActivity();
		// Grab the new views
		newLeftView = targetActivity.getLeftView();
		positionView(newLeftView,1);
		newRightView = targetActivity.getRightView();
		positionView(newRightView,2);
		newCenterView = targetActivity.getCenterView();
		positionView(newCenterView,3);
		// The incoming views are animated only when something is being replaced: not for the first
		// push onto an empty stack, and not while paused.
		if ((!pushing || group.history.size() != 0) && !group.paused) {
		
			// Fade in
			fadeView(newLeftView,false);
			fadeView(newRightView,false);
			
			animateView(newCenterView, false);
			
			// Animation for main view
			Animation nextDecorAnim = AnimationFactory.create(800,false,!pushing,false); 

			newDecorView.setAnimation(nextDecorAnim);
		}
		
		// Append new view to main view
		ViewGroup contentContainer = group.contentContainer;
		if (null != newDecorView)
			contentContainer.addView(newDecorView);
		
		// Integrate new view with content header
		ViewGroup statusbar = group.headerBar;
		if (null != newLeftView)
			statusbar.addView(newLeftView);
		if (null != newRightView)
			statusbar.addView(newRightView);
		// Index 0 draws the center view beneath the left and right views.
		if (null != newCenterView) // add to index 0
			statusbar.addView(newCenterView, 0);
		
		// make these new views the current ones
		group.leftPanel = newLeftView;
		group.rightPanel = newRightView;
		group.centerPanel = newCenterView;

		// add the target Activity to the history if that's the type
		if (pushing) {
			group.history.push(target);
		}

		Log.e("DBNavigationActivityGroup",
				"History size = " + group.history.size());
	}

	public void onAnimationEnd(Animation animation) {

		if (outgoing != null) {
			Log.e("DBNavigationActivityGroup", "CALLING DESTROY ACTIVITY");
			// destroy also gives the entry a fresh id, so a later getView starts a new instance.
			outgoing.destroy();
		}
		group.transitioning = false;
	}

	// ignore these unneeded method stubs
	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}

}
