/*
 * Runs DSCUtil against a token that TokenStandIn.makeDefault builds once before the class and
 * again after it. user() parses the PEM key and certificates into a signer and gives it a chain.
 * Signatures are checked only through java.security and javax.xml.crypto, with the public key. The
 * login test depends on its order of steps: right PIN, logout, wrong PIN, right PIN.
 */
package in.gov.selteza.dsc.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import in.gov.selteza.dsc.ServiceCalls;
import in.gov.selteza.dsc.TokenStandIn;
import in.gov.selteza.dsc.exception.InvalidPasswordException;
import in.gov.selteza.dsc.model.DSCertificate;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.SignedObject;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.apache.commons.codec.binary.Base64;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * DSCUtil's signing, listing and token login, with the token stand-in of stubs/token and the user
 * certificate, key and chain its CA files hold.
 */
public class DSCUtilTest {

	@BeforeClass
	public static void makeToken() throws Exception {
		TokenStandIn.makeDefault();
	}

	/**
	 * Builds the default token again once every test has run, so classes that run later do not see
	 * the logins and the logout done here.
	 */
	@AfterClass
	public static void keepTheDefaultToken() throws Exception {
		TokenStandIn.makeDefault();
	}

	/** The token's user certificate with its private key and its chain, from the CA files. */
	private static DSCertificate user() throws Exception {
		String key = new String(Files.readAllBytes(TokenStandIn.file("work/ca/user/key.p8").toPath()), StandardCharsets.US_ASCII);
		// The regex strips the "-----BEGIN ...-----" and "-----END ...-----" markers. decodeBase64
		// skips the line breaks that are left, which yields the DER PKCS#8 bytes the RSA
		// KeyFactory needs.
		DSCertificate user = new DSCertificate("user", TokenStandIn.certificate("work/ca/user/cert.pem"), KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.decodeBase64(key.replaceAll("-----[A-Z ]+-----", "")))));
		// Leaf first, then intermediate, then root: the usual order of an X.509 chain.
		user.setCertChain(new X509Certificate[] { user.getCertificate(), TokenStandIn.certificate("work/ca/int/cert.pem"),
				TokenStandIn.certificate("work/ca/root/cert.pem") });
		return user;
	}

	@Test
	public void textAndXmlAreSignedWithSha256() throws Exception {
		DSCertificate user = user();
		SignedObject signed = DSCUtil.sign("a note", user);
		assertEquals("SHA256withRSA", signed.getAlgorithm());
		// The check uses a fresh Signature of the recorded algorithm and only the public key, so
		// it does not depend on DSCUtil.
		assertTrue(signed.verify(user.getPublicKey(), Signature.getInstance(signed.getAlgorithm())));

		Document xml = ServiceCalls.parse(new String(DSCUtil.signXml("<o:Order xmlns:o=\"urn:order\"><o:Item>7</o:Item></o:Order>"
				.getBytes(StandardCharsets.UTF_8), user).getSignedData(), StandardCharsets.UTF_8));
		// item(0) is the first ds:Signature. DOMValidateContext throws NullPointerException if no
		// signature was added.
		DOMValidateContext context = new DOMValidateContext(user.getPublicKey(),
				xml.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0));
		XMLSignature signature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context);
		assertEquals(SignatureMethod.RSA_SHA256, signature.getSignedInfo().getSignatureMethod().getAlgorithm());
		// validate checks both the SignedInfo signature and the digest of each reference.
		assertTrue(signature.validate(context));
	}

	@Test
	public void listGivesOneColumnAFieldWithoutIndexColumn() {
		// One row for the single TokenProp, holding the values of tokenName and tokenPath in the
		// order the names are given. With false, no index column comes before them.
		assertArrayEquals(new String[][] { { "SoftHSM", TokenStandIn.SOFTHSM } }, DSCUtil.listToStringArray(
				Arrays.asList(new TokenProp("SoftHSM", TokenStandIn.SOFTHSM)), new String[] { "tokenName", "tokenPath" }, false));
	}

	/** The default token opened from the server configuration (./pkcs11cfg), then logged out: the next job logs in again. */
	@Test
	public void tokenFromTheServerConfigurationLogsInAgain() throws Exception {
		// Must run before initKeyStore, which opens the default token.
		FileOperation.getInstance().setDefaultToken("SoftHSM", "");
		DSCUtil dscUtil = new DSCUtil();
		TokenStandIn.withPin(TokenStandIn.PIN, () -> {
			dscUtil.initKeyStore();
			return null;
		});
		// After logout, the next initKeyStore has to log in again and cannot reuse the session.
		TokenStandIn.logout();
		try {
			// A wrong PIN must throw InvalidPasswordException. If the call returns normally, fail
			// reports it.
			TokenStandIn.withPin("000000", () -> {
				dscUtil.initKeyStore();
				return null;
			});
			fail("a wrong PIN was taken");
		} catch (InvalidPasswordException e) {
			// the wrong PIN is told
		}
		// Logging in again with the right PIN shows the failed attempt left the token usable.
		TokenStandIn.withPin(TokenStandIn.PIN, () -> {
			dscUtil.initKeyStore();
			return null;
		});
		// findBySerialNumber is static and reads what the last initKeyStore call loaded.
		assertNotNull(DSCUtil.findBySerialNumber(new BigInteger(TokenStandIn.SERIAL)));
	}
}
