package in.gov.selteza.dsc.crl;

import static org.junit.Assert.assertEquals;

import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.junit.Test;

public class CrlCheckerTest {

	@Test
	public void certificateWithoutCrlDistributionPointGetsNoCrlStatus() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(getClass().getClassLoader().getResourceAsStream("signerCert.pfx"), "changeit".toCharArray());
		X509Certificate certificate = (X509Certificate) keyStore.getCertificate(keyStore.aliases().nextElement());
		assertEquals("NETWORK ISSUE", new CrlChecker().getRevocationStatus(certificate));
	}
}
