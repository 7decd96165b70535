package in.gov.selteza.dsc.service.impl;

import in.gov.selteza.dsc.model.DSCException;
import in.gov.selteza.dsc.model.DSCertificate;
import in.gov.selteza.dsc.ocsp.OcspChecker;
import in.gov.selteza.dsc.service.DscService;
import in.gov.selteza.dsc.util.DscTokenManager;
import in.gov.selteza.dsc.util.FileOperation;
import in.gov.selteza.dsc.util.NetworkInfoUtil;
import in.gov.selteza.dsc.util.OSValidator;
import in.gov.selteza.dsc.util.SigningUtil;
import in.gov.selteza.dsc.util.XmlUtil;
import in.gov.selteza.dsc.xml.common.Revocation;
import in.gov.selteza.dsc.xml.request.DSCRequest;
import in.gov.selteza.dsc.xml.request.RevocationRequest;
import in.gov.selteza.dsc.xml.response.CertListResponse;
import in.gov.selteza.dsc.xml.response.ChainCertificates;
import in.gov.selteza.dsc.xml.response.DSCResponse;
import in.gov.selteza.dsc.xml.response.RevocationResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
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
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import sun.security.pkcs.PKCS7;

public class DscServiceImpl implements DscService {

	private static final Logger log = LogManager.getLogger(DscServiceImpl.class);

	private static List<DSCertificate> certCache = null;
	private DSCertificate selectedCertificate = null;
	private DscTokenManager certManager = new DscTokenManager();
	private FileOperation fileOperation = FileOperation.getInstance();

	
	private List<DSCertificate> loadCertificates(String tokenName, String tokenLib) throws DSCException {
		try {
			certManager.addNewToken(tokenName, tokenLib);
			certCache = DscTokenManager.getAllCertificates2();
			DscTokenManager.resetKeyStore();
		} catch (DSCException e) {
			log.debug(e.getMessage(), e);
			e.printStackTrace();
			throw e;
		}
			return certCache;
	}
	
	private List<DSCertificate> reloadCertificates() {
		try {
			certManager.reloadKeyStore();
			certCache = DscTokenManager.getAllCertificates2();	
		}catch (DSCException e) {
			log.debug(e.getMessage(), e);
			e.printStackTrace();
		}
			
			return certCache;
	}
	

	@Override
	public String getDscContentList() {
		String retVal = null;
		CertListResponse xmlResp = new CertListResponse();
		try {
			List<DSCertificate> certs = reloadCertificates();
			if (certs != null && certs.size() > 0) {
				for (int i = 0; i < certs.size(); i++) {
					CertListResponse.CertificateDetails cd = new CertListResponse.CertificateDetails();
					cd.setSerialNumber(NetworkInfoUtil.orDefault(String.valueOf(certs.get(i).getSerialNumber())));
					cd.setCdpPoint(NetworkInfoUtil.orDefault(certs.get(i).getCdpPoint()));
	                cd.setCertType(NetworkInfoUtil.orDefault(certs.get(i).getUsageDescription()));
					cd.setIssuedTo(NetworkInfoUtil.orDefault(certs.get(i).getIssuedTo()));
					cd.setIssuedBy(NetworkInfoUtil.orDefault(certs.get(i).getIssuer()));
					cd.setNotAfter(NetworkInfoUtil.orDefault(String.valueOf(certs.get(i).getNotAfter())));

					if (certs.get(i).getCertChain() == null || certs.get(i).getCertChain().length <= 2) {
						
						log.info("Certificate chain not found for " + cd.getSerialNumber());
						cd.setContainChain(false);
						cd.setMsg("Certificate chain not found for this certificate.");
					} else {
						cd.setContainChain(true);
			
						List<RevocationRequest> listRevReq = new ArrayList<RevocationRequest>();
						for (int k = 0; k < certs.get(i).getCertChain().length; k++) {
							RevocationRequest revReq = new RevocationRequest();
							revReq.setCertLevel(NetworkInfoUtil.orDefault(String.valueOf(k)));	
							revReq.setCdpPoint(NetworkInfoUtil.orDefault((String) DscTokenManager.getCrlDistributionPoints(certs.get(i).getCertChain()[k]).get(0)));		
							revReq.setSerialNumber(NetworkInfoUtil.orDefault(String.valueOf(certs.get(i).getCertChain()[k].getSerialNumber())));
							listRevReq.add(revReq);
						}
						Revocation rev=new Revocation();
						if (OSValidator.isMac() || OSValidator.isUnix())
						{
							List <String> tokenKeyTokenValue=fileOperation.readNewToken();
							Revocation.TokenList tL=new Revocation.TokenList();
							tL.setTokenInfoList(tokenKeyTokenValue);
							rev.setTokenList(tL);
						}
						rev.setRevReqList(listRevReq);
						cd.setRevocation(rev);
						
					}
					xmlResp.getCertificates().add(cd);
					xmlResp.setStatus("1");
					xmlResp.setMsg("Plugged DSC(s) list has been returned.");
					retVal = XmlUtil.sign(XmlUtil.marshalToXml(CertListResponse.class, xmlResp));
				}
			} else {
				xmlResp.setStatus("0");
				xmlResp.setMsg("No Certificate Found.");
				xmlResp.setErrorCode("DSC-01");
				retVal = XmlUtil.sign(XmlUtil.marshalToXml(CertListResponse.class, xmlResp));
			}

		} catch (Exception e) {
			e.printStackTrace();
			xmlResp.setStatus("0");
			String s = e.getMessage() != null ? e.getMessage() : "DSC-39::Some unknown error occurred.";
			xmlResp.setMsg(s.split("::")[1]);
			xmlResp.setErrorCode(s.split("::")[0]);
			try {
				retVal = XmlUtil.sign(XmlUtil.marshalToXml(CertListResponse.class, xmlResp));
			} catch (Exception e1) {
				log.debug(e1.getMessage(), e1);
			}
		}

		return retVal;
	}
	
