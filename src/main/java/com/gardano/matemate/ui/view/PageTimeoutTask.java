/*
 * Runnable that makes the given TutorialView's page and background containers visible if the page
 * container is hidden, logs the timeout, and advances the tutorial page.
 */
package com.gardano.matemate.ui.view;

import android.view.View;

import com.gardano.matemate.logging.AppLog;

final class PageTimeoutTask implements Runnable
{
    private TutorialView tutorialView;

    PageTimeoutTask(TutorialView view)
    {
        tutorialView = view;
    }

    public void run()
    {
        if (tutorialView.pageContainer.getVisibility() != View.VISIBLE)
        {
            tutorialView.pageContainer.setVisibility(View.VISIBLE);
            tutorialView.backgroundContainer.setVisibility(View.VISIBLE);
        }
        AppLog.verbose("TutorialView", "Timeout changing page");
        tutorialView.changePage();
    }
}
