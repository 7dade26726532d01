/*
 * Lays adapter views side by side in a horizontal linear layout inside a scroll view, sizes each
 * to the pager's width, and on finger release smooth-scrolls to the page nearest the current
 * scroll offset. All pages are built at once in setAdapter with no view recycling.
 */
package com.gardano.android.dbuilibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal pager: one adapter view per page, each as wide as the pager. A swipe settles on
 * the nearest page.
 */
public class DBPagedView extends HorizontalScrollView {

	private final LinearLayout pages;
	private Adapter adapter;

	public DBPagedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		pages = new LinearLayout(context);
		pages.setOrientation(LinearLayout.HORIZONTAL);
		addView(pages, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Replaces the pages with the adapter's views and goes back to the first page.
	 */
	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		pages.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View page = adapter.getView(i, null, pages);
			// Before the first layout getWidth is 0, so pageWidth falls back to the screen width;
			// onMeasure later sets the real width.
			pages.addView(page, new LinearLayout.LayoutParams(pageWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
		}
		scrollTo(0, 0);
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public int getCurrentPage() {
		int width = pageWidth();
		// Adding half a page rounds to the nearest page: with width 1080, a scrollX of 600 gives
		// (600 + 540) / 1080 = 1.
		return width <= 0 ? 0 : (getScrollX() + width / 2) / width;
	}

	private int pageWidth() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	/** Each page takes the pager's own width before the pages are measured. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int i = 0; i < pages.getChildCount(); i++) {
			// Taken from the spec, so pages follow the pager's width when its size changes.
			pages.getChildAt(i).getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = super.onTouchEvent(event);
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Snaps after the base class has handled the release, so the view settles on a whole
			// page.
			smoothScrollTo(getCurrentPage() * pageWidth(), 0);
		}
		return handled;
	}
}
