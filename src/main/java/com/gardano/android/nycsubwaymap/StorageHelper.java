/*
 * Chooses and remembers the directory that holds the downloaded map data. getStorageRoot either
 * checks and reuses the root saved in preferences, or scans fixed candidate locations, keeps those
 * that pass isViableStorage, and in the first one that works creates the data subdirectory and a
 * .nomedia marker; that root is then saved. The returned path always ends in a slash, so callers
 * such as MapTile and getTempDirectory append names to it directly.
 */
package com.gardano.android.nycsubwaymap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import com.gardano.matemate.logging.AppLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

public final class StorageHelper
{

    public static String getNoStorageMessage(final Context context)
    {
        return context.getString(R.string.old_storage_none_available, 50L);
    }
    
    /**
     * Appends a separator, the fixed hidden subdirectory name and a trailing slash to root.
     */
    private static String buildNycmateDirPath(final String root)
    {
        return new StringBuilder(root).append(java.io.File.separatorChar).append(".nycmate/").toString();
    }
    
    /**
     * Deletes children depth first, before the directory itself, because File.delete fails on a
     * directory that still has entries; a path that does not exist is a no-op.
     */
    public static void deleteRecursively(final File directory)
    {
        if(directory.exists())
        {
            AppLog.verbose("StorageHelper", "Deleting Directory: " + directory.getAbsolutePath());

            if(directory.isDirectory())
            {
                for(final File child : directory.listFiles())
                {
                    deleteRecursively(child);
                }
            }

            directory.delete();
        }
    }

    public static String getStorageRoot(final Context context) throws StorageException
    {
        String nycmateDirPath = null;

        final SharedPreferences prefs = context.getSharedPreferences("com.gardano.android.nycmate.preferences",
                                                               Context.MODE_PRIVATE);
        
        // The saved value is the mount root, not the subdirectory, so the subdirectory path is
        // rebuilt from it here.
        final String pathPref = prefs.getString("storage_path", "");

        if(pathPref != null && pathPref.trim().length() > 0)
        {
            nycmateDirPath = buildNycmateDirPath(pathPref);
            // This branch never falls back to scanning: if the saved location stops being viable,
            // the caller gets a StorageException.
            if (!isViableStorage(nycmateDirPath))
            {
                throw new StorageException(context.getString(R.string.old_storage_current_error, 50L, nycmateDirPath));
            }
        }
        else
        {
            String storageRootToUse = null;
            try
            {
                //Collect candidate storage locations
                final LinkedList<String> availableStorages = new LinkedList<String>();
                // Candidates are tried in this order, which decides which one wins when several of
                // them work.
                final String[] possibleStoragePaths = {Environment.getExternalStorageDirectory().getAbsolutePath(),
                    context.getFilesDir().getAbsolutePath(),
                    "/emmc",
                    android.provider.MediaStore.Images.Media.getContentUri("phoneStorage").toString()};
    
                for (String mountPoint : possibleStoragePaths)
                {
                    final File mountPointFile= new File(mountPoint);
                    if (mountPointFile.exists() && mountPointFile.canWrite())
                    {
                        final File possibleNycmateDir = new File(buildNycmateDirPath(mountPointFile.getAbsolutePath()));
                        if (possibleNycmateDir.exists())
                        {
                            AppLog.debug("StorageHelper", "Found an existing nycmate directory, using " + mountPointFile.getAbsolutePath());
                            // A location that already holds the data subdirectory goes to the
                            // front and ends the scan, so existing downloads are reused rather
                            // than duplicated elsewhere.
                            availableStorages.addFirst(mountPointFile.getAbsolutePath());
                            break;
                        }
                        else
                        {
                            availableStorages.add(mountPointFile.getAbsolutePath());
                        }
                    }
                }
    
                // Iterates over a copy so that removing entries from the list does not raise
                // ConcurrentModificationException.
                for(final String storageLocation : new ArrayList<String>(availableStorages))
                {
                    if (!isViableStorage(storageLocation))
                    {
                        availableStorages.remove(storageLocation);
                    }
                }
    
                for(final String storageLocation : availableStorages)
                {
                    try
                    {
                        final File storageRoot = new File(buildNycmateDirPath(storageLocation));
                        // A root is used only once both the subdirectory and its .nomedia marker
                        // exist; the marker keeps Android's media scanner from indexing the tile
                        // images.
                        if (storageRoot.exists() || storageRoot.mkdirs())
                        {
                            final File nomedia = new File(storageRoot, ".nomedia");
                            if (nomedia.exists() || nomedia.createNewFile())
                            {
                                storageRootToUse = storageLocation;
                                break;
                            }
                        }
                        else
                        {
                            AppLog.verbose("StorageHelper", "Failed to create directory: " + storageRoot.getAbsolutePath());
                        }
                    }
                    catch (Exception e)
                    {
                        AppLog.errorWithThrowable("StorageHelper", "Failed to check: " + storageLocation, e);
                    }
                }
            }
            catch (Exception e)
            {
                AppLog.logError("StorageHelper", "Failed to get available options");
            }
    
            // Still null when no candidate passed, and also when collecting the candidates threw.
            if(storageRootToUse == null)
            {
                throw new StorageException(getNoStorageMessage(context));
            }
        
            final SharedPreferences.Editor editor = context.getSharedPreferences("com.gardano.android.nycmate.preferences",
                                                                           Context.MODE_PRIVATE).edit();
            // Saving the root sends later calls down the preference branch above, skipping the
            // scan; for example, if only the app files directory works, that directory is saved
            // and its subdirectory path is returned.
            editor.putString("storage_path", storageRootToUse);
            editor.commit();
    
            AppLog.debug("StorageHelper", "Storage Root Directory = " + storageRootToUse);
    
            nycmateDirPath = buildNycmateDirPath(storageRootToUse);
        }
    
        return nycmateDirPath;
    }

