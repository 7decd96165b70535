/*
 * Asks the OCSP responder named in a certificate for its revocation status and returns the result
 * in a map keyed by the status name. The second certificate of the chain serves as issuer and
 * responder. Failures become a DSCException with code DSC-37 for a short chain, DSC-38 for a
 * network error, or DSC-36 otherwise.
 */
package in.gov.selteza.dsc.ocsp;

import in.gov.selteza.dsc.model.DSCException;
import in.gov.selteza.dsc.model.DSCertificate;

import java.net.URI;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import sun.security.provider.certpath.OCSP;

public class OcspChecker {
	private static final Logger log = LogManager.getLogger(OcspChecker.class);

	/**
	 * Checks the OCSP status of the certificate and returns the Base64 encoded
	 * revocation status keyed by its status name.
	 */
	public Map<String, String> checkOcspStatus(DSCertificate cert, Date ocspRetrieveDate) throws DSCException {
		// Each branch below puts a different key, so the map holds at most one entry, and none if
		// the status name matches none of the three.
		Map<String, String> ocspCheckStatus = new HashMap<>();
		try {
			URI responderURI = OCSP.getResponderURI(cert.getCertificate());
			// Index 1 of the chain is used twice, so a chain of fewer than two certificates throws
			// ArrayIndexOutOfBoundsException, which becomes DSC-37; a null date falls back to now.
			OCSP.RevocationStatus rs = OCSP.check(cert.getCertificate(), cert.getCertChain()[1], responderURI, cert.getCertChain()[1],
					ocspRetrieveDate != null ? ocspRetrieveDate : new Date());
			if (rs.getCertStatus().name().equals("GOOD")) {
				// The value is the Base64 of the status object's toString text, in the platform
				// charset, not the raw response.
				String rsResponseBase64 = Base64.encodeBase64String(rs.toString().getBytes());
				ocspCheckStatus.put("GOOD", rsResponseBase64);
				log.info(new StringBuilder("OCSP response for ").append(cert.getCertificate().getSerialNumber()).append("ïs GOOD.").toString());
			}

			if (rs.getCertStatus().name().equals("REVOKED")) {
				String rsResponseBase64 = Base64.encodeBase64String(rs.toString().getBytes());
				ocspCheckStatus.put("REVOKED", rsResponseBase64);
				log.info(new StringBuilder("OCSP response for ").append(cert.getCertificate().getSerialNumber()).append("ïs REVOKED.").toString());
			}

			if (rs.getCertStatus().name().equals("UNKNOWN")) {
				String rsResponseBase64 = Base64.encodeBase64String(rs.toString().getBytes());
				ocspCheckStatus.put("UNKNOWN", rsResponseBase64);
				log.info(new StringBuilder("OCSP response for ").append(cert.getCertificate().getSerialNumber()).append("ïs UNKNOWN.").toString());
			}
			return ocspCheckStatus;
		} catch (ArrayIndexOutOfBoundsException e) {
			// Reached when the chain has no second certificate.
			log.debug(new StringBuilder("Chain certificate not found for certificate serial no ")
					.append(cert.getCertificate().getSerialNumber()).append(" while getting OCSP response").toString(), e);
			throw new DSCException(new StringBuilder("DSC-37::Chain certificate not found for certificate serial no ")
					.append(cert.getCertificate().getSerialNumber()).append("\nwhile getting OCSP response").toString(), e);
		} catch (Exception e) {
			// A network error is recognised only by this message text; any other or null message
			// falls through to DSC-36.
			if (e.getMessage() != null && e.getMessage().contains("Unable to determine revocation status due to network error")) {
				log.debug(new StringBuilder("Unable to check OCSP response due to network error for ")
						.append(cert.getCertificate().getSerialNumber()).toString(), e);
				throw new DSCException("DSC-38::Unable to check OCSP response due to network error.\nKindly contact your system administrator.", e);
			} else {
				log.debug(new StringBuilder("Some error occured while getting OCSP response for ").append(cert.getCertificate().getSerialNumber()).toString(),
						e);
				throw new DSCException("DSC-36::Some error occured while getting OCSP response.", e);
			}
		}
	}
}
