/*
 * Tests for evCipher that call methods on the instance from getInstance and check for EV_OK or
 * EV_ERROR. Base64 output in shared StringBuffers is decoded to check byte lengths, and generated
 * or derived keys are fed to text and file encryption. Failures are checked for a non-empty error
 * code or message.
 */
package WELRETRO;

import static WELRETRO.evCipher.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class evCipherTest {
	private final evCipher cipher = getInstance();
	private final StringBuffer out = new StringBuffer(), key = new StringBuffer();

	@AfterEach
	void restoreDefaultAlgorithm() {
		// Runs after each test, so a test that switches the algorithm does not leave it set for
		// the next.
		cipher.EVSetEncryptionAlgorithm(DEF_CIPHER_AlgorithmID);
	}

	/**
	 * Decodes the Base64 text in out to count its raw bytes.
	 */
	private int outBytes() {
		return Base64.getDecoder().decode(out.toString()).length;
	}

	@Test
	void generatesKeysAndRandomNumbers() {
		assertEquals(EV_OK, cipher.EVGenerateSecretKey(out));
		assertEquals(24, outBytes());
		assertEquals(EV_OK, cipher.EVGenerateRandomNumber(out, 33));
		assertEquals(33, outBytes());
		// A length of zero is expected to fail and set an error message.
		assertEquals(EV_ERROR, cipher.EVGenerateRandomNumber(out, 0));
		assertFalse(cipher.getErrorMsg().isEmpty());
	}

	@Test
	void derivesSameKeyFromSamePassword() {
		assertEquals(EV_OK, cipher.EVDeriveSecretKeyFromPassword(key, "secret"));
		cipher.EVDeriveSecretKeyFromPassword(out, "secret");
		assertEquals(key.toString(), out.toString());
		// Derivation is expected to be repeatable and case-sensitive.
		cipher.EVDeriveSecretKeyFromPassword(out, "Secret");
		assertNotEquals(key.toString(), out.toString());
	}

	@Test
	void encryptsAndDecryptsTextWithEveryAlgorithm() {
		for (int id = EV_CIPHER_ALGID_DES; id <= EV_CIPHER_ALGID_RC4_128; id++) {
			cipher.EVSetEncryptionAlgorithm(id);
			cipher.EVGenerateSecretKey(key);
			assertEquals(EV_OK, cipher.EVEncrypt(out, "보안 text", key.toString()));
			// out.toString() is evaluated before the call, so the ciphertext is read before the
			// buffer receives the plaintext.
			assertEquals(EV_OK, cipher.EVDecrypt(out, out.toString(), key.toString()));
			// The hex id in the failure message shows which algorithm broke.
			assertEquals("보안 text", out.toString(), Integer.toHexString(id));
		}
	}

	@Test
	void encryptsAndDecryptsFile(@TempDir Path dir) throws Exception {
		byte[] data = new byte[100];
		String src = Files.write(dir.resolve("src"), data).toString(), enc = dir + "/enc", dec = dir + "/dec";
		cipher.EVGenerateSecretKey(key);
		assertEquals(EV_OK, cipher.EVEncrypt_File(src, enc, key.toString()));
		// Expects 112 bytes: 8 bytes plus 104, which is the 100 input bytes rounded up to a
		// multiple of 8.
		assertEquals(8 + 104, Files.size(Path.of(enc)));
		assertEquals(EV_OK, cipher.EVDecrypt_File(enc, dec, key.toString()));
		assertArrayEquals(data, Files.readAllBytes(Path.of(dec)));
		assertEquals(EV_ERROR, cipher.EVDecrypt_File(dir + "/missing", dec, key.toString()));
		assertTrue(cipher.getErrorMsg().contains("missing"));
	}

	@Test
	void rejectsWrongKeyCiphertextAndAlgorithm() {
		assertEquals(EV_ERROR, cipher.EVEncrypt(out, "text", "AAAAAAAAAAAAAAAAAAAAAA=="));
		assertFalse(cipher.getErrorCode().isEmpty());
		assertEquals(EV_ERROR, cipher.EVDecrypt(out, "AAAAAAAAAAAAAAAAAAAAAA==", "not a key!"));
		assertFalse(cipher.getErrorMsg().isEmpty());
		cipher.EVGenerateSecretKey(key);
		assertEquals(EV_ERROR, cipher.EVDecrypt(out, "AAAAAAAAAAAAAAAAAAAAAAAAAAA=", key.toString()));
		// The bad id is not checked here; the failure is expected from the next key generation.
		cipher.EVSetEncryptionAlgorithm(EV_CIPHER | 0x000E);
		assertEquals(EV_ERROR, cipher.EVGenerateSecretKey(out));
		assertTrue(cipher.getErrorMessage().contains("algorithm"));
	}
}
