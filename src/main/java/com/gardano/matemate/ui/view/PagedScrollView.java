/*
 * Holds a horizontal row of equal-width pages inside a FrameLayout and lets the user drag, fling
 * or tap between them. Page position is the scroll offset divided by the view width. The page
 * container is sized to width times page count. Touches go through onInterceptTouchEvent and
 * onTouchEvent. These either drag with scrollTo or start the Scroller. computeScroll then advances
 * the Scroller and, once it settles or hits an edge, calls snapToPage. scrollTo sets
 * scrollPending, and snapToPage consumes it: it rounds to the nearest page and animates there, or
 * notifies the listener when already aligned.
 */
package com.gardano.matemate.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.gardano.matemate.logging.AppLog;

public final class PagedScrollView extends FrameLayout {
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private float lastTouchX;
	private int touchSlop;
	private int maxFlingVelocity;
	private int minFlingVelocity;

	/**
	 * Child that holds all the pages side by side. It is resized in layoutPages.
	 */
	private ViewGroup pageContainer;
	private int pageCount;
	private int currentPage;
	/**
	 * True while a finger drag is under way. snapToPage waits until it clears.
	 */
	private boolean dragging;

	private PageChangeListener pageChangeListener;
	/**
	 * Set by every accepted scrollTo and cleared by snapToPage, so a snap happens at most once per
	 * movement.
	 */
	private boolean scrollPending;
	// set while scrolling programmatically so the invalidate() overrides are skipped
	private boolean suppressInvalidate;

	public PagedScrollView(Context context, ViewGroup container) {
		super(context);
		this.pageContainer = container;
		this.currentPage = 0;
		this.dragging = false;
		this.scrollPending = false;
		this.pageChangeListener = null;
		this.scroller = new Scroller(getContext());
		ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
		touchSlop = viewConfiguration.getScaledTouchSlop();
		minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
	}

	final void layoutPages() {
		// Nothing is done until the view has a width, so pages are laid out again once layout
		// assigns one. For example, a width of 480 with 3 pages makes the container 1440 wide.
		if ((this.pageCount > 0) && (getWidth() > 0)) {
			int width = getWidth();
			int height = getHeight();
			this.pageContainer.setLayoutParams(new FrameLayout.LayoutParams(width * this.pageCount, height));
			if (this.currentPage >= this.pageCount) {
				this.currentPage = 0;
			}
			// The jump to the current page suppresses this view's own invalidate calls. A single
			// postInvalidate follows instead.
			this.suppressInvalidate = true;
			scrollTo(width * this.currentPage, 0);
			this.suppressInvalidate = false;
			postInvalidate();
		}
	}

	private void smoothScrollTo(int targetX) {
		int dx = targetX - getScrollX();
		if (!this.scroller.isFinished()) {
			this.scroller.abortAnimation();
		}
		int scrollX = getScrollX();
		int target = getScrollX() + dx;
		// The last page starts at this offset. For example, 3 pages 480 wide give maxX 960.
		int maxX = (this.pageCount - 1) * getWidth();
		// clamp the target to the scrollable range
		int clampedX = scrollX + (Math.max(Math.min(target, maxX), 0) - scrollX);
		int distance = clampedX - getScrollX();
		this.scroller.startScroll(getScrollX(), 0, distance, 0);
		if (!this.suppressInvalidate) {
			super.invalidate();
		}
	}

	private void snapToPage() {
		if ((this.scrollPending) && (!this.dragging)) {
			this.scrollPending = false;
			// Adding half a width rounds to the nearest page. For example, width 400 and scrollX
			// 250 give 1.125 and then page 1, while scrollX 150 gives 0.875 and then page 0.
			double newPage = (getScrollX() + getWidth() / 2.0D) / getWidth();
			if (newPage < 0.0D) {
				newPage = 0.0D;
			} else if (newPage >= this.pageCount) {
				newPage = this.pageCount - 1;
			}

			AppLog.debug("TabBarMoreScrollView", "New page = " + newPage + " Current Page = " + this.currentPage);

			int targetPage =  (int) Math.floor(newPage);

			if (targetPage < this.pageCount) {
				int pageX = getWidth() * targetPage;

				this.currentPage = targetPage;
				// The listener fires only when the scroll already sits on the page. Otherwise the
				// animation runs, and its end triggers another scrollTo and then this snap again.
				if (pageX == getScrollX()) {
					if (this.pageChangeListener != null)
						this.pageChangeListener.onPageChanged(this.currentPage);
				} else {
					smoothScrollTo(pageX);
				}
			}
		}
	}

	public final int getPageCount() {
		return this.pageCount;
	}

	public final void setPageCount(int count) {
		this.pageCount = count;
		layoutPages();
	}

