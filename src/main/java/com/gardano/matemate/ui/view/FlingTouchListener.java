/*
 * Turns single-finger touches on a MapView into panning and flinging. Each gesture gets one
 * VelocityTracker, created on the first event and recycled on up, and sometimes on cancel. Down
 * stores the touch point, stops any running scroller animation and sets the container's scale
 * lock. Each move then scrolls by the distance since the last point, but only while that lock is
 * still set. Up measures the velocity and flings if it is fast enough. The container's gesture
 * listener, if any, is told about each step.
 */
package com.gardano.matemate.ui.view;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

public class FlingTouchListener
	implements View.OnTouchListener
{
	/**
	 * Last touch point seen. It is set on down and moved forward on each move, so every scrollBy
	 * gets only the step since the previous event.
	 */
	private float downX, downY;
	private int maxFlingVelocity;
	private int minFlingVelocity;
	protected MapView container;
	/**
	 * Shared with the subclass, which recycles it when a second finger goes down so that a pinch
	 * does not end in a fling.
	 */
	protected VelocityTracker velocityTracker;

	public FlingTouchListener(MapView container)
	{
		this.container = container;
		ViewConfiguration viewConfiguration = ViewConfiguration.get(this.container.getContext());
		minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
	}

	public boolean onTouch(View v, MotionEvent event)
	{
		// Created lazily, so the first event after a recycle starts a fresh tracker.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			{
				// The scale lock also acts as the "panning allowed" flag for the move case below.
				this.container.setScaleLocked(true);
				this.downX = event.getX();
				this.downY = event.getY();
				// A new touch stops a fling that is still running, so the map halts under the
				// finger.
				if (!this.container.getScroller().isFinished())
				{
					this.container.getScroller().abortAnimation();

				}

				if (this.container.getGestureListener() != null) {
					this.container.getGestureListener().onGestureStart(event);
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			{
				VelocityTracker tracker = velocityTracker;
				int maxVelocity = maxFlingVelocity;
				// Gives velocities in pixels per second, capped at the system maximum fling speed.
				tracker.computeCurrentVelocity(1000, maxVelocity);
				int yVelocity  = (int)velocityTracker.getYVelocity();
				int xVelocity = (int)velocityTracker.getXVelocity();


				if (container.getChildCount() > 0) {
					// A fling needs either axis above the minimum velocity, so a purely horizontal
					// or vertical swipe flings too. Velocities are negated to turn finger motion
					// into scroll direction.
					if ((Math.abs(yVelocity) > minFlingVelocity) || (Math.abs(xVelocity) > minFlingVelocity)) {
						container.fling(-xVelocity, -yVelocity);
					}
				}

				// Unlocking here means later move events no longer pan until the next down.
				container.setScaleLocked(false);
				if (velocityTracker != null)
				{
					velocityTracker.recycle();
					velocityTracker = null;
				}

				if (container.getGestureListener() != null) {
					container.getGestureListener().onGestureMove(container, event, false);
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			{
				// The tracker is only recycled when the lock was still set and the container has
				// children. Otherwise it stays for the next gesture.
				if ((container.getScaleLocked()) &&
						(container.getChildCount() > 0))
				{

					container.setScaleLocked(false);
					if (velocityTracker != null)
					{
						velocityTracker.recycle();
						velocityTracker = null;
					}
				}

				if (container.getGestureListener() != null) {
					container.getGestureListener().onGestureEnd();
				}
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				if (container.getScaleLocked()) {
					float x = event.getX();
					float y = event.getY();
					// The delta is the old point minus the new one, so content follows the finger.
					// For example, a move from x 100 to x 90 gives dx 10 and scrolls 10 pixels
					// right.
					int dx = (int)(downX - x);
					int dy = (int)(downY - y);
					container.scrollBy(dx, dy);
					downX = x;
					downY = y;
				}

				if (container.getGestureListener() != null) {
					container.getGestureListener().onGestureTap(event);
				}
				break;
			}
		}
		return true;
	}
}
