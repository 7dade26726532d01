/*
 * Extracts a zip archive into a directory and reports success only when every entry was processed.
 * extractZip first opens the file as a ZipFile only to count its entries. It then streams the
 * archive with ZipInputStream, creating directories and overwriting existing files. Any entry
 * whose canonical path falls outside destDir is rejected. An exception resets the count to 0, and
 * so does a count that differs from the entry total, so unzip returns true only for a complete,
 * non-empty extraction. Files written before a failure stay on disk.
 */
package com.gardano.files;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public final class ZipHelper {
	private static final String TAG = "ZipHelper";

	public static boolean unzip(File zipFile, File destDir) {
		// An archive with no entries also yields 0, so it returns false.
		return extractZip(zipFile, destDir) > 0;
	}

	private static int extractZip(File zipFile, File destDir) {
		InputStream is = null;
		ZipInputStream zis = null;
		int count = 0;
		int numFiles = 0;
		String filename;
		OutputStream os = null;

		// If the zip is missing or the directory cannot be created, count and numFiles both stay 0
		// and 0 is returned.
		if (zipFile.exists() && ( destDir.exists() || destDir.mkdirs()) ) {
			try {
				ZipFile counted = new ZipFile(zipFile);
				// This entry total is the reference the final count is checked against.
				numFiles = counted.size();
				counted.close();
				Log.v(TAG,"Unzipping " + zipFile.getAbsolutePath() + " with " + numFiles);

				is = new FileInputStream(zipFile);
				zis = new ZipInputStream(is);
				ZipEntry ze;
				byte[] buffer = new byte[20480];

				while ((ze = zis.getNextEntry()) != null) {

					filename = ze.getName();
					final File target = new File(destDir.getAbsolutePath() + "/" + filename);

					// Reject entries that would be written outside the destination directory
					String destPath = destDir.getCanonicalPath();
					String targetPath = target.getCanonicalPath();
					// Example: with destDir /data/out, the entry "../x" resolves to /data/x and is
					// rejected, which ends the whole extraction with 0. The separator is appended
					// so that /data/outside does not pass as a prefix match for /data/out.
					if (!targetPath.equals(destPath) && !targetPath.startsWith(destPath + File.separator))
						throw new IOException("Zip entry outside target directory: " + filename);

					if (!target.getParentFile().exists())
						target.getParentFile().mkdirs();


					if (ze.isDirectory()) {
						target.mkdirs();
					} else {

						if (!ze.isDirectory()) {
							boolean targetExists = target.exists();

							if (targetExists) {
								// An existing file is deleted and recreated, so its old contents
								// are fully replaced.
								target.delete();
							}

							target.createNewFile();

							os = new FileOutputStream(target);
							int read = 0;
							// The ZipInputStream returns only the current entry's bytes and
							// signals the end of that entry.
							while ((read = zis.read(buffer, 0, buffer.length)) > 0) {
								os.write(buffer, 0, read);
							}
							os.flush();

							try {
								os.close();
							} catch (Exception ex) {
							} finally {
								// The field is cleared so the finally block does not close this
								// stream a second time.
								os = null;
							}

							Log.v(TAG, "zip entry name = " + filename + ", target file = " + target.getAbsolutePath());
						}
					}
					// Directory entries are counted too, matching the ZipFile entry total.
					count++;
				}
			} catch (Exception ex) {
				Log.e(TAG, "Error extracting zip file: " + zipFile.getAbsolutePath(), ex);
				count = 0;
			} finally {
				if (zis != null)
					try { zis.close(); } catch(Exception ignore){}
				if (is != null)
					try { is.close(); } catch(Exception ignore){}
				if (os != null)
					try { os.close(); } catch(Exception ignore){}
			}
		}

		// Example: if the archive lists 5 entries but only 4 are extracted, the result becomes 0.
		if (count != numFiles ) {
			Log.v(TAG, String.format("Corrupt file, unzip count (%d) does not equal unzipped count (%d)",numFiles,count));
			count = 0;
		}

		return count;
	}
}