    /**
     * Treats a directory as usable when a marker file can be created in it and at least 51200000
     * bytes are free; a false result from createNewFile, or an IOException, rejects it.
     */
    private static boolean isViableStorage(final String directoryPath)
    {
        final File dotFile = new File(directoryPath, ".mmtest");

        //Check if the storage location is writable
        try
        {
            //Check if it can be written to
            final boolean worked = dotFile.createNewFile();
            if (!worked)
            {
                return false;
            }
        }
        catch (IOException e)
        {
            AppLog.verboseWithThrowable("StorageHelper", "Directory is not viable storage: " + directoryPath, e);
            return false;
        }

        // The marker only proved the directory is writable, so it is removed straight away.
        dotFile.delete();

        //Check if it has enough free space
        final StatFs stats = new StatFs(directoryPath);
        // Both factors are widened to long before multiplying so large volumes do not overflow
        // int; for example, 4096-byte blocks times 1,000,000 blocks is 4,096,000,000, which is
        // beyond int's range.
        final long availableSpace = (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
        
        // The log divides by 1000 times 1024, so the 51200000-byte limit below shows as 50, the
        // same figure passed to the storage error messages.
        AppLog.verbose("StorageHelper", directoryPath + " has " + availableSpace / (1000 * 1024) + "MB available");
        
        if(availableSpace < 51200000L)
        {
            AppLog.logError("StorageHelper", "No enough space, minimum required is: 51200000");
            return false;
        }

        return true;
    }
    
    /**
     * Returns a temp folder inside the storage root as an absolute path ending in a slash,
     * creating it if absent; a StorageException from the root lookup passes through.
     */
    public static String getTempDirectory(final Context context) throws StorageException
    {
        final File tempDir = new File(getStorageRoot(context) + "temp");
        if(!tempDir.exists())
        {
            tempDir.mkdirs();
        }
        
        AppLog.debug("StorageHelper", "Temp directory = " + tempDir.getAbsolutePath());
        
        return tempDir.getAbsolutePath() + "/";
    }
    
}
