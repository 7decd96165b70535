/*
 * Asks the OCSP responder named in a DSCertificate's certificate for that certificate's status
 * through the JDK's internal OCSP client. It returns a one-entry map keyed GOOD, REVOKED or
 * UNKNOWN, whose value is the Base64 form of the response's text. The certificate chain must hold
 * the issuer at index 1. Failures are logged and rethrown as DSCException, with separate messages
 * for a missing issuer and for a network error.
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

public class OcspValidator {
	private static final Logger log = LogManager.getLogger(OcspValidator.class);

	public Map<String, String> checkOcsp(DSCertificate cert, Date responseDate) throws DSCException {
		Map<String, String> responseMap = new HashMap<>();
		try {
			// Read from the certificate's authority information access data; a null responseDate
			// makes the check use the current time.
			URI responderURI = OCSP.getResponderURI(cert.getCertificate());

			// the issuer certificate (index 1 of the chain) is used both as issuer and responder certificate
			OCSP.RevocationStatus rs = OCSP.check(cert.getCertificate(), cert.getCertChain()[1], responderURI,
					cert.getCertChain()[1], (responseDate != null) ? responseDate : new Date());

			// The three tests compare the same status name, so the map never holds more than one
			// key; each value encodes rs.toString() in the platform default charset.
			if (rs.getCertStatus().name().equals("GOOD")) {
				responseMap.put("GOOD", Base64.encodeBase64String(rs.toString().getBytes()));
				log.info("OCSP response for " + cert.getCertificate().getSerialNumber() + "ïs GOOD.");
			}

			if (rs.getCertStatus().name().equals("REVOKED")) {
				responseMap.put("REVOKED", Base64.encodeBase64String(rs.toString().getBytes()));
				log.info("OCSP response for " + cert.getCertificate().getSerialNumber() + "ïs REVOKED.");
			}

			if (rs.getCertStatus().name().equals("UNKNOWN")) {
				responseMap.put("UNKNOWN", Base64.encodeBase64String(rs.toString().getBytes()));
				log.info("OCSP response for " + cert.getCertificate().getSerialNumber() + "ïs UNKNOWN.");
			}

		} catch (ArrayIndexOutOfBoundsException e) {
			// Reached when the chain has fewer than two entries, leaving index 1 missing.
			log.error("Chain certificate not found for certificate serial no "
					+ cert.getCertificate().getSerialNumber() + " while getting OCSP response", e);
			throw new DSCException("Chain certificate not found for certificate serial no "
					+ cert.getCertificate().getSerialNumber() + "\nwhile getting OCSP response", e);

		} catch (Exception e) {
			// The network case is recognised only by matching this text in the exception message;
			// any other failure gets the generic message.
			if (e.getMessage() != null
					&& e.getMessage().contains("Unable to determine revocation status due to network error")) {
				log.error("Unable to check OCSP response due to network error for "
						+ cert.getCertificate().getSerialNumber(), e);
				throw new DSCException(
						"Unable to check OCSP response due to network error.\nKindly contact your system administrator.",
						e);
			}
			log.error("Some error occured while getting OCSP response for " + cert.getCertificate().getSerialNumber(),
					e);
			throw new DSCException("Some error occured while getting OCSP response", e);
		}

		return responseMap;
	}
}
