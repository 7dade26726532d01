/*
 * Immutable value object that groups a multipart form field name, the file name sent for it and
 * the local file; it never reads the file.
 */
package com.gardano.http;

import java.io.File;

/**
 * A file sent in a multipart request: the form field's name, the file name it is sent under and
 * the file itself.
 */
public final class FilePart {

	private final String name;
	private final String fileName;
	private final File file;

	public FilePart(String name, String fileName, File file) {
		this.name = name;
		this.fileName = fileName;
		this.file = file;
	}

	public final String getName() {
		return name;
	}

	public final String getFileName() {
		return fileName;
	}

	public final File getFile() {
		return file;
	}
}
