/*
 * Checks certificate revocation over OCSP using the JDK's internal OCSP client and reports each
 * result as an OCSPResponseModel. The public array method walks a chain from leaf to root, pairing
 * each certificate with the next one as its issuer and passing the pair to the private
 * single-certificate check. A self-signed last certificate is recorded as a root without a network
 * call. The static initializer sets the OCSP timeout system property once when the class loads,
 * before any check runs. Failures are caught per certificate, so one bad lookup yields a
 * not-checked entry rather than stopping the rest.
 */
package in.gov.selteza.dsc.ocsp;

import in.gov.selteza.dsc.model.OCSPResponseModel;
import in.gov.selteza.dsc.util.DSCUtil;

import java.net.URI;
import java.security.AccessController;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

import sun.security.action.GetIntegerAction;
import sun.security.provider.certpath.OCSP;

@Component
public class OCSPManager {
	
	 private static final Logger logger = LogManager.getLogger(OCSPManager.class);
	 
	 	static {
	        // Sets the timeout property to 4 and reads it back through a privileged integer
	        // lookup, only to log the value in force.
	        System.setProperty("com.sun.security.ocsp.timeout", "4");
	        Integer tmp = AccessController.doPrivileged(new GetIntegerAction("com.sun.security.ocsp.timeout"));
	        logger.debug("OCSP Timeout setted for "+tmp+" seconds.");
	    }
	    
	    
	    @SuppressWarnings("restriction")
		private static OCSPResponseModel getOCSPResponse(X509Certificate userCert, X509Certificate caCert) {
	    	
	    	OCSPResponseModel ocspResponseModel = null;
			logger.info("checking OCSP response for "+userCert.getSubjectDN().getName());
			try {
			
				// The responder address comes from the certificate itself; a null result means the
				// certificate names no OCSP responder, and the else branch records
				// OCSP_URL_NOT_FOUND.
				URI responderUri = OCSP.getResponderURI(userCert);
				
				if(responderUri!=null){
					logger.info("OCSP URL : "+responderUri.toString());	
					// The issuer certificate also serves as the responder's signing certificate,
					// and the current time is the validation date.
					OCSP.RevocationStatus certStatus = OCSP.check(userCert, caCert, responderUri, caCert, new Date());
					
					// Statuses are matched by enum name: GOOD and REVOKED count as checked, and
					// UNKNOWN as not checked. The stored response is the Base64 of the status
					// object's text, not the raw OCSP bytes. If none of the three names matches,
					// null is returned.
					if(certStatus.getCertStatus().name().equals("GOOD")){
						ocspResponseModel = new OCSPResponseModel("GOOD", Base64.getEncoder().encodeToString(certStatus.toString().getBytes()), true);				
						logger.info("OCSP response for "+userCert.getSerialNumber()+"/"+userCert.getSerialNumber().toString(16)+" is GOOD.");
					}
					if(certStatus.getCertStatus().name().equals("REVOKED")){
						ocspResponseModel = new OCSPResponseModel("REVOKED", Base64.getEncoder().encodeToString(certStatus.toString().getBytes()), true);
						logger.info("OCSP response for "+userCert.getSerialNumber()+"/"+userCert.getSerialNumber().toString(16)+" is  REVOKED.");
					}
					if(certStatus.getCertStatus().name().equals("UNKNOWN")){
						ocspResponseModel = new OCSPResponseModel("UNKNOWN",  Base64.getEncoder().encodeToString(certStatus.toString().getBytes()), false);
						logger.info("OCSP response for "+userCert.getSerialNumber()+"/"+userCert.getSerialNumber().toString(16)+" is  UNKNOWN.");
					}
				}else{
					String msg = "OCSP URL not found for "+userCert.getSerialNumber()+"/"+userCert.getSerialNumber().toString(16);
					ocspResponseModel = new OCSPResponseModel("OCSP_URL_NOT_FOUND", msg, false);
					logger.info(msg);			
						}			  
			} catch (Exception ex) {
				String msg;
				// A network failure is recognised only by this message text; both branches set the
				// same status and differ only in the message.
				if(ex.getMessage() != null && ex.getMessage().contains("Unable to determine revocation status due to network error")){
					msg = "Unable to check OCSP response due to network error for "+userCert.getSerialNumber();
					logger.debug(msg, ex);
					ocspResponseModel = new OCSPResponseModel("OCSP_NOT_CHECKED_DUE_TO_EXCEPTION", msg, false);
				}else{
					msg = "Some error occured while getting OCSP response for "+userCert.getSerialNumber();
					logger.debug(msg, ex);
					ocspResponseModel = new OCSPResponseModel("OCSP_NOT_CHECKED_DUE_TO_EXCEPTION", msg, false);
				}
				ex.printStackTrace();
			}
			return ocspResponseModel;
	    } 
	    /*
		*  Method to retrieve OCSP response for each cert present in the certificates array
	    */
	    public static List<OCSPResponseModel> getOCSPResponse(X509Certificate[] certificates, String purpose){
	    	logger.info("Inside getOCSPResponse(X509Certificate[] certificates, String purpose) ");
	    	// purpose must be non-null, since it is upper-cased for the log.
	    	logger.info("checking OCSP for "+purpose.toUpperCase()+ "purpose.");
	    	List<OCSPResponseModel> respList = new ArrayList<OCSPResponseModel>();
	    	int chainLength = certificates.length;
	    	int i = 0;
		    	for(X509Certificate cert: certificates){
		    		// Only a self-signed certificate in the final position is treated as the root:
		    		// it gets OCSP_ROOT_CERT with checked false and ends the loop. For [leaf,
		    		// intermediate, self-signed root] the list holds two OCSP results followed by
		    		// the root entry, and an empty array gives an empty list.
		    		if((DSCUtil.isSelfSigned(cert)) && (chainLength == i+1)){
		    			OCSPResponseModel rootModel = new OCSPResponseModel();
		    			rootModel.setChecked(false);
		    			rootModel.setOcspStatus("OCSP_ROOT_CERT");
		    			respList.add(rootModel);
		    			break;
		    		}else{
			    		// Each certificate is checked against the next one in the array, so the
			    		// chain must run from leaf to root. If the last certificate is not
			    		// self-signed, it has no issuer here and its check ends as not checked.
			    		X509Certificate caCertificate = i+1 < chainLength ? certificates[i+1] : null;
			    		OCSPResponseModel ocspResp =  getOCSPResponse(cert, caCertificate);
			    		respList.add(ocspResp);
			    		i=i+1;
		    		}

		    	}
	    	return respList;
	    }
	    
	    public static void main(String[] args) {
	    	
			// Runs the array overload on five slots labelled Test and compares each returned
			// status with GOOD.
			X509Certificate[] certs = new X509Certificate[5];
			List<OCSPResponseModel> ocspResp = null;
			ocspResp= getOCSPResponse(certs,"Test");
			
			for(OCSPResponseModel obj:ocspResp) {
			obj.getOcspStatus().equals("GOOD");
			}	
		}
	    
}
