/*
 * Copies one file to another in two ways: copy replaces the target and takes the source's
 * attributes too, while copyFileStream copies only the bytes into a new or truncated target.
 */
package melvotra.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies files.
 */
public final class CopyFile {

	private CopyFile() {}

	/** Copies {@code src} to {@code dst}, replacing it, with the file's attributes. */
	public static void copy(File src, File dst) throws IOException {
		Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
	}

	/** Copies the content of {@code src} into {@code dst}, replacing it. */
	public static void copyFileStream(File src, File dst) throws IOException {
		// Both streams close even when the transfer fails, and FileOutputStream opened without
		// append empties an existing dst first.
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
			in.transferTo(out);
		}
	}
}
