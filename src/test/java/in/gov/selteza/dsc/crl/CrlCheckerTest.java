/*
 * Expects CrlChecker to answer "NETWORK ISSUE" for the certificate of the ServiceCalls signer,
 * which names no CRL distribution point.
 */
package in.gov.selteza.dsc.crl;

import static org.junit.Assert.assertEquals;

import in.gov.selteza.dsc.ServiceCalls;

import org.junit.Test;

public class CrlCheckerTest {

	@Test
	public void certificateWithoutCrlDistributionPointGetsNoCrlStatus() throws Exception {
		assertEquals("NETWORK ISSUE", new CrlChecker().getRevocationStatus(ServiceCalls.signer().getCertificate()));
	}
}
