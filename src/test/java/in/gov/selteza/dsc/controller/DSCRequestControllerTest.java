/*
 * Drives the desktop app program's /dsc/signer_service and /dsc/getCertList over HTTP on the fixed
 * port, signing with the token that TokenStandIn makes and registers as the app's default before
 * any test. Requests are DSCRequest XML signed with signerCert.pfx and posted as Base64; each post
 * runs under withPin, whose background thread types the PIN into the code's PIN window if one
 * opens and is interrupted when the call returns. Every test starts logged out, so each job that
 * opens the token asks for the PIN again, and ServiceCalls.reply checks each reply's signature
 * before any attribute is read.
 */
package in.gov.selteza.dsc.controller;

import static in.gov.selteza.dsc.ServiceCalls.SERVICE;
import static in.gov.selteza.dsc.ServiceCalls.content;
import static in.gov.selteza.dsc.ServiceCalls.dscRequest;
import static in.gov.selteza.dsc.ServiceCalls.elements;
import static in.gov.selteza.dsc.ServiceCalls.serverDate;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import in.gov.selteza.dsc.DscSignerAppApplication;
import in.gov.selteza.dsc.ServiceCalls;
import in.gov.selteza.dsc.TokenStandIn;
import in.gov.selteza.dsc.model.OCSPResponseModel;
import in.gov.selteza.dsc.ocsp.OCSPManager;
import in.gov.selteza.dsc.service.impl.DscServiceImpl;
import in.gov.selteza.dsc.xml.common.Revocation;
import in.gov.selteza.dsc.xml.response.RevocationResponse;

import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.web.client.RestTemplate;
import org.w3c.dom.Element;

