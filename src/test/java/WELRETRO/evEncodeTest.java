/*
 * Tests for evEncode's Base64 encoding and decoding of text and files. Results are compared
 * against fixed strings and java.util.Base64, and bad input or a missing file must return EV_ERROR
 * with a non-empty error code or message.
 */
package WELRETRO;

import static WELRETRO.evEncode.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class evEncodeTest {
	private final evEncode encode = getInstance();
	private final StringBuffer out = new StringBuffer();

	@Test
	void encodesAndDecodesText() {
		assertEquals(EV_OK, encode.EVEncode(out, "hello"));
		assertEquals("aGVsbG8=", out.toString());
		encode.EVEncode(out, "보안 😀");
		assertEquals("67O07JWIIPCfmIA=", out.toString());
		// The input string is taken from out before the call overwrites it.
		assertEquals(EV_OK, encode.EVDecode(out, out.toString()));
		assertEquals("보안 😀", out.toString());
		assertEquals(EV_ERROR, encode.EVDecode(out, "not Base64!"));
	}

	@Test
	void encodesAndDecodesFile(@TempDir Path dir) throws Exception {
		// Bytes 0, -1 and 10 check that binary data and newlines survive unchanged.
		byte[] data = {0, -1, 10, 65};
		String src = Files.write(dir.resolve("src"), data).toString(), enc = dir + "/enc", dec = dir + "/dec";
		assertEquals(EV_OK, encode.EVEncode_File(src, enc));
		// The file is expected to hold exactly the Base64 text, with no added line breaks.
		assertEquals(Base64.getEncoder().encodeToString(data), Files.readString(Path.of(enc)));
		assertEquals(EV_OK, encode.EVDecode_File(enc, dec));
		assertArrayEquals(data, Files.readAllBytes(Path.of(dec)));
		assertEquals(EV_ERROR, encode.EVEncode_File(dir + "/missing", enc));
		assertFalse(encode.getErrorCode().isEmpty());
		assertTrue(encode.getErrorMsg().contains("missing"));
	}
}
