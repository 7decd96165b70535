package in.gov.selteza.dsc.service.impl;

import in.gov.selteza.dsc.model.DSCException;
import in.gov.selteza.dsc.model.DSCertificate;
import in.gov.selteza.dsc.ocsp.OcspValidator;
import in.gov.selteza.dsc.service.DscService;
import in.gov.selteza.dsc.util.DscUtil;
import in.gov.selteza.dsc.util.PdfHash;
import in.gov.selteza.dsc.util.SystemInfo;
import in.gov.selteza.dsc.util.XmlSignatureUtil;
import in.gov.selteza.dsc.xml.common.Revocation;
import in.gov.selteza.dsc.xml.request.AuthRequest;
import in.gov.selteza.dsc.xml.request.PdfSignRequest;
import in.gov.selteza.dsc.xml.request.RegistrationRequest;
import in.gov.selteza.dsc.xml.request.RevocationRequest;
import in.gov.selteza.dsc.xml.request.TextSignRequest;
import in.gov.selteza.dsc.xml.request.TextSignRequest.ContentsToSign;
import in.gov.selteza.dsc.xml.request.XmlSignRequest;
import in.gov.selteza.dsc.xml.response.AuthResponse;
import in.gov.selteza.dsc.xml.response.CertListResponse;
import in.gov.selteza.dsc.xml.response.CertListResponse.CertificateDetails;
import in.gov.selteza.dsc.xml.response.ChainCertificates;
import in.gov.selteza.dsc.xml.response.ChainCertificates.CertificateDetail;
import in.gov.selteza.dsc.xml.response.PdfSignResp;
import in.gov.selteza.dsc.xml.response.RegistrationResponse;
import in.gov.selteza.dsc.xml.response.RevocationResponse;
import in.gov.selteza.dsc.xml.response.TextSignResp;
import in.gov.selteza.dsc.xml.response.TextSignResp.Signatures;
import in.gov.selteza.dsc.xml.response.XmlSignResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import sun.security.pkcs.PKCS7;

public class DscServiceImpl implements DscService, Serializable {
	
	private static final Logger logger = LogManager.getLogger(DscServiceImpl.class);
	private static final long serialVersionUID = 1L;
	
	//	List of certificates loaded from the eToken.
	private static List<DSCertificate> certificates = null;
	private DscUtil dscUtil = new DscUtil();
	
	//	Selected certificate from the list.
	private DSCertificate certSelected = null;
	
	
	
	// FOR INTERNAL USE.
	private List<DSCertificate> getAllCertificates() {
		try {
			dscUtil.loadKeyStore();
			certificates = DscUtil.getAllCertificates2();
		} catch (DSCException e) {
			e.printStackTrace();
		}
		return certificates;
	}

	@Override
	public String validateRegistrationRequest(String xmlReq) {
		RegistrationResponse regResp = new RegistrationResponse();
		RegistrationRequest httpReq = null;
		regResp.setIp(SystemInfo.getIpAddress());
		regResp.setMac(SystemInfo.getMacAddress());
		
		Date crlBegin = new Date();
		logger.info("Before xml validation.");
		
		try{
			
			boolean xmlValResp = XmlSignatureUtil.validateXmlSignature(xmlReq);
			    if (xmlValResp){
			    	//	Unmarshalling request XML to object
					httpReq = (RegistrationRequest) XmlSignatureUtil.unmarshalFromXml(RegistrationRequest.class, xmlReq);

		    //	Checking whether request object containing certificate 
			//	serial number.
			if(httpReq.getSerialNumber()==null || "".equals(httpReq.getSerialNumber().trim())) {
				regResp.setStatus("0");
				regResp.setMsg("DSCR01 : The certificate without serial number can not be registered.");
				logger.info("DSCR01 : The certificate without serial number can not be registered.");
				return XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(RegistrationResponse.class, regResp));
			}else if (httpReq.getServerDate() == null || "".equals(httpReq.getServerDate().trim())){
				regResp.setStatus("0");
				regResp.setMsg("DSCR02 : Server Date not found in request. ");
				logger.info("DSCR02 : Server Date not found in request.");
				return XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(RegistrationResponse.class, regResp));
			}
			
			BigInteger serialNumberBig = new BigInteger(httpReq.getSerialNumber());
			
			//	Loading eToken and searching for registered certificate.
			try {
				dscUtil.loadKeyStore();
				certSelected = DscUtil.findCertificateBySerial(serialNumberBig);
			} catch (DSCException e) {
				regResp.setStatus("0");
				regResp.setMsg("DSCR03 : Some Error has been occured while getting certificate.\n"+e.getMessage());
				logger.error("DSCR03 : Some Error has been occured while getting certificate.", e);
				return XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(RegistrationResponse.class, regResp));
			}
			
