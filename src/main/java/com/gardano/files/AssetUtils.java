/*
 * Reads bundled Android assets through the context's AssetManager in three ways: it copies one to
 * a file path, decodes it as a string, or collects its bytes into an array. Each method opens the
 * asset through openAsset and rethrows any checked failure as a RuntimeException. Streams are
 * closed in finally blocks, and errors from closing are ignored. String decoding is left to
 * StreamUtils.readString.
 */
package com.gardano.files;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AssetUtils {
	public static void copyAssetToFile(Context context, String assetPath, String filePath) {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = openAsset(context, assetPath, AssetManager.ACCESS_STREAMING);
			os = new FileOutputStream(filePath);

			// The buffer holds 10 × 16 × 1024 = 163840 bytes per read.
			byte[] buffer = new byte[10 * 16 * 1024];

			int read;
			while((read = is.read(buffer)) > 0)
				os.write(buffer, 0, read);
		} catch(IOException e) {
			// Callers get an unchecked exception, and the target file may already hold part of the
			// data.
			throw new RuntimeException(e);
		} finally {
			if (is != null)
				try { is.close(); } catch(Exception e) {}

			if (os != null)
				try { os.close(); } catch(Exception e) {}
		}

	}

	public static String readAssetString(Context context, String assetPath) {
		InputStream is = null;
		try {
			is = openAsset(context, assetPath, AssetManager.ACCESS_BUFFER);
			// readString closes the stream itself, so the close in the finally block runs a second
			// time on the same stream and any error from it is swallowed.
			return StreamUtils.readString(is);
		} catch(Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (is != null)
				try { is.close(); } catch(Exception e) {}
		}
	}

	public static byte[] readAssetBytes(Context context, String assetPath) {
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		try {
			byte[] buffer = new byte[1024];

			is = openAsset(context, assetPath, AssetManager.ACCESS_BUFFER);
			baos = new ByteArrayOutputStream();

			int read;
			while((read = is.read(buffer)) > 0)
				baos.write(buffer,0,read);

			baos.flush();

			return baos.toByteArray();
		} catch(Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (is != null)
				try { is.close(); } catch(Exception e) {}
			if (baos != null)
				try { baos.close(); } catch(Exception e) {}
		}
	}

	private static InputStream openAsset(Context context, String assetPath, int accessMode) {
		try {
			AssetManager am =  context.getAssets();
			// A missing asset makes open throw, and the error reaches the caller wrapped in a
			// RuntimeException.
			return am.open(assetPath, accessMode);
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}
}
