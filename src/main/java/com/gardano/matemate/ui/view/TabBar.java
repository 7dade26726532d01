/*
 * A bar of app tabs docked at the bottom that can slide up into a full-height, paged grid holding
 * the tabs that do not fit in its single row. loadTabs builds TabBarItem views from the AppTab
 * database rows. onMeasure works out how many fit across (topRowCount, with a More item taking one
 * slot when some overflow), and layoutItems places the rest in the grid page by page and rebuilds
 * the page dots. setExpanded and slideOut animate the bar. While dragging is set, touches are
 * intercepted and moveDragView reorders items and schedules edge scrolls between grid pages.
 * selectItem and goBack share a history of tabs that have content.
 */
package com.gardano.matemate.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gardano.android.dbuilibrary.util.DisplayUtil;
import com.gardano.android.dbuilibrary.view.AbsoluteLayout;
import com.gardano.android.dbuilibrary.view.AbsoluteLayoutParams;
import com.gardano.android.nycsubwaymap.R;
import com.gardano.android.nycsubwaymap.StyleableIds;
import com.gardano.matemate.Application;
import com.gardano.matemate.database.MasterDatabaseHelper;
import com.gardano.matemate.database.entities.AppTab;
import com.gardano.matemate.database.entities.AppTabType;
import com.gardano.matemate.logging.AppLog;
import com.gardano.matemate.ui.RootActivity;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class TabBar extends FrameLayout implements PageChangeListener {

    /**
     * Tabs with content in the order they were first selected, with no duplicates. goBack drops
     * the last entry and reselects the one before it.
     */
    private LinkedList history;
    /**
     * Every tab view in display order. The first topRowCount go into the tab row and the rest into
     * the grid. Dragging reorders this list in place.
     */
    private Vector items;
    /**
     * Floating view for the tab being dragged, or null when none is shown. removeDragView clears
     * it.
     */
    TabBarDragView dragView;
    /**
     * Decoded tab images keyed by file path and held through SoftReferences, so the system may
     * reclaim them. loadTabImage decodes again when an entry has been cleared.
     */
    private Map imageCache;
    View.OnClickListener tabClickListener;
    private MotionEvent lastEvent;
    /**
     * Posted on hideHandler 2.5 s after scheduleAutoHide, and removed whenever the bar starts
     * expanding or sliding.
     */
    private Runnable autoHideTask = new TabBarDelayedHideRunnable(this);
    private boolean needsRelayout;
    /**
     * Number of leading items that sit in the tab row. Set in onMeasure from maxItemsPerRow, one
     * less when the More item needs a slot.
     */
    private int topRowCount;
    private Handler hideHandler;
    private Runnable edgeScrollTask;
    /**
     * True from when an edge scroll is considered until cancelEdgeScroll. Stops moveDragView from
     * posting again on every move inside an edge strip.
     */
    boolean edgeScrollPending;
    PagedScrollView pager;
    /**
     * Grid page the pending edge scroll moves to. It is only set after checking that it lies
     * within 0 to pageCount - 1.
     */
    int targetPage;
    private Handler handler;
    private LinearLayout pageControl;
    private AbsoluteLayout gridLayout;
    private ImageView handleView;
    /**
     * When set, slideOut moves the bar up instead of down, and changeVisibility hides the tab row.
     */
    boolean flipped;
    /**
     * Width of the left and right strips (30dp) in which a dragged tab triggers a page change.
     */
    private int edgeWidth;
    private int handleHeight;
    boolean animating;
    boolean dragging;
    private int tabHeight;
    private int tabWidth;
    /**
     * From styled attribute 0. When false, the handle is gone, its height is left out of every
     * position, and auto-hide is never posted.
     */
    private boolean handleVisible;
    /**
     * Whether the grid is open. setExpanded toggles it, and onMeasure uses it to place the whole
     * bar.
     */
    boolean expanded;
    private TabBarMoreItem moreItem;
    private boolean hasMoreItem;
    private LinearLayout tabRow;
    private int minItemWidth;
    private int height;
    private int width;
    /**
     * Tabs that fit across: width / (tabWidth + 6). For example, 480 px with 45 px tabs gives 9.
     */
    private int maxItemsPerRow;
    /**
     * Set at the end of onLayout and cleared after a reorder, so moveDragView moves the dragged
     * tab at most once per layout pass.
     */
    private boolean dragReady;

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        items = new Vector();
        imageCache = new Hashtable();
        longClickListener = new TabBarItemLongClickListener(this);
        tabClickListener = new TabBarItemSelectListener(this);
        moreClickListener = new TabBarMoreClickListener(this);
        edgeScrollTask = new TabBarSelectionRunnable(this);
        pageClickListener = new TabBarItemClickListener(this);
        handler = new Handler();
        handleClickListener = new TabBarToggleClickListener(this);

        // Create our root layout
        setBackgroundColor(0);

        history = new LinkedList();
        edgeWidth = DisplayUtil.dpToPx(30, context);

        // Index 0 sets handleVisible, 1 handleHeight, 2 tabHeight, 3 tabWidth (defaulting to
        // tabHeight) and 4 minItemWidth (defaulting to tabWidth). The fallbacks are pixel values,
        // not dp.
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.styleableIds);
        handleHeight = ta.getDimensionPixelSize(1, 15);
        tabHeight = ta.getDimensionPixelSize(2, 45);
        handleVisible = ta.getBoolean(0, true);
        tabWidth = ta.getDimensionPixelSize(3, tabHeight);
        minItemWidth = ta.getDimensionPixelSize(4, tabWidth);
        ta.recycle();

        // Create an empty LinearLayout to hold our tabs
        tabRow = new LinearLayout(context);
        tabRow.setLayoutParams(new LayoutParams(-1, tabHeight));
        tabRow.setOrientation(LinearLayout.HORIZONTAL);
        tabRow.setBackgroundResource(R.drawable.tab_bar_bg);

        // Create our grid for the tab bar
        gridLayout = new AbsoluteLayout(context);
        gridLayout.setLayoutParams(new AbsoluteLayoutParams(-1, -1, 0, 0));

        // Create our scroller to hold the tab grid
        pager = new PagedScrollView(getContext(), gridLayout);
        pager.setBackgroundResource(R.drawable.bg);
        pager.setLayoutParams(new LayoutParams(-1, -1));
        pager.addView(gridLayout);
        // Swipes between grid pages reach onPageChanged, which moves the highlighted page dot.
        pager.setPageChangeListener(this);

        // Handle view
        handleView = new ImageView(getContext());
        handleView.setImageResource(R.drawable.tab_bar_handle);
        handleView.setAdjustViewBounds(true);
        handleView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        handleView.setOnClickListener(handleClickListener);
        addView(handleView);

        // Finally, add everything to the FrameLayout so we can use the ordering
        addView(tabRow);
        // Added last, so the pager draws over the handle and tab row wherever they overlap.
        addView(pager);
        hideHandler = new Handler();

        // With no handle, any queued auto-hide is dropped, and scheduleAutoHide below posts
        // nothing.
        if (!handleVisible) {
            hideHandler.removeCallbacks(autoHideTask);
        }
        handleView.setVisibility(handleVisible ? VISIBLE : GONE);
        scheduleAutoHide();
        invalidate();
    }

    private View.OnClickListener pageClickListener;
    View.OnLongClickListener longClickListener;
    private View.OnClickListener moreClickListener;
    private View.OnClickListener handleClickListener;

    /**
     * Dot ids are page indexes (set in setPageCount). The matching dot gets colour int -1, which
     * is opaque white, and all the others get opaque black.
     */
    final void selectPageDot(int page) {
        if (pageControl != null) {
            for (int index = 0; index < pageControl.getChildCount(); index++) {
                View dot = pageControl.getChildAt(index);
                dot.setBackgroundColor(page != dot.getId() ? -16777216 : -1);
            }

        }
    }

    /**
     * Rebuilds the page dots from scratch. The old row is removed, and a new one is made only for
     * two or more pages, so a single page shows no dots and pageControl stays null. Each 5x5 px
     * dot with 3dp margins takes its page index as its id, which lets the click listener and
     * selectPageDot map it back to a page. It uses the application field as the context, so
     * loadTabs must have run first.
     */
    private void setPageCount(int pageCount) {
        if (pageControl != null) {
            removeView(pageControl);
            pageControl = null;
        }

        AppLog.debug("TabBar", (new StringBuilder()).append("Setting page control page count = ").append(pageCount).toString());

        if (pageCount < 2) {
            // do nothing
        } else {
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(-2, -2);
            containerParams.gravity = Gravity.CENTER_HORIZONTAL;
            pageControl = new LinearLayout(application);
            pageControl.setLayoutParams(containerParams);
            addView(pageControl);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(5, 5);
            dotParams.leftMargin = DisplayUtil.dpToPx(3, application);
            dotParams.rightMargin = dotParams.leftMargin;
            dotParams.topMargin = dotParams.leftMargin;
            dotParams.bottomMargin = dotParams.leftMargin;
            for (int index = 0; index < pageCount; index++) {
                AppLog.verbose("TabBar", (new StringBuilder()).append("Updating page control: ").append(index).append("/").append(pageCount).toString());
                ImageView dot = new ImageView(application);
                dot.setLayoutParams(dotParams);
                dot.setId(index);
                dot.setOnClickListener(pageClickListener);
                pageControl.addView(dot);
            }

            selectPageDot(0);
        }
    }

    /**
     * Places every item: the first topRowCount go into tabRow with weight 1.5, and the rest into
     * gridLayout at absolute positions, one view width per page. Cells are square. Example at 1px
     * per dp: 480 px wide gives 460 usable, cellMinSize 70, 6 columns of 76 px. A height of 800
     * with 45 px tabs leaves 800-45-12-40 = 703, so 9 rows make 54 items per page.
     */
    private void layoutItems() {
        if (items == null) {
            return;
        }

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-2, -2);
        rowParams.weight = 1.5F;
        gridLayout.removeAllViews();
        tabRow.removeAllViews();
        int gridMargin = DisplayUtil.dpToPx(10, getContext());
        int gridTop = DisplayUtil.dpToPx(20, getContext());
        int availableHeight = height - tabHeight - DisplayUtil.dpToPx(12, getContext()) - gridTop * 2;
        if (pageControl != null) {
            availableHeight -= pageControl.getMeasuredHeight();
        }
        int pageWidth = width;
        int itemCount = items.size();
        if (itemCount == 0) {
            return;
        }
        int cellMinSize = Math.max(DisplayUtil.dpToPx(70, getContext()), minItemWidth);
        int gridItemCount = itemCount - topRowCount;
        int availableWidth = pageWidth - gridMargin * 2;
        int columns = Math.max(1, (int) Math.floor((float) availableWidth / cellMinSize));
        float cellSize = (float) Math.floor((float) availableWidth / columns);
        int rows = (int) Math.floor(availableHeight / cellSize);
        // If not even one row of that width fits, the cell shrinks to the height instead. For
        // example, availableHeight 60 with cellMinSize 70 gives 1 row and a cell of 60.
        if (rows == 0) {
            rows = Math.max(1, (int) Math.floor((float) availableHeight / cellMinSize));
            cellSize = (float) availableHeight / rows;
        }
        rows = rows <= 0 ? 1 : rows;
        columns = columns <= 0 ? 1 : columns;
        int cellPixels = (int) Math.floor(cellSize);
        int itemsPerPage = rows * columns;
        // Pages round up: 54 grid items per page gives 1 page for 10 items and 2 pages for 55. The
        // dots and the pager's page count are updated together.
        int pageCount = (int) Math.ceil((double) gridItemCount / itemsPerPage);
        setPageCount(pageCount);
        pager.setPageCount(pageCount);
        int page = -1;
        int index = 0;
        for (Iterator iterator = items.iterator(); iterator.hasNext(); index++) {
            TabBarItem item = (TabBarItem) iterator.next();
            // setTextMode gets true for items in the row and false for items in the grid.
            item.setTextMode(index < topRowCount);
            if (index >= topRowCount) {
                int gridIndex = index - topRowCount;
                // page starts at -1, so the first grid item moves it to 0. After that, a new page
                // begins each time gridIndex reaches a multiple of itemsPerPage.
                if (page == -1 || gridIndex % itemsPerPage == 0) {
                    page++;
                }
                // gridIndex becomes the slot within its page, and left adds page * pageWidth so
                // later pages sit further right. Example: grid index 59 with 54 per page and 6
                // columns lands on page 1, row 0, column 5, at left 5*76+10+480 = 870.
                gridIndex -= page * itemsPerPage;
                int row = gridIndex / columns;
                int column = gridIndex - row * columns;
                int left = column * cellPixels + gridMargin + page * pageWidth;
                int top = row * cellPixels + gridTop;
                AppLog.verbose("TabBar", (new StringBuilder()).append("Tab Coord (").append(page).append("/").append(column).append("/").append(row).append("/").append(left).append("/").append(top).append(")").toString());
                item.setLayoutParams(new AbsoluteLayoutParams(cellPixels, cellPixels, left, top));
                int gridPadding = DisplayUtil.dpToPx(5, application);
                item.setPadding(gridPadding, gridPadding, gridPadding, gridPadding);
                gridLayout.addView(item);
            } else {
                item.setLayoutParams(rowParams);
                int rowPadding = DisplayUtil.dpToPx(3, application);
                item.setPadding(rowPadding, rowPadding, rowPadding, rowPadding);
                item.setMinimumWidth(tabWidth);
                tabRow.addView(item);
            }
        }

        if (hasMoreItem) {
            // Appended after the row items, so More sits at the end of the row.
            tabRow.addView(moreItem);
        }
        needsRelayout = true;
    }

    /**
     * Starts a drag: from now on touches go to the drag view.
     */
    final void highlightTab() {
        dragging = true;
    }

    /**
     * Runs when an expand or flip animation ends: the grid and its page dots show only while
     * expanded, the tab row only while not flipped.
     */
    final void changeVisibility() {
        // Clearing animating lets setExpanded and slideOut accept the next request.
        animating = false;
        int gridVisibility = expanded ? VISIBLE : INVISIBLE;
        pager.setVisibility(gridVisibility);
        if (pageControl != null) {
            pageControl.setVisibility(gridVisibility);
        }
        tabRow.setVisibility(flipped ? INVISIBLE : VISIBLE);
    }

    /**
     * Runs after an edge scroll changed the grid page, as onPageChanged does after a swipe.
     */
    final void finishPageChange() {
        selectPageDot(pager.getCurrentPage());
    }

    /**
     * Removes any posted edge scroll and clears the pending flag, so the next move into a strip
     * may post a fresh one.
     */
    final void cancelEdgeScroll() {
        edgeScrollPending = false;
        handler.removeCallbacks(edgeScrollTask);
    }

    /**
     * Returns the first selected index, -1 when there are no items, and 0 when nothing is
     * selected. The last case matches getSelectedItem falling back to item 0.
     */
    public final int getSelectedIndex() {
        if (items == null || items.size() == 0) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            if (((TabBarItem) items.get(i)).isSelected()) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Returns the cached bitmap when its SoftReference still holds one; otherwise it decodes the
     * file and caches the result. A path that fails to decode returns null and is not cached, so
     * it is decoded again on every call.
     */
    public final Bitmap loadTabImage(String path) {
        SoftReference reference = (SoftReference) imageCache.get(path);
        Bitmap bitmap = null;
        if (reference != null) {
            bitmap = (Bitmap) reference.get();
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                AppLog.logError("TabBar", (new StringBuilder()).append("Vould not find tab bar image: ").append(path).toString());
            } else {
                SoftReference newReference = new SoftReference(bitmap);
                imageCache.put(path, newReference);
            }
        }
        return bitmap;
    }

    @Override
    public final void onPageChanged(int page) {
        AppLog.debug("TabBar", (new StringBuilder()).append("Page changed to: ").append(page).toString());
        selectPageDot(page);
    }

    /**
     * Centres the drag view on (x, y) and handles edge scrolling. Once a layout has completed, it
     * also moves the dragged tab into the slot of the tab under the point and lays the items out
     * again.
     */
    public final void moveDragView(int x, int y) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dragView.getLayoutParams();
        int halfWidth = layoutParams.width / 2;
        int halfHeight = layoutParams.height / 2;
        Point point = new Point(x, y);
        layoutParams.leftMargin = point.x - halfWidth;
        layoutParams.topMargin = point.y - halfHeight;
        // rightMargin and bottomMargin hold the right and bottom edges, not margins, because
        // onLayout passes all four straight to layout().
        layoutParams.rightMargin = layoutParams.leftMargin + layoutParams.width;
        layoutParams.bottomMargin = layoutParams.topMargin + layoutParams.height;
        dragView.setLayoutParams(layoutParams);

        int viewWidth = getWidth();

        // Handle the edge logic
        if (point.y < tabHeight || point.x > edgeWidth && point.x < viewWidth - edgeWidth) {
            cancelEdgeScroll();
        } else if (!edgeScrollPending) {
            int direction = 0;

            // Determine the direction to move
            if (point.x <= edgeWidth) {
                direction = -1;
            } else {
                direction = 1;
            }

            // Check and see if there is an update pending
            if (!edgeScrollPending) {
                // Cancel all pending edge scroll tasks
                cancelEdgeScroll();

                // Mark that we have one pending
                edgeScrollPending = true;

                // Find the target page
                int page = 0;
                page = direction + pager.getCurrentPage();

                // Make sure we have a valid page
                if (page >= 0 && page <= pager.getPageCount() - 1) {
                    // Update the target page
                    targetPage = page;

                    // Schedule the scroll task
                    handler.postDelayed(edgeScrollTask, 750L);
                }
            }
        }

        // Update the drag
        if (!dragReady) {
            return;
        }

        // Get the current drag item
        TabBarItem draggedItem = (TabBarItem) dragView.getItem().getTag();

        // Find the item we are targeting
        Rect rect = new Rect();
        Iterator iterator = items.iterator();
        int index = 0;
        int targetIndex = -1;
        do {
            if (!iterator.hasNext()) {
                break;
            }
            TabBarItem item = (TabBarItem) iterator.next();
            // Only visible tabs other than the dragged one are hit-tested, using the rectangles
            // from getGlobalVisibleRect.
            if (item != draggedItem && item.getGlobalVisibleRect(rect)) {
                if (rect.contains(point.x, point.y)) {
                    targetIndex = index;
                    // The dragged tab takes the target's index, pushing the target one place on.
                    // Text mode is reset for both, since either may cross the row and grid
                    // boundary at topRowCount.
                    items.remove(draggedItem);
                    items.insertElementAt(draggedItem, index);
                    draggedItem.setTextMode(index < topRowCount);
                    item.setTextMode(index + 1 < topRowCount);
                    break;
                }
                // Past the last tab (the point is below it, or right of and below its top-left
                // corner), the dragged tab moves to the end of the list.
                if (index == items.size() - 1 && (rect.bottom < point.y || rect.left <= point.x && rect.top <= point.y)) {
                    items.remove(draggedItem);
                    items.add(draggedItem);
                    targetIndex = items.size() - 1;
                }
            }
            index++;
        } while (true);

        // Check and see if we have changed
        if (targetIndex != -1) {
            // dragReady is cleared, so no further reorder happens until the new layout finishes.
            needsRelayout = false;
            dragReady = false;
            layoutItems();
        }
    }

    Application application;

    /**
     * Load in the tabs
     *
     * @param application - the application to use
     */
    @SuppressWarnings("unchecked")
    public final void loadTabs(Application application) {
        // Cache the params
        this.application = application;

        // First get rid of existing children
        if (items != null) {
            TabBarItem item;
            for (Iterator iterator = items.iterator(); iterator.hasNext(); removeView(item)) {
                item = (TabBarItem) iterator.next();
            }

        }

        // Remove the "More"
        if (moreItem != null) {
            removeView(moreItem);
            moreItem = null;
        }

        // Clear the history
        history.clear();

        // Prepare for child items
        items = new Vector();

        // Load in the layout
        LayoutInflater layoutinflater = LayoutInflater.from(application);


        // More tab item (added at the end of the tab row when not all tabs fit)
        moreItem = (TabBarMoreItem) layoutinflater.inflate(R.layout.tab_bar_more_item_layout, null);
        moreItem.setOnClickListener(moreClickListener);
        moreItem.setMinimumWidth(tabHeight);
        moreItem.setMinimumHeight(tabHeight);

        // Query for all the tabs
        MasterDatabaseHelper helper = application.getMasterHelper();
        List<AppTab> appTabs = (List<AppTab>) AppTab.findAll(
                helper,
                "display_order asc");

        //
        // Go through each
        for (AppTab tab : appTabs) {
            // Alias matching below ignores case, so "Map" and "map" are treated the same.
            AppTabType tabType = AppTabType.findByPk(
                    helper,
                    tab.getTabTypePk());

            // Only the map, service alerts and settings tabs are shown
            if (!tabType.getAlias().equalsIgnoreCase("map")
                    && !tabType.getAlias().equalsIgnoreCase("service_alerts")
                    && !tabType.getAlias().equalsIgnoreCase("settings"))
                continue;

            // Otherwise instantiate the view
            TabBarItem tabBarItem = (TabBarItem) layoutinflater.inflate(R.layout.tab_bar_item_layout, null);

            // Bind the data
            tabBarItem.bind(application, this, tabClickListener, longClickListener, tab);

            // Add to the items
            items.add(tabBarItem);
        }

        //
        // Request a layout since we have new items
        needsRelayout = false;
        requestLayout();
    }

    /**
     * Marks only the given item as selected, and lights the More item when the selected tab sits
     * in the grid (index >= topRowCount). A tab with content is shown through RootActivity and
     * added to history once. A tab without content is marked unavailable instead, and the previous
     * selection is restored.
     */
    final void selectItem(TabBarItem item) {
        TabBarItem previousItem = getSelectedItem();
        int index = 0;
        do {

            if (index >= items.size()) {
                break;
            }

            TabBarItem current = (TabBarItem) items.get(index);
            current.setSelected(current == item);
            if (current.isSelected() && moreItem != null) {
                moreItem.setSelected(index >= topRowCount);
            }
            index++;
        } while (true);

        if (expanded && item.hasContent()) {
            // setExpanded toggles, so selecting a tab with content while the grid is open closes
            // it with animation.
            setExpanded(true);
        }
        if (item.hasContent() && !history.contains(item)) {
            history.addLast(item);
        }
        if (item.hasContent()) {
            RootActivity.getInstance().showActivityRecord(item.getActivityRecord());
        } else {
            previousItem.setSelected(true);
            item.setSelected(false);
            item.markUnavailable();
        }
    }

    /**
     * Replaces items with a copy of the list and lays them out at once, using topRowCount from the
     * last measure.
     */
    public final void setItems(List list) {
        items = new Vector(list);
        layoutItems();
    }

    /**
     * Toggles between the tab row and the grid; the argument only chooses whether to animate.
     * Requests are ignored while animating, before loadTabs has made the More item, or with no
     * items.
     */
    public final void setExpanded(boolean animate) {
        if (animating || moreItem == null || hideHandler == null || getSelectedItem() == null) {
            return;
        }

        hideHandler.removeCallbacks(autoHideTask);
        boolean expanding = !expanded;
        // More stays lit while the grid opens. When it closes, More stays lit only if the selected
        // tab is a grid item (not in text mode).
        moreItem.setSelected(expanding || !getSelectedItem().isTextMode());

        // Without animation, the state flips at once, and the new position comes from onMeasure on
        // the requested layout.
        if (!animate) {
            expanded = !expanded;
            requestLayout();
            TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, 0.0F);
            animation.setDuration(1L);
            startAnimation(animation);
            return;
        }

        TranslateAnimation slideAnimation = null;
        if (expanding) {
            // Moves by the measured height minus the tab row and handle. For example, 800 px
            // measured with 45 px tabs and a 15 px handle slides up 740 px; collapsing slides the
            // same distance down.
            slideAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -getMeasuredHeight() + tabHeight + (handleVisible ? handleHeight : 0));
        } else {
            slideAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, getMeasuredHeight() - tabHeight - (handleVisible ? handleHeight : 0));
        }
        slideAnimation.setInterpolator(new AccelerateInterpolator(1.0F));
        slideAnimation.setAnimationListener(new TabBarMoreAnimListener(this));
        slideAnimation.setDuration(450L);
        // Blocks further toggles and slides until changeVisibility clears animating.
        animating = true;
        startAnimation(slideAnimation);
    }

    /**
     * Returns the first selected item, or item 0 when none is selected. It returns null only when
     * there are no items.
     */
    public final TabBarItem getSelectedItem() {
        if (items == null || items.size() == 0) {
            return null;
        }

        for (int i = 0; i < items.size(); i++) {
            TabBarItem item = (TabBarItem) items.get(i);
            if (item.isSelected()) {
                return item;
            }
        }
        return (TabBarItem) items.get(0);
    }

    /**
     * Indexes out of range fall back to tab 0. Selection goes through performClick so the item's
     * click listener runs, and any exception is logged rather than thrown.
     */
    public final void selectTab(int i) {
        if (items == null || items.size() == 0) {
            return;
        }

        if (i > items.size() - 1 || i < 0) {
            i = 0;
        }
        try {
            TabBarItem item = (TabBarItem) items.get(i);
            item.performClick();
        } catch (Exception exception) {
            AppLog.errorWithThrowable("TabBar", (new StringBuilder()).append("Failed to select tab: ").append(i).toString(), exception);
            return;
        }
    }

    public final List<TabBarItem> getItems() {
        return items != null ? items : new ArrayList();
    }

    /**
     * Needs at least two entries: the current tab is dropped and the one before it is selected
     * again. selectItem does not add it twice because it is already in the history. Returns false
     * with fewer than two entries.
     */
    public final boolean goBack() {
        if (history != null && history.size() >= 2) {
            history.removeLast();
            selectItem((TabBarItem) history.getLast());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Needs an active drag view. It switches off the dragged tab's active background, stops touch
     * interception and cancels any edge scroll.
     */
    public final void removeDragView() {
        ((TabBarItem) dragView.getItem().getTag()).setBackgroundActive(false);
        dragging = false;
        removeView(dragView);
        dragView = null;
        cancelEdgeScroll();
    }

    /**
     * Slides the bar by one tab height, down normally and up when flipped. Refused while animating
     * or while the grid is open.
     */
    public final void slideOut() {
        if (animating || expanded) {
            return;
        }
        hideHandler.removeCallbacks(autoHideTask);
        TranslateAnimation animation = null;
        if (flipped) {
            animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -tabHeight);
        } else {
            animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, tabHeight);
        }
        animation.setInterpolator(new AccelerateInterpolator(1.0F));
        animation.setAnimationListener(new TabBarToggleAnimListener(this));
        animation.setDuration(250L);
        animating = true;
        startAnimation(animation);
    }

    /**
     * Restarts the 2.5 s auto-hide countdown, replacing any earlier one. Does nothing when the
     * handle is hidden.
     */
    public final void scheduleAutoHide() {
        if (handleVisible) {
            hideHandler.removeCallbacks(autoHideTask);
            hideHandler.postDelayed(autoHideTask, 2500L);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Each tab is unregistered from the Application's listeners before the view leaves the
        // window.
        Iterator iterator = items.iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            TabBarItem item = (TabBarItem) iterator.next();
            Application.getInstance().removeListener(item);
        } while (true);

        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        lastEvent = event;
        AppLog.debug("TabBar", "Motion Event");
        // Takes the touch stream away from the children only while dragging, so onTouchEvent can
        // pass it to the drag view.
        return dragging;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Check handle
        if (handleVisible) {
            // The handle is centred horizontally at the very top. The tab row and pager follow
            // below it, offset by its height when it is shown.
            int handleLeft = (width - handleView.getMeasuredWidth()) / 2;
            handleView.layout(handleLeft, 0, handleLeft + handleView.getMeasuredWidth(), handleView.getMeasuredHeight());
        }

        // Check handle padding
        int handleOffset = handleVisible ? handleHeight : 0;

        // Tab row
        tabRow.layout(0, handleOffset, getMeasuredWidth(), tabHeight + handleOffset);

        // Handle page control
        int pageControlHeight = pageControl != null ? pageControl.getMeasuredHeight() : 0;

        //
        if (pageControl != null) {
            int pageControlWidth = pageControl.getMeasuredWidth();
            int pageControlLeft = getWidth() / 2 - pageControlWidth / 2;
            // The page dots are centred horizontally and end at the bottom edge given by height.
            pageControl.layout(pageControlLeft, height - pageControlHeight, pageControlLeft + pageControlWidth, height);
        }

        // Handle the pager
        pager.layout(0, handleOffset + tabHeight, getMeasuredWidth(), handleOffset + height);

        // Handle the dragging view
        if (dragView != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dragView.getLayoutParams();
            dragView.layout(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
        }

        // Mark ready for dragging
        dragReady = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        int specHeight = MeasureSpec.getSize(heightMeasureSpec);
        // height adds the handle to the given height, so an 800 px spec with a 15 px handle
        // measures 815.
        height = specHeight + (handleVisible ? handleHeight : 0);
        width = specWidth;
        maxItemsPerRow = width / (tabWidth + 6);
        // Position the bar so that only the tab row shows unless expanded
        int topMargin = expanded ? 0 - (handleVisible ? handleHeight : 0) : specHeight - (handleVisible && flipped ? 0 : tabHeight) - (handleVisible ? handleHeight : 0);
        setLayoutParams(new AbsoluteLayoutParams(-1, -2, 0, topMargin));

        if (items != null) {
            // With more tabs than fit across, one slot goes to More: 9 fitting and 12 tabs gives
            // topRowCount 8 and 4 tabs in the grid. Otherwise every tab stays in the row.
            hasMoreItem = maxItemsPerRow < items.size();
            topRowCount = hasMoreItem ? maxItemsPerRow - 1 : items.size();
            layoutItems();
        }

        if (handleVisible) {
            int handleWidthSpec = MeasureSpec.makeMeasureSpec(specWidth, MeasureSpec.AT_MOST);
            int handleHeightSpec = MeasureSpec.makeMeasureSpec(handleHeight, MeasureSpec.EXACTLY);
            handleView.measure(handleWidthSpec, handleHeightSpec);
        }

        int widthSpec = MeasureSpec.makeMeasureSpec(specWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(tabHeight, MeasureSpec.EXACTLY);
        tabRow.measure(widthSpec, heightSpec);

        if (pageControl != null) {
            widthSpec = MeasureSpec.makeMeasureSpec(specWidth, MeasureSpec.UNSPECIFIED);
            heightSpec = MeasureSpec.makeMeasureSpec(DisplayUtil.dpToPx(12, application), MeasureSpec.EXACTLY);
            pageControl.measure(widthSpec, heightSpec);
        }

        widthSpec = MeasureSpec.makeMeasureSpec(specWidth, MeasureSpec.EXACTLY);
        // The pager gets the height below the tab row, less the page dots when they exist.
        heightSpec = MeasureSpec.makeMeasureSpec((specHeight - tabHeight) - (pageControl == null ? 0 : pageControl.getMeasuredHeight()), MeasureSpec.EXACTLY);
        pager.measure(widthSpec, heightSpec);

        if (dragView != null) {
            widthSpec = MeasureSpec.makeMeasureSpec(dragView.getLayoutParams().width, MeasureSpec.EXACTLY);
            heightSpec = MeasureSpec.makeMeasureSpec(dragView.getLayoutParams().height, MeasureSpec.EXACTLY);
            dragView.measure(widthSpec, heightSpec);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        lastEvent = event;
        boolean handled = false;
        // While dragging, every event goes to the drag view and is reported as handled.
        if (dragging) {
            dragView.onTouchEvent(event);
            handled = true;
        } else {
            handled = super.onTouchEvent(event);
        }
        return handled;
    }
}