/**
 * The desktop app program's endpoints /dsc/signer_service and /dsc/getCertList, signing with the
 * default token chosen in the app (the SoftHSM token of stubs/token) after the code's PIN window.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = DscSignerAppApplication.class, webEnvironment = WebEnvironment.DEFINED_PORT)
public class DSCRequestControllerTest {

	@BeforeClass
	public static void chooseTheToken() throws Exception {
		TokenStandIn.makeDefault();
	}

	@Before
	public void logout() throws Exception {
		TokenStandIn.logout();
	}

	/**
	 * Each content is the SHA-256 of a fixed string, so the returned signature digests can be
	 * compared with the same hashes; the revocation text goes into the root element as attributes,
	 * the answers into the request body.
	 */
	private static String signing(String revocation, Revocation answers) throws Exception {
		return dscRequest("SIGNING", TokenStandIn.SERIAL, serverDate(), revocation, answers,
				content("1", "PDF", DigestUtils.sha256("a pdf")), content("2", "TEXT", DigestUtils.sha256("a note")));
	}

	/** Posts Base64 of the signed request and answers the PIN window if the token asks. */
	private static Element post(String requestXml) throws Exception {
		return post(requestXml, TokenStandIn.PIN);
	}

	/**
	 * With a null pin the PIN window is cancelled and the notice after it closed, so a test gets
	 * the reply of the refused job.
	 */
	private static Element post(String requestXml, String pin) throws Exception {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Accept-Language", "en");
		return ServiceCalls.reply(TokenStandIn.withPin(pin, () -> new RestTemplate().postForObject(SERVICE
				+ "/dsc/signer_service", new HttpEntity<String>(Base64.encodeBase64String(requestXml.getBytes(
						StandardCharsets.UTF_8)), headers), String.class)));
	}

	/**
	 * Only the first DSCError is read; its errorMsg is the failure text when errorCode differs.
	 */
	private static void assertError(String code, Element reply) {
		assertEquals("0", reply.getAttribute("status"));
		Element error = elements(reply, "DSCError").get(0);
		assertEquals(error.getAttribute("errorMsg"), code, error.getAttribute("errorCode"));
	}

	/**
	 * Checks the first signer was made with the certificate of serial 4096, then returns its
	 * messageDigest signed attribute; equal to the SHA-256 that was sent means the content value
	 * was signed as a digest without being hashed again.
	 */
	private static byte[] messageDigest(String pkcs7) throws Exception {
		SignerInformation signer = new CMSSignedData(Base64.decodeBase64(pkcs7)).getSignerInfos().getSigners()
				.iterator().next();
		assertEquals(TokenStandIn.SERIAL, signer.getSID().getSerialNumber().toString());
		return ASN1OctetString.getInstance(signer.getSignedAttributes().get(CMSAttributes.messageDigest)
				.getAttrValues().getObjectAt(0)).getOctets();
	}

	/** The CRL web service's answer for the chain (user 4096, sub CA 2, root 1). */
	private static Revocation crlAnswers() {
		// Serials run from the user upwards, and level i gets index i and file name level<i>.crl,
		// which revocationDecidesTheSigning expects back in this order.
		String[] serials = { TokenStandIn.SERIAL, "2", "1" };
		List<RevocationResponse> responses = new ArrayList<RevocationResponse>();
		for (int i = 0; i < serials.length; i++) {
			responses.add(new RevocationResponse(serials[i], String.valueOf(i), "001", "", "level" + i + ".crl", "", ""));
		}
		Revocation revocation = new Revocation();
		revocation.setRevResp(responses);
		return revocation;
	}

	@Test
	public void signingGivesOnePkcs7AContent() throws Exception {
		// Status 003 with no answers leaves the revocation check to the service; expected are one
		// signature per content in request order and three chain entries, the user's ocspStatus
		// GOOD.
		Element reply = post(signing("revocationType=\"CRL\" revocationStatus=\"003\"", null));
		assertEquals("1", reply.getAttribute("status"));
		List<Element> signatures = elements(reply, "PKCS7Signature");
		assertEquals(2, signatures.size());
		assertEquals("1", signatures.get(0).getAttribute("signatureId"));
		assertArrayEquals(DigestUtils.sha256("a pdf"), messageDigest(signatures.get(0).getTextContent()));
		assertEquals("2", signatures.get(1).getAttribute("signatureId"));
		assertArrayEquals(DigestUtils.sha256("a note"), messageDigest(signatures.get(1).getTextContent()));
		List<Element> chain = elements(reply, "CertificateDetail");
		assertEquals(3, chain.size());
		assertEquals("GOOD", chain.get(0).getAttribute("ocspStatus"));
	}

	/** The token added as the app's window adds it, then a cancelled PIN window: the next job signs. */
	@Test
	public void tokenAddedInTheWindowSignsAfterACancelledPinWindow() throws Exception {
		// getDscContentList runs in this JVM, the same one as the Spring application, so its token
		// login is shared with the service; the logout after it makes the next post open the PIN
		// window again.
		assertEquals(1, TokenStandIn.withPin(TokenStandIn.PIN,
				() -> new DscServiceImpl().getDscContentList("SoftHSM", TokenStandIn.SOFTHSM)).size());
		TokenStandIn.logout();
		String request = signing("revocationType=\"CRL\" revocationStatus=\"003\"", null);
		// The cancelled window must end this job with DSCU-04, and the same request with the PIN
		// must then sign both contents, so a cancel leaves the token usable.
		assertError("DSCU-04", post(request, null));
		Element reply = post(request);
		assertEquals("1", reply.getAttribute("status"));
		assertEquals(2, elements(reply, "PKCS7Signature").size());
	}

	/** A chain that ends below its root, as a token may hold it: each certificate gets its OCSP answer. */
	@Test
	public void ocspAnswersAChainWithoutItsRoot() throws Exception {
		// Only the user and sub CA certificates are passed. One answer per certificate is expected
		// in the same order, the sub CA's check ending in its exception status instead of failing
		// the whole call.
		List<OCSPResponseModel> answers = OCSPManager.getOCSPResponse(new X509Certificate[] {
				TokenStandIn.certificate("work/ca/user/cert.pem"), TokenStandIn.certificate("work/ca/int/cert.pem") }, "SIGNING");
		assertEquals(2, answers.size());
		assertEquals("GOOD", answers.get(0).getOcspStatus());
		assertEquals("OCSP_NOT_CHECKED_DUE_TO_EXCEPTION", answers.get(1).getOcspStatus());
	}

	@Test
	public void authenticationSignsTheLoginSeed() throws Exception {
		byte[] seed = DigestUtils.sha256("seed");
		Element reply = post(dscRequest("AUTHENTICATION", TokenStandIn.SERIAL, serverDate(), "revocationType=\"CRL\" revocationStatus=\"003\"", null,
				content("1", "TEXT", seed)));
		assertEquals("1", reply.getAttribute("status"));
		assertArrayEquals(seed, messageDigest(elements(reply, "PKCS7Signature").get(0).getTextContent()));
	}

	@Test
	public void registrationTriesTheKeyPair() throws Exception {
		Element reply = post(dscRequest("REGISTRATION", TokenStandIn.SERIAL, serverDate(), "revocationType=\"CRL\" revocationStatus=\"003\"", null,
				content("1", "TEXT", DigestUtils.sha256("registration"))));
		assertEquals("1", reply.getAttribute("status"));
	}

	@Test
	public void certificateListShowsTheTokensCertificates() throws Exception {
		// getCertList has no request body but still opens the token, so it too runs under withPin.
		// The first entry must be the user certificate, serial 4096 (hex 1000), with one
		// RevocationRequest per chain level.
		Element reply = ServiceCalls.reply(TokenStandIn.withPin(TokenStandIn.PIN,
				() -> new RestTemplate().getForObject(SERVICE + "/dsc/getCertList", String.class)));
		assertEquals("1", reply.getAttribute("status"));
		Element certificate = elements(reply, "CertificateDetail").get(0);
		assertEquals(TokenStandIn.SERIAL, certificate.getAttribute("serialNumber"));
		assertEquals("1000", certificate.getAttribute("serialNumberHex"));
		assertEquals(3, elements(certificate, "RevocationRequest").size());
		assertTrue(elements(certificate, "RevocationRequest").get(0).getTextContent().contains("127.0.0.1:2580"));
		// the token added in the app, reported with the list
		assertEquals("SoftHSM", elements(certificate, "TokenInfo").get(0).getAttribute("tokenName"));
	}

	@Test
	public void revocationDecidesTheSigning() throws Exception {
		// With status 001 and supplied answers the job signs and echoes each level's CRL file name
		// in chain order; with 002 it is refused with DSCU-23 and revokedMsg returns as errorDesc;
		// with 003 and no answers, while the CA has revoked the user certificate, it is refused
		// with DSCU-22.
		Element reply = post(signing("revocationType=\"CRL\" revocationStatus=\"001\"", crlAnswers()));
		assertEquals("1", reply.getAttribute("status"));
		assertEquals("CRL", reply.getAttribute("revocationType"));
		assertEquals(Arrays.asList("level0.crl", "level1.crl", "level2.crl"), ServiceCalls.texts(reply, "CrlFileName"));

		reply = post(signing("revocationType=\"CRL\" revocationStatus=\"002\" revokedMsg=\"revoked by the CA\"", crlAnswers()));
		assertError("DSCU-23", reply);
		assertEquals("revoked by the CA", elements(reply, "DSCError").get(0).getAttribute("errorDesc"));

		// whileRevoked restores the CA's index and CRL in its finally block, so later tests see a
		// valid certificate even if this assertion fails.
		TokenStandIn.whileRevoked(() -> assertError("DSCU-22", post(signing("revocationType=\"CRL\" revocationStatus=\"003\"", null))));
	}

	@Test
	public void requestErrorsAnswerTheirCodes() throws Exception {
		String ocsp = "revocationType=\"CRL\" revocationStatus=\"003\"";
		assertError("DSCA-08", post(" "));
		// The contentId is edited after sign2, so the posted XML differs from what was signed; the
		// next four requests each leave out one field: purpose, serial, server date, then every
		// content.
		assertError("DSCA-09", post(signing(ocsp, null).replace("contentId=\"1\"", "contentId=\"7\"")));
		assertError("DSCA-10", post(dscRequest(null, TokenStandIn.SERIAL, serverDate(), ocsp, null, content("1", "PDF", new byte[32]))));
		assertError("DSCA-11", post(dscRequest("SIGNING", null, serverDate(), ocsp, null, content("1", "PDF", new byte[32]))));
		assertError("DSCA-12", post(dscRequest("SIGNING", TokenStandIn.SERIAL, null, ocsp, null, content("1", "PDF", new byte[32]))));
		assertError("DSCA-16", post(dscRequest("SIGNING", TokenStandIn.SERIAL, serverDate(), ocsp, null)));
		assertError("DSCU-17", post(dscRequest("SIGNING", "12345", serverDate(), ocsp, null, content("1", "PDF", new byte[32]))));
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
		// Ten years ahead is 10*365*24*3600*1000 = 315,360,000,000 ms, past the int range, so the
		// L keeps the product in long; two hours ahead, 7,200,000 ms, must get DSCU-20 instead.
		assertError("DSCU-19", post(dscRequest("SIGNING", TokenStandIn.SERIAL, format.format(new Date(System.currentTimeMillis()
				+ 10L * 365 * 24 * 3600 * 1000)), ocsp, null, content("1", "PDF", new byte[32]))));
		assertError("DSCU-20", post(dscRequest("SIGNING", TokenStandIn.SERIAL, format.format(new Date(System.currentTimeMillis()
				+ 2L * 3600 * 1000)), ocsp, null, content("1", "PDF", new byte[32]))));

	}
}
