/*
 * Runs both signing methods over each entry of DOCUMENTS. signXmlWithCertificate returns Base64,
 * which is decoded to UTF-8 text before validation.
 */
package in.gov.selteza.dsc.util;

import static org.junit.Assert.assertTrue;

import in.gov.selteza.dsc.ServiceCalls;
import in.gov.selteza.dsc.model.DSCertificate;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

/**
 * Documents signed by XmlSignatureUtil, with and without namespaces, validate with its own
 * validateXmlSignature, which checks them against signerCert.pfx.
 */
public class XmlSignatureUtilTest {

	/**
	 * One document without a namespace and one with a prefixed namespace, so signing must handle
	 * both.
	 */
	private static final String[] DOCUMENTS = { "<Order><Item>7</Item></Order>",
			"<o:Order xmlns:o=\"urn:order\"><o:Item>7</o:Item></o:Order>" };

	@Test
	public void signXmlGivesASignatureThatValidates() throws Exception {
		for (String xml : DOCUMENTS) {
			// The document is the assertion message, so a failure names which one did not
			// validate.
			assertTrue(xml, XmlSignatureUtil.validateXmlSignature(XmlSignatureUtil.signXml(xml)));
		}
	}

	@Test
	public void signXmlWithCertificateGivesASignatureThatValidates() throws Exception {
		DSCertificate dscCertificate = ServiceCalls.signer();
		for (String xml : DOCUMENTS) {
			// Decoding the Base64 result as UTF-8 gives the signed XML text that
			// validateXmlSignature takes.
			String signedXml = new String(Base64.decodeBase64(XmlSignatureUtil.signXmlWithCertificate(
					xml.getBytes(StandardCharsets.UTF_8), dscCertificate)), StandardCharsets.UTF_8);
			assertTrue(signedXml, XmlSignatureUtil.validateXmlSignature(signedXml));
		}
	}
}
