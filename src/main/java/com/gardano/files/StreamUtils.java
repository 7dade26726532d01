/*
 * Stream helpers. readString drains an InputStream into a String and closes it. copyToFile creates
 * the file and its parent directories when the file is absent, then hands the stream to
 * copyStream. copyStream copies in 1 KB chunks and, on request, flushes and closes both streams,
 * whether the copy succeeds or fails.
 */
package com.gardano.files;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public final class StreamUtils {
	public static String readString(InputStream is) {
		final int BUFFER_SIZE = 1024;
		char [] buffer = new char[BUFFER_SIZE];
		// No charset is given, so bytes are decoded with the platform default charset.
		InputStreamReader reader = new InputStreamReader(is);
		StringBuilder sb = new StringBuilder();

		try {
			int read = 0;
			while((read = reader.read(buffer, 0, BUFFER_SIZE)) > 0)
				sb.append(buffer, 0, read);
		} catch(IOException ioEx) {
			// A read error is only printed, and the text read before it is still returned.
			ioEx.printStackTrace();
		}
		try { is.close(); } catch(IOException ioEx) { ioEx.printStackTrace(); }
		return sb.toString();
	}

	public static void copyToFile(InputStream is, File file) throws IOException {
		if (!file.exists()) {
			// The file's path needs a parent component here, since getParentFile returns null for
			// a bare name.
			file.getParentFile().mkdirs();
			file.createNewFile();
		}

		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
		copyStream(is,bos,true,true);
	}

	public static void copyStream(InputStream inputStream, OutputStream outputStream,boolean flushOutput,boolean closeStreams) throws IOException {
		try {
			int read;
			byte[] buffer = new byte[1024];
			// Only -1 ends the loop. A zero-length read writes nothing and the loop reads again.
			while ((read = inputStream.read(buffer, 0, buffer.length)) >= 0) {
				outputStream.write(buffer, 0, read);
			}
		} catch(IOException ioEx) {
			ioEx.printStackTrace();
			try {
				if (flushOutput)
					outputStream.flush();
				if (closeStreams) {
					outputStream.close();
					inputStream.close();
				}
			} catch(Exception ex) {
				ioEx.printStackTrace();
			}
			// Cleanup runs first, then the original exception is rethrown to the caller.
			throw ioEx;
		}
		if (flushOutput)
			outputStream.flush();
		if (closeStreams) {
			outputStream.close();
			inputStream.close();
		}
	}
}
