package in.gov.selteza.dsc.service.impl;

import in.gov.selteza.dsc.ocsp.OcspStatusChecker;
import in.gov.selteza.dsc.model.DSCException;
import in.gov.selteza.dsc.model.DSCertificate;
import in.gov.selteza.dsc.service.DscService;
import in.gov.selteza.dsc.util.DscSignatureUtil;
import in.gov.selteza.dsc.util.PdfHash;
import in.gov.selteza.dsc.util.SystemInfo;
import in.gov.selteza.dsc.util.XmlUtil;
import in.gov.selteza.dsc.xml.common.Revocation;
import in.gov.selteza.dsc.xml.request.AuthRequest;
import in.gov.selteza.dsc.xml.request.PdfSignRequest;
import in.gov.selteza.dsc.xml.request.RegistrationRequest;
import in.gov.selteza.dsc.xml.request.RevocationRequest;
import in.gov.selteza.dsc.xml.request.TextSignRequest;
import in.gov.selteza.dsc.xml.request.XmlSignRequest;
import in.gov.selteza.dsc.xml.response.AuthResponse;
import in.gov.selteza.dsc.xml.response.CertListResponse;
import in.gov.selteza.dsc.xml.response.ChainCertificates;
import in.gov.selteza.dsc.xml.response.ChainCertificates.CertificateDetail;
import in.gov.selteza.dsc.xml.response.PdfSignResp;
import in.gov.selteza.dsc.xml.response.RegistrationResponse;
import in.gov.selteza.dsc.xml.response.RevocationResponse;
import in.gov.selteza.dsc.xml.response.TextSignResp;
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

/**
 * Serves register, authenticate, PDF, text and XML signing requests. Every reply except a
 * successful or DSCException XML-sign reply is marshalled and then signed with XmlUtil.sign2.
 * Status "1" means success and "0" means failure, with a coded message.
 */
public class DscServiceImpl implements DscService,Serializable {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(DscServiceImpl.class);
	/**
	 * Static, so a list built by one instance is visible to all instances and is replaced on each
	 * listing call.
	 */
	private static List<DSCertificate> certificates = null;
	private DscSignatureUtil dscUtil = new DscSignatureUtil();
	/**
	 * Shared field used by registration and authentication. The PDF, text and XML methods declare
	 * a local of the same name that hides it.
	 */
	private DSCertificate certSelected = null;

	/**
	 * Reloads the key store before reading, so the list reflects currently plugged tokens. On
	 * DSCException the previous static list is returned unchanged, which may be null.
	 */
	private List<DSCertificate> getAllCertificates(){
		try {
			dscUtil.initKeyStore();
			certificates = DscSignatureUtil.getAllCertificates2();
		} catch (DSCException e1) {
			e1.printStackTrace();
		}
		return certificates;
	}

