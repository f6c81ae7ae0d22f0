/*
 * Local-disk IFileSystem that answers opens, sizes, modification times and copies with
 * java.io.File and FileInputStream. It hands out FileSrc handles, which route the same calls back
 * through the owning file system. getStreamSrc turns an option bitmask into a FileSrc, wrapped in
 * a DecryptStreamSrc when decryption is requested. INSTANCE is a shared instance that holds no
 * state.
 */
package melvotra.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import melvotra.io.streamsrc.DecryptStreamSrc;
import melvotra.io.streamsrc.IFileSrc;
import melvotra.io.streamsrc.IStreamSrc;

/**
 * Default file system implementation that maps directly to the <code>Java
 * Runtime</code> classes <code>File</code> and <code>FileInputStream</code>.
 *
 *
 */
public class FileSystem implements Serializable, IFileSystem {

	private static final long serialVersionUID = 0L;
	
	public static final IFileSystem INSTANCE = new FileSystem();
	
	/** Test whether flag is set in bitmap flags. */
	protected static boolean test(int flags, int flag) {
		// True only if every bit of flag is set: flags 3 with flag 2 gives 3 & 2 = 2, so true.
		return (flags & flag) == flag;
	}
	
	@Override
	@SuppressWarnings("resource")
	public InputStream open(String filename, boolean buffered) throws IOException {
		// The caller owns the returned stream and must close it.
		return new FileInputStream(filename);
	}
	
	@Override
	public long getSize(String filename) {
		// File.length gives 0 for a missing file rather than failing.
		return new File(filename).length();
	}
	
	@Override
	public IStreamSrc getStreamSrc(String filename, int options) {
		// option flag 2 requests buffering, flag 1 requests decryption
		boolean buffered = test(options, 2);
		IStreamSrc streamSrc = new FileSrc(this, filename, buffered);
		if (test(options, 1)) {
			streamSrc = new DecryptStreamSrc(streamSrc);
		}
		return streamSrc;
	}
	
	@Override
	public long getModTime(String filename) {
		return new File(filename).lastModified();
	}
	
	@Override
	public void transferData(String filename, boolean buffered, OutputStream out) throws IOException {
		OutputStream target = out;
		// Wraps only when buffering is asked for and out is not already buffered, so buffers are
		// not stacked.
		if (buffered && !(target instanceof BufferedOutputStream)) {
			target = new BufferedOutputStream(out);
		}
		byte[] buffer = new byte[8192];
		InputStream in = new FileInputStream(filename);
		try {
			if (buffered) {
				in = new BufferedInputStream(in);
			}
			int len;
			// Copies in 8 KB chunks until read reports the end of the file.
			while ((len = in.read(buffer)) > 0) {
				target.write(buffer, 0, len);
			}
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				// A close failure is logged rather than thrown, so a completed copy still returns
				// normally.
				in.close();
			} catch (IOException e) {
				TeciLogging.logUnhandledException(e);
			}
		}
		// Flushes the wrapper this method created so its buffered bytes reach out; out itself is
		// left open.
		if (target != out) {
			target.flush();
		}
	}
	
	/**
	 * Streamable wrapper for a file in a file system.
	 *
	 *
	 */
	public static class FileSrc implements Serializable, IFileSrc {
		
		private static final long serialVersionUID = 0L;
		
		/** Name of the file. */
		public final String filename;
		
		/** File system this file is in. */
		public final IFileSystem fileSystem;
		
		/** Whether the returned InputStream should be buffered. */
		public final boolean buffered;
			
		/**
		 * Constructor
		 * @param fs - file system the file is in
		 * @param filename - name of the file
		 * @param buffered - whether the returned InputStream should be buffered
		 */
		public FileSrc(IFileSystem fs, String filename, boolean buffered) {
			fileSystem = fs;
			this.filename = filename;
			this.buffered = buffered;
		}

		@Override
		public String getFilename() { return filename; }
		
		@Override
		public IFileSystem getFileSystem() { return fileSystem; }
		
		@Override
		public boolean isBuffered() { return buffered; }
		
		@Override
		public InputStream open(int options) throws IOException {
			// Each call opens the file anew through the owning file system.
			return fileSystem.open(filename, buffered);
		}
		
		@Override
		public long getSize(int options) {
			return fileSystem.getSize(filename);
		}
		
		@Override
		public long getModTime() { return fileSystem.getModTime(filename); }
		
		@Override
		public boolean isLocal() { return false; }
		
		public void transferData(OutputStream out) throws IOException {
			// Delegates the copy to the file system.
			fileSystem.transferData(filename, buffered, out);
		}
		
		@Override
		public IStreamSrc refilter(IStreamSrc streamSrc) {
			// Returns the given source unchanged.
			return streamSrc;
		}
	}
}