	public final void setPageChangeListener(PageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	public final int getCurrentPage() {
		return this.currentPage;
	}

	public final void setCurrentPage(int page) {
		AppLog.verbose("TabBarMoreScrollView", "Set page: " + page);
		// Out-of-range pages are ignored. The page is recorded before the animation starts.
		if ((page >= 0) && (page < this.pageCount)) {
			currentPage = page;
			smoothScrollTo(getWidth() * page);
		}
	}

	public final void computeScroll() {
		// Starts true so that a value below 0 counts as clamped. It only becomes false when currX
		// is not negative, and true again if currX passes maxX.
		boolean clamped = true;
		if (this.scroller.computeScrollOffset()) {
			int currX = scroller.getCurrX();
			int currY = scroller.getCurrY();
			int maxX = getWidth() * (this.pageCount - 1);
			int minX = 0;

			if (currX < 0)
				currX = 0;
			else
				clamped = false;
			if (currX > maxX) {
				clamped = true;
				currX = maxX;
			}
			AppLog.debug("TabBarMoreScrollView", String.format("%d, %d, %d, %b", new Object[]{Integer.valueOf(currX), Integer.valueOf(maxX), Integer.valueOf(minX), Boolean.valueOf(clamped)}));
			this.suppressInvalidate = true;
			scrollTo(currX, currY);
			this.suppressInvalidate = false;
			postInvalidate();
			// Reaching either edge stops the animation early and snaps at once, rather than
			// letting the fling run outside the page range.
			if (clamped == true) {
				this.scroller.abortAnimation();
				snapToPage();
			}
		} else {
			// When the scroller is idle, a pending scroll from a drag or a finished animation is
			// snapped here.
			snapToPage();
		}
	}

	public final void invalidate() {
		if (!this.suppressInvalidate)
			super.invalidate();
	}

	public final void invalidate(int left, int top, int right, int bottom) {
		if (!this.suppressInvalidate)
			super.invalidate(left, top, right, bottom);
	}

	public final void invalidate(Rect dirty) {
		if (!this.suppressInvalidate)
			super.invalidate(dirty);
	}

	public final boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Once dragging, every move is claimed without looking at the slop again.
		if ((action == MotionEvent.ACTION_MOVE) && (this.dragging))
			return true;
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:

				float downX = event.getX();
				// A touch while the scroller is still moving is claimed right away, so the user
				// can catch the pages mid-fling.
				this.dragging = (!this.scroller.isFinished());
				this.lastTouchX = downX;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				this.dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:

				float x = event.getX();
				float deltaX = Math.abs(x - this.lastTouchX);
				int distance = (int) deltaX;

				// Only horizontal travel beyond the system touch slop starts a drag. Smaller moves
				// stay with the children.
				if (distance > touchSlop) {
					this.dragging = true;
					this.lastTouchX = x;
				}
			default:
				break;
		}
		return this.dragging;
	}

	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Posted so that it runs after this layout pass has finished.
		if (changed)
			post(new DeferredRunnable(this));
	}

	public final boolean onTouchEvent(MotionEvent event) {
		if (this.velocityTracker == null)
			this.velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			default:
				return true;
			case MotionEvent.ACTION_DOWN:
				float downX = event.getX();
				this.dragging = true;
				if (!this.scroller.isFinished())
					this.scroller.abortAnimation();
				this.lastTouchX = downX;
				return true;
			case MotionEvent.ACTION_MOVE:

				float x = event.getX();
				int dx = (int) (lastTouchX - x);
				this.lastTouchX = x;
				// Moves outside the page range are dropped by scrollTo rather than clamped, so
				// dragging past an edge leaves the view at its last accepted offset.
				scrollTo(getScrollX() + dx, 0);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				VelocityTracker tracker = this.velocityTracker;
				int maxVelocity = this.maxFlingVelocity;
				tracker.computeCurrentVelocity(1000, maxVelocity);

				int velocityX = (int) this.velocityTracker.getXVelocity();
				this.dragging = false;
				int speed = Math.abs(velocityX);
				int minVelocity = this.minFlingVelocity;
				// Slow releases snap to the nearest page. Faster ones fling between -width and 3
				// times the width, and computeScroll cuts the fling back to the real range.
				if (speed > minVelocity) {
					this.scroller.fling(getScrollX(), 0, -velocityX, 0, -getWidth(), getWidth() * 3, 0, 0);
					if (!this.suppressInvalidate)
						super.invalidate();
				} else {
					snapToPage();
				}
				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
				return true;
		}

	}

	public final void scrollBy(int x, int y) {
		scrollTo(getScrollX() + x, 0);
	}

	public final void scrollTo(int x, int y) {
		// Offsets outside 0 to (pageCount - 1) times the width, or any offset with no pages, are
		// ignored entirely. The vertical offset is always 0.
		if ((this.pageCount > 0) && (x >= 0) && (x <= (this.pageCount - 1) * getWidth())) {
			this.scrollPending = true;
			super.scrollTo(x, 0);
		}
	}

}
