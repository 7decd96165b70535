package in.gov.selteza.dsc.util;

/**
 * Key usages of a certificate. The order follows the flags of X509Certificate.getKeyUsage(), so
 * ordinal() indexes that array; invalidUsage comes last and has no flag.
 */
public enum EnumDSCUsage {

	digitalSignature("Digital Signature"),
	nonRepudiation("Non Repudiation"),
	keyEncipherment("Key Encipherment"),
	dataEncipherment("Data Encipherment"),
	keyAgreement("Key Agreement"),
	keyCertSign("Key Cert Sign"),
	cRLSign("CRL Sign"),
	encipherOnly("Encipher Only"),
	decipherOnly("Decipher Only"),
	invalidUsage("Invalid Usage");

	private String usage;

	private EnumDSCUsage(String usage) {
		this.usage = usage;
	}

	/**
	 * This returns the display label, not the constant name; for example cRLSign gives "CRL Sign".
	 */
	public String getUsage() {
		return usage;
	}
}
