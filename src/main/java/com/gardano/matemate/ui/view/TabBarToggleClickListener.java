/*
 * Slides the tab bar out on every click, no matter which view was clicked.
 */
package com.gardano.matemate.ui.view;

import android.view.View;

final class TabBarToggleClickListener
  implements View.OnClickListener
{
  private TabBar tabBar;

  TabBarToggleClickListener(TabBar tabBar)
  {
    this.tabBar = tabBar;
  }

  public final void onClick(View view)
  {
    this.tabBar.slideOut();
  }
}
