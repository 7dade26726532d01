/*
 * Checked exception that carries a message about storage that cannot be used.
 */
package com.gardano.android.nycsubwaymap;

public final class StorageException extends Exception
{

    public StorageException(String message)
    {
        super(message);
    }
}