	@Override
	public String validateRegistrationRequest(String request) {
		RegistrationResponse response = new RegistrationResponse();
		response.setIp(SystemInfo.getIpAddress());
		response.setMac(SystemInfo.getMacAddress());
		// Taken before any work so isValidOnClientMachine can compare the local clock against the
		// server date from the request.
		Date crlCheckStartTime = new Date();
		logger.info("Before xml validation.");
		try{
			boolean status = XmlUtil.validateSignature(request);
			if(status){
				RegistrationRequest registrationRequest = (RegistrationRequest) XmlUtil.unmarshal(RegistrationRequest.class,request);
				if(registrationRequest.getSerialNumber() == null || "".equals(registrationRequest.getSerialNumber().trim())){
					response.setStatus("0");
					response.setMsg("DSCR01 : The certificate without serial number can not be registered.");
					logger.info("DSCR01 : The certificate without serial number can not be registered.");
					return XmlUtil.sign2(XmlUtil.marshal(RegistrationResponse.class, response));
				}else if(registrationRequest.getServerDate() == null || "".equals(registrationRequest.getServerDate().trim())){
					response.setStatus("0");
					response.setMsg("DSCR02 : Server Date not found in request. ");
					logger.info("DSCR02 : Server Date not found in request.");
					return XmlUtil.sign2(XmlUtil.marshal(RegistrationResponse.class, response));
				}else {			
					// Throws NumberFormatException for a non-numeric serial, which ends up in the
					// generic DSCR14 branch.
					BigInteger clientCertSerialNum = new BigInteger(registrationRequest.getSerialNumber());

					try {
						dscUtil.initKeyStore();
						certSelected = DscSignatureUtil.findCertificateBySerial(clientCertSerialNum);
					}catch (DSCException e) {
						response.setStatus("0");
						response.setMsg("DSCR03 : Some Error has been occured while getting certificate.\n"+e.getMessage());
						logger.error("DSCR03 : Some Error has been occured while getting certificate.",e);
						return XmlUtil.sign2(XmlUtil.marshal(RegistrationResponse.class, response));
					}

					if(certSelected == null){
						response.setStatus("0");
						response.setMsg("DSCR04 : Registration failed due to client certificate initialization error due to one of the following reasons: \n\n 1. No DSC is plugged in the system.\n"
								+ "2. The plugged DSC is not matching with the registered DSC.\n"
								+ "3.The plugged DSC already has been revoked.\n"
								+"4.The system has been restarted after installation of DSC driver.");
						logger.info("DSCR04 : Registration failed due to client certificate initialization error due to one of the following reasons: \n\n 1. No DSC is plugged in the system.\n"
								+ "2. The plugged DSC is not matching with the registered DSC.\n"
								+ "3.The plugged DSC already has been revoked.\n"
								+"4.The system has been restarted after installation of DSC driver.");
						return XmlUtil.sign2(XmlUtil.marshal(RegistrationResponse.class, response));
					}else if(certSelected.getCertChain().length <=2){
						response.setStatus("0");
						response.setMsg("DSCR15 : Registration failed due to due to one of the following reason: \n\n 1. Certificate chain not found.\n 2. Certificate is self signed.");
						logger.info("DSCR15 : Registration failed due to due to one of the following reason: \\n\\n 1. Certificate chain not found.\\n 2. Certificate is self signed.");
						return XmlUtil.sign2(XmlUtil.marshal(RegistrationResponse.class, response));
					}else{
						if(certSelected.getPublicKey() != null && certSelected.getPrivateKey() != null){
							// The server date must match "dd-MM-yyyy HH:mm:ss". A parse failure is
							// a ParseException and falls through to the generic catch. An English
							// locale keeps parsing independent of the default locale.
							SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",Locale.ENGLISH);

							if(!certSelected.isValid(sdf.parse(registrationRequest.getServerDate()))){
								response.setStatus("0");
								response.setMsg("DSCR08 : The selected certificate is not valid any more.Check your server date and certificate validity.");
								logger.info("DSCR08 : The selected certificate is not valid any more.Check your server date and certificate validity.");
								return XmlUtil.sign2(XmlUtil.marshal(RegistrationResponse.class, response));
							}

							if(!certSelected.isValidOnClientMachine(sdf.parse(registrationRequest.getServerDate()), certSelected, crlCheckStartTime)){
								response.setStatus("0");
								response.setMsg("DSCR15 : System date is not valid. Kindly check system date.");
								logger.info("DSCR15 : System date is not valid. Kindly check system date. SERVER DATE: "+sdf.parse(registrationRequest.getServerDate()));
								return XmlUtil.sign2(XmlUtil.marshal(RegistrationResponse.class, response));
							}

							logger.info("System is checking signing capabilities for the selected certificate ["+registrationRequest.getSerialNumber()+"] Usage ["+certSelected.getUsageType()+"] Description ["+certSelected.getUsageDescription()+"]");
							// Signs and verifies with the token keys to prove the private key on
							// the token actually works before registering.
							if(!DscSignatureUtil.verifyRoundTripSignature(certSelected.getSigAlgName(),certSelected.getPrivateKey(),certSelected.getPublicKey())){
								response.setStatus("0");
								response.setMsg("DSCR06 : The selected certificate is not valid for signing.");
								logger.info("DSCR06 : The selected certificate is not valid for signing.");
								return XmlUtil.sign2(XmlUtil.marshal(RegistrationResponse.class, response));
							}

							// Called after the round-trip signature and before the authenticity
							// check, unlike the other flows that reset only in finally.
							DscSignatureUtil.resetKeyStore();

							if(!certSelected.isAuthentic()){
								response.setStatus("0");
								response.setMsg("DSCR07 : System is unable to identify certificate due to one of the following reasons.\n\n"
										+ "1. Verify whether eToken or Smartcard is inserted.\n"
										+ "2. Check you have selected a correct certificate.");
								logger.info("DSCR07 : System is unable to identify certificate due to one of the following reasons.\n\n"
										+ "1. Verify whether eToken or Smartcard is inserted.\n"
										+ "2. Check you have selected a correct certificate.");
								return XmlUtil.sign2(XmlUtil.marshal(RegistrationResponse.class, response));
							}
							// CRL web service result sent along with the request
							String wsCheckStatus = null;
							// The CRL result is computed by the caller and carried inside the
							// request; this method only interprets it.
							if(registrationRequest.getRevocationResp() != null){
								wsCheckStatus = getRevocationStatus(registrationRequest.getRevocationResp());
								logger.info("CRL Web service response = "+wsCheckStatus);
								// No "$" means the status collapsed to "001" (all levels good) or
								// "002" (a level revoked); see getRevocationStatus.
								if(!wsCheckStatus.contains("$")){
									if(wsCheckStatus.equals("001")){
										// Marks the CRL check as conclusive, which skips OCSP
										// below and selects the branch that echoes CRL files.
										certSelected.setRevokedWSCheckStatus(true);
									}else if(wsCheckStatus.equals("002")){
										certSelected.setRevokedWSCheckStatus(true);
										response.setStatus("0");
										response.setMsg("DSCR_WS : CRL validation failed. The selected certificate is revoked by the CA.");
										logger.info("DSCR_WS : CRL validation failed. The selected certificate is revoked by the CA.");
										response.setRevResp(registrationRequest.getRevocationResp());
										return XmlUtil.sign2(XmlUtil.marshal(RegistrationResponse.class, response));
									}else{
										logger.info("Error Code for certificates during CRL web service check: "+wsCheckStatus);
										// An inconclusive CRL result leaves the flag false so OCSP
										// decides instead.
										certSelected.setRevokedWSCheckStatus(false);
									}
								}else{
									logger.info("Error Code for certificates during CRL web service check: "+wsCheckStatus);
									certSelected.setRevokedWSCheckStatus(false);
								}
							}

							logger.info("CRL Verification Web Service status :  "+ certSelected.isRevokedWSCheckStatus());
							String key = null;
							String value = null;
							OcspStatusChecker ocspChecker = new OcspStatusChecker();
							Map<String, String> map = new HashMap<String, String>();
							// OCSP runs only when no conclusive CRL result exists, including when
							// the request carried no revocation data at all.
							if(certSelected.isRevokedWSCheckStatus() == false){
								// OCSP check
								map = ocspChecker.checkStatus(certSelected, sdf.parse(registrationRequest.getServerDate()));
								// Only the last entry survives, so the checker's map is expected
								// to hold a single status key. An empty map leaves key null, and
								// key.equals then throws into the generic catch.
								for (Map.Entry<String, String> entry : map.entrySet()) {
									key=entry.getKey();
									value=entry.getValue();
								}
								// Any key other than "REVOKED" or "UNKNOWN", for example "GOOD",
								// lets registration proceed.
								if(key.equals("REVOKED")){
									response.setStatus("0");
									response.setMsg("DSCR09 : CRL validation failed. The selected certificate is revoked by the CA.");
									logger.info("DSCR09 : CRL validation failed. The selected certificate is revoked by the CA.");
									response.setOcspResponse(value);
									return XmlUtil.sign2(XmlUtil.marshal(RegistrationResponse.class, response));
								}else if(key.equals("UNKNOWN")){
									response.setStatus("0");
									response.setMsg("DSCR10 : CRL validation failed. Responder does not know the status of the certificate.");
									logger.info("DSCR10 : CRL validation failed. Responder does not know the status of the certificate.");
									response.setOcspResponse(value);
									return XmlUtil.sign2(XmlUtil.marshal(RegistrationResponse.class, response));
								}
							}
							response.setSerialNumber(SystemInfo.orEmpty(certSelected.getSerialNumber().toString()));
							response.setAliasName(SystemInfo.orEmpty(certSelected.getAlias()));
							response.setIssuedTo(SystemInfo.orEmpty(certSelected.getIssuedTo()));
							response.setIssuedBy(SystemInfo.orEmpty(certSelected.getIssuer()));
							response.setCertType(SystemInfo.orEmpty(String.valueOf(certSelected.getUsageType())));
							response.setNotAfter(SystemInfo.orEmpty(sdf.format(certSelected.getNotAfter())));
							response.setCdpPoint(SystemInfo.orEmpty(certSelected.getCdpPoint()));
							response.setDigestPk(Base64.encodeBase64String(certSelected.getPublicKey().getEncoded()));
							response.setStatus("1");
							response.setMsg("DSCR11 : The DSC has been registered successfully.");
							logger.info("DSCR11 : The DSC has been registered successfully.");
							response.setIp(SystemInfo.getIpAddress());
							response.setMac(SystemInfo.getMacAddress());

							// wsCheckStatus is non-null here whenever the flag is true, because
							// the flag is only set to true after a status was computed.
							if(certSelected.isRevokedWSCheckStatus() && wsCheckStatus.equals("001")){
								ChainCertificates certs = new ChainCertificates ();
								List<CertificateDetail> lst = certs.getChainCerts();

								// Chain certificates and revocation entries are paired by index,
								// so entry i must describe chain level i. A certificate is listed
								// only if the serials match. A shorter revocation list throws
								// IndexOutOfBoundsException.
								for(int i=0;i< certSelected.getCertChain().length;i++){
									if(certSelected.getCertChain()[i].getSerialNumber().equals(new BigInteger(((RevocationResponse) registrationRequest.getRevocationResp().getRevResp().get(i)).getSerialNumber())) ){
										CertificateDetail cd = new CertificateDetail();
										cd.setSerialNumber(certSelected.getCertChain()[i].getSerialNumber().toString());
										cd.setCertContent(Base64.encodeBase64String(certSelected.getCertChain()[i].getEncoded()));
										cd.setCertLevel(String.valueOf(i));
										// Takes the first CRL distribution point. A certificate
										// without one makes get(0) fail and the request ends in
										// the generic catch.
										cd.setCdpPoint(DscSignatureUtil.getCrlDistributionPoints(certSelected.getCertChain()[i]).get(0));
										cd.setCrlFileName(((RevocationResponse) registrationRequest.getRevocationResp().getRevResp().get(i)).getCrlFileName());
										cd.setCrlFileContent(((RevocationResponse) registrationRequest.getRevocationResp().getRevResp().get(i)).getCrlFile());
										lst.add(cd);
									}
								}
								response.setChainCerts(certs);
							}else {
								ChainCertificates certs = new ChainCertificates ();
								List<CertificateDetail> lst = certs.getChainCerts();

								for(int i=0;i< certSelected.getCertChain().length;i++){
									CertificateDetail cd = new CertificateDetail();
									cd.setSerialNumber(certSelected.getCertChain()[i].getSerialNumber().toString());
									cd.setCertContent(Base64.encodeBase64String(certSelected.getCertChain()[i].getEncoded()));
									cd.setCdpPoint(DscSignatureUtil.getCrlDistributionPoints(certSelected.getCertChain()[i]).get(0));
									cd.setCertLevel(String.valueOf(i));
									lst.add(cd);
								}
								response.setChainCerts(certs);
								// For OCSP
								response.setOcspResponse(map.get("GOOD"));
							}
							String signedXmlString = XmlUtil.sign2(XmlUtil.marshal(RegistrationResponse.class, response));
							logger.info("Registration process has been completed.");
							return signedXmlString;
						}else{
							response.setStatus("0");
							response.setMsg("DSCR05 : The certificate inserted is not valid for registration.\n One of the certificate keys are missing.");
							logger.info("DSCR05 : The certificate inserted is not valid for registration.\n One of the certificate keys are missing.");
							return XmlUtil.sign2(XmlUtil.marshal(RegistrationResponse.class, response));
						}
					}
				}
			}else{
				response.setStatus("0");
				response.setMsg("DSCR12 : Xml Signature Verification Failed.");
				logger.info("DSCR12 : Xml Signature Verification Failed.");
				return XmlUtil.sign2(XmlUtil.marshal(RegistrationResponse.class, response));
			}

		}catch (Exception e) {
			e.printStackTrace();
			// A user cancelling the token PIN prompt is recognised only by this message prefix. An
			// exception with a null message throws NullPointerException from this catch.
			if(e.getMessage().startsWith("The action was cancelled")){
				response.setStatus("0");
				response.setMsg("DSCR13 : The action was cancelled by the user. ");
				logger.error("DSCR13 : The action was cancelled by the user.");
				String signedXmlString = null;
				// If signing the error reply itself fails, null is returned to the caller.
				try {
					signedXmlString = XmlUtil.sign2(XmlUtil.marshal(RegistrationResponse.class, response));
				} catch (Exception e2) {
					logger.error(e.getMessage(),e2);
				}
				return signedXmlString;
			}else{
				response.setStatus("0");
				response.setMsg("DSCR14 :"+e.getMessage());
				logger.error("DSCR14 : "+e.getMessage());
				String signedXmlString = null;
				try {
					signedXmlString = XmlUtil.sign2(XmlUtil.marshal(RegistrationResponse.class, response));
				} catch (Exception e2) {
					logger.error(e.getMessage(),e2);
				}
				return signedXmlString;
			}
		}
	}

