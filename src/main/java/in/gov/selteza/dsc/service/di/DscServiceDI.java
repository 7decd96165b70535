/*
 * Exposes the DSC operations as a Spring service bean named dscService, forwarding every call
 * unchanged to an injected DscService. Signing, certificate listing, certificate encoding and
 * decoding, PKCS7 extraction and revocation lookup all pass straight through. Their validation,
 * errors and return formats are therefore those of DscService. The autowired setter must run
 * before any other method, which Spring does when it builds the bean.
 */
package in.gov.selteza.dsc.service.di;

import in.gov.selteza.dsc.exception.CryptoDeviceException;
import in.gov.selteza.dsc.exception.DSCAppException;
import in.gov.selteza.dsc.exception.InvalidPasswordException;
import in.gov.selteza.dsc.exception.LibraryConfigurationException;
import in.gov.selteza.dsc.exception.SigningInterruptedException;
import in.gov.selteza.dsc.exception.XMLException;
import in.gov.selteza.dsc.service.DscService;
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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Dsc service to sign and to get certificate list
 * 
 */
@Service("dscService")
public class DscServiceDI {

	/**
	 * Set only by the autowired setter; every method dereferences it, so it must be injected
	 * before any call.
	 */
	private DscService dscService;

	@Autowired
	public void setDscService(DscService dscService) {
		this.dscService = dscService;
	}

	/**
	 * Validate the request and sign it
	 * 
	 * @param dscRequestXml
	 * @param locale
	 * @return response xml
	 * @throws XMLException
	 */
	public String validateAndSign(String dscRequestXml, Locale locale) throws XMLException {
		return dscService.validateAndSign(dscRequestXml, locale);
	}

	/**
	 * Get the list of available certificates.
	 * 
	 * @param locale
	 * @return response xml
	 * @throws XMLException
	 */
	public String getDscContentList(Locale locale) throws XMLException {
		return dscService.getDscContentList(locale);
	}

	/**
	 * Get the list of available certificates from the given token
	 * 
	 * @param tokenName
	 * @param tokenPath
	 * @return certificate details
	 */
	public List<CertListResponse.CertificateDetails> getDscContentList(String tokenName, String tokenPath)
			throws InvalidPasswordException, CryptoDeviceException, LibraryConfigurationException,
			SigningInterruptedException, DSCAppException {
		// The checked exceptions declared here come from the token lookup and reach the caller
		// untouched, with no translation in this layer.
		return dscService.getDscContentList(tokenName, tokenPath);
	}

	public String validateDscResquest(String xml){
		return dscService.validateDscResquest(xml);
	}
	
	/**
	 * This overload declares plain Exception, so callers must handle any checked exception
	 * DscService raises.
	 */
	public String getDscContentList() throws Exception{
		return dscService.getDscContentList();
	}

	public String getX509CertAsString(X509Certificate certificate) throws CertificateEncodingException{
		return dscService.getX509CertAsString(certificate);
	}

	/**
	 * Decoding the string into a certificate is done entirely by DscService; the declared key, IO
	 * and certificate exceptions pass through as thrown.
	 */
	public Certificate getPublicCertFromString(String stringCertificate)
			throws InvalidKeySpecException, IOException, NoSuchAlgorithmException, CertificateException{
		return dscService.getPublicCertFromString(stringCertificate);
	}
	
	public String getUserCertificateFromPkcs7Response(byte[] contentInfo){
		return dscService.getUserCertificateFromPkcs7Response(contentInfo);
	}
	
	/**
	 * Returns DscService's status string for the given revocation object unchanged.
	 */
	public String getRevocationStatus(Revocation revocation){
		return dscService.getRevocationStatus(revocation);
	}
}
