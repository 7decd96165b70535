package in.gov.selteza.dsc.model;

import static org.junit.Assert.assertEquals;

import in.gov.selteza.dsc.util.EnumDSCUsage;

import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.junit.Test;

public class DSCertificateTest {

	@Test
	public void certificateWithoutKeyUsageHasInvalidUsage() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(getClass().getClassLoader().getResourceAsStream("signerCert.pfx"), "changeit".toCharArray());
		DSCertificate certificate = new DSCertificate((X509Certificate) keyStore.getCertificate(keyStore.aliases().nextElement()));
		assertEquals(DSCertificate.USAGE_INVALID, certificate.getUsageType());
		assertEquals(EnumDSCUsage.invalidUsage.getUsage(), certificate.getUsageDescription());
	}
}
