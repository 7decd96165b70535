package in.gov.selteza.dsc.service.di;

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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered under the bean name "dscService", so injecting by that name yields this facade, not a
 * DscService implementation.
 */
@Service(value = "dscService")
public class DscServiceDI {
	
	private DscService dscService;
	
	/**
	 * Setter injection needs exactly one DscService bean; with none or several, startup fails.
	 */
	@Autowired
	public void setDscService(DscService dscService){
		// Until this runs the delegate is null and every method below throws NullPointerException.
		this.dscService = dscService;
	}
	
	public String validateDscResquest(String consumerFingerPrint){
		return dscService.validateDscResquest(consumerFingerPrint);
	}
	
	/**
	 * Declares Exception though the delegated method declares none, so callers must still handle
	 * it.
	 */
	public String getDscContentList() throws Exception{
		return dscService.getDscContentList();
	}
	
	public List<CertListResponse.CertificateDetails> getDscContentList(String certStatus, String profileCode) throws Exception{
		return dscService.getDscContentList(certStatus, profileCode);
	}

	public String getX509CertAsString(X509Certificate certificate) throws CertificateEncodingException{
		return dscService.getX509CertAsString(certificate);
	}

	public Certificate getPublicCertFromString(String stringCertificate)
			throws InvalidKeySpecException, IOException, NoSuchAlgorithmException, CertificateException{
		return dscService.getPublicCertFromString(stringCertificate);
	}
	
	/**
	 * Passes the byte array through unchanged; no copy is made here.
	 */
	public String getUserCertificateFromPkcs7Response(byte[] contentInfo){
		return dscService.getUserCertificateFromPkcs7Response(contentInfo);
	}
	
	public String getRevocationStatus(Revocation revocation){
		return dscService.getRevocationStatus(revocation);
	}
}
