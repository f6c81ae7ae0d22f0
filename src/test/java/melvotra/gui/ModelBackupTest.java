/*
 * Checks ModelBackup's two jobs. The first copies a model file to a backup named by replacing the
 * last character of its extension with "~", beside the model or in a custom directory. The second
 * is a periodic autosave that calls the supplied writer only after the model is flagged modified,
 * writing "~" plus the model name in the model's directory.
 */
package melvotra.gui;

import static melvotra.app.SwingDriver.waitUntil;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.jscience.physics.units.SI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import melvotra.units.UnitDouble;

/** Backups beside the model on open, and autosaves of a modified model. */
class ModelBackupTest {

	@Test
	void backupCopiesTheModelAndAutosaveSavesOnlyWhenModified(@TempDir File dir) throws Exception {
		File model = new File(dir, "house.abc");
		Files.writeString(model.toPath(), "v1");
		AtomicInteger saves = new AtomicInteger();
		// The writer numbers each call, so both the file text and the counter show how many
		// autosaves ran.
		ModelBackup mb = new ModelBackup("MelvotraTest", "abc", out -> {
			Files.writeString(out.toPath(), "autosaved " + saves.incrementAndGet());
		});

		assertTrue(mb.createBackupFile(model.getPath()));
		File bak = new File(dir, "house.ab~");
		assertEquals("v1", Files.readString(bak.toPath()));
		assertEquals(bak, mb.getBackupFile(model.getPath()));
		assertTrue(mb.isBackupPath(bak.getPath()));
		// Passing the backup itself still reports success, without making a backup of the backup.
		assertTrue(mb.createBackupFile(bak.getPath()), "a backup is not backed up again");

		File custom = new File(dir, "backups");
		mb.setUseCustomBackupDir(true);
		mb.setCustomBackupDir(custom.getPath());
		assertTrue(mb.createBackupFile(model.getPath()));
		assertTrue(new File(custom, "house.ab~").exists());
		// With a custom directory, the backup path comes back absolute.
		assertEquals(new File(custom, "house.ab~").getAbsoluteFile(), mb.getBackupFile(model.getPath()));

		// A 0.05 s period gives several chances to save during each 200 ms sleep, so a missing or
		// repeated save would show.
		mb.setAutosavePeriod(new UnitDouble(0.05, SI.SECOND));
		mb.setFilename(model.getPath());
		mb.setAutosaveEnabled(true);
		Thread.sleep(200);
		assertEquals(0, saves.get(), "nothing to save while unmodified");
		assertNull(mb.getAutosavePath());
		mb.setModified(true);
		waitUntil("autosave", () -> mb.getAutosavePath() != null);
		File auto = new File(dir, "~house.abc");
		assertEquals(auto.getAbsolutePath(), mb.getAutosavePath());
		assertTrue(mb.isAutosavePath(auto.getPath()));
		assertEquals("autosaved 1", Files.readString(auto.toPath()));
		// Several periods pass here, yet the count must stay at one until the model is marked
		// modified again.
		Thread.sleep(200);
		assertEquals(1, saves.get(), "saved once per modification");

		// Disabling autosave deletes its file, whereas cancelAutosave further down returns the
		// path and leaves the file on disk.
		mb.setAutosaveEnabled(false);
		assertFalse(auto.exists(), "turning autosave off deletes its file");
		mb.setAutosaveEnabled(true);
		mb.setModified(true);
		waitUntil("autosave", () -> mb.getAutosavePath() != null);
		assertEquals(2, saves.get());
		assertEquals(auto.getAbsolutePath(), mb.cancelAutosave());
		assertTrue(auto.exists(), "a cancelled autosave keeps its file for recovery");
	}
}
