/*
 * Unchecked exception raised while loading a DatabaseRecord, carrying the record involved along
 * with the message and an optional cause.
 */
package com.gardano.matemate.data.database;

public final class DatabaseRecordException extends RuntimeException {

    private DatabaseRecord record;
    public DatabaseRecordException(DatabaseRecord record, String detailMessage) {
        super(detailMessage);
        this.record = record;
    }
    public DatabaseRecordException(DatabaseRecord record, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.record = record;
    }
}
