/*
 * Expands the tab bar on click when it is collapsed or the selected item has content. Otherwise
 * the click does nothing.
 */
package com.gardano.matemate.ui.view;

import android.view.View;

import com.gardano.matemate.logging.AppLog;

final class TabBarMoreClickListener
  implements View.OnClickListener
{
  private TabBar tabBar;

  TabBarMoreClickListener(TabBar tabBar)
  {
    this.tabBar = tabBar;
  }

  public final void onClick(View view)
  {
    AppLog.verbose("TabBar", "More clicked");
    if ((this.tabBar.getSelectedItem().hasContent()) || (!this.tabBar.expanded))
      this.tabBar.setExpanded(true);
  }
}
