package com.gardano.matemate.ui.view;

/**
 * This provides a interface for objects to listen to page changed and respond
 */
public interface PageChangeListener {
    /**
     * Receives the page number passed on each page change.
     */
    public void onPageChanged(int pageNumber);
}
