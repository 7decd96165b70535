package in.gov.selteza.dsc.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class AesCipherUtil
{
	private static final String transformation = "AES/ECB/PKCS5Padding";
	private static final String algorithm = "AES";
	public static String defaultKey = "CHANGE_ME_KEY_16";
	
	public static String encrypt(String message, String key)
	{
		if(message == null || message.isEmpty())
			return null;
		try
		{
	        Cipher cipher = Cipher.getInstance(transformation);
	        Key secretKey = new SecretKeySpec(key.getBytes(), algorithm);
	        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
	        byte[] result = cipher.doFinal(message.getBytes());
	        return Base64.encodeBase64String(result);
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
	        cipher.init(Cipher.DECRYPT_MODE, secretKey);
	        byte[] bArray = Base64.decodeBase64(message);
	        return new String(cipher.doFinal(bArray));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
