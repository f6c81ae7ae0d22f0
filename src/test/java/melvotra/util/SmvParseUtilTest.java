/*
 * Parses the XYZ sections of a small .smv file and checks validity against the grid files the file
 * names. The file and its grid files are written to a temporary folder.
 */
package melvotra.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SmvParseUtilTest {
	@TempDir Path dir;

	@Test
	void xyzSectionsGiveMeshIdsAndValidity() throws Exception {
		File smv = dir.resolve("case.smv").toFile();
		// Two XYZ sections name case.xyz and case_3.xyz.
		Files.writeString(smv.toPath(), "CHID\n case\nXYZ\n case.xyz\nXYZ\n case_3.xyz\nEND\n");
		List<SmvParseUtil$ISmvSectionData> data = List.copyOf(SmvParseUtil.parseSmv(smv, SmvParseUtil$SmvSectionType.XYZ));
		assertEquals(2, data.size());
		assertEquals(1, ((SmvParseUtil$XYZSectionData) data.get(0)).meshId);
		// A name with no number gives mesh 1, and "_3" gives mesh 3.
		assertEquals(3, ((SmvParseUtil$XYZSectionData) data.get(1)).meshId);
		assertFalse(SmvParseUtil.isSmvValid(smv), "grid files are missing");
		Files.writeString(dir.resolve("case.xyz"), "");
		Files.writeString(dir.resolve("case_3.xyz"), "");
		// Empty grid files are enough; the check only needs the named files to exist.
		assertTrue(SmvParseUtil.isSmvValid(smv));
	}
}
