package in.gov.selteza.dsc.service;

import in.gov.selteza.dsc.xml.common.Revocation;
import in.gov.selteza.dsc.xml.response.CertListResponse;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Contract for DSC certificate operations. Every field in an interface is implicitly public static
 * final, so this logger is shared by all implementations.
 */
public interface DscService {

	/**
	 * Logger for logging messages
	 */
	final static Logger logger = LogManager.getLogger(DscService.class);
	
	/**
	 * Validates the DSC request.
	 */
	String validateDscResquest(String consumerFingerPrint);
	
	/**
	 * Returns the DSC content list.
	 */
	String getDscContentList();
	
	/**
	 * Overload of the no-argument list; filters by certificate status and profile code and returns
	 * structured details instead of a string.
	 */
	List<CertListResponse.CertificateDetails> getDscContentList(String certStatus, String profileCode) throws Exception;
	
	String getX509CertAsString(X509Certificate certificate) throws CertificateEncodingException;
	
	/**
	 * Reverse of getX509CertAsString; a string produced there is the expected input here.
	 */
	Certificate getPublicCertFromString(String stringCertificate)
			throws InvalidKeySpecException, IOException, NoSuchAlgorithmException, CertificateException;
	
	String getUserCertificateFromPkcs7Response(byte[] contentInfo);
	
	String getRevocationStatus(Revocation revocation);
}
