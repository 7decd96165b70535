/*
 * Drives the service program's signing endpoints over HTTP on the fixed port: authentication,
 * registration, PDF hash, text and XML signing, most both as raw XML and, under /ie9, as Base64 of
 * the same XML. Requests are built from the JAXB request types and signed with signerCert.pfx;
 * job() posts them while a background thread from withPin types the PIN into the code's PIN
 * window. Each test starts logged out of the token that make() builds once per JVM, so every job
 * asks for the PIN anew. Replies are checked for their signature, then for status, message code
 * and the digests in their PKCS#7 signatures.
 */
package in.gov.selteza.dsc.controller;

import static in.gov.selteza.dsc.ServiceCalls.SERVICE;
import static in.gov.selteza.dsc.ServiceCalls.elements;
import static in.gov.selteza.dsc.ServiceCalls.parse;
import static in.gov.selteza.dsc.ServiceCalls.post;
import static in.gov.selteza.dsc.ServiceCalls.postBase64;
import static in.gov.selteza.dsc.ServiceCalls.serverDate;
import static in.gov.selteza.dsc.ServiceCalls.signed;
import static in.gov.selteza.dsc.ServiceCalls.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import in.gov.selteza.dsc.DscSignerServiceApplication;
import in.gov.selteza.dsc.TokenStandIn;
import in.gov.selteza.dsc.xml.common.Revocation;
import in.gov.selteza.dsc.xml.request.AuthRequest;
import in.gov.selteza.dsc.xml.request.AuthVerificationRequest;
import in.gov.selteza.dsc.xml.request.PdfSignRequest;
import in.gov.selteza.dsc.xml.request.RegistrationRequest;
import in.gov.selteza.dsc.xml.request.TextSignRequest;
import in.gov.selteza.dsc.xml.request.XmlSignRequest;
import in.gov.selteza.dsc.xml.response.RevocationResponse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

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
import org.springframework.http.MediaType;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.web.client.RestTemplate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The service program's signing jobs through the running service, signing with the SoftHSM token
 * of stubs/token after the PIN is typed into the code's own PIN window.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = DscSignerServiceApplication.class, webEnvironment = WebEnvironment.DEFINED_PORT)
public class SigningJobsTest {

	/**
	 * The 32-byte digest every PDF job sends, so the messageDigest of each returned PKCS#7 can be
	 * compared with it.
	 */
	private static final byte[] HASH = DigestUtils.sha256("a pdf".getBytes(StandardCharsets.UTF_8));

	@BeforeClass
	public static void makeToken() throws Exception {
		TokenStandIn.make();
	}

	@Before
	public void logout() throws Exception {
		TokenStandIn.logout();
	}

	/** Answers the PIN window the job opens, then posts. */
	private static Element job(String path, String requestXml, boolean base64) throws Exception {
		// The /ie9 endpoints take the body Base64-encoded; both paths return the reply's root
		// after its signature is checked.
		return TokenStandIn.withPin(TokenStandIn.PIN, () -> base64 ? postBase64(path, requestXml) : post(path, requestXml));
	}

