package com.gardano.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static file helpers; each one turns I/O failures into unchecked exceptions instead of declaring
 * them.
 */
public final class FileUtils {
    /**
     * Children are deleted before their directory because File.delete fails on a non-empty
     * directory. A missing path is a no-op, and a failed delete is ignored.
     */
    public static void deleteRecursively(File paramFile) {
        if (!paramFile.exists()) {
            return;
        }
        if (paramFile.isDirectory()) {
            File[] arrayOfFile = paramFile.listFiles();
            for (int i = 0; i < arrayOfFile.length; i++) {
                deleteRecursively(arrayOfFile[i]);
            }
        }
        paramFile.delete();
    }

    /**
     * Overwrites dtFile rather than appending. Any failure is rethrown wrapped in a
     * RuntimeException.
     */
    public static void copyFile(File srFile, File dtFile) {
        try {
            InputStream in = new FileInputStream(srFile);
            FileOutputStream out = new FileOutputStream(dtFile, false);

            // Transfer bytes from in to out
            byte[] buf = new byte[20 * 1024];
            int len;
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
 * Reads the whole file into memory, so the size is bounded by the heap.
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
        // Closing a ByteArrayOutputStream has no effect, so its exception is ignored.
        try { ms.close(); } catch (IOException e) {}
    }
    return buf;
}

    /**
     * Missing destination directories are created and existing ones are reused. Files are
     * overwritten. Checked exceptions escape undeclared through sneakyThrow.
     */
    public static void copyRecursively(File paramFile1, File paramFile2) {
        try {
            if (!paramFile1.exists())
                throw new IOException("copyFiles: Can not find source: " + paramFile1.getAbsolutePath() + ".");
            if (!paramFile1.canRead())
                throw new IOException("copyFiles: No right to source: " + paramFile1.getAbsolutePath() + ".");
            if (paramFile1.isDirectory()) {
                if ((!paramFile2.exists()) && (!paramFile2.mkdirs())) {
                    throw new IOException("copyFiles: Could not create direcotry: " + paramFile2.getAbsolutePath() + ".");
                }
                String[] arrayOfString = paramFile1.list();
                for (int i = 0; (i < arrayOfString.length); i++) {
                    File localFile = new File(paramFile2, arrayOfString[i]);
                    copyRecursively(new File(paramFile1, arrayOfString[i]), localFile);
                }
            } else {
                byte[] arrayOfByte = new byte[20480];
                int j = 0;
                FileOutputStream fo = null;
                FileInputStream fi = null;
                try {
                    fi = new FileInputStream(paramFile1);
                    fo = new FileOutputStream(paramFile2);
                    // read returns -1 only at end of stream, so a 0-byte read keeps the loop
                    // going.
                    while ((j = fi.read(arrayOfByte)) >= 0)
                        fo.write(arrayOfByte, 0, j);
                } catch (IOException e) {
                    IOException localIOException = new IOException("copyFiles: Unable to copy file: " + paramFile1.getAbsolutePath() + "to" + paramFile2.getAbsolutePath() + ".");
                    localIOException.initCause(e);
                    // Takes the cause's stack trace so the trace points at the I/O call that
                    // failed, not at this wrapper.
                    localIOException.setStackTrace(e.getStackTrace());
                    throw localIOException;
                } finally {
                    if (fi != null)
                        fi.close();
                    if (fo != null)
                       fo.close();
                }

            }
        } catch (Throwable t) {
            // T is inferred as RuntimeException here, so the compiler accepts rethrowing a checked
            // Throwable unchanged.
            throw sneakyThrow(t);
        }
    }

    /**
     * A null path is ignored rather than throwing.
     */
    public static void deleteRecursively(String paramString) {
        if (paramString != null)
            deleteRecursively(new File(paramString));
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
