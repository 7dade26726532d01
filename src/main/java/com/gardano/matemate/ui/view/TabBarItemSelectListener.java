/*
 * Forwards each click to the tab bar's selectItem. The clicked view must be a TabBarItem for the
 * cast to work.
 */
package com.gardano.matemate.ui.view;

import android.view.View;

final class TabBarItemSelectListener
  implements View.OnClickListener
{
  private TabBar tabBar;

  TabBarItemSelectListener(TabBar tabBar)
  {
    this.tabBar = tabBar;
  }

  public final void onClick(View view)
  {
    this.tabBar.selectItem((TabBarItem)view);
  }
}
