package com.gardano.matemate.bundle;

/**
 * Listener notified once a task completes
 * 
 */
public interface TaskListener {

	/**
	 * Called upon task completion
	 * 
	 * @param result
	 *            the result object
	 */
	public void onComplete(final TaskResult result);
}
