/*
 * Drives the Spring-wired DscServiceDI facade against the default token set up by TokenStandIn.
 * The facade's calls are checked for signed validation replies, error codes, certificate lists and
 * revocation answers, and the CRL fetcher is checked too. Class setup makes the token the default
 * and reads the user's certificate once. Each test then starts logged out, so every call that
 * needs the token runs inside TokenStandIn.withPin. Replies of validateDscResquest go through
 * validate, which requires a valid XML signature before the reply is parsed.
 */
package in.gov.selteza.dsc.service.di;

import static in.gov.selteza.dsc.ServiceCalls.content;
import static in.gov.selteza.dsc.ServiceCalls.dscRequest;
import static in.gov.selteza.dsc.ServiceCalls.elements;
import static in.gov.selteza.dsc.ServiceCalls.parse;
import static in.gov.selteza.dsc.ServiceCalls.serverDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import in.gov.selteza.dsc.DscSignerServiceApplication;
import in.gov.selteza.dsc.ServiceCalls;
import in.gov.selteza.dsc.TokenStandIn;
import in.gov.selteza.dsc.crl.CrlFetcher;
import in.gov.selteza.dsc.util.XmlUtil;
import in.gov.selteza.dsc.xml.common.Revocation;
import in.gov.selteza.dsc.xml.request.DSCRequest;
import in.gov.selteza.dsc.xml.response.CertListResponse;
import in.gov.selteza.dsc.xml.response.RevocationResponse;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;
import org.w3c.dom.Element;

