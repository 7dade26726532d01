/*
 * Checked exception carrying a message for storage selection and preparation failures.
 */
package com.gardano.matemate.storage;

public final class StorageException extends Exception {

	public StorageException(String msg) {
		super(msg);
	}

}
