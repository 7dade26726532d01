package com.gardano.matemate.bundle;

/**
 * Observer notified once a task completes
 * 
 */
public interface TaskObserver extends TaskListener {

}
