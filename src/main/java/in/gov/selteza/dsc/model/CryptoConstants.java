/*
 * Holds algorithm, transformation and digest names in the forms that JCA lookups such as
 * Cipher.getInstance and Signature.getInstance accept.
 */
package in.gov.selteza.dsc.model;

public class CryptoConstants {
	public static final String AES = "AES";
	
	public static final String RSA = "RSA";
	
	public static final String SHA1withRSA = "SHA1withRSA";
	
	public static final String SHA256withRSA = "SHA256withRSA";
	
	public static final String AESECBPKCS5Padding = "AES/ECB/PKCS5Padding";
	
	public static final String RSAECBNoPadding = "RSA/ECB/NoPadding";
	
	public static final String RSANoneNoPadding = "RSA/None/NoPadding";
	
	public static final String RSAECBPKCS1Padding = "RSA/ECB/PKCS1Padding";
	
	public static final String SHA1 = "SHA-1";
}
