/*
 * Runnable that logs a frame-change timeout, then tells the given TutorialView to change its
 * frame.
 */
package com.gardano.matemate.ui.view;

import com.gardano.matemate.logging.AppLog;

final class FrameTimeoutTask implements Runnable
{
    private TutorialView tutorialView;

    FrameTimeoutTask(TutorialView view)
    {
        tutorialView = view;
    }

    public void run()
    {
        AppLog.verbose("TutorialView", "Timeout changing frame");
        tutorialView.changeFrame();
    }
}
