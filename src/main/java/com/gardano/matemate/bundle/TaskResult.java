/*
 * Bundles a finished task's status code, optional message and payload together with the task that
 * produced them; only status 1 counts as success, and every other value counts as failure.
 */
package com.gardano.matemate.bundle;

/**
 * Holds the result of any executed task
 * 
 * 
 */
public final class TaskResult {

	private TaskMarker task;
	private int status;
	private Object payload;
	private String message;

	public TaskResult(final TaskMarker task, int status, final String message, final Object payload) {
		this.task = task;
		this.status = status;
		this.payload = payload;
		this.message = message;
	}

	/**
	 * Status 1 means success, 0 means failure
	 */
	public final boolean isSuccess() {
		return status == 1;
	}

	public final int getStatus() {
		return status;
	}
	
	public final Object getPayload() {
		return payload;
	}

}
