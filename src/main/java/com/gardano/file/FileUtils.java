/*
 * Static helpers that delete, copy and read files, moving bytes through a 20 KB buffer. Recursive
 * delete removes children before their directory, and recursive copy rebuilds the source tree
 * under the target, creating directories as it goes. Failures come out as unchecked exceptions:
 * copyFile and readFileBytes wrap them in RuntimeException, while copyRecursively rethrows the
 * original exception unchanged.
 */
package com.gardano.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {
    /**
     * Depth-first, because File.delete returns false for a non-empty directory, so children must
     * go first. A path that does not exist returns at once, and the boolean result of delete is
     * ignored.
     */
    public static void deleteRecursively(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            for (int i = 0; i < children.length; i++) {
                deleteRecursively(children[i]);
            }
        }
        file.delete();
    }

    public static void copyFile(File srFile, File dtFile) {
        try {
            InputStream in = new FileInputStream(srFile);
            // Passing false opens the destination for overwrite, so an existing dtFile is
            // truncated rather than appended to.
            FileOutputStream out = new FileOutputStream(dtFile, false);

            // Transfer bytes from in to out
            byte[] buf = new byte[20 * 1024];
            int len;
            // read returns -1 at end of stream, and only len bytes are written because the last
            // chunk rarely fills the buffer.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


/**
 * Loads the whole file into memory, so the array is as large as the file; any IOException becomes
 * a RuntimeException.
 */
public static byte[] readFileBytes(String filename){
    ByteArrayOutputStream ms = new ByteArrayOutputStream();
    byte[] buf;
    try {
        InputStream fs = new FileInputStream(filename);
        byte[] buffer = new byte[20 * 1024];
        int count;
        while ((count = fs.read(buffer)) != -1) {
            ms.write(buffer, 0, count);
        }
        buf = ms.toByteArray();
        fs.close();
    } catch (IOException e) {
        throw new RuntimeException(e);
    } finally {
        // Closing a ByteArrayOutputStream has no effect; the empty catch only satisfies its
        // checked signature.
        try { ms.close(); } catch (IOException e) {}
    }
    return buf;
}

    /**
     * Copies one file, or a whole directory tree, to target. Existing target files are
     * overwritten, and a missing target directory is created with mkdirs.
     */
    public static void copyRecursively(File source, File target) {
        try {
            if (!source.exists())
                throw new IOException("copyFiles: Can not find source: " + source.getAbsolutePath() + ".");
            if (!source.canRead())
                throw new IOException("copyFiles: No right to source: " + source.getAbsolutePath() + ".");
            if (source.isDirectory()) {
                // mkdirs is tried only when target is absent; a target that already exists is used
                // as it is.
                if ((!target.exists()) && (!target.mkdirs())) {
                    throw new IOException("copyFiles: Could not create direcotry: " + target.getAbsolutePath() + ".");
                }
                String[] names = source.list();
                for (int i = 0; (i < names.length); i++) {
                    copyRecursively(new File(source, names[i]), new File(target, names[i]));
                }
            } else {
                byte[] buffer = new byte[20480];
                int j = 0;
                FileOutputStream fo = null;
                FileInputStream fi = null;
                try {
                    fi = new FileInputStream(source);
                    fo = new FileOutputStream(target);
                    while ((j = fi.read(buffer)) >= 0)
                        fo.write(buffer, 0, j);
                } catch (IOException e) {
                    // Wraps the failure with both paths in the message and keeps the original
                    // cause and stack trace.
                    IOException wrapped = new IOException("copyFiles: Unable to copy file: " + source.getAbsolutePath() + "to" + target.getAbsolutePath() + ".");
                    wrapped.initCause(e);
                    wrapped.setStackTrace(e.getStackTrace());
                    throw wrapped;
                } finally {
                    // The null checks cover an open that failed before the stream was assigned.
                    if (fi != null)
                        fi.close();
                    if (fo != null)
                       fo.close();
                }

            }
        } catch (Throwable t) {
            // Any Throwable, including the checked IOExceptions above, is rethrown as itself, so
            // callers can receive an IOException this method does not declare.
            throw sneakyThrow(t);
        }
    }

    /**
     * A null path is silently ignored.
     */
    public static void deleteRecursively(String path) {
        if (path != null)
            deleteRecursively(new File(path));
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast to T is erased at runtime, so t leaves unchanged; the method never returns, and
        // callers write throw only to satisfy flow analysis.
        throw (T) t;
    }
}
