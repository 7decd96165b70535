/*
 * Encrypts and decrypts strings with AES in GCM mode, storing a fresh random 12-byte IV in front
 * of the ciphertext and Base64-encoding the whole. Decrypt reads that same layout back. Both
 * methods return null for null or empty input and for any failure, after printing the stack trace.
 */
package in.gov.selteza.dsc.util;

import java.nio.ByteBuffer;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class AesCipherUtil
{
	private static final String transformation = "AES/GCM/NoPadding";
	private static final String algorithm = "AES";
	public static String defaultKey = "CHANGE_ME_KEY_16";
	
	public static String encrypt(String message, String key)
	{
		if(message == null || message.isEmpty())
			return null;
		try
		{
	        Cipher cipher = Cipher.getInstance(transformation);
	        // The key's bytes must be 16, 24 or 32 long; any other length makes init throw, so the
	        // method returns null.
	        Key secretKey = new SecretKeySpec(key.getBytes(), algorithm);
	        byte[] iv = new byte[12];
	        new SecureRandom().nextBytes(iv);
	        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(128, iv));
	        byte[] result = cipher.doFinal(message.getBytes());
	        // The output is the 12 IV bytes, then the ciphertext, then a 16-byte tag. For example,
	        // a 5-byte message gives 12+5+16=33 bytes, which Base64-encodes to 44 characters.
	        return Base64.encodeBase64String(ByteBuffer.allocate(iv.length + result.length).put(iv).put(result).array());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	public static String decrypt(String message, String key)
	{
		if(message == null || message.isEmpty())
			return null;
		try
		{
            Cipher cipher = Cipher.getInstance(transformation);
	        Key secretKey = new SecretKeySpec(key.getBytes(), algorithm);
	        byte[] bArray = Base64.decodeBase64(message);
	        // The first 12 decoded bytes are the IV that encrypt prepended.
	        cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, bArray, 0, 12));
	        // doFinal checks the tag, so altered input or the wrong key throws and yields null.
	        return new String(cipher.doFinal(bArray, 12, bArray.length - 12));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
