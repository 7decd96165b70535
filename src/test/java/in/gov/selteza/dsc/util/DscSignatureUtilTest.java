/*
 * Checks DscSignatureUtil's key parsing, keystore opening, symmetric encryption round trip and
 * signing. Each result is checked by plain JDK calls or by the shared secure XML validation.
 */
package in.gov.selteza.dsc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import in.gov.selteza.dsc.ServiceCalls;
import in.gov.selteza.dsc.model.DSCertificate;
import in.gov.selteza.dsc.model.SignedContent;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignedObject;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

public class DscSignatureUtilTest {

	@Test
	public void privateKeysParseFromTheirEncoding() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		// getEncoded gives the key's PKCS#8 bytes, the form all three parsers take.
		PrivateKey key = generator.generateKeyPair().getPrivate();
		// All three entry points must give a key equal to the original: with the type named, with
		// the type left out, and from Base64 text of the same bytes.
		assertEquals(key, DscSignatureUtil.parsePrivateKey(key.getEncoded(), "RSA"));
		assertEquals(key, DscSignatureUtil.parsePrivateKey(key.getEncoded()));
		assertEquals(key, DscSignatureUtil.parseBase64PrivateKey(Base64.encodeBase64String(key.getEncoded())));
	}

	@Test
	public void keyStoreOpensByType() throws Exception {
		// A keystore opened by type alone must hold no entries.
		assertEquals(0, DscSignatureUtil.openKeyStore("PKCS12").size());
	}

	@Test
	public void objectEncryptedWithAKeySizeDecryptsWithItsKey() throws Exception {
		// The result carries both the ciphertext and the fresh 128-bit key it was made with.
		SignedContent encrypted = DscSignatureUtil.encryptObjectWithKeySize("a note", "AES/ECB/PKCS5Padding", 128);
		// Rebuilds the AES key from the returned bytes and decrypts with the same transformation.
		// ECB takes no IV, so key and transformation are enough to get the string back.
		assertEquals("a note", DscSignatureUtil.deserialize(DscSignatureUtil.decryptWithSecretKey(encrypted.getSignedData(),
				"AES/ECB/PKCS5Padding", DscSignatureUtil.createAesKey(encrypted.getSecretKey()))));
	}

	@Test
	public void textAndNamespacedXmlAreSignedWithSha256() throws Exception {
		DSCertificate signer = ServiceCalls.signer();
		SignedContent signed = DscSignatureUtil.signXmlDocument(
				"<ns2:Order xmlns:ns2=\"urn:order\"><ns2:Item>7</ns2:Item></ns2:Order>".getBytes(StandardCharsets.UTF_8), signer);
		// validatesSecurely checks the signature the way the JDK validates by default, with secure
		// validation on.
		assertTrue(XmlUtilTest.validatesSecurely(new String(signed.getSignedData(), StandardCharsets.UTF_8), signer.getCertificate()));
		SignedObject text = DscSignatureUtil.signString("a note", signer);
		assertEquals("SHA256withRSA", text.getAlgorithm());
		assertTrue(text.verify(signer.getPublicKey(), Signature.getInstance(text.getAlgorithm())));
	}
}
