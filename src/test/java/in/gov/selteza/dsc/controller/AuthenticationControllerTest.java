package in.gov.selteza.dsc.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import in.gov.selteza.dsc.DscSignerServiceApplication;
import in.gov.selteza.dsc.model.DSCertificate;
import in.gov.selteza.dsc.util.PdfHash;
import in.gov.selteza.dsc.util.XmlUtil;
import in.gov.selteza.dsc.xml.request.AuthVerificationRequest;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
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

/**
 * Login seed verification through the running service on 127.0.0.1:55103, the way the web
 * application calls it: a VerifyText request signed with signerCert.pfx, a Base64 reply whose XML
 * is signed the same way.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = DscSignerServiceApplication.class, webEnvironment = WebEnvironment.DEFINED_PORT)
public class AuthenticationControllerTest {

	private static final String SERVICE = "http://127.0.0.1:55103";

	private static DSCertificate signer;

	@BeforeClass
	public static void loadSigner() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = AuthenticationControllerTest.class.getClassLoader().getResourceAsStream("signerCert.pfx")) {
			keyStore.load(in, "changeit".toCharArray());
		}
		String alias = keyStore.aliases().nextElement();
		X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
		signer = new DSCertificate(alias, certificate,
				(PrivateKey) keyStore.getKey(alias, "changeit".toCharArray()));
		signer.setCertChain(Arrays.stream(keyStore.getCertificateChain(alias)).toArray(X509Certificate[]::new));
	}

	/** PKCS#7 over the SHA-256 of the seed, as the service's getAuth makes it. */
	private static String pkcs7Of(byte[] seed) throws Exception {
		String serverDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH).format(new Date());
		return PdfHash.signPdfAndLoginSeedHash(Base64.encodeBase64String(DigestUtils.sha256(seed)), signer,
				"Authentication", serverDate).get("encodedResp");
	}

	private static String verifyText(String content, String pkcs7) throws Exception {
		AuthVerificationRequest request = new AuthVerificationRequest();
		request.setContent(content);
		request.setPkcs7Resp(pkcs7);
		return XmlUtil.sign2(XmlUtil.marshallOjectToXml(AuthVerificationRequest.class, request));
	}

	/** Posts the request and returns the reply's XML after checking its signature. */
	private static String post(String path, String requestXml) throws Exception {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_XML);
		String reply = new RestTemplate().postForObject(SERVICE + path, new HttpEntity<String>(requestXml, headers),
				String.class);
		String replyXml = new String(Base64.decodeBase64(reply), StandardCharsets.UTF_8);
		assertTrue(replyXml, XmlUtil.validateXmlSignature(replyXml));
		return replyXml;
	}

	@Test
	public void verifyAuthenticatesMatchingSeedAndSignature() throws Exception {
		byte[] seed = "login-seed-4711".getBytes(StandardCharsets.UTF_8);
		String reply = post("/authentication/verifyAuthentication",
				verifyText(Base64.encodeBase64String(seed), pkcs7Of(seed)));
		assertTrue(reply, reply.contains("status=\"1\""));
		assertTrue(reply, reply.contains("DSCAV03"));
	}

	@Test
	public void verifyRefusesWhatDoesNotMatch() throws Exception {
		byte[] seed = "login-seed-4711".getBytes(StandardCharsets.UTF_8);
		String other = Base64.encodeBase64String("another-seed".getBytes(StandardCharsets.UTF_8));

		String reply = post("/authentication/verifyAuthentication", verifyText(other, pkcs7Of(seed)));
		assertTrue(reply, reply.contains("status=\"0\"") && reply.contains("DSCAV04"));

		String tampered = verifyText(Base64.encodeBase64String(seed), pkcs7Of(seed)).replace("<Content>", "<Content>AAAA");
		reply = post("/authentication/verifyAuthentication", tampered);
		assertTrue(reply, reply.contains("status=\"0\"") && reply.contains("DSCAV05"));

		reply = post("/authentication/verifyAuthentication", verifyText(" ", pkcs7Of(seed)));
		assertTrue(reply, reply.contains("DSCAV01"));

		reply = post("/authentication/verifyAuthentication", verifyText(Base64.encodeBase64String(seed), null));
		assertTrue(reply, reply.contains("DSCAV02"));

		reply = post("/authentication/verifyAuthentication", verifyText(other, "bm90IGEgcGtjczc="));
		assertTrue(reply, reply.contains("status=\"0\"") && reply.contains("DSCAV06"));
	}

	@Test
	public void onlyLocalHostsAreServed() throws Exception {
		assertTrue(new RestTemplate().getForObject(SERVICE + "/", String.class).contains("DSC Signer Service"));
		try (Socket socket = new Socket("127.0.0.1", 55103)) {
			OutputStream out = socket.getOutputStream();
			out.write("GET / HTTP/1.1\r\nHost: example.org\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			String answer = new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
			assertTrue(answer, answer.startsWith("HTTP/1.1 401"));
			assertEquals("Invalid Request.", answer.substring(answer.indexOf("\r\n\r\n") + 4).trim());
		}
	}
}
