/*
 * Runnable that calls layoutPages on the given PagedScrollView whenever it runs.
 */
package com.gardano.matemate.ui.view;

final class DeferredRunnable implements Runnable {
    private PagedScrollView target;

    DeferredRunnable(PagedScrollView scrollTarget) {
        target = scrollTarget;
    }

    public void run() {
        target.layoutPages();
    }
}