/**
 * The older signing flow and the service calls through the "dscService" facade of the program's
 * Spring context, signing with the default token (the SoftHSM token of stubs/token).
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = DscSignerServiceApplication.class)
public class DscServiceDITest {

	/**
	 * The user certificate read from the token's PEM file once per class; replies from the service
	 * are compared against it.
	 */
	private static X509Certificate user;

	@Autowired
	private DscServiceDI dscService;

	/**
	 * Runs once before any test, so every facade call in this class finds this token as the
	 * default.
	 */
	@BeforeClass
	public static void chooseTheToken() throws Exception {
		TokenStandIn.makeDefault();
		try (InputStream in = new FileInputStream(TokenStandIn.file("work/ca/user/cert.pem"))) {
			user = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
	}

	@Before
	public void logout() throws Exception {
		// Each test starts with no open session, so none depends on a login left over from an
		// earlier test.
		TokenStandIn.logout();
	}

	/** The facade's answer, its signature checked. */
	private Element validate(String requestXml) throws Exception {
		// The token call runs with the PIN supplied; the signature check uses the whole reply as
		// its failure message, and only a reply with a valid signature is parsed.
		String reply = TokenStandIn.withPin(TokenStandIn.PIN, () -> dscService.validateDscResquest(requestXml));
		assertTrue(reply, XmlUtil.validateXmlSignature(reply));
		return parse(reply).getDocumentElement();
	}

	/**
	 * Pairs the i-th status with the i-th serial (the token's serial, then "2", then "1") and uses
	 * i as the second field. At most three statuses fit the serials array. For example,
	 * revocation("001", "006") gives the token's serial with "001" and serial "2" with "006".
	 */
	private static Revocation revocation(String... statuses) {
		List<RevocationResponse> responses = new ArrayList<RevocationResponse>();
		String[] serials = { TokenStandIn.SERIAL, "2", "1" };
		for (int i = 0; i < statuses.length; i++) {
			responses.add(new RevocationResponse(serials[i], String.valueOf(i), statuses[i], "", "", "", ""));
		}
		Revocation revocation = new Revocation();
		revocation.setRevResp(responses);
		return revocation;
	}

	@Test
	public void validateDscResquestSignsForEachPurpose() throws Exception {
		// Two contents given as SHA-256 digests of short texts, so each successful reply must
		// carry two PKCS7Signature elements.
		DSCRequest.ContentsToSign.Content pdf = content("1", "PDF", DigestUtils.sha256("a pdf"));
		DSCRequest.ContentsToSign.Content text = content("2", "TEXT", DigestUtils.sha256("a note"));
		// The same request is sent once for each purpose, and each must end with status "1"; the
		// reply's msg attribute serves as the failure message.
		for (String purpose : Arrays.asList("REGISTRATION", "SIGNING", "AUTHENTICATION")) {
			Element reply = validate(dscRequest(purpose, TokenStandIn.SERIAL, serverDate(), "", null, pdf, text));
			assertEquals(reply.getAttribute("msg"), "1", reply.getAttribute("status"));
			List<Element> signatures = elements(reply, "PKCS7Signature");
			assertEquals(2, signatures.size());
			// The first signature is Base64 PKCS#7, and the facade returns its signer certificate
			// as PEM. The PEM's second line must equal the user certificate's whole Base64 DER, so
			// the PEM body has to sit on a single line.
			String pem = dscService.getUserCertificateFromPkcs7Response(Base64.decodeBase64(signatures.get(0).getTextContent()));
			assertTrue(pem.startsWith("-----BEGIN CERTIFICATE-----"));
			assertEquals(Base64.encodeBase64String(user.getEncoded()), pem.split("\n")[1]);
		}
	}

	@Test
	public void validateDscResquestAnswersItsErrorCodes() throws Exception {
		DSCRequest.ContentsToSign.Content pdf = content("1", "PDF", DigestUtils.sha256("a pdf"));
		// Each request leaves out one field: no purpose gives DSC-02, no serial gives DSC-03 and
		// no server date gives DSC-04, while a serial the token does not hold gives DSC-06.
		assertEquals("DSC-02", validate(dscRequest(null, TokenStandIn.SERIAL, serverDate(), "", null, pdf)).getAttribute("errorCode"));
		assertEquals("DSC-03", validate(dscRequest("SIGNING", null, serverDate(), "", null, pdf)).getAttribute("errorCode"));
		assertEquals("DSC-04", validate(dscRequest("SIGNING", TokenStandIn.SERIAL, null, "", null, pdf)).getAttribute("errorCode"));
		assertEquals("DSC-06", validate(dscRequest("SIGNING", "12345", serverDate(), "", null, pdf)).getAttribute("errorCode"));
		// a serial or a server date that does not parse
		assertEquals("DSC-39", validate(dscRequest("SIGNING", "4096a", serverDate(), "", null, pdf)).getAttribute("errorCode"));
		assertEquals("DSC-39", validate(dscRequest("SIGNING", TokenStandIn.SERIAL, "01/01/2030 10:00:00", "", null, pdf))
				.getAttribute("errorCode"));
		// A revocation list whose second entry is "002" makes the request fail with DSC-14, even
		// though the token's own serial carries "001".
		assertEquals("DSC-14", validate(dscRequest("SIGNING", TokenStandIn.SERIAL, serverDate(), "", revocation("001", "002", "001"), pdf))
				.getAttribute("errorCode"));
		// Inside whileRevoked the token's certificate counts as revoked (the CRL fetcher below
		// reports "REVOKED" there), and the same request otherwise valid gives DSC-15.
		TokenStandIn.whileRevoked(() -> assertEquals("DSC-15",
				validate(dscRequest("SIGNING", TokenStandIn.SERIAL, serverDate(), "", null, pdf)).getAttribute("errorCode")));
	}

	@Test
	public void certificateListsShowTheTokensCertificate() throws Exception {
		// The XML list needs the PIN and must report status "1", with the token's certificate
		// first and three RevocationRequest elements under it.
		Element list = parse(TokenStandIn.withPin(TokenStandIn.PIN, () -> dscService.getDscContentList())).getDocumentElement();
		assertEquals("1", list.getAttribute("status"));
		Element certificate = elements(list, "CertificateDetail").get(0);
		assertEquals(TokenStandIn.SERIAL, certificate.getAttribute("serialNumber"));
		assertEquals(3, elements(certificate, "RevocationRequest").size());

		// The overload that takes a token name and library path returns detail objects, and
		// exactly one is expected, carrying the token's serial.
		List<CertListResponse.CertificateDetails> details = TokenStandIn.withPin(TokenStandIn.PIN,
				() -> dscService.getDscContentList("SoftHSM", TokenStandIn.SOFTHSM));
		assertEquals(1, details.size());
		assertEquals(TokenStandIn.SERIAL, details.get(0).getSerialNumber().toString());
	}

	@Test
	public void certificatesAndRevocationAnswersRoundTrip() throws Exception {
		// A PEM string built from the user certificate must parse back to an equal certificate.
		assertEquals(user, dscService.getPublicCertFromString(dscService.getX509CertAsString(user)));
		// These cases show getRevocationStatus by example. Statuses 001, 005, 001 give "001" and
		// 001, 002, 006 give "002", but the pair 001, 006 gives the dollar-joined "006$001$".
		assertEquals("001", dscService.getRevocationStatus(revocation("001", "005", "001")));
		assertEquals("002", dscService.getRevocationStatus(revocation("001", "002", "006")));
		assertEquals("006$001$", dscService.getRevocationStatus(revocation("001", "006")));
	}

	@Test
	public void crlFetcherReadsTheCaCrl() throws Exception {
		// The CA's CRL lists the user certificate as "NOT REVOKED" normally and as "REVOKED"
		// inside whileRevoked.
		assertEquals("NOT REVOKED", new CrlFetcher().getRevocationStatus(user));
		TokenStandIn.whileRevoked(() -> assertEquals("REVOKED", new CrlFetcher().getRevocationStatus(user)));

		// signerCert.pfx's certificate names no CRL distribution point
		assertEquals("NETWORK ISSUE", new CrlFetcher().getRevocationStatus(ServiceCalls.signer().getCertificate()));
	}
}
