/*
 * Checks the service's login seed verification end to end over HTTP on the fixed port 55103. Each
 * request wraps Base64 content and a PKCS#7 in an AuthVerificationRequest signed with
 * signerCert.pfx, and post() checks the signature of the Base64 reply before its status and msg
 * attributes are read. The PKCS#7 is made locally with the signerCert.pfx key loaded once in
 * loadSigner, so no token or PIN window is involved. The last test speaks raw HTTP to check which
 * Host and source address pairs the service refuses.
 */
package in.gov.selteza.dsc.controller;

import static in.gov.selteza.dsc.ServiceCalls.SERVICE;
import static in.gov.selteza.dsc.ServiceCalls.post;
import static in.gov.selteza.dsc.ServiceCalls.serverDate;
import static in.gov.selteza.dsc.ServiceCalls.signed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import in.gov.selteza.dsc.DscSignerServiceApplication;
import in.gov.selteza.dsc.ServiceCalls;
import in.gov.selteza.dsc.model.DSCertificate;
import in.gov.selteza.dsc.util.PdfHash;
import in.gov.selteza.dsc.xml.request.AuthVerificationRequest;

import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.web.client.RestTemplate;
import org.w3c.dom.Element;

/**
 * Login seed verification through the running service on 127.0.0.1:55103, the way the web
 * application calls it: a VerifyText request signed with signerCert.pfx, a Base64 reply whose XML
 * is signed the same way.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = DscSignerServiceApplication.class, webEnvironment = WebEnvironment.DEFINED_PORT)
public class AuthenticationControllerTest {

	private static DSCertificate signer;

	@BeforeClass
	public static void loadSigner() throws Exception {
		signer = ServiceCalls.signer();
	}

	/** PKCS#7 over the SHA-256 of the seed, as the service's getAuth makes it. */
	private static String pkcs7Of(byte[] seed) throws Exception {
		// The seed is hashed with SHA-256 and that digest is signed, while verifyText sends the
		// unhashed seed as content, so a passing match expects the service to hash the content
		// itself before comparing. Only the encodedResp entry of the returned map is used.
		return PdfHash.signPdfAndLoginSeedHash(Base64.encodeBase64String(DigestUtils.sha256(seed)), signer,
				"Authentication", serverDate()).get("encodedResp");
	}

	private static String verifyText(String content, String pkcs7) throws Exception {
		AuthVerificationRequest request = new AuthVerificationRequest();
		request.setContent(content);
		request.setPkcs7Resp(pkcs7);
		return signed(AuthVerificationRequest.class, request);
	}

	/**
	 * The code, such as DSCAV03, is matched only as a prefix of msg, and the full msg is the
	 * failure text.
	 */
	private static void assertReply(String status, String code, Element reply) {
		assertEquals(status, reply.getAttribute("status"));
		assertTrue(reply.getAttribute("msg"), reply.getAttribute("msg").startsWith(code));
	}

	@Test
	public void verifyAuthenticatesMatchingSeedAndSignature() throws Exception {
		byte[] seed = "login-seed-4711".getBytes(StandardCharsets.UTF_8);
		assertReply("1", "DSCAV03", post("/authentication/verifyAuthentication",
				verifyText(Base64.encodeBase64String(seed), pkcs7Of(seed))));
	}

	@Test
	public void verifyRefusesWhatDoesNotMatch() throws Exception {
		byte[] seed = "login-seed-4711".getBytes(StandardCharsets.UTF_8);
		String other = Base64.encodeBase64String("another-seed".getBytes(StandardCharsets.UTF_8));
		String path = "/authentication/verifyAuthentication";

		// Each post differs from the good case in one way: another seed against a valid PKCS#7,
		// content edited after sign2 so the posted XML differs from what was signed, blank
		// content, a null PKCS#7, and a body that is not a PKCS#7.
		assertReply("0", "DSCAV04", post(path, verifyText(other, pkcs7Of(seed))));
		assertReply("0", "DSCAV05", post(path,
				verifyText(Base64.encodeBase64String(seed), pkcs7Of(seed)).replace("<Content>", "<Content>AAAA")));
		assertReply("0", "DSCAV01", post(path, verifyText(" ", pkcs7Of(seed))));
		assertReply("0", "DSCAV02", post(path, verifyText(Base64.encodeBase64String(seed), null)));
		assertReply("0", "DSCAV06", post(path, verifyText(other, "bm90IGEgcGtjczc=")));
	}

	@Test
	public void onlyLocalHostsAreServed() throws Exception {
		assertTrue(new RestTemplate().getForObject(SERVICE + "/", String.class).contains("DSC Signer Service"));
		// A raw socket lets the request name a Host that differs from the loopback address
		// actually connected to; Connection: close makes the server end the stream, so
		// readAllBytes returns.
		try (Socket socket = new Socket("127.0.0.1", 55103)) {
			OutputStream out = socket.getOutputStream();
			out.write("GET / HTTP/1.1\r\nHost: example.org\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			// ISO-8859-1 maps each byte to one char, so the status line and the body after the
			// first blank line read back unchanged.
			String answer = new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
			assertTrue(answer, answer.startsWith("HTTP/1.1 401"));
			assertEquals("Invalid Request.", answer.substring(answer.indexOf("\r\n\r\n") + 4).trim());
		}
		// a caller on the network that names the local host is refused too
		InetAddress network = null;
		// Keeps the first up, non-loopback IPv4 address over all interfaces; the null check stops
		// later ones from replacing it.
		for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress address : Collections.list(face.getInetAddresses())) {
				if (network == null && face.isUp() && address instanceof Inet4Address && !address.isLoopbackAddress()) {
					network = address;
				}
			}
		}
		// Without such an address the rest is skipped, not failed.
		Assume.assumeNotNull(network);
		// Now the Host names the local service but the connection arrives on the network address,
		// and that must get 401 too.
		try (Socket socket = new Socket(network, 55103)) {
			OutputStream out = socket.getOutputStream();
			out.write("GET / HTTP/1.1\r\nHost: 127.0.0.1:55103\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			String answer = new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
			assertTrue(answer, answer.startsWith("HTTP/1.1 401"));
		}
	}
}