	@Override
	public List<CertListResponse.CertificateDetails> getDscContentList(String tokenName, String tokenLib) throws Exception {
		 List<CertListResponse.CertificateDetails> listCertificate =  new ArrayList<>();
		try {
			List<DSCertificate> certs = loadCertificates(tokenName, tokenLib);
			if (certs != null && certs.size() > 0) {
				for (int i = 0; i < certs.size(); i++) {
					CertListResponse.CertificateDetails cd = new CertListResponse.CertificateDetails();
					cd.setSerialNumber(NetworkInfoUtil.orDefault(String.valueOf(certs.get(i).getSerialNumber())));
					cd.setCdpPoint(NetworkInfoUtil.orDefault(certs.get(i).getCdpPoint()));
	                cd.setCertType(NetworkInfoUtil.orDefault(certs.get(i).getUsageDescription()));
					cd.setIssuedTo(NetworkInfoUtil.orDefault(certs.get(i).getIssuedTo()));
					cd.setIssuedBy(NetworkInfoUtil.orDefault(certs.get(i).getIssuer()));
					cd.setNotAfter(NetworkInfoUtil.orDefault(String.valueOf(certs.get(i).getNotAfter())));
					
					if (certs.get(i).getCertChain() == null || certs.get(i).getCertChain().length <= 2) {
						log.info("Certificate chain not found for " + cd.getSerialNumber());
						cd.setContainChain(false);
						cd.setMsg("Certificate chain not found for this certificate.");
					} else {
			
						cd.setContainChain(true);	
						
					}
					listCertificate.add(cd);
				}
			} else {
				Collections.emptyList();				
			}
		 } catch (Exception e) {
			if (e instanceof DSCException) {
				throw e;
			} else {
				throw new Exception(e.getMessage());
			}
		}
		return listCertificate;
	}
	

	@Override
	public String getX509CertAsString(X509Certificate cert) throws CertificateEncodingException {
		StringBuilder sb = new StringBuilder();
		sb.append(Base64.encodeBase64String(cert.getEncoded()));
		return sb.toString();
	}

	@Override
	public Certificate getPublicCertFromString(String cert)
			throws InvalidKeySpecException, IOException, NoSuchAlgorithmException, CertificateException {
		byte[] publicKey = Base64.decodeBase64(cert);
		ByteArrayInputStream bIn = new ByteArrayInputStream(publicKey);
		CertificateFactory fact = CertificateFactory.getInstance("X.509");
		Certificate certificate = (X509Certificate) fact.generateCertificate(bIn);
		return certificate;
	}

