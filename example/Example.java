// The library's example: derives a key from PASSWORD, encrypts and decrypts TEXT with evCipher,
// then encodes and decodes TEXT with evEncode. Arguments: TEXT PASSWORD
import WELRETRO.evCipher;
import WELRETRO.evEncode;

public class Example {
	public static void main(String[] args) {
		evCipher cipher = evCipher.getInstance();
		evEncode encode = evEncode.getInstance();
		StringBuffer key = new StringBuffer(), encrypted = new StringBuffer(), decrypted = new StringBuffer();
		StringBuffer encoded = new StringBuffer(), decoded = new StringBuffer();
		// The || chain stops at the first failing step, so the error printed is the one from that
		// step. Two arguments are needed, or args[1] throws.
		if (cipher.EVDeriveSecretKeyFromPassword(key, args[1]) != evCipher.EV_OK
				|| cipher.EVEncrypt(encrypted, args[0], key.toString()) != evCipher.EV_OK
				|| cipher.EVDecrypt(decrypted, encrypted.toString(), key.toString()) != evCipher.EV_OK) {
			System.out.println("error " + cipher.getErrorCode() + ": " + cipher.getErrorMsg());
			return;
		}
		encode.EVEncode(encoded, args[0]);
		encode.EVDecode(decoded, encoded.toString());
		System.out.println("key:       " + key + "\nencrypted: " + encrypted + "\ndecrypted: " + decrypted
				+ "\nencoded:   " + encoded + "\ndecoded:   " + decoded);
	}
}
