/*
 * Wraps the ServiceCalls signer's certificate in a DSCertificate and expects it to report the
 * invalid usage.
 */
package in.gov.selteza.dsc.model;

import static org.junit.Assert.assertEquals;

import in.gov.selteza.dsc.ServiceCalls;
import in.gov.selteza.dsc.util.EnumDSCUsage;

import org.junit.Test;

public class DSCertificateTest {

	@Test
	public void certificateWithoutKeyUsageHasInvalidUsage() throws Exception {
		DSCertificate certificate = new DSCertificate(ServiceCalls.signer().getCertificate());
		// The type constant and the EnumDSCUsage description are checked separately, so both must
		// agree on invalid usage.
		assertEquals(DSCertificate.USAGE_INVALID, certificate.getUsageType());
		assertEquals(EnumDSCUsage.invalidUsage.getUsage(), certificate.getUsageDescription());
	}
}
