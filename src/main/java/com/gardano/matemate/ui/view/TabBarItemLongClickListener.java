/*
 * On a long press while the tab bar is expanded, marks the pressed item as active. It then builds
 * a copy of the item and wraps the copy in a drag view that is placed over the original and added
 * to the tab bar. When the bar is not expanded it returns false, so the long press is left
 * unconsumed.
 */
package com.gardano.matemate.ui.view;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.gardano.android.nycsubwaymap.R;

final class TabBarItemLongClickListener
  implements View.OnLongClickListener
{
  private TabBar tabBar;

  TabBarItemLongClickListener(TabBar tabBar)
  {
    this.tabBar = tabBar;
  }

  public final boolean onLongClick(View view)
  {
    boolean result = false;
    if (this.tabBar.expanded)
    {
        TabBarItem item = (TabBarItem)view;
        item.setBackgroundActive(true);
        this.tabBar.highlightTab();

        // copy of the pressed item that follows the finger
        TabBarItem dragViewItem = (TabBarItem)LayoutInflater.from(this.tabBar.application).inflate(R.layout.tab_bar_item_layout, null);
        dragViewItem.bind(this.tabBar.application, this.tabBar, this.tabBar.tabClickListener, this.tabBar.longClickListener, item.getTabDefinition());
        dragViewItem.setTextMode(item.isTextMode());
        // The tag links the copy back to the item it was made from.
        dragViewItem.setTag(item);

        this.tabBar.dragView = new TabBarDragView(this.tabBar.application, this.tabBar, dragViewItem);

        // The drag view takes the original's measured size, so the copy covers it exactly.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(item.getMeasuredWidth(), item.getMeasuredHeight());
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        this.tabBar.dragView.setLayoutParams(params);
        TabBar bar = this.tabBar;
        // moveDragView gets the centre of the item's screen rectangle. For example, left 100,
        // width 80, top 300 and height 60 give (140, 330).
        int centerX = rect.left + params.width / 2;
        int top = rect.top;
        int halfHeight = params.height / 2;
        bar.moveDragView(centerX, top + halfHeight);
        this.tabBar.addView(this.tabBar.dragView);

        result = true;
    }
    return result;
  }
}
