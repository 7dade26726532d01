/*
 * When the toggle animation ends, flips the tab bar's flipped flag and requests a new layout. Auto
 * hide is scheduled only when the result is unflipped. A zero translation of one millisecond
 * clears the animated offset before visibility is updated.
 */
package com.gardano.matemate.ui.view;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

final class TabBarToggleAnimListener
  implements Animation.AnimationListener
{
  private TabBar tabBar;

  TabBarToggleAnimListener(TabBar tabBar)
  {
    this.tabBar = tabBar;
  }

  public final void onAnimationEnd(Animation animation)
  {
    this.tabBar.flipped = !this.tabBar.flipped;
    this.tabBar.requestLayout();
    if (!this.tabBar.flipped)
      this.tabBar.scheduleAutoHide();
    TranslateAnimation resetAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, 0.0F);
    resetAnimation.setDuration(1L);
    this.tabBar.startAnimation(resetAnimation);
    this.tabBar.changeVisibility();
  }

  public final void onAnimationRepeat(Animation animation)
  {
  }

  public final void onAnimationStart(Animation animation)
  {
  }
}
