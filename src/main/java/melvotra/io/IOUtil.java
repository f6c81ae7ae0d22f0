package melvotra.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import melvotra.Intl;
import melvotra.io.streamsrc.IFilterStreamSrc;
import melvotra.io.streamsrc.ILocalStreamSrc;
import melvotra.io.streamsrc.IStreamSrc;
import melvotra.util.Pair;

public class IOUtil
{
	/**
	 * Exposes the internal buffer so its content can be used without copying.
	 */
	static class CustomByteArrayOutputStream extends ByteArrayOutputStream
	{
		public byte[] getBuffer()
		{
			// The array is usually longer than the data; only the first getSize() bytes are valid.
			return buf;
		}

		public int getSize()
		{
			return count;
		}
	}

	/**
	 * DataInputStream always reads big-endian, so it is used only on big-endian hosts; otherwise
	 * the little-endian reader keeps values in native byte layout.
	 */
	public static DataInput constructNativeDataInput(InputStream stream)
	{
		if (ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN)) {
			return new DataInputStream(stream);
		}
		else {
			return new LEDataInputStream(stream);
		}
	}

	public static DataOutput constructNativeDataOutput(OutputStream stream)
	{
		if (ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN)) {
			return new DataOutputStream(stream);
		}
		return new LEDataOutputStream(stream);
	}

	public static void write(OutputStream str, ByteBuffer buff) throws IOException
	{
		// Working on a duplicate leaves the caller's position and limit unchanged.
		buff = buff.duplicate();
		if (buff.hasArray()) {
			byte[] bytes = buff.array();
			str.write(bytes, buff.arrayOffset() + buff.position(), buff.remaining());
		}
		else {
			byte[] b = new byte[8192];
			while (buff.hasRemaining()) {
				int remain = Math.min(buff.remaining(), b.length);
				buff.get(b, 0, remain);
				str.write(b, 0, remain);
			}
		}
	}

	public static ByteBuffer readByteBuffer(InputStream str, int size, boolean direct,
	                                        ByteOrder order) throws IOException
	{
		if (size == -1) {
			// Size unknown: read the whole stream into memory first (slow, may use extra memory).
			CustomByteArrayOutputStream baos = new CustomByteArrayOutputStream();
			int numbytes;
			byte[] b = new byte[8192];
			while ((numbytes = str.read(b)) > 0) {
				baos.write(b, 0, numbytes);
			}
			// The result is sized to the bytes actually read: 10000 bytes read gives a 10000-byte
			// buffer with position 0.
			int exacsize = baos.getSize();
			ByteBuffer exactBuffer = allocate(exacsize, direct, order);
			exactBuffer.put(baos.getBuffer(), 0, exacsize);
			exactBuffer.position(0);

			return exactBuffer;
		}
		else {
			ByteBuffer result = allocate(size, direct, order);
			// Reading straight into the backing array leaves position at 0, so no rewind is
			// needed.
			if (result.hasArray()) {
				int numbytes;
				int remain = size;
				while (remain > 0) {
					// Each read continues where the last stopped: with size 100 and a first read
					// of 60, the next read starts at offset 60 for 40 bytes.
					numbytes = str.read(result.array(), size - remain, remain);
					// A stream that ends before size bytes arrive fails rather than returning a
					// partly filled buffer.
					if (numbytes <= 0) {
						throw new IOException(Intl.intl("Could not read ByteBuffer."));
					}
					remain -= numbytes;
				}
			}
			else {
				byte[] b = new byte[8192];
				int numbytes;
				while (result.hasRemaining()) {
					numbytes = str.read(b);
					if (numbytes > 0) result.put(b, 0, numbytes);
					else throw new IOException(Intl.intl("Could not read ByteBuffer"));
				}
				// put advanced the position to the limit; rewinding makes the data readable from
				// the start.
				result.position(0);
			}
			return result;
		}
	}

	private static ByteBuffer allocate(int size, boolean direct, ByteOrder order) {
		ByteBuffer b = (direct) ? ByteBuffer.allocateDirect(size) : ByteBuffer.allocate(size);
		b.order(order);
		return b;
	}

	/**
	 * Tries to detect if src should be kept in memory rather than streamed.
	 * @param fileHint hint flags; bit 1 set if the source is a file.
	 * @return the data to read, and whether the data is cached in memory.
	 * @throws IOException if the data could not be read.
	 */
	public static Pair<ByteBuffer, Boolean> loadData(IStreamSrc src, int fileHint, boolean prefDirect,
	                                                 ByteOrder order) throws IOException
	{
		// If iStream loaded from a file, then resolve the actual source location.
		if ((fileHint & 1) == 1) {
			// Filters are unwrapped down to the innermost source so that its local data can be
			// used directly.
			while (src instanceof IFilterStreamSrc) {
				src = ((IFilterStreamSrc) src).getBaseSource();
			}
		}
		// Check if can use local data
		if (src instanceof ILocalStreamSrc) {
			ByteBuffer bb = ((ILocalStreamSrc) src).getLocalData();
			// Local data is reused unless a direct buffer is preferred and this one is
			// heap-backed; in that case it is copied through the stream path below.
			if (!prefDirect || bb.isDirect()) {
				// check byte order.
				if (bb.order() == order) {
					return new Pair<>(bb, true);
				}
				else {
					// ByteBuffer.order changes the source's own buffer and returns it, so the
					// shared buffer keeps the new order.
					return new Pair<>(bb.order(order), true);
				}
			}
			// else need to copy data into direct buffer
		}

		// Read data from stream
		InputStream str = null;
		try {
			long szLong = src.getSize(fileHint);
			// If not available, keep it as is to handle codes can work with undefined stream size.
			if (szLong > Integer.MAX_VALUE) {
				// This error is caught below and rethrown wrapped in an IOException.
				throw new OutOfMemoryError(Intl.intl("Data is too big to fit into memory."));
			}
			int size = (int) szLong;
			str = src.open(fileHint);
			ByteBuffer bb = readByteBuffer(str, size, prefDirect, order);
			return new Pair<>(bb, false);
		}
		catch (IOException ioe) {
			// Rethrown as is so the next catch does not wrap it again.
			throw ioe;
		}
		catch (Throwable t) {
			throw new IOException(t);
		}
		finally {
			// Close failures are only logged, so they do not replace the result or the exception
			// already thrown.
			if (str != null) {
				try {
					str.close();
				}
				catch (IOException ioe) {
					// shouldn't happen; just log it.
					TeciLogging.logUnhandledException(ioe);
				}
			}
		}
	}

	/**
	 * Resolves a possibly relative path against a directory.
	 * @param pathStr a (possibly relative) path. Can be absolute too.
	 * @param relativeToRoot the directory to resolve against.
	 * @param searchfiles if non-null, only accept files (true) or only non-files (false).
	 * @return the resolved File, or null if could not be found.
	 */
	public static File resolvePath(String pathStr, File relativeToRoot, Boolean searchfiles)
	{
		// An existing path is returned as given, whether absolute or relative to the working
		// directory.
		File absolutePath = new File(pathStr);
		if (absolutePath.exists()
		    && (searchfiles == null || searchfiles == absolutePath.isFile())) return absolutePath;


		/* Try ever longer tails of the path below the directory */
		File filePath = relativeToRoot;
		// A file given as the base stands for its folder.
		if (filePath.isFile()) filePath = filePath.getParentFile();
		String relatedPath = "";
		File treeRoot = absolutePath;
		// Tails are tried shortest first: for a/b/c.txt the order is base/c.txt, base/b/c.txt,
		// base/a/b/c.txt.
		while (treeRoot != null) {
			// get the next related file
			relatedPath = (relatedPath.isEmpty())
				? treeRoot.getName()
				: treeRoot.getName() + File.separator + relatedPath;
			// get related file and see if exists
			File searchupPath = new File(filePath, relatedPath);
			if (searchupPath.exists()
			    && (searchfiles == null || searchfiles == searchupPath.isFile())) return searchupPath;
			treeRoot = treeRoot.getParentFile();
		}

		return null;
	}


	/**
	 * Unlike resolvePath, the longest form is tried first: for a/b/c.txt it is base/a/b/c.txt,
	 * then base/b/c.txt, then base/c.txt. Returns null when none passes exists.
	 */
	public static File resolvePath2(String path2, File relativeToRoot, Predicate<File> exists)
	{
		File filePath = relativeToRoot;
		if (filePath.isFile()) filePath = filePath.getParentFile();

		File rel2Dir = new File(path2);
		if (rel2Dir.exists() && exists.test(rel2Dir)) {
			return rel2Dir;
		}
		while (rel2Dir != null) {
			// try combining relative to filepath
			File combined = new File(filePath, rel2Dir.getPath());
			if (combined.exists() && exists.test(combined)) {
				return combined;
			}

			rel2Dir = removeRoot(rel2Dir);
		}

		return null; // could not resolve.
	}

	/**
	 * Removes the first element of the path (a/b/c.txt --> b/c.txt).
	 * Returns null if nothing is left.
	 */
	private static File removeRoot(File file)
	{
		Deque<String> patheles = new ArrayDeque<>();
		File ele = file;
		do {
			File parentSave = ele.getParentFile();
			if (parentSave != null) patheles.addFirst(ele.getName());
			ele = parentSave;
		}
		while (ele != null);

		// reached the root, make the new file path.
		if (patheles.isEmpty()) return null;
		// Rebuilding from the front restores the order: b then c.txt gives b/c.txt.
		File result = new File(patheles.removeFirst());
		while (!patheles.isEmpty()) {
			result = new File(result, patheles.removeFirst());
		}
		return result;
	}


	public static void closeSilently(Closeable closable)
	{
		if (closable != null) {
			try {
				closable.close();
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}


	public static PrintWriter newPrintWriterUTF8(String f) throws IOException
	{
		return newPrintWriter(f, StandardCharsets.UTF_8);
	}

	public static PrintWriter newPrintWriterUTF8(File f) throws IOException
	{
		return newPrintWriter(f, StandardCharsets.UTF_8);
	}

	public static PrintWriter newPrintWriter(String f, Charset charS) throws IOException
	{
		return new PrintWriter(new OutputStreamWriter(new FileOutputStream(f), charS));
	}

	public static PrintWriter newPrintWriter(File f, Charset charS) throws IOException
	{
		return new PrintWriter(new OutputStreamWriter(new FileOutputStream(f), charS));
	}

	public static void writeUTF8(DataOutput outS, String strval) throws IOException
	{
		write(outS, strval, StandardCharsets.UTF_8);
	}

	public static void write(DataOutput outS, String strval, Charset charS) throws IOException
	{
		// The prefix counts encoded bytes, not characters: "é" is 2 bytes in UTF-8, so 2 is
		// written. This differs from DataOutput.writeUTF, which writes a 2-byte length.
		byte[] mtlbytes = strval.getBytes(charS);
		outS.writeInt(mtlbytes.length);
		outS.write(mtlbytes, 0, mtlbytes.length);
	}


	public static boolean testFolderContainsAll(File folder, String... expectedFileNames)
	{
		Set<String> expectedFiles = new HashSet<>();
		// Names match ignoring case. listFiles returns null when folder is not a directory, which
		// gives false. Repeated expected names make the count check fail.
		for (String exStr : expectedFileNames) expectedFiles.add(exStr.toLowerCase());
		File[] allfiles = folder.listFiles((f) -> expectedFiles.contains(f.getName().toLowerCase()));
		return (allfiles != null) && (allfiles.length == expectedFileNames.length);
	}


	private static final String WIN32LONGPATHPREFIX = "\\\\?\\";

	/**
	 * Removes the Win32 long path prefix if present.
	 * For example:
	 * "\\?\D:\blah\~with .dots"
	 * becomes
	 * "D:\blah\~with .dots"
	 *
	 * @return the same or a new file with the LONG PATH PREFIX removed.
	 */
	public static File scrubWin32LongPathPrefix(File f)
	{
		if (f == null) return null;
		String path = scrubWin32LongPathPrefix(f.getPath());
		// The same instance comes back when there is no prefix.
		if (Objects.equals(f.getPath(), path)) {
			return f;
		}
		return new File(path);
	}

	public static String scrubWin32LongPathPrefix(String path)
	{
		if (path == null) return null;
		if (path.startsWith(WIN32LONGPATHPREFIX)) {
			return path.substring(WIN32LONGPATHPREFIX.length());
		}
		return path;
	}


	public static void main(String[] param)
	{
		Predicate<File> isFile = (f) -> (f.isFile());
		File res1 = resolvePath2("C:\\.\\Temp\\MultiFloorStairwell.txt", new File("C:\\Users\\jdoe\\Documents"), isFile);
		System.out.println(res1.getAbsolutePath());

		File res2 = resolvePath2("test.txt", new File("D:\\jdoe\\Documents\\temp"), isFile);
		System.out.println(res2.getAbsolutePath());

		File res3 = resolvePath2("nodir\\blah\\test.txt", new File("D:\\jdoe\\Documents\\temp"), isFile);
		System.out.println(res3.getAbsolutePath());
	}
}