	@Override
	public String getUserCertificateFromPkcs7Response(byte[] certResp) {
		String userCertInString = null;
		try {
			PKCS7 obj = new PKCS7(certResp);
			X509Certificate cert = obj.getCertificates()[0];
			StringBuilder sb = new StringBuilder();
			sb.append("-----BEGIN CERTIFICATE-----\n");
			sb.append(Base64.encodeBase64String(cert.getEncoded()));
			sb.append("\n-----END CERTIFICATE-----");
			userCertInString = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userCertInString;
	}

	@Override
	public String getRevocationStatus(Revocation revocation) {

		int total_Good = 0;
		int ok = 0;
		String revStatus = "";
		log.info("getting revocation status");

		revStatus = "";
		if (revocation != null) {
			List<RevocationResponse> list = revocation.getRevRespList();

			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getRevokedStatus().equals("002")) {
					ok = 1;
					break;
				} else {
					revStatus = list.get(i).getRevokedStatus() + "$" + revStatus;
				}
			}

			total_Good = countToken(revStatus, "001") + countToken(revStatus, "005");

			if (ok != 0) {
				revStatus = "002";
			} else if (total_Good == list.size()) {
				revStatus = "001";
			}
		}

		return revStatus;
	}

	private int countToken(String tokeString, String searToken) {
		int tokenCount = 0;
		String[] searchArray = tokeString.split("\\$");
		for (int i = 0; i < searchArray.length; i++) {
			if (searchArray[i].equals(searToken)) {
				tokenCount++;
			}
		}
		return tokenCount;
	}

	@Override
	public String validateDscResquest(String xml) {
		String resp = null;
		Object signature = null;
		Object objP7 = null;
		Date currentClientDate = new Date();
		DSCResponse xmlResp = new DSCResponse();
		xmlResp.setIP(NetworkInfoUtil.getIp());
		xmlResp.setMAC(NetworkInfoUtil.getMac());
		log.info("Before request xml validation.");
		try {
			boolean isSigned = XmlUtil.validateSignature(xml);
			if (!isSigned) {
				xmlResp.setStatus("0");
				xmlResp.setMsg("DSC : Xml Signature Verification Failed. ");
				log.info("DSC : Xml Signature Verification Failed.");
				return resp = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
			}
			DSCRequest dscReq = (DSCRequest) XmlUtil.unmarshalFromXml(DSCRequest.class, xml);
			String purpose = dscReq.getPurpose();
	
			if(dscReq.getTransactionId() != null) {
				xmlResp.setTransactionId(dscReq.getTransactionId());
			}
			
			if (purpose == null || "".equals(purpose.trim())) {
				xmlResp.setStatus("0");
				xmlResp.setMsg("DSC-02:Purpose is not defined in request.");
				xmlResp.setErrorCode("DSC-02");
				log.info("DSC : Purpose is not defined in request.");
				return resp = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
			}

			if (dscReq.getSerialNumber() == null || "".equals(dscReq.getSerialNumber().trim())) {
				xmlResp.setStatus("0");
				xmlResp.setMsg("Serial number not found in request.");
				xmlResp.setErrorCode("DSC-03");
				log.info("DSC-" + purpose.toUpperCase() + " : Serial number not found in request.");
				return resp = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
			}
			if (dscReq.getServerDate() == null || "".equals(dscReq.getServerDate().trim())) {
				xmlResp.setStatus("0");
				xmlResp.setMsg("Server Date not found in request.");
				xmlResp.setErrorCode("DSC-04");
				log.info("DSC-" + purpose.toUpperCase() + " : Server Date not found in request.");
				return resp = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
			}
			BigInteger serialNumber = new BigInteger(dscReq.getSerialNumber());
			try {
				certManager.reloadKeyStore();
				selectedCertificate = DscTokenManager.findCertificateBySerial(serialNumber);
			} catch (DSCException e) {
				xmlResp.setStatus("0");
				String s = e.getMessage() != null ? e.getMessage() : "DSC-39::Some unknown error occurred.";
				xmlResp.setMsg(s.split("::")[1]);
				xmlResp.setErrorCode(s.split("::")[0]);
				log.debug("DSC-" + purpose.toUpperCase()
						+ " : Some Error has been occured while getting certificate.", e);
				return resp = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
			}
			if (selectedCertificate == null) {
				xmlResp.setStatus("0");
				xmlResp.setMsg(purpose.toUpperCase() + " failed due to client certificate initialization error due to one of the following reasons:\\n1. No DSC is plugged in the system.\\n2. The plugged DSC is not matching with the registered DSC.\\n4.The system has been restarted after installation of DSC driver.");
				xmlResp.setErrorCode("DSC-06");
				log.info("DSC-" + purpose.toUpperCase() + " : " + purpose.substring(0, 1).toUpperCase()
						+ purpose.substring(1).toLowerCase()
						+ " failed due to client certificate initialization error due to one of the following reasons:\n\n 1. No DSC is plugged in the system.\n2. The plugged DSC is not matching with the registered DSC.\n3.The plugged DSC already has been revoked.\n4.The system has been restarted after installation of DSC driver.");
				return resp = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
			}

			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
			if (!selectedCertificate.isValid(sdf.parse(dscReq.getServerDate()))) {
				xmlResp.setStatus("0");
				xmlResp.setMsg(
						"The selected certificate is not valid any more. Check your system date and certificate validity.");
				xmlResp.setErrorCode("DSC-08");
				log.info("DSC-" + purpose.toUpperCase()
						+ " : The selected certificate is not valid any more.Check your system date and certificate validity.");
				return resp = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
			}
			if (!selectedCertificate.isValidClientMachineDate(sdf.parse(dscReq.getServerDate()),
					currentClientDate)) {
				xmlResp.setStatus("0");
				xmlResp.setMsg("DSC-" + purpose.toUpperCase() + " : System date is not valid. Kindly check system date.");
				xmlResp.setErrorCode("DSC-05");
				log.info("DSC-" + purpose.toUpperCase() + " : System date is not valid. Kindly check system date. SERVER DATE: "+sdf.parse(dscReq.getServerDate()));
				return resp = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
			}

			if (selectedCertificate.getCertChain().length <= 2) {
				xmlResp.setStatus("0");
				xmlResp.setMsg("Selected certificate chain is not found.");
				xmlResp.setErrorCode("DSC-07");
				log.info("DSC-" + purpose.toUpperCase() + " : Selected certificate chain is not found.");
				return resp = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
			}
			if (selectedCertificate.getPublicKey() == null || selectedCertificate.getPrivateKey() == null) {
				xmlResp.setStatus("0");
				xmlResp.setMsg("The certificate inserted is not valid for " + purpose.toLowerCase()
						+ ".\n One of the certificate keys are missing.");
				xmlResp.setErrorCode("DSC-09");
				log.info("DSC-" + purpose.toUpperCase() + " : The certificate inserted is not valid for "
						+ purpose.toLowerCase() + ".\n One of the certificate keys are missing.");
				return resp = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
			}
			if (dscReq.getContentsToSign().getContentList() == null
					|| dscReq.getContentsToSign().getContentList().isEmpty()) {
				xmlResp.setStatus("0");
				String s = null;
				if (purpose.equalsIgnoreCase("REGISTRATION")) {
					s = "No input found to check if certificate is valid for registration.";
					xmlResp.setErrorCode("DSC-10");

				} else if (purpose.equalsIgnoreCase("SIGNING")) {
					s = "No content found to sign.";
					xmlResp.setErrorCode("DSC-11");
				} else if (purpose.equalsIgnoreCase("AUTHENTICATION")) {
					s = "No login seed found to authenticate.";
					xmlResp.setErrorCode("DSC-12");
				}
				xmlResp.setMsg(s);
				log.info("DSC-" + purpose.toUpperCase() + " : " + s);
				return resp = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
			} else {
				// check if the certificate is valid for the given purpose and test it.
				log.info("System is checking signing capabilities for the selected certificate ["
						+ selectedCertificate.getSerialNumber() + "] Usage [" + selectedCertificate.getUsageType()
						+ "] Description [" + selectedCertificate.getUsageDescription() + "]");
			}

			if (purpose.equalsIgnoreCase("REGISTRATION")) {
				boolean isCertValid = DscTokenManager.testSignatureRoundTrip(selectedCertificate.getSigAlgName(),
						selectedCertificate.getPrivateKey(), selectedCertificate.getPublicKey());
				if (!isCertValid) {
					xmlResp.setStatus("0");
					xmlResp.setMsg("The selected certificate is not valid for signing.");
					xmlResp.setErrorCode("DSC-13");
					log.info("DSC-" + purpose.toUpperCase() + " : The selected certificate is not valid for signing.");
					return resp = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
				}
			}
			
			// check the revocation status from the CRL web service response, if the request carries one
			String revStatus = null;
			if(dscReq.getRevResp() != null) {
				revStatus = getRevocationStatus(dscReq.getRevResp()); 
				log.info("Updating Token Status  "+dscReq.getRevResp().getStatus());			
				fileOperation.updateTokenStatus(dscReq.getRevResp().getStatus());					
				log.info("CRL Web service response = "+revStatus);
				if(!revStatus.contains("$")) {
					if(revStatus.equals("001")) {						
						selectedCertificate.setRevokedWSCheckStatus(true);
					}
					else if(revStatus.equals("002")) {
						selectedCertificate.setRevokedWSCheckStatus(true);
						xmlResp.setStatus("0");
						xmlResp.setMsg("DSCR_WS : CRL validation failed. The selected certificate is revoked by the CA.");
						xmlResp.setErrorCode("DSC-14");
						log.info("DSCR_WS : CRL validation failed. The selected certificate is revoked by the CA.");
						xmlResp.setRevResp(dscReq.getRevResp());
						return resp = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
					}
					else {
						log.info("Error Code for certificates during CRL web service check: " + revStatus);
						selectedCertificate.setRevokedWSCheckStatus(false);
					}
				}else {
					log.info("Error Code for certificates during CRL web service check = " + revStatus);
					selectedCertificate.setRevokedWSCheckStatus(false);
				}

			}
			log.info("CRL Verification Web Service status =  " + selectedCertificate.isRevokedWSCheckStatus());
			String ocspStatus = null;
			String ocspResp = null;
			OcspChecker ocspObj = new OcspChecker();
			Map<String, String> revResp = new HashMap<String, String>(); 
			if(!selectedCertificate.isRevokedWSCheckStatus()) {					 
				revResp = ocspObj.checkOcspStatus(selectedCertificate, sdf.parse(dscReq.getServerDate()));// if status is not revoke by web service
				Iterator it = revResp.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry pair = (Map.Entry)it.next();
				
					ocspStatus = (String)pair.getKey();
					ocspResp = (String)pair.getValue();
			
				}
				if(ocspStatus.equals("REVOKED")) {
					xmlResp.setStatus("0");
					xmlResp.setMsg("OCSP validation failed. The selected certificate is revoked by the CA.");
					xmlResp.setErrorCode("DSC-15");
					log.info("DSC-" + purpose.toUpperCase() + " : OCSP validation failed. The selected certificate is revoked by the CA.");
					xmlResp.setOcspResponse(ocspResp);
					return resp = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
				}
				else if(ocspStatus.equals("UNKNOWN"))
				{
					xmlResp.setStatus("0");
					xmlResp.setMsg("OCSP validation failed. Responder does not know the status of the certificate.");
					xmlResp.setErrorCode("DSC-16");
					log.info("DSC-" + purpose.toUpperCase() + " : OCSP validation failed. Responder does not know the status of the certificate.");
					xmlResp.setOcspResponse(ocspResp);
					return resp = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
				}
				

			}
			List<String> pkcs7SignatureList = null;
			
			
			try {
				log.info("going to sign.");
				pkcs7SignatureList = SigningUtil.sign(dscReq.getContentsToSign().getContentList(),
						selectedCertificate, purpose,dscReq.getServerDate());

				log.info("signing completed.");
				DSCResponse.PKCS7Signatures pkcs7Sigs = new DSCResponse.PKCS7Signatures();
				pkcs7Sigs.setPkcs7Signatures(pkcs7SignatureList);

				xmlResp.setPKCS7Signatures(pkcs7Sigs);
				xmlResp.setStatus("1");
				String temp = null;
				if(selectedCertificate.isRevokedWSCheckStatus() && revStatus.equals("001")){
					ChainCertificates cc=new ChainCertificates(); 
					List<ChainCertificates.CertificateDetail> lcd=cc.getChainCerts();
					
					for(int j=0; j<selectedCertificate.getCertChain().length; j++) {
						if(selectedCertificate.getCertChain()[j].getSerialNumber().equals(new BigInteger(dscReq.getRevResp().getRevRespList().get(j).getSerialNumber()))) {
							ChainCertificates.CertificateDetail cd=new ChainCertificates.CertificateDetail();  
							cd.setSerialNumber(NetworkInfoUtil.orDefault(selectedCertificate.getCertChain()[j].getSerialNumber().toString()));
							cd.setCdpPoint(NetworkInfoUtil.orDefault((String) DscTokenManager.getCrlDistributionPoints(selectedCertificate.getCertChain()[j]).get(0)));	
							cd.setCertContent(NetworkInfoUtil.orDefault(Base64.encodeBase64String(selectedCertificate.getCertChain()[j].getEncoded())));
							cd.setCdpPoint(NetworkInfoUtil.orDefault((String) DscTokenManager.getCrlDistributionPoints(selectedCertificate.getCertChain()[j]).get(0)));	
							cd.setCertLevel(NetworkInfoUtil.orDefault(String.valueOf(j)));	
							cd.setCrlFileName(NetworkInfoUtil.orDefault(dscReq.getRevResp().getRevRespList().get(j).getCrlFileName()));
							cd.setCrlFileContent(NetworkInfoUtil.orDefault(dscReq.getRevResp().getRevRespList().get(j).getCrlFile()));
							lcd.add(cd);
						}
					}
					xmlResp.setChainCerts(cc);	
				}else {						
					ChainCertificates cc=new ChainCertificates(); 
					List<ChainCertificates.CertificateDetail> lcd=cc.getChainCerts();					
					for(int j=0; j<selectedCertificate.getCertChain().length; j++) {
						ChainCertificates.CertificateDetail cd=new ChainCertificates.CertificateDetail();  
						cd.setSerialNumber(NetworkInfoUtil.orDefault(selectedCertificate.getCertChain()[j].getSerialNumber().toString()));													
						cd.setCertContent(NetworkInfoUtil.orDefault(Base64.encodeBase64String(selectedCertificate.getCertChain()[j].getEncoded())));
						cd.setCertLevel(NetworkInfoUtil.orDefault(String.valueOf(j)));
						lcd.add(cd);
					}
					xmlResp.setChainCerts(cc);
					xmlResp.setOcspResponse(revResp.get("GOOD"));						
				}
				temp = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
				log.info("Signing has been completed.");
				return temp;
			} catch (DSCException e) {
				xmlResp.setStatus("0");
				String s = e.getMessage() != null ? e.getMessage() : "DSC-39::Some unknown error occurred.";
				xmlResp.setMsg(s.split("::")[1]);
				xmlResp.setErrorCode(s.split("::")[0]);
				log.debug("DSC-" + purpose.toUpperCase() + " : " + e.getMessage(), e);
				return resp = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e.getMessage() != null && e.getMessage().startsWith("The action was cancelled")) {
				xmlResp.setStatus("0");
				xmlResp.setMsg("The action has been cancelled by the user.");
				xmlResp.setErrorCode("DSC-17");
				log.debug("The action was cancelled by the user.");
				try {
					resp = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
				} catch (Exception exception) {
					log.debug(exception.getMessage(), exception);
				}
			} else {
				xmlResp.setStatus("0");
				String s = e.getMessage() != null ? e.getMessage() : "DSC-39::Some unknown error occurred.";
				xmlResp.setMsg(s.split("::")[1]);
				xmlResp.setErrorCode(s.split("::")[0]);
				log.debug("DSC : " + e.getMessage());
				try {
					resp = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
				} catch (Exception exception) {
					log.debug(exception.getMessage(), exception);

				}
			}
		}
		return resp;
	}

	
}
