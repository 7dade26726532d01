/*
 * Chooses and prepares the on-disk location for the app's bundle data and builds paths beneath it.
 * selectStorageRoot either re-checks the root saved in PreferenceHelper or probes candidate mounts
 * through getAvailableStorageDirs and isStorageViable. On a new choice it creates the app folders
 * with .nomedia markers, saves the largest candidate and returns its app subdirectory.
 * getBundleDirectory, ensureDirectory, getFilePath and getTempDirectory all build on that result.
 * Checked StorageExceptions are rethrown through sneakyThrow, so they can escape without being
 * declared.
 */
package com.gardano.matemate.storage;

import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import com.gardano.android.nycsubwaymap.R;
import com.gardano.matemate.Application;
import com.gardano.matemate.logging.AppLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class StorageHelper {

	/**
	 * Must be set before any path is built, since getAppDirectory appends it after a separator and
	 * getStorageSubdir appends the bundle alias directly after it.
	 */
	public static String storageSubdir;


	/**
	 * Makes sure directoryName exists under the bundle directory and returns the absolute path of
	 * filePath inside it; the file itself is not created.
	 */
	public static String getFilePath(Application application, String directoryName, String filePath) throws StorageException {
		String dirPath = ensureDirectory(application, directoryName);
		File file = new File(dirPath + File.separator + filePath);
		return file.getAbsolutePath();
	}

	/**
	 * Returns <bundle dir>/name; the mkdirs result is not checked, so the path comes back either
	 * way.
	 */
	public static String ensureDirectory(Application application, String name) throws StorageException {

		String path = getBundleDirectory(application);

		File libFile = new File(path + File.separator + name);
		//noinspection ResultOfMethodCallIgnored
		libFile.mkdirs();

		return path + File.separator + name;
	}


	/**
	 * Yields storagePath + separator + storageSubdir.
	 */
	private static String getAppDirectory(String storagePath) {
		StringBuilder sb = new StringBuilder(storagePath);
		sb.append(File.separatorChar).append(storageSubdir);
		return sb.toString();

	}

	/**
	 * Maps each viable storage directory to a picker label such as "<label> (1000 MB Free)". The
	 * label is looked up by exact path in displayNames, and a path with no entry prints as "null"
	 * in the label.
	 */
	public static Map getStorageOptions(Application application) {


		try {
			Map displayNames = new HashMap();
			displayNames.put(Environment.getExternalStorageDirectory().getAbsolutePath(),
					application.getString(R.string.storage_type_external));
			displayNames.put(application.getFilesDir().getAbsolutePath(),
					application.getString(R.string.storage_type_internal));

			displayNames.put("/mnt/emmc", application.getString(R.string.storage_type_emmc));
			displayNames.put("/emmc", application.getString(R.string.storage_type_emmc));

			displayNames.put(MediaStore.Images.Media.getContentUri("phoneStorage").toString(), application.getString(R.string.storage_type_phone));


			displayNames.put("/mnt/sdcard", application.getString(R.string.storage_type_sdcard));
			displayNames.put("/sdcard", application.getString(R.string.storage_type_sdcard));

			Map names = new HashMap();

			List dirs = getAvailableStorageDirs(application);
			for (Object dir1 : dirs) {

				String dir = (String)dir1;
				// Skips null entries and the literal text "null".
				if ((dir != null) && (!"null".equalsIgnoreCase(dir))) {
					String label = (String) displayNames.get(dir);
					StatFs stats = new StatFs(dir);

					// The long cast keeps large block counts from overflowing int. Dividing by
					// 1,024,000 gives the MB figure: 250,000 free blocks of 4096 bytes are
					// 1,024,000,000 bytes, which shows as 1000 MB.
					long bavailable = ((long) stats.getBlockSize() * stats.getFreeBlocks()) / 1024000L;
					String name = String.format("%s (%d MB Free)", new Object[]{label, bavailable});

					AppLog.verbose("StorageHelper", "Storage option: " + name);
					names.put(dir, name);
				}
			}
			// With no usable option, builds a message listing each existing candidate's path and
			// free MB and throws it.
			if (names.size() == 0) {
				String[] available = getCandidateStoragePaths(application);

				StringBuilder sb = new StringBuilder();
				sb.append(application.getString(R.string.storage_no_option_error));

				for (String s : available) {

					File dir = new File(s);
					if (dir.exists()) {
						StatFs stats = new StatFs(dir.getAbsolutePath());
						long bavailable = ((long) stats.getBlockSize() * stats.getFreeBlocks()) / 1024000L;
						sb.append(application.getString(R.string.storage_no_option_error_item,
								dir.getAbsolutePath(), bavailable));
					}
				}

				throw new Exception(sb.toString());
			}
			return names;
		} catch (Exception e) {
			// sneakyThrow lets the checked exception escape unchanged although this method
			// declares none.
			throw sneakyThrow(e);
		}
	}

	/**
	 * Depth-first, so a directory's children are deleted before the directory itself, because
	 * File.delete does not remove a non-empty directory.
	 */
	public static void deleteRecursively(File file) {
		if (file.exists()) {
			AppLog.verbose("StorageHelper", "Deleting Directory: " + file.getAbsolutePath());

			if (file.isDirectory()) {

				File[] files = file.listFiles();
				for (File dirFile : files) {
					deleteRecursively(dirFile);
				}
			}

			file.delete();
		}

	}

	/**
	 * Joins the app directory and the bundle alias with no separator between them.
	 */
	private static String getStorageSubdir(Application application, String storageRoot) {
		return new StringBuilder(getAppDirectory(storageRoot)).append(application.getBundleAlias()).toString();
	}

	/**
	 * Returns false when no root is saved and throws when one is saved but its app folder is
	 * missing, so true means saved and present; unlike selectStorageRoot, it does not test
	 * writability or space.
	 */
	public static boolean isCurrentStorageValid(Application application) throws StorageException {
		String storageRoot = PreferenceHelper.getStoragePath(application);
		boolean enoughSpace = ((storageRoot != null) && (storageRoot.trim().length() > 0));
		if (enoughSpace) {
			String storageDir = getStorageSubdir(application, storageRoot);


			File file = new File(storageDir);
			if (!file.exists())
				throw new StorageException(application.getString(R.string.storage_current_error,50L,storageDir));
		}
		return enoughSpace;

	}

	/**
	 * Viable means a .mmtest probe file can be created and removed and at least 51,200,000 bytes
	 * are free; if .mmtest already exists, only the space check runs.
	 */
	private static boolean isStorageViable(String storageRoot) {

		File existingDir = new File(storageRoot);
		File testFile = new File(existingDir,".mmtest");

		/**
		 * Attempt to write a file to the storage directory,
		 * if it should fail, storage is not really available
		 */
		if (!testFile.exists()) {
			try {

				if (!existingDir.exists() && !existingDir.mkdirs()) {
					AppLog.logError("StorageHelper", "Test storage failed to create dir.");
					return false;
				}

				if (testFile.exists())
					//noinspection ResultOfMethodCallIgnored
					testFile.delete();

				if (!testFile.exists() && !testFile.createNewFile()) {
					AppLog.logError("StorageHelper", "Test storage failed to create mmtest.");
					return false;
				}

				//noinspection ResultOfMethodCallIgnored
				testFile.delete();

			} catch (IOException e) {
				AppLog.verboseWithThrowable("StorageHelper",
						"Directory is not viable storage: " + storageRoot, e);
				return false;
			}
		}

		StatFs stats = new StatFs(storageRoot);
		// Uses free blocks here, while selectStorageRoot ranks candidates by total block count.
		long bavailable = ((long) stats.getBlockSize() * stats.getFreeBlocks());
		AppLog.verbose("StorageHelper", storageRoot + " has " + bavailable / 1024000L + "MB available");

		// 51,200,000 bytes is 50 of the 1,024,000-byte MB used in the log line, matching the 50L
		// passed into the storage error messages.
		if (bavailable < 51200000L) {
			AppLog.logError("StorageHelper", "Not enough space, minimum required is: 51200000");
			return false;
		}

		return true;
	}

	/**
	 * This function determines where the app will store its data.
	 * If a storage path was saved before, it is verified; otherwise the largest
	 * viable candidate is chosen, prepared and saved.
	 */
    public static String selectStorageRoot(Application application) throws StorageException {

        String storageRoot = PreferenceHelper.getStoragePath(application);

        // A non-blank saved path means a root was chosen earlier.
        boolean enoughSpace = (storageRoot != null) && (storageRoot.trim().length() > 0);
        /**
         * A storage path was already chosen, verify it is still usable
         */
        if (enoughSpace) {

            // The saved value is the root, but the viability probe runs on the app subdirectory
            // below it, which isStorageViable creates if missing.
            String storageDir = getStorageSubdir(application, storageRoot);

            if (!isStorageViable(storageDir)) {
                throw sneakyThrow(new StorageException(application.getString(R.string.storage_current_error,50L,storageDir)));
            }

            storageRoot = storageDir;

        } else {

            try {
                storageRoot = null;

                // Every candidate here has already passed isStorageViable.
                List candidates = getAvailableStorageDirs(application);

                long maxSize = 0L;
                for (Object candidate1 : candidates) {
                    String candidate = (String) candidate1;

                    File appParentDir = new File(getAppDirectory(candidate));
                    File storageDirPath = new File(getStorageSubdir(application, candidate));
                    // A candidate qualifies only if the app folder and the bundle-alias folder
                    // both exist or can be created and each holds a .nomedia file, which keeps the
                    // media scanner out.
                    if ((!appParentDir.exists()) && (!appParentDir.mkdirs())) {
                        AppLog.verbose("StorageHelper", "Failed to create directory: " + appParentDir.getAbsolutePath());
                    } else {
                        if ((!storageDirPath.exists()) && (!storageDirPath.mkdirs())) {
                            AppLog.verbose("StorageHelper", "Failed to create directory: " + storageDirPath.getAbsolutePath());
                        } else {

                            File nomedia = new File(storageDirPath, ".nomedia");
                            if ((!nomedia.exists()) && (!nomedia.createNewFile())) {
                                continue;
                            }

                            nomedia = new File(appParentDir, ".nomedia");
                            if ((!nomedia.exists()) && (!nomedia.createNewFile())) {
                                continue;
                            }

                            StatFs stats = new StatFs(candidate);
                            // Candidates are ranked by total capacity, not free space, so a 32 GB
                            // card beats an 8 GB one even with less free. The null check lets the
                            // first qualifier win even at size 0. Ties go to the earlier
                            // candidate.
                            long bavailable = ((long) stats.getBlockSize() * stats.getBlockCount());

                            if ((maxSize < bavailable) || (storageRoot == null)) {
                                maxSize = bavailable;
                                storageRoot = candidate;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // An IOException from createNewFile, or any other failure, surfaces as a
                // RuntimeException.
                throw new RuntimeException(e);
            }

            if (storageRoot == null) {
                throw sneakyThrow(new StorageException(application.getString(R.string.storage_none_available,50L)));
            }
            // Only the root is saved; the returned value adds the app subdirectory, the same form
            // the saved-path branch returns.
            PreferenceHelper.setStoragePath(application, storageRoot);
            AppLog.debug("StorageHelper", ("Storage Root Directory = " + storageRoot));

            storageRoot = getStorageSubdir(application, storageRoot);
        }

        return storageRoot;
    }

	/**
	 * Creates <storage root>/bundle if missing and returns its absolute path; each call re-runs
	 * selectStorageRoot, including its write and space probe.
	 */
	public static String getBundleDirectory(Application application) throws StorageException {

		String borastDirectory = selectStorageRoot(application);

		File fullPath = new File(borastDirectory, "bundle");
		if (!fullPath.exists())
			if (!fullPath.mkdirs()) {
				throw sneakyThrow(new StorageException("Failed to create bundle directory: " + fullPath.getAbsolutePath()));
			}


		return fullPath.getAbsolutePath();
	}

	public static String getTempDirectory(Application application) throws StorageException {
		File temp = new File(selectStorageRoot(application) + "temp");
		if (!temp.exists())
			temp.mkdirs();

		AppLog.debug("StorageHelper", ("Temp directory = " + temp.getAbsolutePath()));

		// The trailing slash lets callers append a file name directly.
		return temp.getAbsolutePath() + "/";
	}


	/**
	 * The order matters, because getAvailableStorageDirs keeps it apart from moving directories
	 * that already hold the app folder to the front.
	 */
	private static String[] getCandidateStoragePaths(Application application) {
		return new String[]{"/mnt/sdcard",
						Environment.getExternalStorageDirectory().getAbsolutePath(),
						application.getFilesDir().getAbsolutePath(),
						"/mnt/emmc",
						MediaStore.Images.Media.getContentUri("phoneStorage").toString(),


		};

	}

	/**
	 * Keeps candidates that exist and are writable, placing those that already contain the app
	 * directory first so they win ties in selectStorageRoot, then drops any that fail
	 * isStorageViable.
	 */
	private static List getAvailableStorageDirs(Application application) {

		List dirs = new LinkedList();

		String[] dirsToCheck = getCandidateStoragePaths(application);

        for (String dirToCheck : dirsToCheck) {
            File dir = new File(dirToCheck);

            /**
             * Verify the directory exists and we can write to it
             */
            if ((dir.exists()) && (dir.canWrite())) {
                File appDir = new File(getAppDirectory(dir.getAbsolutePath()));
                if (appDir.exists()) {
                    AppLog.debug("StorageHelper", "Found an existing nycmate directory, using " + dir.getAbsolutePath());
                    dirs.add(0, dir.getAbsolutePath());
                } else {
                    dirs.add(dir.getAbsolutePath());
                }
            }
        }

		// Iterates over a copy, because removing from the list inside a for-each over that same
		// list would throw ConcurrentModificationException.
		for (Object dir1 : new ArrayList(dirs)) {
			String dir = (String)dir1;
			if (!isStorageViable(dir)) {
				dirs.remove(dir);
			}
		}

		return dirs;
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original throwable is thrown unchanged; the
		// RuntimeException return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}

}
