/*
 * Unchecked exception raised when a DatabaseRecord cannot be hydrated, keeping a reference to the
 * record that failed.
 */
package com.gardano.matemate.database;

public final class RecordException extends RuntimeException {

	private DatabaseRecord record;

	public RecordException(DatabaseRecord record, String detailMessage) {
		super(detailMessage);

		this.record = record;
	}

	public RecordException(DatabaseRecord record, String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		this.record = record;
	}

}
