/*
 * Builds a vertical layout with the header above the content and keeps two parallel stacks, child
 * ids and the intents that re-create them; both are always pushed and popped together. A push
 * first saves the current top's state intent and then starts the new child. A pop destroys the top
 * child and restarts the one below from its saved intent. showTop moves the top child's decor view
 * into the content frame and asks the child for a header view.
 */
package com.gardano.android.dbuilibrary.view.app.navigation;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gardano.android.dbuilibrary.view.app.DBSimpleSubordinateActivity;

import java.util.Stack;

/**
 * Hosts a stack of child screens. Only the top child's view shows, with the child's header view
 * above it. A child's startActivity pushes a screen; a child's finish pops it.
 */
public abstract class DBNavigationController extends ActivityGroup {

	/** The first screen's intent. */
	protected abstract Intent getRootIntent();

	/**
	 * Static counter shared by all controllers, so child ids never repeat within the process.
	 */
	private static int nextId;

	/** Ids of the children, bottom first. */
	private final Stack<String> ids = new Stack<String>();
	/** The intents that re-create the children, parallel to ids. */
	private final Stack<Intent> intents = new Stack<Intent>();

	private FrameLayout header;
	private FrameLayout content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		header = new FrameLayout(this);
		header.setBackgroundColor(0xff303030);
		root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		content = new FrameLayout(this);
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(root);
		// The root screen is pushed onto an empty stack, so no state is saved first.
		pushActivity(getRootIntent());
	}

	/** How many screens are on the stack. */
	public int getActivityCount() {
		return ids.size();
	}

	/** Starts the screen for the intent on top of the stack and shows it. */
	public void pushActivity(Intent intent) {
		if (!ids.isEmpty()) {
			// The leaving screen's intent is refreshed now, so a later pop restarts it as it was.
			keepState(ids.size() - 1);
		}
		ids.push("DB_NAVIGATION_ACTIVITY_" + (nextId++));
		intents.push(intent);
		showTop();
	}

	/** Drops the top screen and shows the one below it. */
	public void popActivity() {
		// Popping an empty Stack throws EmptyStackException; finishFromChild only pops when more
		// than one child remains.
		getLocalActivityManager().destroyActivity(ids.pop(), true);
		intents.pop();
		showTop();
	}

	/**
	 * A child that finishes is popped while there is a screen below it; the last one finishes the
	 * controller.
	 */
	@Override
	public void finishFromChild(Activity child) {
		// Only the top child is popped; a finishing child lower down, or the last child, gets the
		// platform's handling.
		if (ids.size() > 1 && child == getLocalActivityManager().getActivity(ids.peek())) {
			popActivity();
		} else {
			super.finishFromChild(child);
		}
	}

	/** Starts (or resumes) the top screen and puts its view and header view in place. */
	private void showTop() {
		Window window = getLocalActivityManager().startActivity(ids.peek(), intents.peek());
		content.removeAllViews();
		header.removeAllViews();
		if (window != null) {
			View view = window.getDecorView();
			// A decor view still attached elsewhere is detached first, since a view can have only
			// one parent.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Called on every showTop, so the header view is requested again each time a screen
		// returns to the top.
		View headerView = createHeaderView(getLocalActivityManager().getActivity(ids.peek()));
		if (headerView != null) {
			header.addView(headerView);
		}
	}

	private static View createHeaderView(Activity child) {
		if (child instanceof NavigationItem) {
			return ((NavigationItem) child).createView();
		}
		if (child instanceof NavigationViewProvider) {
			// NavigationItem wins when a child implements both interfaces.
			return ((NavigationViewProvider) child).createContentView();
		}
		return null;
	}

	/** Keeps the state intent of the screen at the given position. */
	private void keepState(int index) {
		Activity child = getLocalActivityManager().getActivity(ids.get(index));
		if (child instanceof DBSimpleSubordinateActivity) {
			Intent state = ((DBSimpleSubordinateActivity) child).withIntent(child.getIntent());
			if (state != null) {
				// Replaces the saved intent in place, keeping the two stacks aligned.
				intents.set(index, state);
			}
		}
	}
}
