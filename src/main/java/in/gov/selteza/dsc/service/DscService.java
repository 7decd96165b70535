package in.gov.selteza.dsc.service;

import in.gov.selteza.dsc.exception.CryptoDeviceException;
import in.gov.selteza.dsc.exception.DSCAppException;
import in.gov.selteza.dsc.exception.InvalidPasswordException;
import in.gov.selteza.dsc.exception.LibraryConfigurationException;
import in.gov.selteza.dsc.exception.SigningInterruptedException;
import in.gov.selteza.dsc.exception.XMLException;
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
import java.util.Locale;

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
	String validateDscResquest(String xml);
	
	/**
	 * Returns the DSC content list.
	 */
	String getDscContentList();
	
	/**
	 * Validate the request and sign it
	 * 
	 * @param dscRequestXml
	 * @param locale
	 * @return response xml
	 * @throws XMLException
	 */
	public String validateAndSign(String dscRequestXml, Locale locale) throws XMLException;


	/**
	 * Get the list of available certificates.
	 * 
	 * @param locale
	 * @return response xml
	 * @throws XMLException
	 */
	public String getDscContentList(Locale locale) throws XMLException;


	/**
	 * Get the list of available certificates from the given token
	 * 
	 * @param tokenName
	 * @param tokenPath
	 * @return certificate details
	 */
	public List<CertListResponse.CertificateDetails> getDscContentList(String tokenName, String tokenPath)
			throws InvalidPasswordException, CryptoDeviceException, LibraryConfigurationException,
			SigningInterruptedException, DSCAppException;
	
	String getX509CertAsString(X509Certificate certificate) throws CertificateEncodingException;
	
	/**
	 * Reverse of getX509CertAsString; a string produced there is the expected input here.
	 */
	Certificate getPublicCertFromString(String stringCertificate)
			throws InvalidKeySpecException, IOException, NoSuchAlgorithmException, CertificateException;
	
	String getUserCertificateFromPkcs7Response(byte[] contentInfo);
	
	String getRevocationStatus(Revocation revocation);

	String validateRegistrationRequest(String request);

	String validateAuthenticationRequest(String request);

	String validatePdfSigningRequest(String request);

	String validateTextSigningRequest(String request);

	String validateXMLSigningRequest(String request);
}
