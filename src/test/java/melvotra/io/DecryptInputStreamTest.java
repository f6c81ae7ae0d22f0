/*
 * Checks that an encrypted file read through the stream source of FileSystem gives back its plain
 * bytes, even after skips that land inside a block, and that a file without encryption loads
 * unchanged. encryptSimple builds the encrypted bytes, which the test writes to a temp folder and
 * opens through getStreamSrc. Stream 0 is expected to decrypt, and stream 1 to give the stored
 * bytes.
 */
package melvotra.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import melvotra.io.streamsrc.IStreamSrc;

class DecryptInputStreamTest {
	@TempDir Path dir;

	/** Writes data in the SIMPLE format: header, type, length, then 4-byte blocks rotated and masked. */
	static byte[] encryptSimple(byte[] data) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(TeciEncrypt.getHeader());
		out.writeInt(TeciEncrypt.Type.SIMPLE.ordinal());
		out.writeLong(data.length);
		// Arrays.copyOfRange pads past the end with zeros. The 25-byte sample therefore becomes
		// seven 4-byte blocks, 28 bytes in all, while the length field still says 25.
		for (int i = 0; i < data.length; i += 4) {
			byte[] block = Arrays.copyOfRange(data, i, i + 4);
			TeciEncrypt.rolInverted(block, TeciEncrypt.getSimpleShift());
			TeciEncrypt.eor(block, TeciEncrypt.getSimpleMask());
			out.write(block);
		}
		return bytes.toByteArray();
	}

	@Test
	void encryptedFilesReadAsTheirPlainData() throws Exception {
		byte[] plain = "texture bytes: 0123456789".getBytes(StandardCharsets.US_ASCII);
		Path enc = Files.write(dir.resolve("tex.png"), encryptSimple(plain));
		Path raw = Files.write(dir.resolve("raw.png"), plain);

		IStreamSrc src = FileSystem.INSTANCE.getStreamSrc(enc.toString(), 3);
		assertEquals(plain.length, src.getSize(0));
		try (InputStream in = src.open(0)) {
			assertArrayEquals(plain, in.readAllBytes());
		}
		try (InputStream in = src.open(0)) {
			// Byte 10 is the 't' of "bytes", the third byte of the block that starts at byte 8.
			// The stream must decrypt that whole block and drop its first two bytes.
			assertEquals(10, in.skip(10));
			assertEquals('t', in.read(), "a skip into a block decrypts from the block start");
			assertEquals("es: 01", new String(in.readNBytes(6), StandardCharsets.US_ASCII));
		}
		try (InputStream in = src.open(0)) {
			assertEquals('t', in.read());
			// After one byte the position is 1, so a skip of 10 lands on byte 11, the 'e' that
			// follows that 't'.
			assertEquals(10, in.skip(10));
			assertEquals('e', in.read(), "a skip after a partly read block lands on the right byte");
		}
		try (InputStream in = src.open(1)) {
			// isEncryped finds the header here, which shows that stream 1 was not decrypted.
			assertTrue(DecryptInputStream.isEncryped(new java.io.BufferedInputStream(in)), "flag 1 gives the raw file");
		}

		IStreamSrc plainSrc = FileSystem.INSTANCE.getStreamSrc(raw.toString(), 3);
		// A file without the header comes back byte for byte through IOUtil.loadData.
		assertArrayEquals(plain, IOUtil.loadData(plainSrc, 0, false, java.nio.ByteOrder.BIG_ENDIAN).v1.array());
	}
}
