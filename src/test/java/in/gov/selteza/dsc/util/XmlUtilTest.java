/*
 * Validates what XmlUtil.sign and XmlUtil.sign2 produce in two ways: with the JDK XML-DSig API
 * against the signer's certificate, and with XmlUtil.validateXmlSignature. sign returns Base64,
 * which signed() decodes, while sign2 returns the XML text. validatesSecurely is package-visible,
 * so DscSignatureUtilTest uses it too.
 */
package in.gov.selteza.dsc.util;

import static in.gov.selteza.dsc.ServiceCalls.parse;
import static org.junit.Assert.assertTrue;

import in.gov.selteza.dsc.ServiceCalls;

import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

/**
 * Replies signed with signerCert.pfx by XmlUtil.sign (Base64 of the XML) and XmlUtil.sign2.
 */
public class XmlUtilTest {

	/**
	 * A document with a prefixed namespace, to test namespace handling in signing.
	 */
	private static final String NAMESPACED = "<ns2:Order xmlns:ns2=\"urn:order\"><ns2:Item>7</ns2:Item></ns2:Order>";

	/** Checks the signature as JDK 17 checks it by default (secure validation on). */
	static boolean validatesSecurely(String xml, X509Certificate signer) throws Exception {
		// item(0) is the first ds:Signature. DOMValidateContext throws NullPointerException if
		// none was added.
		DOMValidateContext context = new DOMValidateContext(signer.getPublicKey(),
				parse(xml).getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0));
		// validate checks the SignedInfo signature and every reference digest.
		return XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context).validate(context);
	}

	private static String signed(String xml) throws Exception {
		// Decodes sign's Base64 result as UTF-8 to get the signed XML text.
		return new String(Base64.decodeBase64(XmlUtil.sign(xml)), StandardCharsets.UTF_8);
	}

	@Test
	public void repliesValidateUnderSecureValidation() throws Exception {
		X509Certificate signer = ServiceCalls.signer().getCertificate();
		assertTrue(validatesSecurely(signed("<Order><Item>7</Item></Order>"), signer));
		assertTrue(validatesSecurely(XmlUtil.sign2("<Order><Item>7</Item></Order>"), signer));
	}

	@Test
	public void namespacedXmlValidatesAfterSigning() throws Exception {
		assertTrue(XmlUtil.validateXmlSignature(signed(NAMESPACED)));
		assertTrue(XmlUtil.validateXmlSignature(XmlUtil.sign2(NAMESPACED)));
	}
}
