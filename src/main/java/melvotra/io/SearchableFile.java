/*
 * Adds byte-level text search to a buffered random access file. findString scans for a byte
 * sequence from the current position or the start, getNextString reads the next
 * whitespace-delimited token, and findStringAfter chains them to read the token that follows a
 * key. All three move the shared file pointer, so the result of each call depends on where the
 * last one stopped.
 */
package melvotra.io;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SearchableFile extends BufferedRandomAccessFile {

	public SearchableFile(File file, String mode)
			throws FileNotFoundException {
		super(file, mode);
		init();
	}
	public SearchableFile(String string, String mode)
			throws FileNotFoundException {
		super(string, mode);
		init();
	}
	public SearchableFile(File file, String mode, int size)
			throws FileNotFoundException {
		super(file, mode, size);
		init();
	}
	public SearchableFile(String string, String mode, int size)
			throws FileNotFoundException {
		super(string, mode, size);
		init();
	}

	/**
	 * Special code to be called by each constructor.
	 */
	private void init() {
	}

	/**
	 * Returns the offset of the first byte of the match, or -1 for an empty string, no match or an
	 * I/O error. The pattern uses the platform default charset.
	 */
	public long findString(String str, boolean fromStart) {
		int idx = 0;
		int key;
		byte[] buffer = str.getBytes();
		if( buffer.length < 1 ) {
			return -1L;
		}
		try {
			if( fromStart ) {
				seek(0L);
			}
			while( true ) {
				key = readByte();
				if( key == buffer[idx] ) {
					idx++;
					if( idx == buffer.length ) {
						return getFilePointer() - (long)buffer.length;
					}
				}
				else if( idx != 1 || key != buffer[idx-1] ) {
					seek(getFilePointer() - idx);
					idx = 0; // reset - we must match the string exactly consecutively
				}
			}
		}
		catch(EOFException e) {
		}
		catch(IOException e) {}
		return -1L;
	}
	public String getNextString(long where) {
		try {
			seek(where);
		}
		catch(IOException e) {
			return null;
		}
		return getNextString();
	}
	/**
	 * Skips leading whitespace and returns the bytes up to the next whitespace or end of file, or
	 * null if there is no token or an I/O error occurs. Each byte is tested as a char, and the
	 * pointer ends on the delimiter.
	 */
	public String getNextString() {
		long start = -1L;
		long end   = -1L;
		try {
			while( end < 0 ) {
				char ci = (char)readByte();

				if( Character.isWhitespace(ci) ) {
					// terminate if necessary
					if( start >= 0L ) {
						end = getFilePointer() - 1L; // whitespace does not participate
					}
				} else if( start < 0L ) {
					start = getFilePointer() - 1L;  // this is where the string begins
				}
			}
		}
		catch(EOFException outOfPage) {
			if( start < 0L ) return null;
			end = getFilePointer();
		}
		catch(IOException e) {
			return null;
		}
		try {
			int length = (int) (end - start);
			if( end <= start ) return null;
			byte[] buffer = new byte[length];
			seek(start);
			readFully(buffer);
			return (new String(buffer)).trim();
		}
		catch(IOException e) {
			return null;
		}
	}

	/**
	 * For a file holding "name: foo bar", findStringAfter("name:", true) returns "foo".
	 * what.length() counts chars, which equals the byte count only for single-byte characters.
	 */
	public String findStringAfter(String what, boolean reset) {
		long where = findString(what, reset);
		if( where < 0L ) return null;
		return getNextString(where + what.length());
	}
}