	@Override
	public String validateAuthenticationRequest(String request) {
		AuthResponse response = new AuthResponse();
		String pkcs7ToSend  = null;
		Date crlCheckStartTime = new Date();
		response.setIp(SystemInfo.getIpAddress());
		response.setMac(SystemInfo.getMacAddress());
		logger.info("Before xml validation.");
		try{
			boolean status = XmlUtil.validateSignature(request);
			if(status){
				logger.info("after xml validation.");
				AuthRequest authRequest= (AuthRequest) XmlUtil.unmarshal(AuthRequest.class, request);
				logger.info("Unmarshalling Completed.");
				if(authRequest.getSerialNumber() == null || "".equals(authRequest.getSerialNumber().trim())){
					response.setStatus("0");
					response.setMsg("DSCA01 : Serial number not found in request.");
					logger.info("DSCA01 : Serial number not found in request.");
					return XmlUtil.sign2(XmlUtil.marshal(AuthResponse.class, response));
				}else if(authRequest.getServerDate() == null || "".equals(authRequest.getServerDate().trim())){
					response.setStatus("0");
					response.setMsg("DSCA02 : Server date not found in request. ");
					logger.info("DSCA02 : Server date not found in request.");
					return XmlUtil.sign2(XmlUtil.marshal(AuthResponse.class, response));
				}else {
					BigInteger cSerial = new BigInteger(authRequest.getSerialNumber());
					try {
						dscUtil.initKeyStore();
						certSelected = DscSignatureUtil.findCertificateBySerial(cSerial);
					}catch (DSCException e) {
						response.setStatus("0");
						response.setMsg("DSCA03 : "+e.getMessage());
						logger.error("DSCA03 : Some Error has been occured while getting certificate.",e);
						return XmlUtil.sign2(XmlUtil.marshal(AuthResponse.class, response));
					}
					if(certSelected == null){
						response.setStatus("0");
						response.setMsg("DSCA04 : Authentication failed due to client certificate initialization error due to one of the following reasons:\n\n 1. No DSC is plugged in the system.\n"
								+ "2. The plugged DSC is not matching with the registered DSC.\n"
								+ "3.The plugged DSC already has been revoked.\n"
								+"4.The system has been restarted after installation of DSC driver.");
						logger.info("DSCA04 : Authentication failed due to client certificate initialization error due to one of the following reasons:\n\n 1. No DSC is plugged in the system.\n"
								+ "2. The plugged DSC is not matching with the registered DSC.\n"
								+ "3.The plugged DSC already has been revoked.\n"
								+"4.The system has been restarted after installation of DSC driver.");
						return XmlUtil.sign2(XmlUtil.marshal(AuthResponse.class, response));
					}else if(certSelected.getCertChain().length <=2){
						response.setStatus("0");
						response.setMsg("DSCA13 : Authentication failed due to due to one of the following reason: \n\n 1. Certificate chain not found.\n 2. Certificate is self signed.");
						logger.info("DSCA13 : Authentication failed due to due to one of the following reason: \n\n 1. Certificate chain not found.\\n 2. Certificate is self signed.");
						return XmlUtil.sign2(XmlUtil.marshal(AuthResponse.class, response));
					}else{
						SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",Locale.ENGLISH);
						if(!certSelected.isValid(sdf.parse(authRequest.getServerDate()))){
							response.setStatus("0");
							response.setMsg("DSCA05 : The selected certificate is not valid any more.Check your system date and certificate validity.");
							logger.info("DSCA05 : The selected certificate is not valid any more.Check your system date and certificate validity.");
							return XmlUtil.sign2(XmlUtil.marshal(AuthResponse.class, response));
						}
						if(!certSelected.isValidOnClientMachine(sdf.parse(authRequest.getServerDate()), certSelected, crlCheckStartTime)){
							response.setStatus("0");
							response.setMsg("DSCA13 : System date is not valid. Kindly check system date.");
							logger.info("DSCA13 : System date is not valid. Kindly check system date. SERVER DATE: "+sdf.parse(authRequest.getServerDate()));
							return XmlUtil.sign2(XmlUtil.marshal(AuthResponse.class, response));
						}
						// CRL web service result sent along with the request
						String wsCheckStatus = null;
						if(authRequest.getRevRes() != null){
							wsCheckStatus = getRevocationStatus(authRequest.getRevRes());
							logger.info("CRL Web service response = "+wsCheckStatus);
							if(!wsCheckStatus.contains("$")){
								if(wsCheckStatus.equals("001")){
									certSelected.setRevokedWSCheckStatus(true);
								}else if(wsCheckStatus.equals("002")){
									certSelected.setRevokedWSCheckStatus(true);
									response.setStatus("0");
									response.setMsg("DSCR_WS : CRL validation failed. The selected certificate is revoked by the CA.");
									logger.info("DSCR_WS : CRL validation failed. The selected certificate is revoked by the CA.");
									response.setRevRes(authRequest.getRevRes());
									return XmlUtil.sign2(XmlUtil.marshal(AuthResponse.class, response));
								}else{
									logger.info("Error Code for certificates during CRL web service check: "+wsCheckStatus);
									certSelected.setRevokedWSCheckStatus(false);
								}
							}else{
								logger.info("Error Code for certificates during CRL web service check: "+wsCheckStatus);
								certSelected.setRevokedWSCheckStatus(false);
							}
						}
						logger.info("CRL Verification Web Service status :  "+ certSelected.isRevokedWSCheckStatus());
						String key = null;
						String value = null;
						OcspStatusChecker ocspChecker = new OcspStatusChecker();
						Map<String, String> map = new HashMap<String, String>();
						// As in registration, OCSP is the fallback when the CRL result in the
						// request was absent or inconclusive.
						if(certSelected.isRevokedWSCheckStatus() == false){
							logger.info("going to check for OCSP.");

							map = ocspChecker.checkStatus(certSelected, sdf.parse(authRequest.getServerDate()));
							for (Map.Entry<String, String> entry : map.entrySet()) {
								key=entry.getKey();
								value=entry.getValue();
							}
							if(key.equals("REVOKED")){
								response.setStatus("0");
								response.setMsg("DSCA06 : CRL validation failed. The selected certificate is revoked by the CA.");
								logger.info("DSCA06 : CRL validation failed. The selected certificate is revoked by the CA.");
								response.setOcspResponse(value);
								return XmlUtil.sign2(XmlUtil.marshal(AuthResponse.class, response));
							}else if(key.equals("UNKNOWN")){
								response.setStatus("0");
								response.setMsg("DSCA07 : CRL validation failed. Responder does not know the status of the certificate.");
								logger.info("DSCA07 : CRL validation failed. Responder does not know the status of the certificate.");
								response.setOcspResponse(value);
								return XmlUtil.sign2(XmlUtil.marshal(AuthResponse.class, response));
							}
						}
						Date dateBeforeSigning = new Date();
						logger.info("Successfully read the certificate at "+new Date()+" . "+(new Date().getTime()-dateBeforeSigning.getTime())+ " taken ");
						logger.info("Login seed Signing Started at "+new Date()+" . "+(new Date().getTime()-dateBeforeSigning.getTime())+ " taken ");
						// The seed is checked only after revocation, so a missing seed still costs
						// a revocation lookup.
						if(authRequest.getLoginSeed() == null || authRequest.getLoginSeed().trim().isEmpty()){
							response.setStatus("0");
							response.setMsg("DSCA09 : Login seed not found in the request.");
							logger.info("DSCA09 : Login seed not found in the request.");
							return XmlUtil.sign2(XmlUtil.marshal(AuthResponse.class, response));
						}else{
							try {
								// The "authentication" mode string selects how PdfHash treats the
								// input. The PKCS#7 output is read from the "encodedResp" key.
								HashMap<String, String> logSeedRespMap = PdfHash.signPdfAndLoginSeedHash(authRequest.getLoginSeed(), certSelected, "authentication",authRequest.getServerDate());
								response.setStatus("1");
								pkcs7ToSend = logSeedRespMap.get("encodedResp");
								response.setPkcs7Response(pkcs7ToSend);
								if(certSelected.isRevokedWSCheckStatus() && wsCheckStatus.equals("001")){
									ChainCertificates certs = new ChainCertificates ();
									List<CertificateDetail> lst = certs.getChainCerts();

									for(int i=0;i< certSelected.getCertChain().length;i++){
										// Levels pair with revocation entries by position, and
										// only serial matches are listed.
										if(certSelected.getCertChain()[i].getSerialNumber().equals(new BigInteger(((RevocationResponse) authRequest.getRevRes().getRevResp().get(i)).getSerialNumber())) ){
											CertificateDetail cd = new CertificateDetail();
											cd.setSerialNumber(certSelected.getCertChain()[i].getSerialNumber().toString());
											cd.setCertContent(Base64.encodeBase64String(certSelected.getCertChain()[i].getEncoded()));
											cd.setCertLevel(String.valueOf(i));
											cd.setCrlFileName(((RevocationResponse) authRequest.getRevRes().getRevResp().get(i)).getCrlFileName());
											cd.setCrlFileContent(((RevocationResponse) authRequest.getRevRes().getRevResp().get(i)).getCrlFile());
											lst.add(cd);
										}
									}
									response.setCertificates(certs);
								}else {
									ChainCertificates certs = new ChainCertificates ();
									List<CertificateDetail> lst = certs.getChainCerts();

									for(int i=0;i< certSelected.getCertChain().length;i++){
										CertificateDetail cd = new CertificateDetail();
										cd.setSerialNumber(certSelected.getCertChain()[i].getSerialNumber().toString());
										cd.setCertContent(Base64.encodeBase64String(certSelected.getCertChain()[i].getEncoded()));
										cd.setCertLevel(String.valueOf(i));
										lst.add(cd);
									}
									response.setCertificates(certs);
									// key is null when OCSP was skipped, but this branch is
									// reached only when the CRL flag is false, which means OCSP
									// ran.
									String certVal = key.equals("GOOD") ? map.get("GOOD") : "" ;
									response.setOcspResponse(certVal);
								}
								String signedXmlString = XmlUtil.sign2(XmlUtil.marshal(AuthResponse.class, response));
								logger.info("Authentication process has been completed.");
								return signedXmlString;
							} catch (Exception e) {
								e.printStackTrace();
								response.setStatus("0");
								response.setMsg("DSCA08 : "+e.getMessage());
								logger.error("DSCA08 : Some error has been occured while signing login seed.",e);
								return XmlUtil.sign2(XmlUtil.marshal(AuthResponse.class, response));
							}
						}
					}
				}
			}else{
				response.setStatus("0");
				response.setMsg("DSCA10 : XML Signature Verification Failed.");
				logger.info("DSCA10 : XML Signature Verification Failed.");
				return XmlUtil.sign2(XmlUtil.marshal(AuthResponse.class, response));
			}
		}catch (Exception e) {
			e.printStackTrace();
			logger.error("Inside catch of AuthenticationController.",e);
			if(e.getMessage().startsWith("The action was cancelled")){
				response.setStatus("0");
				response.setMsg("DSCA11 : The action was cancelled by the user.");
				logger.error("DSCA11 : The action was cancelled by the user.");
				String signedXmlString = null;
				try {
					signedXmlString = XmlUtil.sign2(XmlUtil.marshal(AuthResponse.class, response));
				} catch (Exception e2) {
					e2.printStackTrace();
					logger.error("in Authentication catch - XML signing ",e2.getMessage());
				}
				return signedXmlString;
			}else{
				response.setStatus("0");
				response.setMsg("DSCA12 : "+e.getMessage());
				logger.error("DSCA12 : ",e.getMessage());
				String signedXmlString = null;
				try {
					signedXmlString = XmlUtil.sign2(XmlUtil.marshal(AuthResponse.class, response));
				} catch (Exception e2) {
					e2.printStackTrace();
					logger.error("in Authentication catch - XML signing ",e2.getMessage());
				}
				return signedXmlString;
			}
		} finally {
			try {
				DscSignatureUtil.resetKeyStore();
			} catch (DSCException e1) {
				e1.printStackTrace();
			} 
		}
	}