	/**
	 * Used only by the XML signing test, whose reply is not signed and so cannot go through
	 * post().
	 */
	private static HttpHeaders xml() {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_XML);
		return headers;
	}

	/**
	 * Status is compared with msg as the failure text, and the code is matched only as a prefix of
	 * msg.
	 */
	private static void assertReply(String status, String code, Element reply) {
		assertEquals(reply.getAttribute("msg"), status, reply.getAttribute("status"));
		assertTrue(reply.getAttribute("msg"), reply.getAttribute("msg").startsWith(code));
	}

	private static String pdfSign(String serial, String date, Revocation revocation) throws Exception {
		PdfSignRequest request = new PdfSignRequest();
		request.setSerialNumber(serial);
		request.setServerDate(date);
		request.setEncodedHash(Base64.encodeBase64String(HASH));
		request.setRevocationResp(revocation);
		return signed(PdfSignRequest.class, request);
	}

	/**
	 * The login seed is Base64 of the SHA-256 of the preimage, while verification later sends the
	 * preimage itself, so one preimage serves both steps.
	 */
	private static String auth(byte[] seedPreimage, Revocation revocation) throws Exception {
		AuthRequest request = new AuthRequest();
		request.setSerialNumber(TokenStandIn.SERIAL);
		request.setServerDate(serverDate());
		request.setLoginSeed(Base64.encodeBase64String(DigestUtils.sha256(seedPreimage)));
		request.setRevRes(revocation);
		return signed(AuthRequest.class, request);
	}

	/** A CRL web service answer for the token's chain (user 4096, sub CA 2, root 1), one status a level. */
	private static Revocation crlAnswer(String... statuses) {
		// Needs at least three statuses, for user, sub CA and root in that order; fewer throw
		// ArrayIndexOutOfBoundsException. Level i also gets index i, file name level<i>.crl and a
		// Base64 text naming its level.
		String[] serials = { TokenStandIn.SERIAL, "2", "1" };
		List<RevocationResponse> responses = new ArrayList<RevocationResponse>();
		for (int i = 0; i < serials.length; i++) {
			responses.add(new RevocationResponse(serials[i], String.valueOf(i), statuses[i], "", "level" + i + ".crl",
					Base64.encodeBase64String(("crl of level " + i).getBytes(StandardCharsets.UTF_8)), ""));
		}
		Revocation revocation = new Revocation();
		revocation.setRevResp(responses);
		return revocation;
	}

	private static X509Certificate certificate(String base64) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(Base64.decodeBase64(base64)));
	}

	/** The signer information of a PKCS#7 made by the token's key. */
	private static SignerInformation tokenSigner(String pkcs7) throws Exception {
		// Checks the first signer was made with the certificate of serial 4096, the token's user
		// certificate, not the signerCert.pfx key.
		SignerInformation signer = new CMSSignedData(Base64.decodeBase64(pkcs7)).getSignerInfos().getSigners()
				.iterator().next();
		assertEquals(TokenStandIn.SERIAL, signer.getSID().getSerialNumber().toString());
		return signer;
	}

	/**
	 * Equal to the sent hash means the hash was signed as given, not hashed again.
	 */
	private static byte[] messageDigest(SignerInformation signer) {
		return ASN1OctetString.getInstance(signer.getSignedAttributes().get(CMSAttributes.messageDigest)
				.getAttrValues().getObjectAt(0)).getOctets();
	}

	@Test
	public void authenticateSignsTheLoginSeedAndTheReplyVerifies() throws Exception {
		byte[] preimage = "seed of the day".getBytes(StandardCharsets.UTF_8);
		// auth is built once per endpoint, so each request has its own serverDate. Each reply's
		// Pkcs7Resp goes back to verifyAuthentication with the preimage and must be accepted with
		// DSCAV03.
		for (Element reply : Arrays.asList(job("/authentication/getAuth", auth(preimage, null), false),
				job("/ie9/getAuth", auth(preimage, null), true))) {
			assertEquals("1", reply.getAttribute("status"));
			assertEquals(3, elements(reply, "CertificateDetail").size());
			AuthVerificationRequest verify = new AuthVerificationRequest();
			verify.setContent(Base64.encodeBase64String(preimage));
			verify.setPkcs7Resp(texts(reply, "Pkcs7Resp").get(0));
			assertReply("1", "DSCAV03",
					post("/authentication/verifyAuthentication", signed(AuthVerificationRequest.class, verify)));
		}
	}

	@Test
	public void registerAnswersTheCertificateDetails() throws Exception {
		RegistrationRequest request = new RegistrationRequest();
		request.setSerialNumber(TokenStandIn.SERIAL);
		request.setServerDate(serverDate());
		Element reply = job("/ie9/registerCert", signed(RegistrationRequest.class, request), true);
		assertReply("1", "DSCR11", reply);
		assertEquals(TokenStandIn.SERIAL, reply.getAttribute("serialNumber"));
		// DigestPk must be Base64 of the encoded public key of the certificate returned in
		// CertContent.
		X509Certificate user = certificate(texts(reply, "CertContent").get(0));
		assertEquals(Base64.encodeBase64String(user.getPublicKey().getEncoded()), texts(reply, "DigestPk").get(0));
		assertEquals(3, elements(reply, "CertificateDetail").size());
	}

	@Test
	public void signPdfHashGivesPkcs7OfTheHash() throws Exception {
		for (Element reply : Arrays.asList(
				job("/signing/fileSigning", pdfSign(TokenStandIn.SERIAL, serverDate(), null), false),
				job("/ie9/fileSigning", pdfSign(TokenStandIn.SERIAL, serverDate(), null), true))) {
			assertEquals("1", reply.getAttribute("status"));
			assertArrayEquals(HASH, messageDigest(tokenSigner(texts(reply, "Pkcs7Resp").get(0))));
			// Without supplied revocation answers the reply carries exactly one OcspResp.
			assertEquals(1, texts(reply, "OcspResp").size());
		}
	}

	@Test
	public void signTextGivesOneSignatureAContent() throws Exception {
		TextSignRequest request = new TextSignRequest();
		request.setSerialNumber(TokenStandIn.SERIAL);
		request.setServerDate(serverDate());
		TextSignRequest.ContentsToSign contents = new TextSignRequest.ContentsToSign();
		List<TextSignRequest.ContentsToSign.Content> list = new ArrayList<TextSignRequest.ContentsToSign.Content>();
		// contentId is a long here, so ids 1 and 2 come back as docId strings "1" and "2", in that
		// order.
		for (long id = 1; id <= 2; id++) {
			TextSignRequest.ContentsToSign.Content content = new TextSignRequest.ContentsToSign.Content();
			content.setContentId(id);
			content.setContentValue(Base64.encodeBase64String(DigestUtils.sha256("note " + id)));
			list.add(content);
		}
		contents.setContentList(list);
		request.setContentsToSign(contents);
		for (Element reply : Arrays.asList(job("/signing/textSigning", signed(TextSignRequest.class, request), false),
				job("/ie9/textSigning", signed(TextSignRequest.class, request), true))) {
			assertEquals("1", reply.getAttribute("status"));
			List<Element> signatures = elements(reply, "DocSignature");
			assertEquals(2, signatures.size());
			for (int i = 0; i < 2; i++) {
				assertEquals(String.valueOf(i + 1), signatures.get(i).getAttribute("docId"));
				assertArrayEquals(DigestUtils.sha256("note " + (i + 1)),
						messageDigest(tokenSigner(signatures.get(i).getTextContent())));
			}
		}
	}

	@Test
	public void signXmlSignsTheDocumentWithTheTokenKey() throws Exception {
		XmlSignRequest request = new XmlSignRequest();
		request.setSerialNumber(TokenStandIn.SERIAL);
		request.setServerDate(serverDate());
		request.setContentToSign(Base64.encodeBase64String("<Order><Item>7</Item></Order>".getBytes(StandardCharsets.UTF_8)));
		// the service sends this reply marshalled but not signed
		String xmlRequest = signed(XmlSignRequest.class, request);
		// The reply is decoded and parsed by hand, since ServiceCalls.reply would assert a
		// signature this reply does not carry.
		Element reply = parse(new String(Base64.decodeBase64(TokenStandIn.withPin(TokenStandIn.PIN, () -> new RestTemplate()
				.postForObject(SERVICE + "/signing/xmlSigning", new HttpEntity<String>(xmlRequest, xml()), String.class))),
				StandardCharsets.UTF_8)).getDocumentElement();
		assertEquals(reply.getAttribute("msg"), "1", reply.getAttribute("status"));
		// SignedXml is Base64 of the signed document; its Item must still read 7, and its
		// enveloped Signature must validate with the public key of the certificate in CertContent.
		Document signedXml = parse(new String(Base64.decodeBase64(texts(reply, "SignedXml").get(0)), StandardCharsets.UTF_8));
		assertEquals("7", texts(signedXml.getDocumentElement(), "Item").get(0));
		X509Certificate user = certificate(texts(reply, "CertContent").get(0));
		DOMValidateContext context = new DOMValidateContext(user.getPublicKey(),
				signedXml.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0));
		context.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
		assertTrue(XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context).validate(context));
	}

	@Test
	public void revocationAnswersDecideTheJob() throws Exception {
		// With three good answers the job signs, echoes the three CRL file names in chain order
		// and carries no OcspResp.
		Element reply = job("/signing/fileSigning", pdfSign(TokenStandIn.SERIAL, serverDate(), crlAnswer("001", "001", "001")), false);
		assertEquals("1", reply.getAttribute("status"));
		assertEquals(Arrays.asList("level0.crl", "level1.crl", "level2.crl"), texts(reply, "CrlFileName"));
		assertTrue(texts(reply, "OcspResp").isEmpty());

		// One level answered 002, here the sub CA, refuses the whole job with DSCR_WS.
		assertReply("0", "DSCR_WS",
				job("/signing/fileSigning", pdfSign(TokenStandIn.SERIAL, serverDate(), crlAnswer("001", "002", "001")), false));

		// With no answers the service checks the CA itself, so while the user certificate is
		// revoked both PDF signing and authentication are refused; the CA files are restored
		// afterwards even if an assertion fails.
		TokenStandIn.whileRevoked(() -> {
			assertReply("0", "DSCSF07", job("/signing/fileSigning", pdfSign(TokenStandIn.SERIAL, serverDate(), null), false));
			assertReply("0", "DSCA06", job("/authentication/getAuth", auth(new byte[] { 1 }, null), false));
		});
	}

	@Test
	public void requestErrorsAnswerTheirCodes() throws Exception {
		String path = "/signing/fileSigning";
		// These three use post() with no PIN answerer, so they are expected to be refused before
		// the token is opened. The first edits serverDate after sign2, so the posted XML differs
		// from what was signed.
		assertReply("0", "DSCSF10", post(path, pdfSign(TokenStandIn.SERIAL, serverDate(), null).replace("serverDate=\"", "serverDate=\"0")));
		assertReply("0", "DSCSF01", post(path, pdfSign(null, serverDate(), null)));
		assertReply("0", "DSCSF03", post(path, pdfSign(TokenStandIn.SERIAL, null, null)));
		// Goes through job() so that a PIN window, if one opens, gets answered.
		assertReply("0", "DSCSF05", job(path, pdfSign("12345", serverDate(), null), false));

		// The job above logged in, so logging out again makes the next job open the PIN window;
		// withPin(null) cancels it and closes the notice, and DSCSF04 is expected.
		TokenStandIn.logout();
		assertReply("0", "DSCSF04", TokenStandIn.withPin(null, () -> post(path, pdfSign(TokenStandIn.SERIAL, serverDate(), null))));
	}
}
