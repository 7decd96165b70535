package in.gov.selteza.dsc.service;

import in.gov.selteza.dsc.exception.CryptoDeviceException;
import in.gov.selteza.dsc.exception.DSCAppException;
import in.gov.selteza.dsc.exception.InvalidPasswordException;
import in.gov.selteza.dsc.exception.LibraryConfigurationException;
import in.gov.selteza.dsc.exception.SigningInterruptedException;
import in.gov.selteza.dsc.exception.XMLException;
import in.gov.selteza.dsc.xml.response.CertListResponse;

import java.util.List;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dsc service to sign and to get certificate list
 * 
 */
public interface DscService {
	
	/**
	 * Interface fields are implicitly static and final, so this one logger is shared by every
	 * implementation.
	 */
	public final static Logger logger = LogManager.getLogger(DscService.class);
	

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

}
