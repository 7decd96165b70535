/*
 * Encrypts one message twice under AesCipherUtil's default key and expects two different
 * ciphertexts, each decrypting back to the message.
 */
package in.gov.selteza.dsc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class AesCipherUtilTest {

	@Test
	public void sameMessageEncryptsDifferentlyAndDecryptsBack() {
		// The message is longer than one 16-byte AES block.
		String message = "the same message, longer than one block";
		String first = AesCipherUtil.encrypt(message, AesCipherUtil.defaultKey);
		String second = AesCipherUtil.encrypt(message, AesCipherUtil.defaultKey);
		// Equal input giving unequal output shows that the encryption is not deterministic.
		assertNotEquals(first, second);
		assertEquals(message, AesCipherUtil.decrypt(first, AesCipherUtil.defaultKey));
		assertEquals(message, AesCipherUtil.decrypt(second, AesCipherUtil.defaultKey));
	}
}
