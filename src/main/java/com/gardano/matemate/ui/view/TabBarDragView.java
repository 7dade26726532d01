/*
 * Holds a highlighted tab item that follows the finger while a tab is dragged. The tab bar creates
 * it and adds it. Its touch events are passed back to the tab bar, which moves it or removes it.
 */
package com.gardano.matemate.ui.view;

import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.gardano.matemate.Application;

public final class TabBarDragView extends LinearLayout
{
  private Application application;
  private TabBarItem item;
  private TabBar tabBar;

  public TabBarDragView(Application application, TabBar tabBar, TabBarItem item)
  {
    super(application);
    this.application = application;
    this.item = item;
    this.tabBar = tabBar;
    // -1 is MATCH_PARENT, so the item fills the drag view.
    item.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    item.forceHighlight();
    addView(item);
  }

  public final TabBarItem getItem()
  {
    return this.item;
  }

  public final boolean onTouchEvent(MotionEvent motionEvent)
  {
    // Up and cancel end the drag. Every other action moves the view.
    if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
      this.tabBar.removeDragView();
    else
      this.tabBar.moveDragView((int)motionEvent.getX(), (int)motionEvent.getY());
    return true;
  }
}
