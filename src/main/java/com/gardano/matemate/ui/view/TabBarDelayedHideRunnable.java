/*
 * Slides the tab bar out when run, but only if it is not flipped.
 */
package com.gardano.matemate.ui.view;

final class TabBarDelayedHideRunnable
  implements Runnable
{
  private TabBar tabBar;

  TabBarDelayedHideRunnable(TabBar tabBar)
  {
    this.tabBar = tabBar;
  }

  public final void run()
  {
    if (!this.tabBar.flipped)
      this.tabBar.slideOut();
  }
}