	@Override
	public String validatePdfSigningRequest(String request) {
		PdfSignResp pdfSignResp = new PdfSignResp();
		DSCertificate certSelected= null;
		Date crlCheckStartTime = new Date();
		pdfSignResp.setIP(SystemInfo.getIpAddress());
		pdfSignResp.setMAC(SystemInfo.getMacAddress());
		logger.info("Before xml validation.");
		try {
			boolean bool = XmlUtil.validateSignature(request);
			if(bool){
				PdfSignRequest fileSigningRequest= (PdfSignRequest) XmlUtil.unmarshal(PdfSignRequest.class, request);
				pdfSignResp.setIP(SystemInfo.getIpAddress());
				pdfSignResp.setMAC(SystemInfo.getMacAddress());
				String serialNumber = fileSigningRequest.getSerialNumber();
				String encodedHash = fileSigningRequest.getEncodedHash();
				String serverDate = fileSigningRequest.getServerDate();
				// Checked in this order: serial, hash, then server date. Each yields its own code.
				if(serialNumber == null || "".equals(serialNumber.trim())){
					pdfSignResp.setStatus("0");
					pdfSignResp.setMsg("DSCSF01 : No certificate found/registered at the server side.");
					logger.info("DSCSF01 : No certificate found/registered at the server side.");
					return XmlUtil.sign2(XmlUtil.marshal(PdfSignResp.class, pdfSignResp));
				}else if(encodedHash == null || "".equals(encodedHash.trim())){
					pdfSignResp.setStatus("0");
					pdfSignResp.setMsg("DSCSF02 : No content found to sign.");
					logger.info("DSCSF02 : No content found to sign.");
					return XmlUtil.sign2(XmlUtil.marshal(PdfSignResp.class, pdfSignResp));
				}else if(serverDate == null || "".equals(serverDate.trim())){
					pdfSignResp.setStatus("0");
					pdfSignResp.setMsg("DSCSF03 : Server date not found in request..");
					logger.info("DSCSF03 : Server date not found in request.");
					return XmlUtil.sign2(XmlUtil.marshal(PdfSignResp.class, pdfSignResp));
				}else{			
					BigInteger cSerial = new BigInteger(serialNumber);
					try {
						dscUtil.initKeyStore();
						certSelected = DscSignatureUtil.findCertificateBySerial(cSerial);
					}catch (DSCException e) {
						e.printStackTrace();
						pdfSignResp.setStatus("0");
						pdfSignResp.setMsg("DSCSF04 : Some Error has been occured while getting certificate.\n"+e.getMessage());
						logger.error("DSCSF04 : Some Error has been occured while getting certificate.",e);
						return XmlUtil.sign2(XmlUtil.marshal(PdfSignResp.class, pdfSignResp));
					}
					
					if(certSelected == null){
						pdfSignResp.setStatus("0");
						pdfSignResp.setMsg("DSCSF05 : Signing failed due to client certificate initialization error due to one of the following reasons:\n\n 1. No DSC is plugged in the system.\n"
								+ "2. The plugged DSC is not matching with the registered DSC.\n"
								+ "3.The plugged DSC already has been revoked.");
						logger.info("DSCSF05 : Signing failed due to client certificate initialization error due to one of the following reasons:\n\n 1. No DSC is plugged in the system.\n"
								+ "2. The plugged DSC is not matching with the registered DSC.\n"
								+ "3.The plugged DSC already has been revoked.");
						return XmlUtil.sign2(XmlUtil.marshal(PdfSignResp.class, pdfSignResp));
					}
					else if(certSelected.getCertChain().length <=2){
						pdfSignResp.setStatus("0");
						pdfSignResp.setMsg("DSCSF14 : Signing failed due to due to one of the following reason: \n\n 1. Certificate chain not found.\n 2. Certificate is self signed.");
						logger.info("DSCSF14 : Signing failed due to due to one of the following reason: \n\n 1. Certificate chain not found.\\n 2. Certificate is self signed.");
						return XmlUtil.sign2(XmlUtil.marshal(PdfSignResp.class, pdfSignResp));
					}else{
						SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",Locale.ENGLISH);
						
						if(!certSelected.isValid(sdf.parse(serverDate))){
							pdfSignResp.setStatus("0");
							pdfSignResp.setMsg("DSCSF06 : The selected certificate is not valid any more.Check your server date and certificate validity.");
							logger.info("DSCSF06 : The selected certificate is not valid any more.Check your server date and certificate validity.");
							return XmlUtil.sign2(XmlUtil.marshal(PdfSignResp.class, pdfSignResp));
						}if(!certSelected.isValidOnClientMachine(sdf.parse(serverDate), certSelected, crlCheckStartTime)){
							pdfSignResp.setStatus("0");
							pdfSignResp.setMsg("DSCSF13 : System date is not valid. Kindly check system date.");
							logger.info("DSCSF13 : System date is not valid. Kindly check system date. SERVER DATE: "+sdf.parse(serverDate));
							return XmlUtil.sign2(XmlUtil.marshal(PdfSignResp.class, pdfSignResp));
						}
						// CRL web service result sent along with the request
						String wsCheckStatus = null;
						if(fileSigningRequest.getRevocationResp() != null){
							wsCheckStatus = getRevocationStatus(fileSigningRequest.getRevocationResp());
							logger.info("CRL Web service response = "+wsCheckStatus);
							if(!wsCheckStatus.contains("$")){
								if(wsCheckStatus.equals("001")){
									certSelected.setRevokedWSCheckStatus(true);
								}else if(wsCheckStatus.equals("002")){
									certSelected.setRevokedWSCheckStatus(true);
									pdfSignResp.setStatus("0");
									pdfSignResp.setMsg("DSCR_WS : CRL validation failed. The selected certificate is revoked by the CA.");
									logger.info("DSCR_WS : CRL validation failed. The selected certificate is revoked by the CA.");
									pdfSignResp.setRevResp(fileSigningRequest.getRevocationResp());
									return XmlUtil.sign2(XmlUtil.marshal(PdfSignResp.class, pdfSignResp));
								}else{
									System.out.println("Error Code for certificates during CRL web service check: "+wsCheckStatus);
									logger.info("Error Code for certificates during CRL web service check: "+wsCheckStatus);
									certSelected.setRevokedWSCheckStatus(false);
								}
							}else{
								logger.info("Error Code for certificates during CRL web service check = "+wsCheckStatus);
								certSelected.setRevokedWSCheckStatus(false);
							}
						}
						logger.info("CRL Verification Web Service status =  "+ certSelected.isRevokedWSCheckStatus());
						String key = null;
						String value = null;
						OcspStatusChecker ocspChecker = new OcspStatusChecker();
						Map<String, String> map = new HashMap<String, String>();
						if(certSelected.isRevokedWSCheckStatus() == false){
							// OCSP check
							map = ocspChecker.checkStatus(certSelected, sdf.parse(fileSigningRequest.getServerDate()));
							for (Map.Entry<String, String> entry : map.entrySet()) {
								key=entry.getKey();
								value=entry.getValue();
							}
							if(key.equals("REVOKED")){
								pdfSignResp.setStatus("0");
								pdfSignResp.setMsg("DSCSF07 : CRL validation failed. The selected certificate is revoked by the CA.");
								logger.info("DSCSF07 : CRL validation failed. The selected certificate is revoked by the CA.");
								pdfSignResp.setOcspResponse(value);
								return XmlUtil.sign2(XmlUtil.marshal(PdfSignResp.class, pdfSignResp));
							}else if(key.equals("UNKNOWN")){
								pdfSignResp.setStatus("0");
								pdfSignResp.setMsg("DSCSF08 : CRL validation failed. Responder does not know the status of the certificate.");
								logger.info("DSCSF08 : CRL validation failed. Responder does not know the status of the certificate.");
								pdfSignResp.setOcspResponse(value);
								return XmlUtil.sign2(XmlUtil.marshal(PdfSignResp.class, pdfSignResp));
							}
						}
						Date dateBeforeSigning = new Date();
						logger.info("Successfully read the certificate at "+new Date()+" . "+(new Date().getTime()-dateBeforeSigning.getTime())+ " taken ");
						logger.info("File Content Signing Started at "+new Date()+" . "+(new Date().getTime()-dateBeforeSigning.getTime())+ " taken ");
						try {
							logger.info("going to sign pdf hash.");
							// The "pdf" mode string selects PDF hash signing inside PdfHash.
							HashMap<String, String> fileMap = PdfHash.signPdfAndLoginSeedHash(encodedHash, certSelected, "pdf", serverDate);
							logger.info("pdf hash hash signing completed..");
							
							pdfSignResp.setStatus("1");
							pdfSignResp.setPkcs7Resp(fileMap.get("encodedResp"));
							pdfSignResp.setDigestPk(Base64.encodeBase64String(certSelected.getPublicKey().getEncoded()));
								// The CRL-evidence branch lists only chain levels whose serial
								// matches the revocation entry at the same index.
								if(certSelected.isRevokedWSCheckStatus() && wsCheckStatus.equals("001")){
								ChainCertificates certs = new ChainCertificates ();
								List<CertificateDetail> lst = certs.getChainCerts();

								for(int i=0;i< certSelected.getCertChain().length;i++){
									if(certSelected.getCertChain()[i].getSerialNumber().equals(new BigInteger(((RevocationResponse) fileSigningRequest.getRevocationResp().getRevResp().get(i)).getSerialNumber())) ){
										CertificateDetail cd = new CertificateDetail();
										cd.setSerialNumber(certSelected.getCertChain()[i].getSerialNumber().toString());
										cd.setCertContent(Base64.encodeBase64String(certSelected.getCertChain()[i].getEncoded()));
										cd.setCertLevel(String.valueOf(i));
										cd.setCrlFileName(((RevocationResponse) fileSigningRequest.getRevocationResp().getRevResp().get(i)).getCrlFileName());
										cd.setCrlFileContent(((RevocationResponse) fileSigningRequest.getRevocationResp().getRevResp().get(i)).getCrlFile());
										lst.add(cd);
									}
								}
							    pdfSignResp.setChainCerts(certs);
								}else {
									ChainCertificates certs = new ChainCertificates ();
									List<CertificateDetail> lst = certs.getChainCerts();

									for(int i=0;i< certSelected.getCertChain().length;i++){
										CertificateDetail cd = new CertificateDetail();
										cd.setSerialNumber(certSelected.getCertChain()[i].getSerialNumber().toString());
										cd.setCertContent(Base64.encodeBase64String(certSelected.getCertChain()[i].getEncoded()));
										cd.setCertLevel(String.valueOf(i));
										lst.add(cd);
									}
									pdfSignResp.setChainCerts(certs);
									String certVal = key.equals("GOOD") ? map.get("GOOD") : "" ;
									pdfSignResp.setOcspResponse(certVal);
								}
								String signedXmlString = XmlUtil.sign2(XmlUtil.marshal(PdfSignResp.class, pdfSignResp));
								logger.info("File singing has been completed.");
								return signedXmlString;
						} catch (Exception e) {
							e.printStackTrace();
							pdfSignResp.setStatus("0");
							pdfSignResp.setMsg("DSCSF09 : "+e.getMessage());
							logger.error("DSCSF09 : "+e.getMessage(),e);
							return XmlUtil.sign2(XmlUtil.marshal(PdfSignResp.class, pdfSignResp));
						} 
					}
				}
			}else{
				pdfSignResp.setStatus("0");
				pdfSignResp.setMsg("DSCSF10 : Xml Signature Verification Failed. ");
				logger.info("DSCSF10 : Xml Signature Verification Failed.");
				return XmlUtil.sign2(XmlUtil.marshal(PdfSignResp.class, pdfSignResp));
			}

		} catch (Exception e) {
			e.printStackTrace();
			if(e.getMessage().startsWith("The action was cancelled")){
				pdfSignResp.setStatus("0");
				pdfSignResp.setMsg("DSCSF11 : The action was cancelled by the user. ");
				logger.error("DSCSF11 : The action was cancelled by the user.");
				String signedXmlString = null;
				try {
					signedXmlString = XmlUtil.sign2(XmlUtil.marshal(PdfSignResp.class, pdfSignResp));
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				return signedXmlString;
			}else{
				pdfSignResp.setStatus("0");
				pdfSignResp.setMsg("DSCSF12 : "+e.getMessage());
				logger.error("DSCSF12 : "+e.getMessage());
				String signedXmlString = null;
				try {
					signedXmlString = XmlUtil.sign2(XmlUtil.marshal(PdfSignResp.class, pdfSignResp));
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				return signedXmlString;
			}
		}
	}

	@Override
	public String validateTextSigningRequest(String request) {
		Date crlCheckStartTime;
		TextSignResp textSignResp = new TextSignResp();
		DSCertificate certSelected = null;
		textSignResp.setIP(SystemInfo.getIpAddress());
		textSignResp.setMAC(SystemInfo.getMacAddress());
		logger.info("Before xml validation.");
		crlCheckStartTime = new Date();
		try {
			boolean bool = XmlUtil.validateSignature(request);
			if(bool){
				TextSignRequest textSigningRequest= (TextSignRequest) XmlUtil.unmarshal(TextSignRequest.class, request);
				textSignResp.setIP(SystemInfo.getIpAddress());
				textSignResp.setMAC(SystemInfo.getMacAddress());
				String serialNumber = textSigningRequest.getSerialNumber();
				String serverDate = textSigningRequest.getServerDate();
				TextSignRequest.ContentsToSign contentsToSign = textSigningRequest.getContentsToSign();
				// The null check on the request runs after its getters have already been called,
				// so it never catches a null request.
				if(textSigningRequest == null || serialNumber == null || "".equals(serialNumber.trim())){
					textSignResp.setStatus("0");
					textSignResp.setMsg("DSCSN01 : No certificate found/registered at the server side.");
					logger.info("DSCSN01 : No certificate found/registered at the server side.");
					return XmlUtil.sign2(XmlUtil.marshal(TextSignResp.class, textSignResp));
				}else if(contentsToSign == null){
					textSignResp.setStatus("0");
					textSignResp.setMsg("DSCSN02 : No contents found to sign.");
					logger.info("DSCSN02 : No contents found to sign.");
					return XmlUtil.sign2(XmlUtil.marshal(TextSignResp.class, textSignResp));
				}else if(serverDate == null || "".equals(serverDate.trim())){
					textSignResp.setStatus("0");
					textSignResp.setMsg("DSCSN03 : Server date not found in request.");
					logger.info("DSCSN03 : Server date not found in request.");
					return XmlUtil.sign2(XmlUtil.marshal(TextSignResp.class, textSignResp));
				}else{	
					BigInteger cSerial = new BigInteger(serialNumber);
					try {
						dscUtil.initKeyStore();
						certSelected = DscSignatureUtil.findCertificateBySerial(cSerial);
					}catch (DSCException e) {
						textSignResp.setStatus("0");
						textSignResp.setMsg("DSCSN04 : Some Error has been occured while getting certificate.\n"+e.getMessage());
						logger.error("DSCSN04 : Some Error has been occured while getting certificate.",e);
						return XmlUtil.sign2(XmlUtil.marshal(TextSignResp.class, textSignResp));
					}
					if(certSelected == null){
						textSignResp.setStatus("0");
						textSignResp.setMsg("DSCSN05 : Signing failed due to client certificate initialization error due to one of the following reasons:\n\n 1. No DSC is plugged in the system.\n"
								+ "2. The plugged DSC is not matching with the registered DSC.\n"
								+ "3.The plugged DSC already has been revoked.\n"
								+"4.The system has been restarted after installation of DSC driver.");
						logger.info("DSCSN05 : Signing failed due to client certificate initialization error due to one of the following reasons:\n\n 1. No DSC is plugged in the system.\n"
								+ "2. The plugged DSC is not matching with the registered DSC.\n"
								+ "3.The plugged DSC already has been revoked.\n"
								+"4.The system has been restarted after installation of DSC driver.");
						return XmlUtil.sign2(XmlUtil.marshal(TextSignResp.class, textSignResp));
					}else if(certSelected.getCertChain().length <=2){
						textSignResp.setStatus("0");
						textSignResp.setMsg("DSCSN14 : Signing failed due to due to one of the following reason: \n\n 1. Certificate chain not found.\n 2. Certificate is self signed.");
						logger.info("DSCSN14 : Signing failed due to due to one of the following reason: \n\n 1. Certificate chain not found.\\n 2. Certificate is self signed.");
						return XmlUtil.sign2(XmlUtil.marshal(TextSignResp.class, textSignResp));
					}else{
						SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",Locale.ENGLISH);
						if(!certSelected.isValid(sdf.parse(serverDate))){
							textSignResp.setStatus("0");
							textSignResp.setMsg("DSCSN06 : The selected certificate is not valid any more.Check your server date and certificate validity.");
							logger.info("DSCSN06 : The selected certificate is not valid any more.Check your server date and certificate validity.");
							return XmlUtil.sign2(XmlUtil.marshal(TextSignResp.class, textSignResp));
						}else if(!certSelected.isValidOnClientMachine(sdf.parse(serverDate), certSelected, crlCheckStartTime)){
							textSignResp.setStatus("0");
							textSignResp.setMsg("DSCSN13 : System date is not valid. Kindly check system date.");
							logger.info("DSCSN13 : System date is not valid. Kindly check system date. SERVER DATE: "+sdf.parse(serverDate));
							return XmlUtil.sign2(XmlUtil.marshal(TextSignResp.class, textSignResp));
						}
						// CRL web service result sent along with the request
						String wsCheckStatus = null;
						if(textSigningRequest.getRevResp() != null){
							wsCheckStatus = getRevocationStatus(textSigningRequest.getRevResp());
							logger.info("CRL Web service response = "+wsCheckStatus);
							if(!wsCheckStatus.contains("$")){
								if(wsCheckStatus.equals("001")){
									certSelected.setRevokedWSCheckStatus(true);
								}else if(wsCheckStatus.equals("002")){
									certSelected.setRevokedWSCheckStatus(true);
									textSignResp.setStatus("0");
									textSignResp.setMsg("DSCR_WS : CRL validation failed. The selected certificate is revoked by the CA.");
									logger.info("DSCR_WS : CRL validation failed. The selected certificate is revoked by the CA.");
									textSignResp.setRevResp(textSigningRequest.getRevResp());
									return XmlUtil.sign2(XmlUtil.marshal(TextSignResp.class, textSignResp));
								}else{
									logger.info("Error Code for certificates during CRL web service check = "+wsCheckStatus);
									certSelected.setRevokedWSCheckStatus(false);
								}
							}else{
								logger.info("Error Code for certificates during CRL web service check = "+wsCheckStatus);
								certSelected.setRevokedWSCheckStatus(false);
							}
						}
						logger.info("CRL Verification Web Service status =  "+ certSelected.isRevokedWSCheckStatus());
						Date crlVerificationWebServiceEndTime = new Date();
						logger.info("CRL Check ends at "+new Date()+" . "+(new Date().getTime()-crlVerificationWebServiceEndTime.getTime())+ " taken ");

						logger.info("CRL Verification Web Service status :  "+ certSelected.isRevokedWSCheckStatus());
						String key = null;
						String value = null;
						OcspStatusChecker ocspChecker = new OcspStatusChecker();
						Map<String, String> map = new HashMap<String, String>();
						if(certSelected.isRevokedWSCheckStatus() == false){
							// OCSP check
							map = ocspChecker.checkStatus(certSelected, sdf.parse(textSigningRequest.getServerDate()));
							for (Map.Entry<String, String> entry : map.entrySet()) {
								key=entry.getKey();
								value=entry.getValue();
							}
							if(key.equals("REVOKED")){
								textSignResp.setStatus("0");
								textSignResp.setMsg("DSCSN07 : CRL validation failed. The selected certificate is revoked by the CA.");
								logger.info("DSCSN07 : CRL validation failed. The selected certificate is revoked by the CA.");
								textSignResp.setOcspResponse(value);
								return XmlUtil.sign2(XmlUtil.marshal(TextSignResp.class, textSignResp));
							}else if(key.equals("UNKNOWN")){
								textSignResp.setStatus("0");
								textSignResp.setMsg("DSCSN08 : CRL validation failed. Responder does not know the status of the certificate.");
								logger.info("DSCSN08 : CRL validation failed. Responder does not know the status of the certificate.");
								textSignResp.setOcspResponse(value);
								return XmlUtil.sign2(XmlUtil.marshal(TextSignResp.class, textSignResp));
							}
						}
						Date fileSigningStartTime = new Date();
						logger.info("Successfully read the certificate at "+new Date()+" . "+(new Date().getTime()-fileSigningStartTime.getTime())+ " taken ");
						logger.info("Text Content Signing Started at "+new Date()+" . "+(new Date().getTime()-fileSigningStartTime.getTime())+ " taken ");
						try {
							logger.info("going to sign text content hash.");
							// Only DSCException is caught locally. Other failures reach the outer
							// catch and get code DSCSN12.
							List<HashMap<String, String>> fileMap = PdfHash.signTextHash(textSigningRequest.getContentsToSign().getContentList(), certSelected, serverDate);
							logger.info("text content hash signing completed.");
							TextSignResp.Signatures sigs = new TextSignResp.Signatures();
							sigs.setDocSignatures(fileMap);
							textSignResp.setSignatures(sigs);
							textSignResp.setStatus("1");
							if(certSelected.isRevokedWSCheckStatus() && wsCheckStatus.equals("001")){
							ChainCertificates certs = new ChainCertificates ();
							List<CertificateDetail> lst = certs.getChainCerts();

							for(int i=0;i< certSelected.getCertChain().length;i++){

								if(certSelected.getCertChain()[i].getSerialNumber().equals(new BigInteger(((RevocationResponse) textSigningRequest.getRevResp().getRevResp().get(i)).getSerialNumber())) ){
									CertificateDetail cd = new CertificateDetail();
									cd.setSerialNumber(certSelected.getCertChain()[i].getSerialNumber().toString());
									cd.setCertContent(Base64.encodeBase64String(certSelected.getCertChain()[i].getEncoded()));
									cd.setCertLevel(String.valueOf(i));
									cd.setCrlFileName(((RevocationResponse) textSigningRequest.getRevResp().getRevResp().get(i)).getCrlFileName());
									cd.setCrlFileContent(((RevocationResponse) textSigningRequest.getRevResp().getRevResp().get(i)).getCrlFile());
									lst.add(cd);
								}
							}
							textSignResp.setChainCerts(certs);
						}else {
							ChainCertificates certs = new ChainCertificates ();
							List<CertificateDetail> lst = certs.getChainCerts();

							for(int i=0;i< certSelected.getCertChain().length;i++){
								CertificateDetail cd = new CertificateDetail();
								cd.setSerialNumber(certSelected.getCertChain()[i].getSerialNumber().toString());
								cd.setCertContent(Base64.encodeBase64String(certSelected.getCertChain()[i].getEncoded()));
								cd.setCertLevel(String.valueOf(i));
								lst.add(cd);
							}
							textSignResp.setChainCerts(certs);
							textSignResp.setOcspResponse(map.get("GOOD"));
						}
								String signedXmlString = XmlUtil.sign2(XmlUtil.marshal(TextSignResp.class, textSignResp));
								logger.info("Note/Content signing has been completed.");
								return signedXmlString;
						} catch (DSCException e) {
							textSignResp.setStatus("0");
							textSignResp.setMsg("DSCSN09 : "+e.getMessage());
							logger.error("DSCSN09 : "+e.getMessage(),e);
							return XmlUtil.sign2(XmlUtil.marshal(TextSignResp.class, textSignResp));
						} 
					}
				}
			}else{
				textSignResp.setStatus("0");
				textSignResp.setMsg("DSCSN10 : Xml Signature Verification Failed. ");
				logger.info("DSCSN10 : Xml Signature Verification Failed.");
				return XmlUtil.sign2(XmlUtil.marshal(TextSignResp.class, textSignResp));
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(e.getMessage().startsWith("The action was cancelled")){
				textSignResp.setStatus("0");
				textSignResp.setMsg("DSCSN11 : The action was cancelled by the user. ");
				logger.error("DSCSN11 : The action was cancelled by the user.");
				String signedXmlString = null;
				try {
					signedXmlString = XmlUtil.sign2(XmlUtil.marshal(TextSignResp.class, textSignResp));
				} catch (Exception e2) {
					logger.error(e2.getMessage(),e2);
				}
				return signedXmlString;
			}else{
				textSignResp.setStatus("0");
				textSignResp.setMsg("DSCSN12 : "+e.getMessage());
				logger.error("DSCSN12 : "+e.getMessage());
				String signedXmlString = null;
				try {
					signedXmlString = XmlUtil.sign2(XmlUtil.marshal(TextSignResp.class, textSignResp));
				} catch (Exception e2) {
					logger.error(e2.getMessage(),e2);
				}
				return signedXmlString;
			}
		}
		finally {
			try {
				DscSignatureUtil.resetKeyStore();
			}catch (DSCException e1) {
				e1.printStackTrace();
			} 
		}
	}

	@Override
	public String validateXMLSigningRequest(String request) {
		DSCertificate certSelected = null;
		XmlSignResponse xmlSignResponse = new XmlSignResponse();
		xmlSignResponse.setIp(SystemInfo.getIpAddress());
		xmlSignResponse.setMac(SystemInfo.getMacAddress());
		logger.info("Before xml validation.");
		try{
			boolean bool = XmlUtil.validateSignature(request);
			if(!bool){
				xmlSignResponse.setStatus("0");
				xmlSignResponse.setMsg("DSCSN10 : Xml Signature Verification Failed. ");
				logger.info("DSCSN10 : Xml Signature Verification Failed.");
				return XmlUtil.sign2(XmlUtil.marshal(XmlSignResponse.class, xmlSignResponse));
			}
			XmlSignRequest signingRequest= (XmlSignRequest) XmlUtil.unmarshal(XmlSignRequest.class, request);
			String serialNumber = signingRequest.getSerialNumber();
			String serverDate = signingRequest.getServerDate();
			String content = signingRequest.getContent();
			if(signingRequest == null || serialNumber == null || "".equals(serialNumber.trim())){
				xmlSignResponse.setStatus("0");
				xmlSignResponse.setMsg("DSCSN01 : No certificate found/registered at the server side.");
				logger.info("DSCSN01 : No certificate found/registered at the server side.");
				return XmlUtil.sign2(XmlUtil.marshal(XmlSignResponse.class, xmlSignResponse));
			}else if(content == null){
				xmlSignResponse.setStatus("0");
				xmlSignResponse.setMsg("DSCSN02 : No contents found to sign.");
				logger.info("DSCSN02 : No contents found to sign.");
				return XmlUtil.sign2(XmlUtil.marshal(XmlSignResponse.class, xmlSignResponse));
			}else if(serverDate == null || "".equals(serverDate.trim())){
				xmlSignResponse.setStatus("0");
				xmlSignResponse.setMsg("DSCSN03 : Server date not found in request.");
				logger.info("DSCSN03 : Server date not found in request.");
				return XmlUtil.sign2(XmlUtil.marshal(XmlSignResponse.class, xmlSignResponse));
			}else{			
				BigInteger cSerial = new BigInteger(serialNumber);
				try {
					dscUtil.initKeyStore();
					certSelected = DscSignatureUtil.findCertificateBySerial(cSerial);
				}catch (DSCException e) {
					xmlSignResponse.setStatus("0");
					xmlSignResponse.setMsg("DSCSN04 : Some Error has been occured while getting certificate.");
					logger.error("DSCSN04 : Some Error has been occured while getting certificate.",e);
					return XmlUtil.sign2(XmlUtil.marshal(XmlSignResponse.class, xmlSignResponse));
				}
				if(certSelected == null){

					xmlSignResponse.setStatus("0");
					xmlSignResponse.setMsg("DSCSN05 : Signing failed due to client certificate initialization error due to one of the following reasons:\n\n 1. No DSC is plugged in the system.\n"
							+ "2. The plugged DSC is not matching with the registered DSC.\n"
							+ "3.The plugged DSC already has been revoked.\n"
							+"4.The system has been restarted after installation of DSC driver.");
					logger.info("DSCSN05 : Signing failed due to client certificate initialization error due to one of the following reasons:\n\n 1. No DSC is plugged in the system.\n"
							+ "2. The plugged DSC is not matching with the registered DSC.\n"
							+ "3.The plugged DSC already has been revoked.\n"
							+"4.The system has been restarted after installation of DSC driver.");
					return XmlUtil.sign2(XmlUtil.marshal(XmlSignResponse.class, xmlSignResponse));
				}
				else{
					SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
					if(!certSelected.isValid(sdf.parse(signingRequest.getServerDate()))){
						xmlSignResponse.setStatus("0");
						xmlSignResponse.setMsg("DSCSN06 : The selected certificate is not valid any more.Check your server date and certificate validity.");
						logger.info("DSCSN06 : The selected certificate is not valid any more.Check your server date and certificate validity.");
						return XmlUtil.sign2(XmlUtil.marshal(XmlSignResponse.class, xmlSignResponse));
					}else{
						// CRL web service result sent along with the request
						String wsCheckStatus = null;
						if(signingRequest.getRevocation() != null){
							wsCheckStatus = getRevocationStatus(signingRequest.getRevocation());
							logger.info("CRL Web service response = "+wsCheckStatus);
							if(!wsCheckStatus.contains("$")){
								if(wsCheckStatus.equals("001")){
									certSelected.setRevokedWSCheckStatus(true);
								}else if(wsCheckStatus.equals("002")){
									certSelected.setRevokedWSCheckStatus(true);
									xmlSignResponse.setStatus("0");
									xmlSignResponse.setMsg("DSCR_WS : CRL validation failed. The selected certificate is revoked by the CA.");
									logger.info("DSCR_WS : CRL validation failed. The selected certificate is revoked by the CA.");
									xmlSignResponse.setRevocationResp(signingRequest.getRevocation());
									return XmlUtil.sign2(XmlUtil.marshal(XmlSignResponse.class, xmlSignResponse));
								}else{
									logger.info("Error Code for certificates during CRL web service check = "+wsCheckStatus);
									certSelected.setRevokedWSCheckStatus(false);
								}
							}else{
								logger.info("Error Code for certificates during CRL web service check = "+wsCheckStatus);
								certSelected.setRevokedWSCheckStatus(false);
							}
						}
						logger.info("CRL Verification Web Service status =  "+ certSelected.isRevokedWSCheckStatus());
						Date crlVerificationWebServiceEndTime = new Date();
						logger.info("CRL Check ends at "+new Date()+" . "+(new Date().getTime()-crlVerificationWebServiceEndTime.getTime())+ " taken ");

						logger.info("CRL Verification Web Service status :  "+ certSelected.isRevokedWSCheckStatus());
						String key = null;
						String value = null;
						OcspStatusChecker ocspChecker = new OcspStatusChecker();
						Map<String, String> map = new HashMap<String, String>();
						
						if(certSelected.isRevokedWSCheckStatus() == false){
							// OCSP check
							map = ocspChecker.checkStatus(certSelected, sdf.parse(signingRequest.getServerDate()));
							for (Map.Entry<String, String> entry : map.entrySet()) {
								key=entry.getKey();
								value=entry.getValue();
							}
							if(key.equals("REVOKED")){
								xmlSignResponse.setStatus("0");
								xmlSignResponse.setMsg("DSCSN07 : CRL validation failed. The selected certificate is revoked by the CA.");
								logger.info("DSCSN07 : CRL validation failed. The selected certificate is revoked by the CA.");
								xmlSignResponse.setOcspResponse(value);
								return XmlUtil.sign2(XmlUtil.marshal(XmlSignResponse.class, xmlSignResponse));
							}else if(key.equals("UNKNOWN")){
								xmlSignResponse.setStatus("0");
								xmlSignResponse.setMsg("DSCSN08 : CRL validation failed. Responder does not know the status of the certificate.");
								logger.info("DSCSN08 : CRL validation failed. Responder does not know the status of the certificate.");
								xmlSignResponse.setOcspResponse(value);
								return XmlUtil.sign2(XmlUtil.marshal(XmlSignResponse.class, xmlSignResponse));
							}
						}
						Date dateBeforeSigning = new Date();
						logger.info("Successfully read the certificate at "+new Date()+" . "+(new Date().getTime()-dateBeforeSigning.getTime())+ " taken ");
						logger.info("XML Content Signing Started at "+new Date()+" . "+(new Date().getTime()-dateBeforeSigning.getTime())+ " taken ");

						try {
							logger.info("going to sign XML content.");
							// The content arrives Base64-encoded and is decoded to raw bytes
							// before the XML signature is applied.
							String signedData = XmlUtil.signWithCertificate(Base64.decodeBase64(content), certSelected);
							logger.info("XML content hash signing completed.");
							xmlSignResponse.setStatus("1");
							xmlSignResponse.setSignature(signedData);
							if(certSelected.isRevokedWSCheckStatus() && wsCheckStatus.equals("001")){
								ChainCertificates certs = new ChainCertificates ();
								List<CertificateDetail> lst = certs.getChainCerts();

								for(int i=0;i< certSelected.getCertChain().length;i++){
									if(certSelected.getCertChain()[i].getSerialNumber().equals(new BigInteger(((RevocationResponse) signingRequest.getRevocation().getRevResp().get(i)).getSerialNumber())) ){
										CertificateDetail cd = new CertificateDetail();
										cd.setSerialNumber(certSelected.getCertChain()[i].getSerialNumber().toString());
										cd.setCertContent(Base64.encodeBase64String(certSelected.getCertChain()[i].getEncoded()));
										cd.setCertLevel(String.valueOf(i));
										cd.setCrlFileName(((RevocationResponse) signingRequest.getRevocation().getRevResp().get(i)).getCrlFileName());
										cd.setCrlFileContent(((RevocationResponse) signingRequest.getRevocation().getRevResp().get(i)).getCrlFile());
										lst.add(cd);
									}
								}
								xmlSignResponse.setChainCertificates(certs);
							}else {
								ChainCertificates certs = new ChainCertificates ();
								List<CertificateDetail> lst = certs.getChainCerts();

								for(int i=0;i< certSelected.getCertChain().length;i++){
									CertificateDetail cd = new CertificateDetail();
									cd.setSerialNumber(certSelected.getCertChain()[i].getSerialNumber().toString());
									cd.setCertContent(Base64.encodeBase64String(certSelected.getCertChain()[i].getEncoded()));
									cd.setCertLevel(String.valueOf(i));
									lst.add(cd);
								}
								xmlSignResponse.setChainCertificates(certs);
								xmlSignResponse.setOcspResponse(map.get("GOOD"));
							}
							logger.info("Note/Content signing has been completed.");
							// This response is returned marshalled but not signed
							String responseXml = XmlUtil.marshal(XmlSignResponse.class, xmlSignResponse);
							return responseXml;
						} catch (DSCException e) {
							xmlSignResponse.setStatus("0");
							xmlSignResponse.setMsg("DSCSN09 : "+e.getMessage());
							logger.error("DSCSN09 : "+e.getMessage(),e);
							return XmlUtil.marshal(XmlSignResponse.class, xmlSignResponse);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(e.getMessage().startsWith("The action was cancelled")){
				xmlSignResponse.setStatus("0");
				xmlSignResponse.setMsg("DSCSN11 : The action was cancelled by the user. ");
				logger.error("DSCSN11 : The action was cancelled by the user.");
				String signedXmlString = null;
				try {
					signedXmlString = XmlUtil.sign2(XmlUtil.marshal(XmlSignResponse.class, xmlSignResponse));
				} catch (Exception e2) {
					logger.error(e2.getMessage(),e2);
				}
				return signedXmlString;
			}else{
				xmlSignResponse.setStatus("0");
				xmlSignResponse.setMsg("DSCSN12 : "+e.getMessage());
				logger.error("DSCSN12 : "+e.getMessage());
				String signedXmlString = null;
				try {
					signedXmlString = XmlUtil.sign2(XmlUtil.marshal(XmlSignResponse.class, xmlSignResponse));
				} catch (Exception e2) {
					logger.error(e2.getMessage(),e2);
				}
				return signedXmlString;
			}
		}
		finally {
			try {
				DscSignatureUtil.resetKeyStore();
			}catch (DSCException e1) {
				e1.printStackTrace();
			} 
		}
	}

	@Override
	public String getDscContentList() throws Exception{
		
		String respStr = null;
		try {
			List<DSCertificate> lstDSC = getAllCertificates();
			CertListResponse listResponse = new CertListResponse();
			if (lstDSC != null && lstDSC.size() > 0) {
				for (int i = 0; i < lstDSC.size(); i++) {
					CertListResponse.CertificateDetails certDetails = new CertListResponse.CertificateDetails();
					// Certificates with a short chain are skipped and only logged.
					if(lstDSC.get(i).getCertChain() != null && lstDSC.get(i).getCertChain().length > 2){
					certDetails.setSerialNumber(SystemInfo.orEmpty(String.valueOf(lstDSC.get(i).getSerialNumber())));
					certDetails.setCdpPoint(SystemInfo.orEmpty(lstDSC.get(i).getCdpPoint()));
					certDetails.setCertType(SystemInfo.orEmpty(lstDSC.get(i).getUsageDescription()));
					certDetails.setIssuedTo(SystemInfo.orEmpty(lstDSC.get(i).getIssuedTo()));
					certDetails.setIssuedBy(SystemInfo.orEmpty(lstDSC.get(i).getIssuer()));
					certDetails.setNotAfter(SystemInfo.orEmpty(String.valueOf(lstDSC.get(i).getNotAfter())));
					List<RevocationRequest> reqList = new ArrayList<RevocationRequest>();
					for (int j = 0; j < lstDSC.get(i).getCertChain().length; j++) {
						RevocationRequest revocationRequest = new RevocationRequest();
						revocationRequest.setCertLevel(SystemInfo.orEmpty(String.valueOf(j)));
						// Like the response builders, this needs at least one CDP on every chain
						// level; otherwise get(0) fails and the whole listing throws.
						revocationRequest.setCdpPoint(SystemInfo.orEmpty(DscSignatureUtil.getCrlDistributionPoints(lstDSC.get(i).getCertChain()[j]).get(0)));
						revocationRequest.setSerialNumber(SystemInfo.orEmpty(String.valueOf(lstDSC.get(i).getCertChain()[j].getSerialNumber())));
						reqList.add(revocationRequest);
					}	
					Revocation rev = new Revocation();
					rev.setRevReq(reqList);
					certDetails.setRevocation(rev);
					listResponse.getCertificates().add(certDetails);
					listResponse.setStatus("1");
					// Re-marshalled and re-signed after each accepted certificate, so the last one
					// includes all. If every certificate is skipped, null is returned.
					respStr = XmlUtil.sign2(XmlUtil.marshal(CertListResponse.class, listResponse));
					}else{
						logger.info("Certificate chain not found for "+lstDSC.get(i).getSerialNumber());
					}
				}
			}else{ 
				listResponse.setStatus("0");
				listResponse.setMsg("No Certificate Found.");
				respStr = XmlUtil.sign2(XmlUtil.marshal(CertListResponse.class, listResponse));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Wraps any failure, so callers see a generic Exception whose cause is the original.
			throw new Exception(e);
		}
		return respStr;
	} 
	@Override
	public String getX509CertAsString(X509Certificate certificate) throws CertificateEncodingException {
		StringBuilder builder = new StringBuilder();
		byte[] pub = certificate.getEncoded();
		builder.append(org.apache.commons.codec.binary.Base64.encodeBase64String(pub));
		return builder.toString();
	}

	@Override
	public Certificate getPublicCertFromString(String certString) throws InvalidKeySpecException, IOException, NoSuchAlgorithmException, CertificateException {
		// Expects Base64 of a DER or PEM certificate; the factory reads the first certificate in
		// the stream.
		byte[] dec = org.apache.commons.codec.binary.Base64.decodeBase64(certString);
		ByteArrayInputStream inputStream = new ByteArrayInputStream(dec);
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		return (X509Certificate) factory.generateCertificate(inputStream);
	}
	
	@Override
	public String getUserCertificateFromPkcs7Response(byte[]  pkcs7Bytes) {
		String certPem = null;
		try {
			X509Certificate cert = new PKCS7(pkcs7Bytes).getCertificates()[0];
			byte[] pub = cert.getEncoded();
			StringBuilder builder = new StringBuilder();
			builder.append("-----BEGIN CERTIFICATE-----"+"\n");
			builder.append(org.apache.commons.codec.binary.Base64.encodeBase64String(pub));
			builder.append("\n-----END CERTIFICATE-----");
			certPem = builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return certPem;
	}
	
	// Returns "002" if any level is revoked, "001" if every level is "001" or "005",
	// otherwise the individual statuses joined with "$".
	private String getRevocationStatus(Revocation revocationResp) {
		logger.info("getting revocation status");
		StringBuilder revStatus= new StringBuilder("");
		boolean flag = false;
		if(revocationResp != null){
			RevocationResponse revocation = null;
			List<RevocationResponse> revocationList = revocationResp.getRevResp();
			for(int i=0;i<revocationList.size();i++){
				revocation= revocationList.get(i);
				if(revocation.getRevokedStatus().equals("002")){
					flag = true;
					break;
				}
				else{
					// Prepends rather than appends, so the joined string lists levels in reverse
					// order, and every status carries a trailing "$".
					revStatus = new StringBuilder(revocation.getRevokedStatus()).append("$").append(revStatus);
				}
			}
			// Counted even when a revoked level was found; the flag check below overrides the
			// count in that case.
			int validCertificates = countOccurences(revStatus.toString(), "001") + countOccurences(revStatus.toString(), "005");
			if(flag){
				revStatus = new StringBuilder("002");
			}else{
				// A single unrecognised status such as "006" still ends in "$", so callers can use
				// contains("$") to tell "mixed or unknown" apart from the two collapsed codes.
				if(validCertificates == revocationList.size()){
					revStatus = new StringBuilder("001");
				}
			}
		}
		return revStatus.toString();
	}

	/**
	 * Counts exact matches among "$"-separated tokens. The "$" is escaped because split takes a
	 * regex. Trailing empty tokens are dropped by split, so "001$" yields one token.
	 */
	private static int countOccurences(String userRevocationStatus, String key) {
        int occurrences = 0;
        // An empty input splits to a single empty token, which never equals a status code, so the
        // count is 0.
        String[] statusArray = userRevocationStatus.split("\\$");
        for (int i = 0; i < statusArray.length; i++) {
        	if(statusArray[i].equals(key)){
        		occurrences = occurrences+1;
        	}
        }
        return occurrences;
    }
	/**
	 * Feeds a one-level revocation response with status "006" through getRevocationStatus; it
	 * prints "006$".
	 */
	public static void main(String[] args) throws DSCException {

		String str="<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n<Revocation tokenStatus=\"1\" checkOcsp=\"false\" ocspChecked=\"false\">\r\n    <RevocationResponse serialNumber=\"405826416266382374299233\" certLevel=\"0\" revokedStatus=\"006\" revokedMsg=\"CDP_POINT_NOT_FOUND\" cdpPoint=\"\">\r\n        <CrlFileName></CrlFileName>\r\n        <CrlFile></CrlFile>\r\n    </RevocationResponse>\r\n</Revocation>";
		Revocation revocation = (Revocation) XmlUtil.unmarshal(Revocation.class, str);
		DscServiceImpl impl = new DscServiceImpl();
		System.out.println(impl.getRevocationStatus(revocation));
	}
}
