/*
 * When the expand or collapse animation ends, toggles the tab bar's expanded flag and requests a
 * new layout. A zero translation of one millisecond then resets the animated offset, and
 * visibility is updated before auto hide is scheduled.
 */
package com.gardano.matemate.ui.view;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

final class TabBarMoreAnimListener
  implements Animation.AnimationListener
{
  private TabBar tabBar;

  TabBarMoreAnimListener(TabBar tabBar)
  {
    this.tabBar = tabBar;
  }

  public final void onAnimationEnd(Animation animation)
  {
    this.tabBar.expanded = !this.tabBar.expanded;
    this.tabBar.requestLayout();
    TranslateAnimation resetAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, 0.0F);
    resetAnimation.setDuration(1L);
    this.tabBar.startAnimation(resetAnimation);
    this.tabBar.changeVisibility();
    this.tabBar.scheduleAutoHide();
  }

  public final void onAnimationRepeat(Animation animation)
  {
  }

  public final void onAnimationStart(Animation animation)
  {
  }
}
