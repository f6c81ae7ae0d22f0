/*
 * Feeds file uses into a recent-files list of three, stores it in Properties, removes one file and
 * stores again. The result is loaded into a list made with a different limit, and the test checks
 * the order, the key names and the limit read back.
 */
package melvotra.io;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class MRUFileListTest {

	@Test
	void recentFilesKeepMostRecentFirstAndRoundTripThroughProperties() {
		MRUFileList mru = new MRUFileList("MRU.", "FILE_", 3);
		for (String f : new String[] { "a.fds", "b.fds", "c.fds", "a.fds", "d.fds" })
			mru.usedFile(f);
		// The order after each use is: a; b a; c b a; a c b; d a c. So b is the file pushed out.
		assertArrayEquals(new String[] { "d.fds", "a.fds", "c.fds" }, mru.getFileList(),
				"reuse moves a file to the front; the oldest drops off");

		Properties props = new Properties();
		mru.store(props);
		// Stored keys count from 1 under the given prefixes, so the third entry is MRU.FILE_3,
		// while getFilename counts from 0.
		assertEquals("c.fds", props.getProperty("MRU.FILE_3"));
		mru.removeFile("a.fds");
		mru.store(props);
		assertEquals("3", props.getProperty("MRU.MAX_ENTRIES"));
		assertNull(props.getProperty("MRU.FILE_3"), "keys left from a longer list are removed");

		MRUFileList loaded = new MRUFileList("MRU.", "FILE_", 1);
		loaded.load(props);
		// The stored limit replaces the 1 given to the constructor.
		assertEquals(3, loaded.getMaxEntries());
		assertArrayEquals(new String[] { "d.fds", "c.fds" }, loaded.getFileList());
		assertEquals("c.fds", loaded.getFilename(1));
		assertNull(loaded.getFilename(2));
	}
}
