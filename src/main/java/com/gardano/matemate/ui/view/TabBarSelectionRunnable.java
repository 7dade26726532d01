/*
 * Moves the pager to the tab bar's stored target page. It then finishes the page change and
 * cancels edge scrolling, in that order.
 */
package com.gardano.matemate.ui.view;

final class TabBarSelectionRunnable
  implements Runnable
{
  private TabBar tabBar;

  TabBarSelectionRunnable(TabBar tabBar)
  {
    this.tabBar = tabBar;
  }

  public final void run()
  {
    PagedScrollView pager = this.tabBar.pager;
    int page = this.tabBar.targetPage;
    pager.setCurrentPage(page);
    this.tabBar.finishPageChange();
    this.tabBar.cancelEdgeScroll();
  }
}