			//	Verifying the selected certificate.
			if (certSelected == null) {
				regResp.setStatus("0");
				regResp.setMsg("DSCR04 : Registration failed due to client certificate initialization error due to one of the following reasons: \n\n 1. No DSC is plugged in the system.\n2. The plugged DSC is not matching with the registered DSC.\n3.The plugged DSC already has been revoked.\n4.The system has been restarted after installation of DSC driver.");
				logger.info("DSCR04 : Registration failed due to client certificate initialization error due to one of the following reasons: \n\n 1. No DSC is plugged in the system.\n2. The plugged DSC is not matching with the registered DSC.\n3.The plugged DSC already has been revoked.\n4.The system has been restarted after installation of DSC driver.");
				return XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(RegistrationResponse.class, regResp));
			}else if (certSelected.getPublicKey() != null && certSelected.getPrivateKey() != null) {
				
				SimpleDateFormat dateFromServer = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
				
				//	Checking whether the selected certificate is valid or not.
				if (!certSelected.isValid(dateFromServer.parse(httpReq.getServerDate()))) {
					regResp.setStatus("0");
					regResp.setMsg("DSCR08 : The selected certificate is not valid any more.Check your server date and certificate validity.");
					logger.info("DSCR08 : The selected certificate is not valid any more.Check your server date and certificate validity.");
					return XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(RegistrationResponse.class, regResp));
				}

				//	Checking the certificate validity with respect to the client machine date.
				if(certSelected.isValidOnClientMachine(dateFromServer.parse(httpReq.getServerDate()), certSelected, crlBegin) == false)
				{
					regResp.setStatus("0");
					regResp.setMsg("DSCR15 : System date is not valid. Kindly check system date.");
					logger.info("DSCR15 : System date is not valid. Kindly check system date."+ " SERVER DATE: "+dateFromServer.parse(httpReq.getServerDate()));
					return XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(RegistrationResponse.class, regResp));
				}
				logger.info("System is checking signing capabilities for the selected certificate ["+
							httpReq.getSerialNumber()+"] Usage ["+certSelected.getUsageType()+
							"] Description ["+certSelected.getUsageDescription()+"]");
				
				//	Checking whether the certificate is signing capable or not.
				if (!DscUtil.verifyKeyPair(certSelected.getSigAlgName(), certSelected.getPrivateKey(),
						certSelected.getPublicKey())) {
					regResp.setStatus("0");
					regResp.setMsg("DSCR06 : The selected certificate is not valid for signing.");
					logger.info("DSCR06 : The selected certificate is not valid for signing.");
					return XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(RegistrationResponse.class, regResp));
				}
				
				//	Removing eToken loaded from memory as certificate validity period 
				//	and signing capability has been checked.
				DscUtil.clearKeyStore();
				
				//	Checking the authenticity of the certificate.
				if (!certSelected.isAuthentic()) {
						regResp.setStatus("0");
						regResp.setMsg("DSCR07 : System is unable to identify certificate due to one of the following reasons.\n\n"+
								"1. Verify whether eToken or Smartcard is inserted.\n"+
								"2. Check you have selected a correct certificate.");
						logger.info("DSCR07 : System is unable to identify certificate due to one of the following reasons.\n\n"+
								"1. Verify whether eToken or Smartcard is inserted.\n"+
								"2. Check you have selected a correct certificate.");
						return XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(RegistrationResponse.class, regResp));
					}
				
				String crlResp = null;
				//	Initiating CRL verification through WS.
				if(httpReq.getRevocationResp()!=null) {
					crlResp = getRevocationStatus(httpReq.getRevocationResp());
					logger.info("CRL Web service response = "+crlResp);
					if(!crlResp.contains("$")){
						if(crlResp.equals("001")){
							certSelected.setRevokedWSCheckStatus(true);
						}else if (crlResp.equals("002")){
							certSelected.setRevokedWSCheckStatus(true);
							regResp.setStatus("0");
							regResp.setMsg("DSCR_WS : CRL validation failed. The selected certificate is revoked by the CA.");
							logger.info("DSCR_WS : CRL validation failed. The selected certificate is revoked by the CA.");
							regResp.setRevResp(httpReq.getRevocationResp());
							return XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(RegistrationResponse.class, regResp));
						}else{
							logger.info("Error Code for certificates during CRL web service check: "+crlResp);
							certSelected.setRevokedWSCheckStatus(false);
						}
					}else{
						logger.info("Error Code for certificates during CRL web service check: "+crlResp);
						certSelected.setRevokedWSCheckStatus(false);
					}
				}
				logger.info("CRL Verification Web Service status :  "+certSelected.isRevokedWSCheckStatus());
				
			    //	For OCSP Verification.
				String resStatus = null;
				String ocspResp = null;
				OcspValidator ocspVal = new OcspValidator();
				Map<String, String> resPonse = new HashMap<String, String>();
				if(certSelected.isRevokedWSCheckStatus()==false){
					resPonse =  ocspVal.checkOcsp(certSelected, dateFromServer.parse(httpReq.getServerDate()));
					for (Map.Entry<String, String> entry : resPonse.entrySet()) {
						resStatus = entry.getKey();
						ocspResp = entry.getValue();
				    }
					if(resStatus.equals("REVOKED")){
						regResp.setStatus("0");
						regResp.setMsg("DSCR09 : CRL validation failed. The selected certificate is revoked by the CA.");
						logger.info("DSCR09 : CRL validation failed. The selected certificate is revoked by the CA.");
						regResp.setOcspResponse(ocspResp);
						return XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(RegistrationResponse.class, regResp));
					}else if (resStatus.equals("UNKNOWN")){
						regResp.setStatus("0");
						regResp.setMsg("DSCR10 : CRL validation failed. Responder does not know the status of the certificate.");
						logger.info("DSCR10 : CRL validation failed. Responder does not know the status of the certificate.");
						regResp.setOcspResponse(ocspResp);
						return XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(RegistrationResponse.class, regResp));
					}			
				}
				
				regResp.setSerialNumber(SystemInfo.sanitize(certSelected.getSerialNumber().toString()));
				regResp.setAliasName(SystemInfo.sanitize(certSelected.getAlias()));
				regResp.setIssuedTo(SystemInfo.sanitize(certSelected.getIssuedTo()));
				regResp.setIssuedBy(SystemInfo.sanitize(certSelected.getIssuer()));
				regResp.setCertType(SystemInfo.sanitize(String.valueOf(certSelected.getUsageType())));
				regResp.setNotAfter(SystemInfo.sanitize(dateFromServer.format(certSelected.getNotAfter())));
				regResp.setCdpPoint(SystemInfo.sanitize(certSelected.getCdpPoint()));
				
				regResp.setDigestPk(Base64.encodeBase64String(certSelected.getPublicKey().getEncoded()));
				regResp.setStatus("1");
				regResp.setMsg("DSCR11 : The DSC has been registered successfully.");
				logger.info("DSCR11 : The DSC has been registered successfully.");
				
				regResp.setIp(SystemInfo.getIpAddress());
				regResp.setMac(SystemInfo.getMacAddress());

				//	CRL Verification Basis - CRL/OCSP.
				//	Building complete certificate chain and putting the information in response object 
				//	for verification of server side.
				
				if(certSelected.isRevokedWSCheckStatus()==true && crlResp.equals("001")) {
				
					ChainCertificates chainCerts = new ChainCertificates();
					List<CertificateDetail> certDet = chainCerts.getChainCerts();
					
					for (int i = 0; i < certSelected.getCertChain().length; i++) {
						if(certSelected.getCertChain()[i].getSerialNumber().equals(new BigInteger(httpReq.getRevocationResp().getRevResp().get(i).getSerialNumber()))){
							CertificateDetail detail = new CertificateDetail();
							detail.setSerialNumber(certSelected.getCertChain()[i].getSerialNumber().toString());
							detail.setCertContent(Base64.encodeBase64String(certSelected.getCertChain()[i].getEncoded()));
							detail.setCertLevel(String.valueOf(i));
							detail.setCdpPoint(DscUtil.getCrlDistributionPoints(certSelected.getCertChain()[i]).get(0));
							detail.setCrlFileName(httpReq.getRevocationResp().getRevResp().get(i).getCrlFileName());
							detail.setCrlFileContent(httpReq.getRevocationResp().getRevResp().get(i).getCrlFile());
							certDet.add(detail);
						}
					}
					regResp.setChainCerts(chainCerts);
				
				}else{
					ChainCertificates chainCerts = new ChainCertificates();
					List<CertificateDetail> certDet = chainCerts.getChainCerts();
					for (int i = 0; i < certSelected.getCertChain().length; i++) {
						CertificateDetail detail = new CertificateDetail();
						detail.setSerialNumber(certSelected.getCertChain()[i].getSerialNumber().toString());
						detail.setCertContent(Base64.encodeBase64String(certSelected.getCertChain()[i].getEncoded()));
						detail.setCdpPoint(DscUtil.getCrlDistributionPoints(certSelected.getCertChain()[i]).get(0));
						detail.setCertLevel(String.valueOf(i));
						certDet.add(detail);
					}
					regResp.setChainCerts(chainCerts);
					//	OCSP Response is set. Only OCSP Status GOOD are allowed an is expected at this point.
					regResp.setOcspResponse(resPonse.get("GOOD"));
				}
			} else {
				regResp.setStatus("0");
				regResp.setMsg("DSCR05 : The certificate inserted is not valid for registration.\n One of the certificate keys are missing.");
				logger.info("DSCR05 : The certificate inserted is not valid for registration.\n One of the certificate keys are missing.");
				return XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(RegistrationResponse.class, regResp));
			}
			String signedXml = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(RegistrationResponse.class, regResp));
			logger.info("Registration process has been completed.");
			return signedXml;
			    }
			    else {
			    	regResp.setStatus("0");
					regResp.setMsg("DSCR12 : Xml Signature Verification Failed.");
					logger.info("DSCR12 : Xml Signature Verification Failed.");
					return XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(RegistrationResponse.class, regResp));
			    }
		} catch (Exception e) {
			e.printStackTrace();
			if(e.getMessage().startsWith("The action was cancelled")){
				regResp.setStatus("0");
				regResp.setMsg("DSCR13 : The action was cancelled by the user. ");
				logger.error("DSCR13 : The action was cancelled by the user.");
				
				String signedXml = null;
				try {
					signedXml = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(RegistrationResponse.class, regResp));
				} catch (Exception  ex) {
					logger.error(e.getMessage(), ex);
				}
				return signedXml;
			}else{
				regResp.setStatus("0");
				regResp.setMsg("DSCR14 :"+ e.getMessage());
				logger.error("DSCR14 : "+ e.getMessage());
				
				String signedXml = null;
				try {
					signedXml = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(RegistrationResponse.class, regResp));
				} catch (Exception  ex) {
					logger.error(e.getMessage(), ex);
				}
				return signedXml;
				
			}
		}
	}

	
	@Override
	public String validateAuthenticationRequest(String xmlRequest) {
		String result = null;
		AuthRequest rqst = null;
		Map<String, String> resPonce = null;
		AuthResponse authResp = new AuthResponse();
		authResp.setIp(SystemInfo.getIpAddress());
		authResp.setMac(SystemInfo.getMacAddress());
		Date performanceEndTime = new Date();
		
		logger.info("Before xml validation.");
		try {
			boolean xmlValResp = XmlSignatureUtil.validateXmlSignature(xmlRequest);
		    if (xmlValResp){
		    	logger.info("after xml validation.");
		    	 rqst = (AuthRequest) XmlSignatureUtil.unmarshalFromXml(AuthRequest.class, xmlRequest);
		    	logger.info("Unmarshalling Completed.");
		    	if(rqst.getSerialNumber() == null || "".equals(rqst.getSerialNumber().trim())){
					authResp.setStatus("0");
					authResp.setMsg("DSCA01 : Serial number not found in request.");
					logger.info("DSCA01 : Serial number not found in request.");
					result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(AuthResponse.class, authResp));
					return result;
				}else if(rqst.getServerDate() == null || "".equals(rqst.getServerDate().trim())){
					authResp.setStatus("0");
					authResp.setMsg("DSCA02 : Server date not found in request. ");
					logger.info("DSCA02 : Server date not found in request.");
					result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(AuthResponse.class, authResp));
					return result;
				}
		    	
		    	BigInteger serialNumberBig = new BigInteger(rqst.getSerialNumber());
		    	
		    	try {
		    		dscUtil.loadKeyStore();
					certSelected = DscUtil.findCertificateBySerial(serialNumberBig);
				} catch (DSCException e) {
					authResp.setStatus("0");
					authResp.setMsg("DSCA03 : "+ e.getMessage());
					logger.error("DSCA03 : Some Error has been occured while getting certificate.", e);
					result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(AuthResponse.class, authResp));
					return result;
				}
		    	
		    	if (certSelected == null) {
					authResp.setStatus("0");
					authResp.setMsg("DSCA04 : Authentication failed due to client certificate " +
							"initialization error due to one of the following reasons:\n\n " +
							"1. No DSC is plugged in the system.\n" +
							"2. The plugged DSC is not matching with the registered DSC.\n" +
							"3.The plugged DSC already has been revoked.\n" +
							"4.The system has been restarted after installation of DSC driver.");
					logger.info("DSCA04 : Authentication failed due to client certificate " +
							"initialization error due to one of the following reasons:\n\n " +
							"1. No DSC is plugged in the system.\n" +
							"2. The plugged DSC is not matching with the registered DSC.\n" +
							"3.The plugged DSC already has been revoked.\n" +
							"4.The system has been restarted after installation of DSC driver.");
					result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(AuthResponse.class, authResp));
					return result;
				}else{
					SimpleDateFormat dateFromServer = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
					
					if (!certSelected.isValid(dateFromServer.parse(rqst.getServerDate()))) {
						authResp.setStatus("0");
						authResp.setMsg("DSCA05 : The selected certificate is not valid any more.Check your system date and certificate validity.");
						logger.info("DSCA05 : The selected certificate is not valid any more.Check your system date and certificate validity.");
						result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(AuthResponse.class, authResp));
						return result;
					}else{

						//	Checking the certificate validity with respect to the client machine date.
						if(certSelected.isValidOnClientMachine(dateFromServer.parse(rqst.getServerDate()), certSelected, performanceEndTime) == false)
						{
							authResp.setStatus("0");
							authResp.setMsg("DSCA13 : System date is not valid. Kindly check system date.");
							logger.info("DSCA13 : System date is not valid. Kindly check system date."+ " SERVER DATE: "+dateFromServer.parse(rqst.getServerDate()));
							result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(AuthResponse.class, authResp));
							return result;
						}
						
				
				String crlResp = null;
				//	Initiating CRL verification through WS.
				if(rqst.getRevRes()!=null){
					Object response = null;
					crlResp = getRevocationStatus(rqst.getRevRes());
					logger.info("CRL Web service response = "+crlResp);
					if(!crlResp.contains("$")){
						if(crlResp.equals("001")){
							certSelected.setRevokedWSCheckStatus(true);
						}else if (crlResp.equals("002")){
							certSelected.setRevokedWSCheckStatus(true);
							authResp.setStatus("0");
							authResp.setMsg("DSCR_WS : CRL validation failed. The selected certificate is revoked by the CA.");
							logger.info("DSCR_WS : CRL validation failed. The selected certificate is revoked by the CA.");
							authResp.setRevRes(rqst.getRevRes());
							result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(AuthResponse.class, authResp));
							return result;
						}else{
							logger.info("Error Code for certificates during CRL web service check: "+crlResp);
							certSelected.setRevokedWSCheckStatus(false);
						}
					}else{
						logger.info("Error Code for certificates during CRL web service check: "+crlResp);
						certSelected.setRevokedWSCheckStatus(false);
					}
				}
				logger.info("CRL Verification Web Service status :  "+certSelected.isRevokedWSCheckStatus());
			    //	For OCSP Verification.
				String resStatus = null;
				String ocspResp = null;
				OcspValidator ocspVal= new OcspValidator();
				resPonce = new HashMap<String, String>();
				if(certSelected.isRevokedWSCheckStatus()==false){
					logger.info("going to check for OCSP.");
					resPonce =  ocspVal.checkOcsp(certSelected, dateFromServer.parse(rqst.getServerDate()));
					for (Map.Entry<String, String> entry : resPonce.entrySet()) {
						resStatus = entry.getKey();
						ocspResp = entry.getValue();
				    }
					if(resStatus.equals("REVOKED")){
						authResp.setStatus("0");
						authResp.setMsg("DSCA06 : CRL validation failed. The selected certificate is revoked by the CA.");
						logger.info("DSCA06 : CRL validation failed. The selected certificate is revoked by the CA.");
						authResp.setOcspResponse(ocspResp);
						result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(AuthResponse.class, authResp));
						return result;
					}else if (resStatus.equals("UNKNOWN")){
						authResp.setStatus("0");
						authResp.setMsg("DSCA07 : CRL validation failed. Responder does not know the status of the certificate.");
						logger.info("DSCA07 : CRL validation failed. Responder does not know the status of the certificate.");
						authResp.setOcspResponse(ocspResp);
						result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(AuthResponse.class, authResp));
						return result;
					}			
				}
				Date signStart = new Date();
				logger.info("Successfully read the certificate at " + new Date() +" . " + (new Date().getTime()- signStart.getTime()) + " taken ");
					  
				logger.info("Login seed Signing Started at " + new Date() +" . " + (new Date().getTime()- signStart.getTime()) + " taken ");
				HashMap<String, Object> respMap = null;
				if(rqst.getLoginSeed()==null || rqst.getLoginSeed().trim().isEmpty()){
					authResp.setStatus("0");
					authResp.setMsg("DSCA09 : Login seed not found in the request.");
					logger.info("DSCA09 : Login seed not found in the request.");
					result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(AuthResponse.class, authResp));
					return result;
				}else{
					try {
						//	Signing login seed.
						respMap = PdfHash.signPdfAndLoginSeedHash(
										rqst.getLoginSeed(), certSelected, "authentication", rqst.getServerDate());
						
						authResp.setStatus("1");
						authResp.setPkcs7Response((String)respMap.get("encodedResp"));
						if(certSelected.isRevokedWSCheckStatus()==true && crlResp.equals("001")){
					    	
					   			ChainCertificates chainCerts = new ChainCertificates();
					   			List <CertificateDetail> certDet = chainCerts.getChainCerts();
					   		    for (int i = 0; i < certSelected.getCertChain().length; i++) {
					   		    	if(certSelected.getCertChain()[i].getSerialNumber().equals
					   		    			(new BigInteger(rqst.getRevRes().getRevResp().get(i).getSerialNumber()))){
						   		    	CertificateDetail detail = new CertificateDetail();
						   		    	detail.setSerialNumber(certSelected.getCertChain()[i].getSerialNumber().toString());
						   		    	detail.setCertContent(Base64.encodeBase64String(certSelected.getCertChain()[i].getEncoded()));
						   		    	detail.setCertLevel(String.valueOf(i));
						   		    	detail.setCrlFileName(rqst.getRevRes().getRevResp().get(i).getCrlFileName());
						   		    	detail.setCrlFileContent(rqst.getRevRes().getRevResp().get(i).getCrlFile());
						   		    	certDet.add(detail);
					   		    	}
					   		    	
					   		    }
					   		    authResp.setCertificates(chainCerts);
					   	    }else{
					   	    	 ChainCertificates chainCerts = new ChainCertificates();
					   	    	 List <CertificateDetail> certDet = chainCerts.getChainCerts();
								    for (int i = 0; i < certSelected.getCertChain().length; i++) {
								    	CertificateDetail detail = new CertificateDetail();
								    	detail.setSerialNumber(certSelected.getCertChain()[i].getSerialNumber().toString());
								    	detail.setCertContent(Base64.encodeBase64String(certSelected.getCertChain()[i].getEncoded()));
								    	detail.setCertLevel(String.valueOf(i));
								    	certDet.add(detail);
								    }
								    authResp.setCertificates(chainCerts);
								    authResp.setOcspResponse(resStatus.equals("GOOD")?resPonce.get("GOOD"):"");
					   	    }
						
						String rslt = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(AuthResponse.class, authResp));
						logger.info("Authentication process has been completed.");
						return rslt;
					} catch (Exception e) {
						e.printStackTrace();
						authResp.setStatus("0");
						authResp.setMsg("DSCA08 : "+ e.getMessage());
						logger.error("DSCA08 : Some error has been occured while signing login seed.", e);
						result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(AuthResponse.class, authResp));
						return result;
					}
			    }
			}
			}
		}else{
			authResp.setStatus("0");
			authResp.setMsg("DSCA10 : XML Signature Verification Failed.");
			logger.info("DSCA10 : XML Signature Verification Failed.");
			result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(AuthResponse.class, authResp));
			return result;
		}
		 
		} catch (Exception e) {
			e.printStackTrace();
			//	Checking whether error message containing 'cancelled'.
			//	If yes, action will be send to client machine.
			logger.error("Inside catch of AuthenticationController.", e);
			if(e.getMessage().startsWith("The action was cancelled")){
				authResp.setStatus("0");
				authResp.setMsg("DSCA11 : The action was cancelled by the user.");
				logger.error("DSCA11 : The action was cancelled by the user.");
				
				try {
					result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(AuthResponse.class, authResp));
					return result;
				} catch (Exception e1) {
					e1.printStackTrace();
					logger.error("in Authentication catch - XML signing ", e1.getMessage());					
				}				
			}else{
				authResp.setStatus("0");
				authResp.setMsg("DSCA12 : "+e.getMessage());
				logger.error("DSCA12 : ", e.getMessage());
				try {
					result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(AuthResponse.class, authResp));
					return result;
					} catch (Exception e1) {
					e1.printStackTrace();
					logger.error("in Authentication catch - XML signing ", e1.getMessage());
				}
			}
		}
		finally {
			try {
				DscUtil.clearKeyStore();
			} catch (DSCException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}

	
	@Override
	public String validatePdfSigningRequest(String xmlRequest) {

		PdfSignResp pdfSignResp = new PdfSignResp();
		Date crlBegin = new Date();
		pdfSignResp.setIP(SystemInfo.getIpAddress());
		pdfSignResp.setMAC(SystemInfo.getMacAddress());
		

		logger.info("Before xml validation.");
		
		try {
			boolean xmlValResp = XmlSignatureUtil.validateXmlSignature(xmlRequest);
		    if (xmlValResp){
			

		PdfSignRequest httpReq = (PdfSignRequest) XmlSignatureUtil.unmarshalFromXml(PdfSignRequest.class, xmlRequest);
		String serialNumStr = null;
		String encodedHashStr =null;
		String serDate = null;
		String result = null;
		pdfSignResp.setIP(SystemInfo.getIpAddress());
		pdfSignResp.setMAC(SystemInfo.getMacAddress());

		serialNumStr = httpReq.getSerialNumber();
		encodedHashStr =  httpReq.getEncodedHash();
		serDate = httpReq.getServerDate();

		
		if (serialNumStr == null || "".equals(serialNumStr.trim())) {
			pdfSignResp.setStatus("0");
			pdfSignResp.setMsg("DSCSF01 : No certificate found/registered at the server side.");
			logger.info("DSCSF01 : No certificate found/registered at the server side.");
			result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(PdfSignResp.class, pdfSignResp));
			return result;
		}

		
		if (encodedHashStr == null || "".equals(encodedHashStr.trim())) {
			pdfSignResp.setStatus("0");
			pdfSignResp.setMsg("DSCSF02 : No content found to sign.");
			logger.info("DSCSF02 : No content found to sign.");
			result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(PdfSignResp.class, pdfSignResp));
			return result;
		}
		if (serDate == null || "".equals(serDate.trim())) {
			pdfSignResp.setStatus("0");
			pdfSignResp.setMsg("DSCSF03 : Server date not found in request..");
			logger.info("DSCSF03 : Server date not found in request.");
			result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(PdfSignResp.class, pdfSignResp));
			return result;
		}
		
		
		BigInteger serialNumberBig = new BigInteger(serialNumStr);

		DSCertificate certToBeSigned = null;
		try {
			dscUtil.loadKeyStore();
			certToBeSigned = DscUtil.findCertificateBySerial(serialNumberBig);
		} catch (DSCException e1) {
			e1.printStackTrace();
			pdfSignResp.setStatus("0");
			pdfSignResp.setMsg("DSCSF04 : Some Error has been occured while getting certificate.\n"+e1.getMessage());
			logger.error("DSCSF04 : Some Error has been occured while getting certificate.", e1);
			result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(PdfSignResp.class, pdfSignResp));
			return result;
		}
		if (certToBeSigned == null) {
			pdfSignResp.setStatus("0");
			pdfSignResp.setMsg("DSCSF05 : Signing failed due to client certificate " 
							+ "initialization error due to one of the following reasons:" 
							+ "\n\n 1. No DSC is plugged in the system.\n" 
							+ "2. The plugged DSC is not matching with the registered DSC.\n"
							+ "3.The plugged DSC already has been revoked.");
			logger.info("DSCSF05 : Signing failed due to client certificate " 
					+ "initialization error due to one of the following reasons:" 
					+ "\n\n 1. No DSC is plugged in the system.\n" 
					+ "2. The plugged DSC is not matching with the registered DSC.\n"
					+ "3.The plugged DSC already has been revoked.");
			result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(PdfSignResp.class, pdfSignResp));
			return result;
		} else {
			SimpleDateFormat dateFromServer = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
			if (!certToBeSigned.isValid(dateFromServer.parse(serDate))) {
				pdfSignResp.setStatus("0");
				pdfSignResp.setMsg("DSCSF06 : The selected certificate is not valid any more.Check your server date and certificate validity.");
				logger.info("DSCSF06 : The selected certificate is not valid any more.Check your server date and certificate validity.");
				result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(PdfSignResp.class, pdfSignResp));
				return result;
			}else{

				//	Checking the certificate validity with respect to the client machine date.
				if(certToBeSigned.isValidOnClientMachine(dateFromServer.parse(serDate), certToBeSigned, crlBegin) == false)
				{
					pdfSignResp.setStatus("0");
					pdfSignResp.setMsg("DSCSF13 : System date is not valid. Kindly check system date.");
					logger.info("DSCSF13 : System date is not valid. Kindly check system date."+ " SERVER DATE: "+dateFromServer.parse(serDate));
					return XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(PdfSignResp.class, pdfSignResp));
				}

				String crlResp = null;
				if(httpReq.getRevocationResp()!=null){
					crlResp = getRevocationStatus(httpReq.getRevocationResp());
					logger.info("CRL Web service response = "+crlResp);
					if(!crlResp.contains("$")){
						if(crlResp.equals("001")){
							certToBeSigned.setRevokedWSCheckStatus(true);
						}else if (crlResp.equals("002")){
							certToBeSigned.setRevokedWSCheckStatus(true);
							pdfSignResp.setStatus("0");
							pdfSignResp.setMsg("DSCR_WS : CRL validation failed. The selected certificate is revoked by the CA.");
							logger.info("DSCR_WS : CRL validation failed. The selected certificate is revoked by the CA.");
							pdfSignResp.setRevResp(httpReq.getRevocationResp());
							result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(PdfSignResp.class, pdfSignResp));
							return result;
						}else{
							System.out.println("Error Code for certificates during CRL web service check: "+crlResp);
							logger.info("Error Code for certificates during CRL web service check: "+crlResp);
							certToBeSigned.setRevokedWSCheckStatus(false);
						}
					}else{
						logger.info("Error Code for certificates during CRL web service check = "+crlResp);
						certToBeSigned.setRevokedWSCheckStatus(false);
					}
				}
				logger.info("CRL Verification Web Service status =  "+certToBeSigned.isRevokedWSCheckStatus());
				String resStatus = null;
				String ocspResp = null;
				OcspValidator ocspVal = new OcspValidator();
				Map<String, String> resPonce = new HashMap<String, String>();
				if(certToBeSigned.isRevokedWSCheckStatus()==false){
					resPonce =  ocspVal.checkOcsp(certToBeSigned, dateFromServer.parse(httpReq.getServerDate()));
					for (Map.Entry<String, String> entry : resPonce.entrySet()) {
						resStatus = entry.getKey();
						ocspResp = entry.getValue();
				    }
					if(resStatus.equals("REVOKED")){
						pdfSignResp.setStatus("0");
						pdfSignResp.setMsg("DSCSF07 : CRL validation failed. The selected certificate is revoked by the CA.");
						logger.info("DSCSF07 : CRL validation failed. The selected certificate is revoked by the CA.");
						pdfSignResp.setOcspResponse(ocspResp);
						result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(PdfSignResp.class, pdfSignResp));
						return result;
					}else if (resStatus.equals("UNKNOWN")){
						pdfSignResp.setStatus("0");
						pdfSignResp.setMsg("DSCSF08 : CRL validation failed. Responder does not know the status of the certificate.");
						logger.info("DSCSF08 : CRL validation failed. Responder does not know the status of the certificate.");
						pdfSignResp.setOcspResponse(ocspResp);
						result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(PdfSignResp.class, pdfSignResp));
						return result;
					}			
				}
				Date signStart = new Date();
				logger.info("Successfully read the certificate at " + new Date() +" . " + (new Date().getTime()- signStart.getTime()) + " taken ");
					  
				logger.info("File Content Signing Started at " + new Date() +" . " + (new Date().getTime()- signStart.getTime()) + " taken ");
				HashMap<String, Object> respMap = null;
				try {
					logger.info("going to sign pdf hash.");
					respMap = PdfHash.signPdfAndLoginSeedHash(
							encodedHashStr, certToBeSigned, "pdf", serDate);
					
					logger.info("pdf hash hash signing completed..");

					String encodedResp = (String) respMap.get("encodedResp");

					pdfSignResp.setStatus("1");
					pdfSignResp.setPkcs7Resp(encodedResp);
					pdfSignResp.setDigestPk(Base64.encodeBase64String(certToBeSigned.getPublicKey().getEncoded()));
					
					if(certToBeSigned.isRevokedWSCheckStatus()==true && crlResp.equals("001")){
				    	
				   			ChainCertificates chainCerts = new ChainCertificates();
				   			List <CertificateDetail> certDet = chainCerts.getChainCerts();
				   		    for (int i = 0; i < certToBeSigned.getCertChain().length; i++) {
				   		    	if(certToBeSigned.getCertChain()[i].getSerialNumber().equals
				   		    			(new BigInteger(httpReq.getRevocationResp().getRevResp().get(i).getSerialNumber()))){
					   		    	CertificateDetail detail = new CertificateDetail();
					   		    	detail.setSerialNumber(certToBeSigned.getCertChain()[i].getSerialNumber().toString());
					   		    	detail.setCertContent(Base64.encodeBase64String(certToBeSigned.getCertChain()[i].getEncoded()));
					   		    	detail.setCertLevel(String.valueOf(i));
					   		    	detail.setCrlFileName(httpReq.getRevocationResp().getRevResp().get(i).getCrlFileName());
					   		    	detail.setCrlFileContent(httpReq.getRevocationResp().getRevResp().get(i).getCrlFile());
					   		    	certDet.add(detail);
				   		    	}
				   		    	
				   		    }
				   		 pdfSignResp.setChainCerts(chainCerts);
				   	    }else{
				   	    	 ChainCertificates chainCerts = new ChainCertificates();
				   	    	 List <CertificateDetail> certDet = chainCerts.getChainCerts();
							    for (int i = 0; i < certToBeSigned.getCertChain().length; i++) {
							    	CertificateDetail detail = new CertificateDetail();
							    	detail.setSerialNumber(certToBeSigned.getCertChain()[i].getSerialNumber().toString());
							    	detail.setCertContent(Base64.encodeBase64String(certToBeSigned.getCertChain()[i].getEncoded()));
							    	detail.setCertLevel(String.valueOf(i));
							    	certDet.add(detail);
							    }
							    pdfSignResp.setChainCerts(chainCerts);
							    pdfSignResp.setOcspResponse(resStatus.equals("GOOD")?resPonce.get("GOOD"):"");
				   	    }
					
					result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(PdfSignResp.class, pdfSignResp));
					logger.info("File singing has been completed.");
					return result;
				} catch (Exception e) {
					e.printStackTrace();
					//	Some error has been occured while singing
					//	the content.
					pdfSignResp.setStatus("0");
					pdfSignResp.setMsg("DSCSF09 : " + e.getMessage());
					logger.error("DSCSF09 : " + e.getMessage(), e);
					result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(PdfSignResp.class, pdfSignResp));
					return result;
				}

			}
		}	
	    }
	    else {
	    	pdfSignResp.setStatus("0");
			pdfSignResp.setMsg("DSCSF10 : Xml Signature Verification Failed. ");
			logger.info("DSCSF10 : Xml Signature Verification Failed.");
			String result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(PdfSignResp.class, pdfSignResp));
			return result;
	    }
		} catch (Exception e) {
			
			e.printStackTrace();
				//	Checking whether error message containing 'cancelled'.
				//	If yes, action will be send to client machine.
				if(e.getMessage().startsWith("The action was cancelled")){
					pdfSignResp.setStatus("0");
					pdfSignResp.setMsg("DSCSF11 : The action was cancelled by the user. ");
					logger.error("DSCSF11 : The action was cancelled by the user.");
					
					String signedXml = null;
					try {
						signedXml = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(PdfSignResp.class, pdfSignResp));
					} catch (Exception  ex) {
						ex.printStackTrace();
					}
					return signedXml;
				}else{
					pdfSignResp.setStatus("0");
					pdfSignResp.setMsg("DSCSF12 : " + e.getMessage());
					logger.error("DSCSF12 : " + e.getMessage());
					String signedXml = null;
					try {
						signedXml = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(PdfSignResp.class, pdfSignResp));
					} catch (Exception  ex) {
						ex.printStackTrace();
					}
					return signedXml;
				}
		}
	}
	
	@Override
	public String validateTextSigningRequest (String xmlRequest) {
		
		TextSignResp textSignResp = new TextSignResp ();
		textSignResp.setIP(SystemInfo.getIpAddress());
		textSignResp.setMAC(SystemInfo.getMacAddress());
		
		logger.info("Before xml validation.");
		Date crlBegin = new Date();
		try {
			boolean xmlValResp = XmlSignatureUtil.validateXmlSignature(xmlRequest);
		    if (xmlValResp){
		   
		TextSignRequest httpReq = (TextSignRequest) XmlSignatureUtil.unmarshalFromXml(TextSignRequest.class, xmlRequest);
		String serialNumStr = null;
		ContentsToSign contentToSign = null;
		String result = null;
		String serDate = null;
		textSignResp.setIP(SystemInfo.getIpAddress());
		textSignResp.setMAC(SystemInfo.getMacAddress());
		
		serialNumStr = httpReq.getSerialNumber();
		serDate = httpReq.getServerDate();
		
		contentToSign =  httpReq.getContentsToSign();
		
		if (httpReq == null || serialNumStr == null || "".equals(serialNumStr.trim())) {
			textSignResp.setStatus("0");
			textSignResp.setMsg("DSCSN01 : No certificate found/registered at the server side.");
			logger.info("DSCSN01 : No certificate found/registered at the server side.");
			result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(TextSignResp.class, textSignResp));
			return result;
		}

		
		if (contentToSign == null) {
			textSignResp.setStatus("0");
			textSignResp.setMsg("DSCSN02 : No contents found to sign.");
			logger.info("DSCSN02 : No contents found to sign.");
			result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(TextSignResp.class, textSignResp));
			return result;
		}
		if (serDate == null || "".equals(serDate.trim())) {
			textSignResp.setStatus("0");
			textSignResp.setMsg("DSCSN03 : Server date not found in request.");
			logger.info("DSCSN03 : Server date not found in request.");
			result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(TextSignResp.class, textSignResp));
			return result;
		}
		
		
		BigInteger serialNumberBig = new BigInteger(serialNumStr);

		DSCertificate certToBeSigned = null;
		
		try {
			dscUtil.loadKeyStore();
			certToBeSigned = DscUtil.findCertificateBySerial(serialNumberBig);
		} catch (DSCException e1) {
			
			textSignResp.setStatus("0");
			textSignResp.setMsg("DSCSN04 : Some Error has been occured while getting certificate.\n" + e1.getMessage());
			logger.error("DSCSN04 : Some Error has been occured while getting certificate." , e1);
			result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(TextSignResp.class, textSignResp));
			return result;
		}
		if (certToBeSigned == null) {
			textSignResp.setStatus("0");
			textSignResp.setMsg("DSCSN05 : Signing failed due to client certificate " 
					+ "initialization error due to one of the following reasons:" 
					+ "\n\n 1. No DSC is plugged in the system.\n" 
					+ "2. The plugged DSC is not matching with the registered DSC.\n"
					+ "3.The plugged DSC already has been revoked.\n"
					+ "4.The system has been restarted after installation of DSC driver.");
			logger.info("DSCSN05 : Signing failed due to client certificate " 
					+ "initialization error due to one of the following reasons:" 
					+ "\n\n 1. No DSC is plugged in the system.\n" 
					+ "2. The plugged DSC is not matching with the registered DSC.\n"
					+ "3.The plugged DSC already has been revoked.\n"
					+ "4.The system has been restarted after installation of DSC driver.");
			result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(TextSignResp.class, textSignResp));
			return result;
		} else {
			SimpleDateFormat dateFromServer = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
			if (!certToBeSigned.isValid(dateFromServer.parse(serDate))) {
				textSignResp.setStatus("0");
				textSignResp.setMsg("DSCSN06 : The selected certificate is not valid any more.Check your server date and certificate validity.");
				logger.info("DSCSN06 : The selected certificate is not valid any more.Check your server date and certificate validity.");
				result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(TextSignResp.class, textSignResp));
				return result;
			}else{
				
				//	Checking the certificate validity with respect to the client machine date.
				if(certToBeSigned.isValidOnClientMachine(dateFromServer.parse(serDate), certToBeSigned, crlBegin) == false)
				{
					textSignResp.setStatus("0");
					textSignResp.setMsg("DSCSN13 : System date is not valid. Kindly check system date.");
					logger.info("DSCSN13 : System date is not valid. Kindly check system date."+ " SERVER DATE: "+dateFromServer.parse(serDate));
					return XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(TextSignResp.class, textSignResp));
				}

				String crlResp = null;
				if(httpReq.getRevResp()!=null){
					crlResp = getRevocationStatus(httpReq.getRevResp());
					logger.info("CRL Web service response = "+crlResp);
					if(!crlResp.contains("$")){
						if(crlResp.equals("001")){
							certToBeSigned.setRevokedWSCheckStatus(true);
						}else if (crlResp.equals("002")){
							certToBeSigned.setRevokedWSCheckStatus(true);
							textSignResp.setStatus("0");
							textSignResp.setMsg("DSCR_WS : CRL validation failed. The selected certificate is revoked by the CA.");
							logger.info("DSCR_WS : CRL validation failed. The selected certificate is revoked by the CA.");
							textSignResp.setRevResp(httpReq.getRevResp());
							result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(TextSignResp.class, textSignResp));
							return result;
						}else{
							logger.info("Error Code for certificates during CRL web service check = "+crlResp);
							certToBeSigned.setRevokedWSCheckStatus(false);
						}
					}else{
						logger.info("Error Code for certificates during CRL web service check = "+crlResp);
						certToBeSigned.setRevokedWSCheckStatus(false);
					}
				}
				logger.info("CRL Verification Web Service status =  "+certToBeSigned.isRevokedWSCheckStatus());
				Date endTime = new Date();
				logger.info("CRL Check ends at " + new Date() +" . " + (new Date().getTime()- endTime.getTime()) + " taken ");
				logger.info("CRL Verification Web Service status :  "+certToBeSigned.isRevokedWSCheckStatus());
				
				String resStatus = null;
				String ocspResp = null;
				OcspValidator ocspVal = new OcspValidator();
				Map<String, String> resPonce = new HashMap<String, String>();
				if(certToBeSigned.isRevokedWSCheckStatus()==false){
					resPonce =  ocspVal.checkOcsp(certToBeSigned, dateFromServer.parse(httpReq.getServerDate()));
					for (Map.Entry<String, String> entry : resPonce.entrySet()) {
						resStatus = entry.getKey();
						ocspResp = entry.getValue();
				    }
					if(resStatus.equals("REVOKED")){
						textSignResp.setStatus("0");
						textSignResp.setMsg("DSCSN07 : CRL validation failed. The selected certificate is revoked by the CA.");
						logger.info("DSCSN07 : CRL validation failed. The selected certificate is revoked by the CA.");
						textSignResp.setOcspResponse(ocspResp);
						result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(TextSignResp.class, textSignResp));
						return result;
					}else if (resStatus.equals("UNKNOWN")){
						textSignResp.setStatus("0");
						textSignResp.setMsg("DSCSN08 : CRL validation failed. Responder does not know the status of the certificate.");
						logger.info("DSCSN08 : CRL validation failed. Responder does not know the status of the certificate.");
						textSignResp.setOcspResponse(ocspResp);
						result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(TextSignResp.class, textSignResp));
						return result;
					}			
				}
				Date signStart = new Date();
				logger.info("Successfully read the certificate at " + new Date() +" . " + (new Date().getTime()- signStart.getTime()) + " taken ");
					  
				logger.info("Text Content Signing Started at " + new Date() +" . " + (new Date().getTime()- signStart.getTime()) + " taken ");
				List signatureDetails = null;
				
			
				try {
					logger.info("going to sign text content hash.");
					signatureDetails = PdfHash.signTextHash(httpReq.getContentsToSign().getContentList(), certToBeSigned, serDate);
					logger.info("text content hash signing completed.");

					Signatures signatures = new Signatures ();
					signatures.setDocSignatures(signatureDetails);
					textSignResp.setSignatures(signatures);
					textSignResp.setStatus("1");
					
					if(certToBeSigned.isRevokedWSCheckStatus()==true && crlResp.equals("001")){
				    	
				   			ChainCertificates chainCerts = new ChainCertificates();
				   			List <CertificateDetail> certDet = chainCerts.getChainCerts();
				   		    for (int i = 0; i < certToBeSigned.getCertChain().length; i++) {
				   		    	if(certToBeSigned.getCertChain()[i].getSerialNumber().equals
				   		    			(new BigInteger(httpReq.getRevResp().getRevResp().get(i).getSerialNumber()))){
					   		    	CertificateDetail detail = new CertificateDetail();
					   		    	detail.setSerialNumber(certToBeSigned.getCertChain()[i].getSerialNumber().toString());
					   		    	detail.setCertContent(Base64.encodeBase64String(certToBeSigned.getCertChain()[i].getEncoded()));
					   		    	detail.setCertLevel(String.valueOf(i));
					   		    	detail.setCrlFileName(httpReq.getRevResp().getRevResp().get(i).getCrlFileName());
					   		    	detail.setCrlFileContent(httpReq.getRevResp().getRevResp().get(i).getCrlFile());
					   		    	certDet.add(detail);
				   		    	}
				   		    }
				   		    textSignResp.setChainCerts(chainCerts);
				   	    }else{
				   	    	 ChainCertificates chainCerts = new ChainCertificates();
				   	    	 List <CertificateDetail> certDet = chainCerts.getChainCerts();
							    for (int i = 0; i < certToBeSigned.getCertChain().length; i++) {
							    	CertificateDetail detail = new CertificateDetail();
							    	detail.setSerialNumber(certToBeSigned.getCertChain()[i].getSerialNumber().toString());
							    	detail.setCertContent(Base64.encodeBase64String(certToBeSigned.getCertChain()[i].getEncoded()));
							    	detail.setCertLevel(String.valueOf(i));
							    	certDet.add(detail);
							    }
							    textSignResp.setChainCerts(chainCerts);
							    textSignResp.setOcspResponse(resPonce.get("GOOD"));
				   	    }
					
					result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(TextSignResp.class, textSignResp));
					logger.info("Note/Content signing has been completed.");
					return result;
				
				} catch (DSCException e) {
					//	Some error has been occured while singing
					//	the content.
					textSignResp.setStatus("0");
					textSignResp.setMsg("DSCSN09 : " + e.getMessage());
					logger.error("DSCSN09 : " + e.getMessage(), e);
					result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(TextSignResp.class, textSignResp));
					return result;
				}
				
			}
		}	
	    }
	    else {
	    	textSignResp.setStatus("0");
			textSignResp.setMsg("DSCSN10 : Xml Signature Verification Failed. ");
			logger.info("DSCSN10 : Xml Signature Verification Failed.");
			String result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(TextSignResp.class, textSignResp));
			return result;
	    }
		
		} catch (Exception e) {
			
			e.printStackTrace();
			//	Checking whether error message containing 'cancelled'.
			//	If yes, action will be send to client machine.
			if(e.getMessage().startsWith("The action was cancelled")){
				textSignResp.setStatus("0");
				textSignResp.setMsg("DSCSN11 : The action was cancelled by the user. ");
				logger.error("DSCSN11 : The action was cancelled by the user.");
				
				String signedXml = null;
				try {
					signedXml = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(TextSignResp.class, textSignResp));
				} catch (Exception  ex) {
					logger.error(ex.getMessage(), ex);
				}
				return signedXml;
			}else{
				textSignResp.setStatus("0");
				textSignResp.setMsg("DSCSN12 : " + e.getMessage());
				logger.error("DSCSN12 : " + e.getMessage());
				String signedXml = null;
				try {
					signedXml = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(TextSignResp.class, textSignResp));
				} catch (Exception  ex) {
					logger.error(ex.getMessage(), ex);
				}
				return signedXml;
			}
		}
		finally {
			try {
				DscUtil.clearKeyStore();
			} catch (DSCException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public String validateXMLSigningRequest (String xmlRequest) {
		XmlSignRequest httpReq = null;
		XmlSignResponse signResp = new XmlSignResponse ();
		signResp.setIp(SystemInfo.getIpAddress());
		signResp.setMac(SystemInfo.getMacAddress());

		logger.info("Before xml validation.");
		try {
			boolean xmlValResp = XmlSignatureUtil.validateXmlSignature(xmlRequest);
		    if (xmlValResp){
		
		httpReq = (XmlSignRequest) XmlSignatureUtil.unmarshalFromXml(XmlSignRequest.class, xmlRequest);
		String serialNumStr = null;
		String contentToSign = null;
		String result = null;
		String serDate = null;
		
		
		serialNumStr = httpReq.getSerialNumber();
		serDate = httpReq.getServerDate();
		
		contentToSign =  httpReq.getContentToSign();
		
		if (httpReq == null || serialNumStr == null || "".equals(serialNumStr.trim())) {
			signResp.setStatus("0");
			signResp.setMsg("DSCSN01 : No certificate found/registered at the server side.");
			logger.info("DSCSN01 : No certificate found/registered at the server side.");
			result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(XmlSignResponse.class, signResp));
			return result;
		}

		
		if (contentToSign == null) {
			signResp.setStatus("0");
			signResp.setMsg("DSCSN02 : No contents found to sign.");
			logger.info("DSCSN02 : No contents found to sign.");
			result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(XmlSignResponse.class, signResp));
			return result;
		}
		if (serDate == null || "".equals(serDate.trim())) {
			signResp.setStatus("0");
			signResp.setMsg("DSCSN03 : Server date not found in request.");
			logger.info("DSCSN03 : Server date not found in request.");
			result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(XmlSignResponse.class, signResp));
			return result;
		}
		
		
		BigInteger serialNumberBig = new BigInteger(serialNumStr);

		DSCertificate certToBeSigned = null;
		
		try {
			dscUtil.loadKeyStore();
			certToBeSigned = DscUtil.findCertificateBySerial(serialNumberBig);
		} catch (DSCException e1) {
			signResp.setStatus("0");
			signResp.setMsg("DSCSN04 : Some Error has been occured while getting certificate.");
			logger.error("DSCSN04 : Some Error has been occured while getting certificate.", e1);
			result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(XmlSignResponse.class, signResp));
			return result;
		}
		if (certToBeSigned == null) {
			signResp.setStatus("0");
			signResp.setMsg("DSCSN05 : Signing failed due to client certificate " 
					+ "initialization error due to one of the following reasons:" 
					+ "\n\n 1. No DSC is plugged in the system.\n" 
					+ "2. The plugged DSC is not matching with the registered DSC.\n"
					+ "3.The plugged DSC already has been revoked.\n"
					+ "4.The system has been restarted after installation of DSC driver.");
			logger.info("DSCSN05 : Signing failed due to client certificate " 
					+ "initialization error due to one of the following reasons:" 
					+ "\n\n 1. No DSC is plugged in the system.\n" 
					+ "2. The plugged DSC is not matching with the registered DSC.\n"
					+ "3.The plugged DSC already has been revoked.\n"
					+ "4.The system has been restarted after installation of DSC driver.");
			result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(XmlSignResponse.class, signResp));
			return result;
		} else {
			SimpleDateFormat dateFromServer = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			if (!certToBeSigned.isValid(dateFromServer.parse(serDate))) {
				signResp.setStatus("0");
				signResp.setMsg("DSCSN06 : The selected certificate is not valid any more.Check your server date and certificate validity.");
				logger.info("DSCSN06 : The selected certificate is not valid any more.Check your server date and certificate validity.");
				result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(XmlSignResponse.class, signResp));
				return result;
			}else{
				
                String crlResp = null;
				
				if(httpReq.getRevocation()!=null){
					crlResp = getRevocationStatus(httpReq.getRevocation());
					logger.info("CRL Web service response = "+crlResp);
					if(!crlResp.contains("$")){
						if(crlResp.equals("001")){
							certToBeSigned.setRevokedWSCheckStatus(true);
						}else if (crlResp.equals("002")){
							certToBeSigned.setRevokedWSCheckStatus(true);
							signResp.setStatus("0");
							signResp.setMsg("DSCR_WS : CRL validation failed. The selected certificate is revoked by the CA.");
							logger.info("DSCR_WS : CRL validation failed. The selected certificate is revoked by the CA.");
							signResp.setRevocation(httpReq.getRevocation());
							result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(XmlSignResponse.class, signResp));
							return result;
						}else{
							logger.info("Error Code for certificates during CRL web service check = "+crlResp);
							certToBeSigned.setRevokedWSCheckStatus(false);
						}
					}else{
						logger.info("Error Code for certificates during CRL web service check = "+crlResp);
						certToBeSigned.setRevokedWSCheckStatus(false);
					}
				}
				
				
				logger.info("CRL Verification Web Service status =  "+certToBeSigned.isRevokedWSCheckStatus());
				Date endTime = new Date();
				logger.info("CRL Check ends at " + new Date() +" . " + (new Date().getTime()- endTime.getTime()) + " taken ");
				logger.info("CRL Verification Web Service status :  "+certToBeSigned.isRevokedWSCheckStatus());
				String resStatus = null;
				String ocspResp = null;
				OcspValidator ocspVal = new OcspValidator();
				Map<String, String> resPonce = new HashMap<String, String>();
				if(certToBeSigned.isRevokedWSCheckStatus()==false){		
					
					resPonce = ocspVal.checkOcsp(certToBeSigned, dateFromServer.parse(httpReq.getServerDate()));
					for (Map.Entry<String, String> entry : resPonce.entrySet()) {
						resStatus = entry.getKey();
						ocspResp = entry.getValue();
				        
				    }
					if(resStatus.equals("REVOKED")){
						signResp.setStatus("0");
						signResp.setMsg("DSCSN07 : CRL validation failed. The selected certificate is revoked by the CA.");
						logger.info("DSCSN07 : CRL validation failed. The selected certificate is revoked by the CA.");
						signResp.setOcspResponse(ocspResp);
						result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(XmlSignResponse.class, signResp));
						return result;
					}else if (resStatus.equals("UNKNOWN")){
						signResp.setStatus("0");
						signResp.setMsg("DSCSN08 : CRL validation failed. Responder does not know the status of the certificate.");
						logger.info("DSCSN08 : CRL validation failed. Responder does not know the status of the certificate.");
						signResp.setOcspResponse(ocspResp);
						result = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(XmlSignResponse.class, signResp));
						return result;
					}			
				}
				
				
				
				
				
				Date signStart = new Date();
				logger.info("Successfully read the certificate at " + new Date() +" . " + (new Date().getTime()- signStart.getTime()) + " taken ");
	  
				logger.info("XML Content Signing Started at " + new Date() +" . " + (new Date().getTime()- signStart.getTime()) + " taken ");
				String signedXml = null;
				
			
				try {
					logger.info("going to sign XML content.");
					signedXml = XmlSignatureUtil.signXmlWithCertificate(Base64.decodeBase64(contentToSign), certToBeSigned);
					logger.info("XML content hash signing completed.");

					
					signResp.setStatus("1");
					signResp.setSignedXml(signedXml);
					
				   
					   if(certToBeSigned.isRevokedWSCheckStatus()==true && crlResp.equals("001")){
					    	
					   			ChainCertificates chainCerts = new ChainCertificates();
					   			List <CertificateDetail> certDet = chainCerts.getChainCerts();
					   		    for (int i = 0; i < certToBeSigned.getCertChain().length; i++) {
					   		    	if(certToBeSigned.getCertChain()[i].getSerialNumber().equals
					   		    			(new BigInteger(httpReq.getRevocation().getRevResp().get(i).getSerialNumber()))){
						   		    	CertificateDetail detail = new CertificateDetail();
						   		    	detail.setSerialNumber(certToBeSigned.getCertChain()[i].getSerialNumber().toString());
						   		    	detail.setCertContent(Base64.encodeBase64String(certToBeSigned.getCertChain()[i].getEncoded()));
						   		    	detail.setCertLevel(String.valueOf(i));
						   		    	detail.setCrlFileName(httpReq.getRevocation().getRevResp().get(i).getCrlFileName());
						   		    	detail.setCrlFileContent(httpReq.getRevocation().getRevResp().get(i).getCrlFile());
						   		    	certDet.add(detail);
					   		    	}
					   		    	
					   		    }
					   		signResp.setChainCerts(chainCerts);
					   	    }else{
					   	    	 ChainCertificates chainCerts = new ChainCertificates();
					   	    	 List <CertificateDetail> certDet = chainCerts.getChainCerts();
								    for (int i = 0; i < certToBeSigned.getCertChain().length; i++) {
								    	CertificateDetail detail = new CertificateDetail();
								    	detail.setSerialNumber(certToBeSigned.getCertChain()[i].getSerialNumber().toString());
								    	detail.setCertContent(Base64.encodeBase64String(certToBeSigned.getCertChain()[i].getEncoded()));
								    	detail.setCertLevel(String.valueOf(i));
								    	certDet.add(detail);
								    }
								    signResp.setChainCerts(chainCerts);
								    signResp.setOcspResponse(resPonce.get("GOOD"));
					   	    }

					
					
					result = XmlSignatureUtil.marshalToXml(XmlSignResponse.class, signResp);
					logger.info("Note/Content signing has been completed.");
					return result;
				
				} catch (DSCException e) {
					//	Some error has been occured while singing
					//	the content.
					signResp.setStatus("0");
					signResp.setMsg("DSCSN09 : " + e.getMessage());
					logger.error("DSCSN09 : " + e.getMessage(), e);
					result = XmlSignatureUtil.marshalToXml(XmlSignResponse.class, signResp);
					return result;
				}
				
			}
		}	
	    }
	    else {
	    	signResp.setStatus("0");
			signResp.setMsg("DSCSN10 : Xml Signature Verification Failed. ");
			logger.info("DSCSN10 : Xml Signature Verification Failed.");
			String result = XmlSignatureUtil.marshalToXml(XmlSignResponse.class, signResp);
			return result;
	    }
		
		} catch (Exception e) {
			
			e.printStackTrace();
			//	Checking whether error message containing 'cancelled'.
			//	If yes, action will be send to client machine.
			if(e.getMessage().startsWith("The action was cancelled")){
				signResp.setStatus("0");
				signResp.setMsg("DSCSN11 : The action was cancelled by the user. ");
				logger.error("DSCSN11 : The action was cancelled by the user.");
				
				String signedXml = null;
				try {
					signedXml = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(XmlSignResponse.class, signResp));
				} catch (Exception  ex) {
					logger.error(ex.getMessage(), ex);
				}
				return signedXml;
			}else{
				signResp.setStatus("0");
				signResp.setMsg("DSCSN12 : " + e.getMessage());
				logger.error("DSCSN12 : " + e.getMessage());
				String signedXml = null;
				try {
					signedXml = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(XmlSignResponse.class, signResp));
				} catch (Exception  ex) {
					logger.error(ex.getMessage(), ex);
				}
				return signedXml;
			}
		}
		finally {
			try {
				DscUtil.clearKeyStore();
			} catch (DSCException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public String getDscContentList() throws Exception {
		String responseList = null;
		
		try{
			List<DSCertificate> dscList = getAllCertificates();
			CertListResponse certList = new CertListResponse();
			if(dscList!=null && dscList.size()>0){
				
				for (int i = 0; i < dscList.size(); i++) {
					CertificateDetails certDet = new CertificateDetails ();
					
					certDet.setSerialNumber(SystemInfo.sanitize(String.valueOf(dscList.get(i).getSerialNumber())));
					certDet.setCdpPoint(SystemInfo.sanitize(dscList.get(i).getCdpPoint()));
					certDet.setCertType(SystemInfo.sanitize(dscList.get(i).getUsageDescription()));
					certDet.setIssuedTo(SystemInfo.sanitize(dscList.get(i).getIssuedTo()));
					certDet.setIssuedBy(SystemInfo.sanitize(dscList.get(i).getIssuer()));
					certDet.setNotAfter(SystemInfo.sanitize(String.valueOf(dscList.get(i).getNotAfter())));

					
					
					//Certificate Chain Serial Number to be sent to client machine.
					
					List<RevocationRequest> revokeCert = new ArrayList <RevocationRequest> ();
					
					for (int j = 0; j < dscList.get(i).getCertChain().length; j++) {
						RevocationRequest crlKey = new RevocationRequest ();
						
						crlKey.setCertLevel(SystemInfo.sanitize(String.valueOf(j)));
						crlKey.setCdpPoint(SystemInfo.sanitize(DscUtil.getCrlDistributionPoints(dscList.get(i).getCertChain()[j]).get(0)));
						crlKey.setSerialNumber(SystemInfo.sanitize(String.valueOf(dscList.get(i).getCertChain()[j].getSerialNumber())));
						revokeCert.add(crlKey);
					}
					Revocation revoc = new Revocation ();
					revoc.setRevReq(revokeCert);
					certDet.setRevocation(revoc);
					
					
					certList.getCertificates().add(certDet);
					certList.setStatus("1");
					responseList = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(CertListResponse.class, certList));
				}
			}else{
				certList.setStatus("0");
				certList.setMsg("No Certificate Found.");
				responseList = XmlSignatureUtil.signXml(XmlSignatureUtil.marshalToXml(CertListResponse.class, certList));
				return responseList;
			}
			
		}catch (Exception e) {
			e.printStackTrace();
			throw new Exception (e);
		}
		return responseList;
	}
	
	@Override
	public String getX509CertAsString (X509Certificate cert) throws CertificateEncodingException {
		StringBuilder signedCert = new StringBuilder ();
		signedCert.append(Base64.encodeBase64String(cert.getEncoded()));
		return signedCert.toString();
	}
	
	@Override
	public Certificate getPublicCertFromString(String certData) throws InvalidKeySpecException, IOException, NoSuchAlgorithmException, CertificateException{
        byte[] certBytes = Base64.decodeBase64(certData);
        ByteArrayInputStream inStream = new ByteArrayInputStream(certBytes);
        Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(inStream);
        return (X509Certificate)cert;
    }
	
	@Override
	public String getUserCertificateFromPkcs7Response (byte[] sigLoginSeed) {
		
		PKCS7 pkcs7Res;
		String result = null;
		
		try {
			pkcs7Res = new PKCS7 (sigLoginSeed);
			
			//	Getting user certificate from PKCS#7 response 
			//	at Server side for verification.
			X509Certificate[] certsFromPkcs7 = pkcs7Res.getCertificates ();
			X509Certificate certificateObj = certsFromPkcs7[0];
			
			StringBuilder builder = new StringBuilder ();
			builder.append("-----BEGIN CERTIFICATE-----\n");
			builder.append(Base64.encodeBase64String(certificateObj.getEncoded()));
			builder.append("\n-----END CERTIFICATE-----");
			
			result = builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	//	FOR INTERNAL USE.
	
	//	Returns "002" if any certificate status is "002", "001" if every status
	//	is "001" or "005", otherwise the statuses joined with '$'.
	private  String getRevocationStatus(Revocation rs) {
			logger.info("getting revocation status");
		    StringBuilder sts = new StringBuilder("");
		    if(rs!=null){
		    	List<RevocationResponse> certList = rs.getRevResp();
			    boolean brkLoop=false;
			    for (int i = 0; i < certList.size(); i++) {
			    	
			    	if(certList.get(i).getRevokedStatus().equals("002")){
			    		brkLoop=true;
			    		break;
			    	}
			    	sts = new StringBuilder(certList.get(i).getRevokedStatus()).append("$").append(sts);
			    }
			    int noOfCorrectStatus = countOccurences(sts.toString(),"001");
			    noOfCorrectStatus = noOfCorrectStatus+countOccurences(sts.toString(),"005");
			    if(brkLoop==true){
			    	sts = new StringBuilder("002");
			    }else if(noOfCorrectStatus==certList.size()){
			    	sts = new StringBuilder("001");
			    }
			}
		    
		    return sts.toString();
		}
	
		private static int countOccurences(String testString, String subString) {
			int noOfOccurences = 0;
			String[] sts = testString.split("\\$");
		  for (int i = 0; i < sts.length; i++) {
			if(sts[i].equals(subString)){
				noOfOccurences++;
			}
		  }
		  return noOfOccurences;
		}
}
