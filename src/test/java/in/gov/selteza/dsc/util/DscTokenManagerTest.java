/*
 * Signs with the key from ServiceCalls.signer and checks every result with its public key or the
 * XML-DSig API. loadSigner runs once, and every test shares the signer it sets. The provider test
 * builds the token with TokenStandIn.make first, since a provider is expected for that token's
 * library path.
 */
package in.gov.selteza.dsc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import in.gov.selteza.dsc.ServiceCalls;
import in.gov.selteza.dsc.TokenStandIn;
import in.gov.selteza.dsc.model.DSCertificate;

import java.nio.charset.StandardCharsets;
import java.security.SignedObject;
import java.security.cert.X509Certificate;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * DscTokenManager's signing helpers with the signerCert.pfx key (an RSA key whose certificate is
 * signed with SHA256withRSA), and its provider for a token library path.
 */
public class DscTokenManagerTest {

	/**
	 * Set once in loadSigner and shared by all tests.
	 */
	private static DSCertificate signer;

	@BeforeClass
	public static void loadSigner() throws Exception {
		signer = ServiceCalls.signer();
		// signXmlDocument asks for a chain of three
		signer.setCertChain(new X509Certificate[] { signer.getCertificate(), signer.getCertificate(), signer.getCertificate() });
	}

	@Test
	public void signingUsesTheCertificatesAlgorithmOrTheDefault() throws Exception {
		SignedObject text = DscTokenManager.signString("a note", signer);
		// The signer's certificate uses SHA256withRSA, so signString must pick that algorithm.
		assertEquals("SHA256withRSA", text.getAlgorithm());
		assertTrue(DscTokenManager.verifySignature(text, signer.getPublicKey()));

		// an algorithm the RSA key cannot sign with: the default algorithm signs instead
		SignedObject bytes = DscTokenManager.signBytes("a pdf hash".getBytes(StandardCharsets.UTF_8),
				signer.getPrivateKey(), "SHA256withECDSA");
		// This check can pass only if signBytes used an RSA algorithm the RSA public key can
		// verify.
		assertTrue(DscTokenManager.verifySignature(bytes, signer.getPublicKey()));
	}

	@Test
	public void xmlDocumentWithNamespacesIsSignedWithSha256() throws Exception {
		String xml = "<o:Order xmlns:o=\"urn:orders\"><o:Item>7</o:Item></o:Order>";
		Document signed = ServiceCalls.parse(new String(DscTokenManager.signXmlDocument(xml.getBytes(StandardCharsets.UTF_8),
				signer).getSignedData(), StandardCharsets.UTF_8));
		// The first ds:Signature in the signed document.
		Element signature = (Element) signed.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
		// The attribute is read straight from the DOM: the SignatureMethod URI must be RSA-SHA256.
		assertEquals("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", ((Element) signature
				.getElementsByTagNameNS(XMLSignature.XMLNS, "SignatureMethod").item(0)).getAttribute("Algorithm"));
		// The reference digest must be SHA-256.
		assertEquals("http://www.w3.org/2001/04/xmlenc#sha256", ((Element) signature
				.getElementsByTagNameNS(XMLSignature.XMLNS, "DigestMethod").item(0)).getAttribute("Algorithm"));
		DOMValidateContext context = new DOMValidateContext(signer.getPublicKey(), signature);
		// Passes only if both the SignedInfo signature and the reference digest match.
		assertTrue(XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context).validate(context));
	}

	@Test
	public void providerOfAPathThatFailsIsNull() throws Exception {
		// Builds the token so that its library path exists before the lookup.
		TokenStandIn.make();
		assertNotNull(DscTokenManager.getProviderFromPath2(TokenStandIn.SOFTHSM, "SoftHSM"));
		// A library path that cannot be used gives null, not an exception.
		assertNull(DscTokenManager.getProviderFromPath2("/usr/lib/no-such-pkcs11.so", "Missing"));
	}
}
