/*
 * Unchecked exception for failures while building a MapRecord, holding the record with the message
 * and an optional cause.
 */
package com.gardano.matemate.data.map;

public final class MapRecordException extends RuntimeException {
    public MapRecordException(MapRecord record, String s) {
        super(s);
        this.record = record;
    }

    public MapRecordException(MapRecord record, String s, Throwable cause) {
        super(s,cause);
        this.record = record;
    }

    private MapRecord record;
}
