/*
 * Uses the clicked view's id as a page index. It marks that page dot and scrolls the tab bar's
 * pager to the page.
 */
package com.gardano.matemate.ui.view;

import android.view.View;

final class TabBarItemClickListener
  implements View.OnClickListener
{
  private TabBar tabBar;

  TabBarItemClickListener(TabBar tabBar)
  {
    this.tabBar = tabBar;
  }

  public final void onClick(View view)
  {
    int page = view.getId();
    this.tabBar.selectPageDot(page);
    this.tabBar.pager.setCurrentPage(page);
  }
}
