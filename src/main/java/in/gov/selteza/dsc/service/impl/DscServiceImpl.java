/*
 * Serves a local digital-signature client: each public method takes a request string, checks it,
 * reads a certificate from a plugged token and returns an XML response whose status is "1" on
 * success or "0" with a coded message. The per-purpose methods (registration, authentication, PDF
 * hash, text and XML signing) and the newer validateDscResquest follow one order: check the
 * request's XML signature, unmarshal, require serial and server date, find the certificate by
 * serial, check chain length and validity dates, apply the CRL verdict carried in the request
 * through getRevocationStatus, fall back to OCSP when that verdict is not conclusive, then sign
 * and attach the chain. The five per-purpose methods reset the signature keystore in a finally
 * block. The certificate-list methods refresh static lists shared by all instances, and
 * validateAndSign hands input and certificate checks to the injected validator before building its
 * response in signData.
 */
package in.gov.selteza.dsc.service.impl;

import in.gov.selteza.dsc.constants.DscConstants;
import in.gov.selteza.dsc.constants.ErrorType;
import in.gov.selteza.dsc.exception.CertificateNotFoundException;
import in.gov.selteza.dsc.exception.CryptoDeviceException;
import in.gov.selteza.dsc.exception.DSCAppException;
import in.gov.selteza.dsc.exception.DSCUserException;
import in.gov.selteza.dsc.exception.DateException;
import in.gov.selteza.dsc.exception.InvalidPasswordException;
import in.gov.selteza.dsc.exception.LibraryConfigurationException;
import in.gov.selteza.dsc.exception.SigningInterruptedException;
import in.gov.selteza.dsc.exception.XMLException;
import in.gov.selteza.dsc.model.DSCError;
import in.gov.selteza.dsc.model.DSCException;
import in.gov.selteza.dsc.model.DSCertificate;
import in.gov.selteza.dsc.model.ValidationModel;
import in.gov.selteza.dsc.ocsp.OcspChecker;
import in.gov.selteza.dsc.service.DscService;
import in.gov.selteza.dsc.util.DSCUtil;
import in.gov.selteza.dsc.util.DscSignatureUtil;
import in.gov.selteza.dsc.util.DscTokenManager;
import in.gov.selteza.dsc.util.FileOperation;
import in.gov.selteza.dsc.util.NetworkUtil;
import in.gov.selteza.dsc.util.OSValidator;
import in.gov.selteza.dsc.util.PdfHash;
import in.gov.selteza.dsc.util.SigningUtil;
import in.gov.selteza.dsc.util.XmlSignatureUtil;
import in.gov.selteza.dsc.util.XmlUtil;
import in.gov.selteza.dsc.xml.common.Revocation;
import in.gov.selteza.dsc.xml.request.AuthRequest;
import in.gov.selteza.dsc.xml.request.DSCRequest;
import in.gov.selteza.dsc.xml.request.PdfSignRequest;
import in.gov.selteza.dsc.xml.request.RegistrationRequest;
import in.gov.selteza.dsc.xml.request.RevocationRequest;
import in.gov.selteza.dsc.xml.request.TextSignRequest;
import in.gov.selteza.dsc.xml.request.XmlSignRequest;
import in.gov.selteza.dsc.xml.response.AuthResponse;
import in.gov.selteza.dsc.xml.response.CertListResponse;
import in.gov.selteza.dsc.xml.response.ChainCertificates.CertificateDetail;
import in.gov.selteza.dsc.xml.response.ChainCertificates;
import in.gov.selteza.dsc.xml.response.DSCResponse;
import in.gov.selteza.dsc.xml.response.PdfSignResp;
import in.gov.selteza.dsc.xml.response.RegistrationResponse;
import in.gov.selteza.dsc.xml.response.RevocationResponse;
import in.gov.selteza.dsc.xml.response.TextSignResp.Signatures.DocSignature;
import in.gov.selteza.dsc.xml.response.TextSignResp;
import in.gov.selteza.dsc.xml.response.XmlSignResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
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
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;

import sun.security.pkcs.PKCS7;

/**
 * Two families of token helpers live side by side: dscUtil, dscTokenUtil and the certSelected
 * field serve the older methods, while certManager, certCache and selectedCertificate serve
 * getDscContentList() and validateDscResquest.
 */
public class DscServiceImpl implements DscService,Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Used by the older per-purpose methods; log below is a second logger for the same class, used
	 * by the token-manager based methods, so both write under one logger name.
	 */
	private static final Logger logger = LogManager.getLogger(DscServiceImpl.class);
	/**
	 * Static, so every instance shares it; both getAllCertificates overloads overwrite it with the
	 * list they read, and the last call wins.
	 */
	private static List<DSCertificate> certificates = null;
	/**
	 * Opens the token keystore that the static DscSignatureUtil.findCertificateBySerial searches;
	 * each per-purpose method calls initKeyStore on it and DscSignatureUtil.resetKeyStore in its
	 * finally block.
	 */
	private DscSignatureUtil dscUtil = new DscSignatureUtil();
	/**
	 * Holds the certificate found by the latest registration or authentication call on this
	 * instance; PDF and text signing declare a local of the same name instead, so they leave this
	 * field unchanged.
	 */
	private DSCertificate certSelected = null;

	/**
	 * Used only by validateAndSign, first for input checks and then for certificate checks.
	 */
	@Autowired
	private Validator validator;

	/**
	 * Supplies locale-specific messages and codes to getDscContentList(Locale) and
	 * validateAndSign; the English text comes from DscConstants.LOCALIZER_ENG instead.
	 */
	@Autowired
	private MessageSource messageSource;

	/**
	 * Opens the keystore for both getAllCertificates overloads, which read through the static
	 * DSCUtil methods.
	 */
	private DSCUtil dscTokenUtil = new DSCUtil();

	/**
	 * Reads the token list attached on macOS and Unix in both certificate-list methods, and stores
	 * the token status sent with a CRL answer in validateDscResquest.
	 */
	private FileOperation fileOperation =  FileOperation.getInstance();

	private static final Logger log = LogManager.getLogger(DscServiceImpl.class);

	/**
	 * Static cache refreshed by loadCertificates and reloadCertificates; reloadCertificates
	 * returns the previous value when a reload fails, so it may be stale or still null.
	 */
	private static List<DSCertificate> certCache = null;
	/**
	 * Instance field written by validateDscResquest on each call; it is not read by the older
	 * methods.
	 */
	private DSCertificate selectedCertificate = null;
	/**
	 * Token manager for the newer methods: reloadKeyStore before a lookup, addNewToken for a named
	 * token.
	 */
	private DscTokenManager certManager = new DscTokenManager();

	/**
	 * Read all certificates from token and store them in static certificates
	 * variable so that it can be utilized later.
	 * 
	 * @throws LibraryConfigurationException
	 * @throws CryptoDeviceException
	 * @throws InvalidPasswordException
	 * @throws DSCAppException 
	 * @throws SigningInterruptedException 
	 */
	private List<DSCertificate> getAllCertificates(String tokenName, String tokenPath) throws InvalidPasswordException, CryptoDeviceException, LibraryConfigurationException, DSCAppException, SigningInterruptedException {
		// The keystore is opened before the try, so if initKeyStore throws, destroyKeyStore is not
		// called; once it is open, the finally block destroys it whether the read succeeds or
		// throws.
		dscTokenUtil.initKeyStore(tokenName, tokenPath);
		try {
			return certificates = DSCUtil.getAllCertificates();
		} finally {
			DSCUtil.destroyKeyStore();
		}
	}
	
	/**
	 * Read all certificates from token and store them in static certificates
	 * variable so that it can be utilized later.
	 * 
	 * @throws LibraryConfigurationException
	 * @throws CryptoDeviceException
	 * @throws InvalidPasswordException
	 * @throws DSCAppException 
	 * @throws SigningInterruptedException 
	 */
	private List<DSCertificate> getAllCertificates() throws InvalidPasswordException, CryptoDeviceException, LibraryConfigurationException, DSCAppException, SigningInterruptedException {
		// Unlike the token-name overload, no destroyKeyStore follows the read here;
		// getDscContentList(Locale) reads through this overload.
		dscTokenUtil.initKeyStore();
		return certificates = DSCUtil.getAllCertificates();
	}
	
	/**
	 * Registration: besides the shared checks it requires both keys, proves the private key can
	 * sign with a round trip, and checks isAuthentic before revocation. The success response
	 * carries the certificate's identity fields, expiry in the same pattern as the server date,
	 * the Base64 public key and the chain. Each return inside the try marshals the response and
	 * passes it through XmlUtil.sign2, so a failure is still reported as a signed
	 * RegistrationResponse.
	 */
	@Override
	public String validateRegistrationRequest(String request) {
		RegistrationResponse response = new RegistrationResponse();
		// IP and MAC are set before any check so that even the signature-failure response reports
		// the client machine; they are set again just before the success response is built.
		response.setIp(NetworkUtil.getIpAddresses());
		response.setMac(NetworkUtil.getMacAddresses());
		// Taken at entry, before any token access, and later passed to isValidOnClientMachine
		// together with the parsed server date.
		Date crlCheckStartTime = new Date();
		logger.info("Before xml validation.");
		try{
			// The XML signature is checked before unmarshalling, so nothing from the request is
			// read when it fails; false goes to DSCR12 at the end of this method.
			boolean status = XmlUtil.validateSignature(request);
			if(status){
				RegistrationRequest registrationRequest = (RegistrationRequest) XmlUtil.unmarshal(RegistrationRequest.class,request);
				// A blank or whitespace-only serial counts as missing, as does a blank server date
				// in the next test; each stops with its own code before the token is touched.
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
					// Parsed in base 10: "255" gives 255, while a value such as "ff" throws
					// NumberFormatException, which the outer catch reports as DSCR14 with the
					// exception text.
					BigInteger clientCertSerialNum = new BigInteger(registrationRequest.getSerialNumber());

					try {
						// initKeyStore opens the keystore that the static lookup searches. A
						// DSCException from either call is answered here as DSCR03 instead of
						// reaching the outer catch. The keystore stays open until the
						// resetKeyStore calls further down.
						dscUtil.initKeyStore();
						certSelected = DscSignatureUtil.findCertificateBySerial(clientCertSerialNum);
					}catch (DSCException e) {
						response.setStatus("0");
						response.setMsg("DSCR03 : Some Error has been occured while getting certificate.\n"+e.getMessage());
						logger.error("DSCR03 : Some Error has been occured while getting certificate.",e);
						return XmlUtil.sign2(XmlUtil.marshal(RegistrationResponse.class, response));
					}

					// null means no certificate on the token has the requested serial.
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
						// Both keys must be present; otherwise the DSCR05 branch at the end of
						// this block answers.
						if(certSelected.getPublicKey() != null && certSelected.getPrivateKey() != null){
							// Server dates must be day, month, year with dashes, then 24-hour time
							// with seconds. A string that does not fit throws ParseException,
							// which the outer catch reports as DSCR14. The same formatter renders
							// notAfter in the success response.
							SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",Locale.ENGLISH);

							// Validity is judged against the date the server sent, not against the
							// local clock.
							if(!certSelected.isValid(sdf.parse(registrationRequest.getServerDate()))){
								response.setStatus("0");
								response.setMsg("DSCR08 : The selected certificate is not valid any more.Check your server date and certificate validity.");
								logger.info("DSCR08 : The selected certificate is not valid any more.Check your server date and certificate validity.");
								return XmlUtil.sign2(XmlUtil.marshal(RegistrationResponse.class, response));
							}

							// The certificate is passed both as the receiver and as an argument,
							// together with the start time taken at entry; DSCR15 is also used
							// above for a short chain, so only the message tells the two cases
							// apart.
							if(!certSelected.isValidOnClientMachine(sdf.parse(registrationRequest.getServerDate()), certSelected, crlCheckStartTime)){
								response.setStatus("0");
								response.setMsg("DSCR15 : System date is not valid. Kindly check system date.");
								logger.info("DSCR15 : System date is not valid. Kindly check system date. SERVER DATE: "+sdf.parse(registrationRequest.getServerDate()));
								return XmlUtil.sign2(XmlUtil.marshal(RegistrationResponse.class, response));
							}

							logger.info("System is checking signing capabilities for the selected certificate ["+registrationRequest.getSerialNumber()+"] Usage ["+certSelected.getUsageType()+"] Description ["+certSelected.getUsageDescription()+"]");
							// Among the per-purpose methods only registration runs this test: a
							// sign-and-verify round trip with the certificate's signature
							// algorithm and its own key pair must succeed, otherwise DSCR06.
							if(!DscSignatureUtil.verifyRoundTripSignature(certSelected.getSigAlgName(),certSelected.getPrivateKey(),certSelected.getPublicKey())){
								response.setStatus("0");
								response.setMsg("DSCR06 : The selected certificate is not valid for signing.");
								logger.info("DSCR06 : The selected certificate is not valid for signing.");
								return XmlUtil.sign2(XmlUtil.marshal(RegistrationResponse.class, response));
							}

							// The keystore is reset right after the key test, before isAuthentic
							// and the revocation steps; the finally block resets it once more on
							// every exit.
							DscSignatureUtil.resetKeyStore();

							// isAuthentic is checked only in registration; a false result gives
							// DSCR07.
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
							// The client may attach the CRL web-service answers. Without them
							// wsCheckStatus stays null and this method does not set the revocation
							// flag, so the OCSP step below decides.
							if(registrationRequest.getRevocationResp() != null){
								wsCheckStatus = getRevocationStatus(registrationRequest.getRevocationResp());
								logger.info("CRL Web service response = "+wsCheckStatus);
								// getRevocationStatus returns "001" when every level is good,
								// "002" when some level is revoked, or the per-level codes joined
								// with "$". A "$" means the CRL answer was mixed, so the flag is
								// cleared and OCSP is consulted instead.
								if(!wsCheckStatus.contains("$")){
									// "001" marks the CRL answer as conclusive: OCSP is skipped
									// and the chain section later embeds the CRL files sent with
									// the request.
									if(wsCheckStatus.equals("001")){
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
							OcspChecker ocspChecker = new OcspChecker();
							Map<String, String> map = new HashMap<String, String>();
							// OCSP runs only while the CRL flag is false. The loop keeps the last
							// map entry, so the checker's map is expected to hold one status key
							// such as GOOD, REVOKED or UNKNOWN with the encoded OCSP answer as its
							// value; key is dereferenced right after, so the map needs at least
							// one entry.
							if(certSelected.isRevokedWSCheckStatus() == false){
								// OCSP check
								map = ocspChecker.checkOcspStatus(certSelected, sdf.parse(registrationRequest.getServerDate()));
								for (Map.Entry<String, String> entry : map.entrySet()) {
									key=entry.getKey();
									value=entry.getValue();
								}
								// REVOKED and UNKNOWN fail with the OCSP answer attached; any
								// other key, such as GOOD, lets registration continue.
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
							// Each field passes through orEmpty; the serial is the decimal text of
							// the BigInteger, matching the form the request carried.
							response.setSerialNumber(NetworkUtil.orEmpty(certSelected.getSerialNumber().toString()));
							response.setAliasName(NetworkUtil.orEmpty(certSelected.getAlias()));
							response.setIssuedTo(NetworkUtil.orEmpty(certSelected.getIssuedTo()));
							response.setIssuedBy(NetworkUtil.orEmpty(certSelected.getIssuer()));
							response.setCertType(NetworkUtil.orEmpty(String.valueOf(certSelected.getUsageType())));
							response.setNotAfter(NetworkUtil.orEmpty(sdf.format(certSelected.getNotAfter())));
							response.setCdpPoint(NetworkUtil.orEmpty(certSelected.getCdpPoint()));
							// The value is the Base64 of the full encoded public key, not a hash
							// of it.
							response.setDigestPk(Base64.encodeBase64String(certSelected.getPublicKey().getEncoded()));
							response.setStatus("1");
							response.setMsg("DSCR11 : The DSC has been registered successfully.");
							logger.info("DSCR11 : The DSC has been registered successfully.");
							response.setIp(NetworkUtil.getIpAddresses());
							response.setMac(NetworkUtil.getMacAddresses());

							// Selects the CRL form of the chain when the request's CRL answer was
							// "001"; otherwise every level is listed with its distribution point
							// and the OCSP answer is attached.
							if(certSelected.isRevokedWSCheckStatus() && wsCheckStatus.equals("001")){
								ChainCertificates certs = new ChainCertificates ();
								List<CertificateDetail> lst = certs.getChainCerts();

								// Chain level i is paired with the request's i-th revocation
								// entry, so the client must send entries in chain order and at
								// least as many as there are levels. A level whose serial differs
								// from its entry is left out of the list, and a shorter list makes
								// get(i) throw, which the outer catch reports as DSCR14.
								for(int i=0;i< certSelected.getCertChain().length;i++){
									if(certSelected.getCertChain()[i].getSerialNumber().equals(new BigInteger(registrationRequest.getRevocationResp().getRevResp().get(i).getSerialNumber())) ){
										CertificateDetail cd = new CertificateDetail();
										cd.setSerialNumber(certSelected.getCertChain()[i].getSerialNumber().toString());
										cd.setCertContent(Base64.encodeBase64String(certSelected.getCertChain()[i].getEncoded()));
										cd.setCertLevel(String.valueOf(i));
										// Takes the first CRL distribution point that the helper
										// returns for this level.
										cd.setCdpPoint(DscSignatureUtil.getCrlDistributionPoints(certSelected.getCertChain()[i]).get(0));
										cd.setCrlFileName(registrationRequest.getRevocationResp().getRevResp().get(i).getCrlFileName());
										cd.setCrlFileContent(registrationRequest.getRevocationResp().getRevResp().get(i).getCrlFile());
										lst.add(cd);
									}
								}
								response.setChainCerts(certs);
							}else {
								ChainCertificates certs = new ChainCertificates ();
								List<CertificateDetail> lst = certs.getChainCerts();

								// OCSP form: every level is listed with serial, content, first
								// distribution point and level, without CRL files, and the GOOD
								// value from the OCSP map is attached; if OCSP did not run the map
								// is empty and the field is null.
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
							// Success path: the response is marshalled and signed like every
							// failure above.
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
			// Catches every exception not handled above, such as parse, number-format, keystore,
			// OCSP and marshalling failures, and still answers with a signed response; if signing
			// that response fails too, null is returned.
			e.printStackTrace();
			// A user cancelling the token PIN prompt is recognised only by this message prefix. An
			// exception with a null message takes the DSCR14 branch.
			if(e.getMessage() != null && e.getMessage().startsWith("The action was cancelled")){
				response.setStatus("0");
				response.setMsg("DSCR13 : The action was cancelled by the user. ");
				logger.error("DSCR13 : The action was cancelled by the user.");
				String signedXmlString = null;
				try {
					signedXmlString = XmlUtil.sign2(XmlUtil.marshal(RegistrationResponse.class, response));
				} catch (Exception e2) {
					logger.error(e.getMessage(),e2);
				}
				return signedXmlString;
			}else{
				response.setStatus("0");
				// The raw exception message is appended, so an exception without a message yields
				// the text "null" after the code.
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
		} finally {
			try {
				// Runs after every return above, so the keystore opened by initKeyStore is
				// released on success and failure alike; an error while resetting is only printed
				// and does not change the returned response.
				DscSignatureUtil.resetKeyStore();
			} catch (DSCException e1) {
				e1.printStackTrace();
			} 
		}
	}

	/**
	 * Authentication runs the registration checks without the key-presence, round-trip and
	 * isAuthentic tests, then signs the client's login seed through PdfHash with purpose
	 * "authentication". The encodedResp value the helper returns becomes the PKCS7 response, sent
	 * together with the chain and, on the OCSP path, the OCSP answer.
	 */
	@Override
	public String validateAuthenticationRequest(String request) {
		AuthResponse response = new AuthResponse();
		String pkcs7ToSend  = null;
		Date crlCheckStartTime = new Date();
		response.setIp(NetworkUtil.getIpAddresses());
		response.setMac(NetworkUtil.getMacAddresses());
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
					// Decimal parse as in registration; digits that do not parse go through the
					// outer catch as DSCA12.
					BigInteger cSerial = new BigInteger(authRequest.getSerialNumber());
					try {
						// Opens the keystore and looks up the serial; a DSCException is answered
						// as DSCA03 carrying its own message.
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
						// Validity is checked against the server date before the client date and
						// revocation checks, in the same order as registration.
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
						// Same CRL handling as registration; on "002" the client's revocation
						// block is echoed back in RevRes.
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
						OcspChecker ocspChecker = new OcspChecker();
						Map<String, String> map = new HashMap<String, String>();
						// Same single-entry rule for the OCSP map as registration, with DSCA06 for
						// REVOKED and DSCA07 for UNKNOWN.
						if(certSelected.isRevokedWSCheckStatus() == false){
							logger.info("going to check for OCSP.");

							map = ocspChecker.checkOcspStatus(certSelected, sdf.parse(authRequest.getServerDate()));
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
						// Both log lines subtract this timestamp from a fresh reading taken a
						// moment later, so the logged durations cover only the gap between two
						// clock reads.
						Date dateBeforeSigning = new Date();
						logger.info("Successfully read the certificate at "+new Date()+" . "+(new Date().getTime()-dateBeforeSigning.getTime())+ " taken ");
						logger.info("Login seed Signing Started at "+new Date()+" . "+(new Date().getTime()-dateBeforeSigning.getTime())+ " taken ");
						// A blank login seed is refused only after the date and revocation checks,
						// including any OCSP request, have already run.
						if(authRequest.getLoginSeed() == null || authRequest.getLoginSeed().trim().isEmpty()){
							response.setStatus("0");
							response.setMsg("DSCA09 : Login seed not found in the request.");
							logger.info("DSCA09 : Login seed not found in the request.");
							return XmlUtil.sign2(XmlUtil.marshal(AuthResponse.class, response));
						}else{
							try {
								// Signs the seed with the selected certificate, passing the server
								// date through. Any exception from here to the signed response is
								// answered as DSCA08 by the inner catch instead of reaching the
								// outer catch.
								HashMap<String, String> logSeedRespMap = PdfHash.signPdfAndLoginSeedHash(authRequest.getLoginSeed(), certSelected, "authentication",authRequest.getServerDate());
								response.setStatus("1");
								pkcs7ToSend = logSeedRespMap.get("encodedResp");
								response.setPkcs7Response(pkcs7ToSend);
								// Unlike registration, the chain entries here carry no
								// distribution point; the CRL form adds the request's file name
								// and file content for each matching level, paired by index as in
								// registration.
								if(certSelected.isRevokedWSCheckStatus() && wsCheckStatus.equals("001")){
									ChainCertificates certs = new ChainCertificates ();
									List<CertificateDetail> lst = certs.getChainCerts();

									for(int i=0;i< certSelected.getCertChain().length;i++){
										if(certSelected.getCertChain()[i].getSerialNumber().equals(new BigInteger(authRequest.getRevRes().getRevResp().get(i).getSerialNumber())) ){
											CertificateDetail cd = new CertificateDetail();
											cd.setSerialNumber(certSelected.getCertChain()[i].getSerialNumber().toString());
											cd.setCertContent(Base64.encodeBase64String(certSelected.getCertChain()[i].getEncoded()));
											cd.setCertLevel(String.valueOf(i));
											cd.setCrlFileName(authRequest.getRevRes().getRevResp().get(i).getCrlFileName());
											cd.setCrlFileContent(authRequest.getRevRes().getRevResp().get(i).getCrlFile());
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
									// key is the last OCSP status read; GOOD attaches its answer,
									// any other value gives an empty string, whereas registration
									// stores map.get("GOOD") directly.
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
			// Same cancellation test as in registration, answered as DSCA11; every other failure
			// becomes DSCA12 with the exception text.
			e.printStackTrace();
			logger.error("Inside catch of AuthenticationController.",e);
			if(e.getMessage() != null && e.getMessage().startsWith("The action was cancelled")){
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
				// null when even the error response cannot be signed.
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
				// Releases the keystore on every exit, as in registration.
				DscSignatureUtil.resetKeyStore();
			} catch (DSCException e1) {
				e1.printStackTrace();
			} 
		}
	}

	/**
	 * Signs a hash that the client computed (encodedHash) rather than a document: serial, hash and
	 * server date must all be present, then the certificate, date and revocation checks run and
	 * PdfHash signs with purpose "pdf". The response returns the encodedResp value, the Base64
	 * public key and the chain.
	 */
	@Override
	public String validatePdfSigningRequest(String request) {
		PdfSignResp pdfSignResp = new PdfSignResp();
		// This local shadows the certSelected field, so PDF signing leaves the certificate kept by
		// registration or authentication untouched.
		DSCertificate certSelected= null;
		Date crlCheckStartTime = new Date();
		pdfSignResp.setIP(NetworkUtil.getIpAddresses());
		pdfSignResp.setMAC(NetworkUtil.getMacAddresses());
		logger.info("Before xml validation.");
		try {
			boolean bool = XmlUtil.validateSignature(request);
			if(bool){
				PdfSignRequest fileSigningRequest= (PdfSignRequest) XmlUtil.unmarshal(PdfSignRequest.class, request);
				// IP and MAC are read from the network helper a second time after unmarshalling.
				pdfSignResp.setIP(NetworkUtil.getIpAddresses());
				pdfSignResp.setMAC(NetworkUtil.getMacAddresses());
				String serialNumber = fileSigningRequest.getSerialNumber();
				String encodedHash = fileSigningRequest.getEncodedHash();
				String serverDate = fileSigningRequest.getServerDate();
				// Checks stop at the first blank value in this order: serial (DSCSF01), hash
				// (DSCSF02), server date (DSCSF03).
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
						// Opens the keystore and looks up the serial; a DSCException becomes
						// DSCSF04 with its message.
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
						
						// The two date checks are written without else, but each returns on
						// failure, so the effect matches the other methods: DSCSF06 for validity,
						// DSCSF13 for the client date.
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
						// Same CRL handling as registration; "002" echoes the revocation block and
						// stops before signing.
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
						OcspChecker ocspChecker = new OcspChecker();
						Map<String, String> map = new HashMap<String, String>();
						// OCSP uses the same single-entry map rule, with DSCSF07 for REVOKED and
						// DSCSF08 for UNKNOWN.
						if(certSelected.isRevokedWSCheckStatus() == false){
							// OCSP check
							map = ocspChecker.checkOcspStatus(certSelected, sdf.parse(fileSigningRequest.getServerDate()));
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
						// As in authentication, the logged durations measure only the gap between
						// two clock reads.
						Date dateBeforeSigning = new Date();
						logger.info("Successfully read the certificate at "+new Date()+" . "+(new Date().getTime()-dateBeforeSigning.getTime())+ " taken ");
						logger.info("File Content Signing Started at "+new Date()+" . "+(new Date().getTime()-dateBeforeSigning.getTime())+ " taken ");
						try {
							logger.info("going to sign pdf hash.");
							// Any exception from signing through marshalling is answered as
							// DSCSF09 with the exception text.
							HashMap<String, String> fileMap = PdfHash.signPdfAndLoginSeedHash(encodedHash, certSelected, "pdf", serverDate);
							logger.info("pdf hash hash signing completed..");
							
							pdfSignResp.setStatus("1");
							pdfSignResp.setPkcs7Resp(fileMap.get("encodedResp"));
							// The full encoded public key is sent as Base64 next to the signing
							// result.
							pdfSignResp.setDigestPk(Base64.encodeBase64String(certSelected.getPublicKey().getEncoded()));
								// CRL form pairs chain level i with the request's i-th revocation
								// entry and adds CRL file name and content; the OCSP form lists
								// every level without distribution points.
								if(certSelected.isRevokedWSCheckStatus() && wsCheckStatus.equals("001")){
								ChainCertificates certs = new ChainCertificates ();
								List<CertificateDetail> lst = certs.getChainCerts();

								for(int i=0;i< certSelected.getCertChain().length;i++){
									if(certSelected.getCertChain()[i].getSerialNumber().equals(new BigInteger(fileSigningRequest.getRevocationResp().getRevResp().get(i).getSerialNumber())) ){
										CertificateDetail cd = new CertificateDetail();
										cd.setSerialNumber(certSelected.getCertChain()[i].getSerialNumber().toString());
										cd.setCertContent(Base64.encodeBase64String(certSelected.getCertChain()[i].getEncoded()));
										cd.setCertLevel(String.valueOf(i));
										cd.setCrlFileName(fileSigningRequest.getRevocationResp().getRevResp().get(i).getCrlFileName());
										cd.setCrlFileContent(fileSigningRequest.getRevocationResp().getRevResp().get(i).getCrlFile());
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
									// GOOD attaches its OCSP answer; any other status gives an
									// empty string.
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
			// Same cancellation test, answered as DSCSF11; other failures become DSCSF12. A
			// failure to sign the error response is printed and null is returned.
			if(e.getMessage() != null && e.getMessage().startsWith("The action was cancelled")){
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
		} finally {
			try {
				// Releases the keystore on every exit.
				DscSignatureUtil.resetKeyStore();
			} catch (DSCException e1) {
				e1.printStackTrace();
			} 
		}
	}

	/**
	 * Signs a list of text contents in one call through PdfHash.signTextHash and wraps the
	 * resulting DocSignature list in Signatures. The checks before signing match PDF signing, with
	 * DSCSN codes. Only a DSCException from signing is caught locally as DSCSN09; any other
	 * exception thrown while signing or building the chain reaches the outer catch as DSCSN12.
	 */
	@Override
	public String validateTextSigningRequest(String request) {
		Date crlCheckStartTime;
		TextSignResp textSignResp = new TextSignResp();
		// Local certificate, shadowing the field, as in PDF signing.
		DSCertificate certSelected = null;
		textSignResp.setIP(NetworkUtil.getIpAddresses());
		textSignResp.setMAC(NetworkUtil.getMacAddresses());
		logger.info("Before xml validation.");
		crlCheckStartTime = new Date();
		try {
			boolean bool = XmlUtil.validateSignature(request);
			if(bool){
				TextSignRequest textSigningRequest= (TextSignRequest) XmlUtil.unmarshal(TextSignRequest.class, request);
				textSignResp.setIP(NetworkUtil.getIpAddresses());
				textSignResp.setMAC(NetworkUtil.getMacAddresses());
				String serialNumber = textSigningRequest.getSerialNumber();
				String serverDate = textSigningRequest.getServerDate();
				TextSignRequest.ContentsToSign contentsToSign = textSigningRequest.getContentsToSign();
				// Serial, then content container, then server date are required in that order; for
				// content only the container is tested for null, so an empty content list passes
				// on to the signer.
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
					// Decimal parse; digits that do not parse go through the outer catch as
					// DSCSN12.
					BigInteger cSerial = new BigInteger(serialNumber);
					try {
						// A DSCException from opening the keystore or looking up the serial
						// becomes DSCSN04 with its message.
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
						// The two date checks are chained with else if; both return on failure,
						// DSCSN06 for validity and DSCSN13 for the client date.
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
						// Same CRL handling as registration; "002" stops with the revocation block
						// echoed in RevResp.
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
						// The timestamp is read just before the log line subtracts it from a fresh
						// reading, so the logged duration is only the gap between the two reads.
						Date crlVerificationWebServiceEndTime = new Date();
						logger.info("CRL Check ends at "+new Date()+" . "+(new Date().getTime()-crlVerificationWebServiceEndTime.getTime())+ " taken ");

						logger.info("CRL Verification Web Service status :  "+ certSelected.isRevokedWSCheckStatus());
						String key = null;
						String value = null;
						OcspChecker ocspChecker = new OcspChecker();
						Map<String, String> map = new HashMap<String, String>();
						// OCSP with the same single-entry map rule; DSCSN07 for REVOKED, DSCSN08
						// for UNKNOWN.
						if(certSelected.isRevokedWSCheckStatus() == false){
							// OCSP check
							map = ocspChecker.checkOcspStatus(certSelected, sdf.parse(textSigningRequest.getServerDate()));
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
							// The signer receives every content in the list at once, with the
							// certificate and server date, and returns one DocSignature per item.
							List<DocSignature> fileMap = PdfHash.signTextHash(textSigningRequest.getContentsToSign().getContentList(), certSelected, serverDate);
							logger.info("text content hash signing completed.");
							TextSignResp.Signatures sigs = new TextSignResp.Signatures();
							sigs.setDocSignatures(fileMap);
							textSignResp.setSignatures(sigs);
							textSignResp.setStatus("1");
							// CRL form pairs chain level i with the request's i-th revocation
							// entry; a mismatched serial leaves that level out and a shorter list
							// makes get(i) throw.
							if(certSelected.isRevokedWSCheckStatus() && wsCheckStatus.equals("001")){
							ChainCertificates certs = new ChainCertificates ();
							List<CertificateDetail> lst = certs.getChainCerts();

							for(int i=0;i< certSelected.getCertChain().length;i++){

								if(certSelected.getCertChain()[i].getSerialNumber().equals(new BigInteger(textSigningRequest.getRevResp().getRevResp().get(i).getSerialNumber())) ){
									CertificateDetail cd = new CertificateDetail();
									cd.setSerialNumber(certSelected.getCertChain()[i].getSerialNumber().toString());
									cd.setCertContent(Base64.encodeBase64String(certSelected.getCertChain()[i].getEncoded()));
									cd.setCertLevel(String.valueOf(i));
									cd.setCrlFileName(textSigningRequest.getRevResp().getRevResp().get(i).getCrlFileName());
									cd.setCrlFileContent(textSigningRequest.getRevResp().getRevResp().get(i).getCrlFile());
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
							// The OCSP field takes map.get("GOOD") directly, null when no GOOD
							// entry is present.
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
			// Same cancellation test, answered as DSCSN11; other failures become DSCSN12.
			if(e.getMessage() != null && e.getMessage().startsWith("The action was cancelled")){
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
			// Releases the keystore on every exit.
			try {
				DscSignatureUtil.resetKeyStore();
			}catch (DSCException e1) {
				e1.printStackTrace();
			} 
		}
	}

	/**
	 * Signs a whole XML document: contentToSign is Base64-decoded and passed with the certificate
	 * to XmlSignatureUtil, whose output becomes signedXml. The checks kept are serial, content,
	 * server date, lookup, validity on the server date, CRL and OCSP; no chain-length or
	 * client-date check runs here. The success, DSCSN09 and signature-failure responses are
	 * marshalled without sign2, while every other exit is signed.
	 */
	@Override
	public String validateXMLSigningRequest (String xmlRequest) {
		XmlSignRequest httpReq = null;
		XmlSignResponse signResp = new XmlSignResponse ();
		signResp.setIp(NetworkUtil.getIpAddresses());
		signResp.setMac(NetworkUtil.getMacAddresses());

		logger.info("Before xml validation.");
		try {
			// false goes to the DSCSN10 branch at the end, which returns the marshalled response
			// without sign2.
			boolean xmlValResp = XmlUtil.validateSignature(xmlRequest);
		    if (xmlValResp){
		
		httpReq = (XmlSignRequest) XmlUtil.unmarshal(XmlSignRequest.class, xmlRequest);
		String serialNumStr = null;
		String contentToSign = null;
		String result = null;
		String serDate = null;
		
		
		serialNumStr = httpReq.getSerialNumber();
		serDate = httpReq.getServerDate();
		
		contentToSign =  httpReq.getContentToSign();
		
		// Codes DSCSN01 to DSCSN08 are the same ones text signing uses; checks stop at the first
		// failure in the order serial, content, server date.
		if (httpReq == null || serialNumStr == null || "".equals(serialNumStr.trim())) {
			signResp.setStatus("0");
			signResp.setMsg("DSCSN01 : No certificate found/registered at the server side.");
			logger.info("DSCSN01 : No certificate found/registered at the server side.");
			result = XmlUtil.sign2(XmlUtil.marshal(XmlSignResponse.class, signResp));
			return result;
		}

		
		// Only null is refused; an empty string passes and reaches the Base64 decode.
		if (contentToSign == null) {
			signResp.setStatus("0");
			signResp.setMsg("DSCSN02 : No contents found to sign.");
			logger.info("DSCSN02 : No contents found to sign.");
			result = XmlUtil.sign2(XmlUtil.marshal(XmlSignResponse.class, signResp));
			return result;
		}
		if (serDate == null || "".equals(serDate.trim())) {
			signResp.setStatus("0");
			signResp.setMsg("DSCSN03 : Server date not found in request.");
			logger.info("DSCSN03 : Server date not found in request.");
			result = XmlUtil.sign2(XmlUtil.marshal(XmlSignResponse.class, signResp));
			return result;
		}
		
		
		// Decimal parse; digits that do not parse go through the outer catch as DSCSN12.
		BigInteger serialNumberBig = new BigInteger(serialNumStr);

		DSCertificate certToBeSigned = null;
		
		try {
			// A DSCException becomes DSCSN04; unlike text signing, the message does not include
			// the exception text.
			dscUtil.initKeyStore();
			certToBeSigned = DscSignatureUtil.findCertificateBySerial(serialNumberBig);
		} catch (DSCException e1) {
			signResp.setStatus("0");
			signResp.setMsg("DSCSN04 : Some Error has been occured while getting certificate.");
			logger.error("DSCSN04 : Some Error has been occured while getting certificate.", e1);
			result = XmlUtil.sign2(XmlUtil.marshal(XmlSignResponse.class, signResp));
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
			result = XmlUtil.sign2(XmlUtil.marshal(XmlSignResponse.class, signResp));
			return result;
		} else {
			// Built without the explicit English locale that the other methods pass; the pattern
			// is the same.
			SimpleDateFormat dateFromServer = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			// Validity on the server date is the only date check in this method.
			if (!certToBeSigned.isValid(dateFromServer.parse(serDate))) {
				signResp.setStatus("0");
				signResp.setMsg("DSCSN06 : The selected certificate is not valid any more.Check your server date and certificate validity.");
				logger.info("DSCSN06 : The selected certificate is not valid any more.Check your server date and certificate validity.");
				result = XmlUtil.sign2(XmlUtil.marshal(XmlSignResponse.class, signResp));
				return result;
			}else{
				
                String crlResp = null;
				
				// Same CRL handling as the other methods; "002" echoes the revocation block and
				// stops before signing.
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
							result = XmlUtil.sign2(XmlUtil.marshal(XmlSignResponse.class, signResp));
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
				OcspChecker ocspVal = new OcspChecker();
				Map<String, String> resPonce = new HashMap<String, String>();
				// OCSP with the same single-entry map rule; DSCSN07 for REVOKED and DSCSN08 for
				// UNKNOWN.
				if(certToBeSigned.isRevokedWSCheckStatus()==false){		
					
					resPonce = ocspVal.checkOcspStatus(certToBeSigned, dateFromServer.parse(httpReq.getServerDate()));
					for (Map.Entry<String, String> entry : resPonce.entrySet()) {
						resStatus = entry.getKey();
						ocspResp = entry.getValue();
				        
				    }
					if(resStatus.equals("REVOKED")){
						signResp.setStatus("0");
						signResp.setMsg("DSCSN07 : CRL validation failed. The selected certificate is revoked by the CA.");
						logger.info("DSCSN07 : CRL validation failed. The selected certificate is revoked by the CA.");
						signResp.setOcspResponse(ocspResp);
						result = XmlUtil.sign2(XmlUtil.marshal(XmlSignResponse.class, signResp));
						return result;
					}else if (resStatus.equals("UNKNOWN")){
						signResp.setStatus("0");
						signResp.setMsg("DSCSN08 : CRL validation failed. Responder does not know the status of the certificate.");
						logger.info("DSCSN08 : CRL validation failed. Responder does not know the status of the certificate.");
						signResp.setOcspResponse(ocspResp);
						result = XmlUtil.sign2(XmlUtil.marshal(XmlSignResponse.class, signResp));
						return result;
					}			
				}
				
				
				
				
				
				Date signStart = new Date();
				logger.info("Successfully read the certificate at " + new Date() +" . " + (new Date().getTime()- signStart.getTime()) + " taken ");
	  
				logger.info("XML Content Signing Started at " + new Date() +" . " + (new Date().getTime()- signStart.getTime()) + " taken ");
				String signedXml = null;
				
			
				try {
					logger.info("going to sign XML content.");
					// The request text is Base64-decoded back to the XML bytes; the signing helper
					// receives those bytes and the certificate.
					signedXml = XmlSignatureUtil.signXmlWithCertificate(Base64.decodeBase64(contentToSign), certToBeSigned);
					logger.info("XML content hash signing completed.");

					
					signResp.setStatus("1");
					signResp.setSignedXml(signedXml);
					
				   
					   // crlResp is compared only when the flag is true, and the CRL form pairs
					   // chain level i with the request's i-th revocation entry.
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
								    // OCSP form: every level without distribution point, plus
								    // map.get("GOOD"), null when absent.
								    signResp.setOcspResponse(resPonce.get("GOOD"));
					   	    }

					
					
					// The success response is marshalled but not passed through sign2, unlike the
					// failure responses built before signing.
					result = XmlUtil.marshal(XmlSignResponse.class, signResp);
					logger.info("Note/Content signing has been completed.");
					return result;
				
				} catch (DSCException e) {
					//	Some error has been occured while singing
					//	the content.
					signResp.setStatus("0");
					// Only DSCException from the signing helper is caught here; other exceptions
					// reach the outer catch as DSCSN12.
					signResp.setMsg("DSCSN09 : " + e.getMessage());
					logger.error("DSCSN09 : " + e.getMessage(), e);
					result = XmlUtil.marshal(XmlSignResponse.class, signResp);
					return result;
				}
				
			}
		}	
	    }
	    else {
	    	signResp.setStatus("0");
			signResp.setMsg("DSCSN10 : Xml Signature Verification Failed. ");
			logger.info("DSCSN10 : Xml Signature Verification Failed.");
			// The signature-failure response is also returned marshalled without sign2.
			return XmlUtil.marshal(XmlSignResponse.class, signResp);
	    }
		
		} catch (Exception e) {
			
			e.printStackTrace();
			//	Checking whether error message containing 'cancelled'.
			//	If yes, action will be send to client machine.
			if(e.getMessage() != null && e.getMessage().startsWith("The action was cancelled")){
				signResp.setStatus("0");
				signResp.setMsg("DSCSN11 : The action was cancelled by the user. ");
				logger.error("DSCSN11 : The action was cancelled by the user.");
				
				String signedXml = null;
				try {
					signedXml = XmlUtil.sign2(XmlUtil.marshal(XmlSignResponse.class, signResp));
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
					signedXml = XmlUtil.sign2(XmlUtil.marshal(XmlSignResponse.class, signResp));
				} catch (Exception  ex) {
					logger.error(ex.getMessage(), ex);
				}
				return signedXml;
			}
		}
		finally {
			try {
				// Releases the keystore on every exit.
				DscSignatureUtil.resetKeyStore();
			} catch (DSCException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Lists the certificates on plugged tokens through the token manager: reloadCertificates
	 * refreshes the static certCache and each certificate becomes a CertificateDetails entry.
	 * Certificates with a chain of three or more also get one RevocationRequest per level, which
	 * the client can use to fetch CRLs. Errors carry a code and text split from a "code::text"
	 * exception message.
	 */
	@Override
	public String getDscContentList() {
		String retVal = null;
		CertListResponse xmlResp = new CertListResponse();
		try {
			// On a failed reload this is the previous cache, possibly null, which the next test
			// treats like an empty list and answers with DSC-01.
			List<DSCertificate> certs = reloadCertificates();
			if (certs != null && certs.size() > 0) {
				for (int i = 0; i < certs.size(); i++) {
					CertListResponse.CertificateDetails cd = new CertListResponse.CertificateDetails();
					cd.setSerialNumber(NetworkUtil.orEmpty(String.valueOf(certs.get(i).getSerialNumber())));
					cd.setCdpPoint(NetworkUtil.orEmpty(certs.get(i).getCdpPoint()));
	                cd.setCertType(NetworkUtil.orEmpty(certs.get(i).getUsageDescription()));
					cd.setIssuedTo(NetworkUtil.orEmpty(certs.get(i).getIssuedTo()));
					cd.setIssuedBy(NetworkUtil.orEmpty(certs.get(i).getIssuer()));
					// notAfter is the Date's default text form here, not the day-month-year
					// pattern used in registration.
					cd.setNotAfter(NetworkUtil.orEmpty(String.valueOf(certs.get(i).getNotAfter())));

					// A missing chain or fewer than three entries marks the entry as having no
					// chain; it is still listed, with an explanatory message and no revocation
					// requests.
					if (certs.get(i).getCertChain() == null || certs.get(i).getCertChain().length <= 2) {
						
						log.info("Certificate chain not found for " + cd.getSerialNumber());
						cd.setContainChain(false);
						cd.setMsg("Certificate chain not found for this certificate.");
					} else {
						cd.setContainChain(true);
			
						List<RevocationRequest> listRevReq = new ArrayList<RevocationRequest>();
						// Levels are numbered from 0 in chain order; each request takes the first
						// distribution point of its level and the level's decimal serial.
						for (int k = 0; k < certs.get(i).getCertChain().length; k++) {
							RevocationRequest revReq = new RevocationRequest();
							revReq.setCertLevel(NetworkUtil.orEmpty(String.valueOf(k)));	
							revReq.setCdpPoint(NetworkUtil.orEmpty(DscTokenManager.getCrlDistributionPoints(certs.get(i).getCertChain()[k]).get(0)));		
							revReq.setSerialNumber(NetworkUtil.orEmpty(String.valueOf(certs.get(i).getCertChain()[k].getSerialNumber())));
							listRevReq.add(revReq);
						}
						Revocation rev=new Revocation();
						// On macOS or other Unix systems the token entries read by fileOperation
						// are attached as a TokenList; on other systems the token list is not set.
						if (OSValidator.isMac() || OSValidator.isUnix())
						{
							List <Revocation.TokenList.TokenInfo> tokenKeyTokenValue=fileOperation.readNewToken();
							Revocation.TokenList tL=new Revocation.TokenList();
							tL.setTokenInfoList(tokenKeyTokenValue);
							rev.setTokenList(tL);
						}
						rev.setRevReq(listRevReq);
						cd.setRevocation(rev);
						
					}
					xmlResp.getCertificates().add(cd);
					// Status and message are set on every pass, and the whole response is
					// marshalled and signed again each time, so the value kept is the one from the
					// last pass, which holds all entries.
					xmlResp.setStatus("1");
					xmlResp.setMsg("Plugged DSC(s) list has been returned.");
					retVal = XmlUtil.sign2(XmlUtil.marshalToXml(CertListResponse.class, xmlResp));
				}
			} else {
				xmlResp.setStatus("0");
				xmlResp.setMsg("No Certificate Found.");
				xmlResp.setErrorCode("DSC-01");
				retVal = XmlUtil.sign2(XmlUtil.marshalToXml(CertListResponse.class, xmlResp));
			}

		} catch (Exception e) {
			e.printStackTrace();
			xmlResp.setStatus("0");
			// A message such as "DSC-39::Some unknown error occurred." splits into code DSC-39 and
			// that text; a message without "::" is replaced by this default, and only the first
			// two pieces are used if there are more.
			String s = e.getMessage() != null && e.getMessage().contains("::") ? e.getMessage() : "DSC-39::Some unknown error occurred.";
			xmlResp.setMsg(s.split("::")[1]);
			xmlResp.setErrorCode(s.split("::")[0]);
			try {
				retVal = XmlUtil.sign2(XmlUtil.marshalToXml(CertListResponse.class, xmlResp));
			} catch (Exception e1) {
				log.debug(e1.getMessage(), e1);
			}
		}

		// null only when signing the error response also failed.
		return retVal;
	}
	
	/**
	 * Returns the Base64 of the certificate's DER encoding with no PEM header or footer;
	 * getPublicCertFromString turns such a string back into a certificate.
	 */
	@Override
	public String getX509CertAsString(X509Certificate certificate) throws CertificateEncodingException {
		StringBuilder builder = new StringBuilder();
		byte[] pub = certificate.getEncoded();
		builder.append(org.apache.commons.codec.binary.Base64.encodeBase64String(pub));
		return builder.toString();
	}

	@Override
	public Certificate getPublicCertFromString(String certString) throws InvalidKeySpecException, IOException, NoSuchAlgorithmException, CertificateException {
		// Decodes the Base64 and parses the bytes with the standard X.509 CertificateFactory;
		// bytes that are not a certificate make generateCertificate throw CertificateException.
		byte[] dec = org.apache.commons.codec.binary.Base64.decodeBase64(certString);
		ByteArrayInputStream inputStream = new ByteArrayInputStream(dec);
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		return (X509Certificate) factory.generateCertificate(inputStream);
	}
	
	/**
	 * Parses the bytes as PKCS#7, takes the certificate at index 0 of its certificate list, and
	 * wraps its Base64 DER between PEM BEGIN and END lines. Any failure, including a structure
	 * with no certificates, is printed and null is returned.
	 */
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
	@Override
	public String getRevocationStatus(Revocation revocationResp) {
		logger.info("getting revocation status");
		StringBuilder revStatus= new StringBuilder("");
		boolean flag = false;
		// A null argument skips everything and returns the empty string.
		if(revocationResp != null){
			RevocationResponse revocation = null;
			List<RevocationResponse> revocationList = revocationResp.getRevResp();
			// Each code is prepended, so the string lists levels in reverse order: levels "001",
			// "005", "003" build "001$", then "005$001$", then "003$005$001$". Two of the three
			// are 001 or 005, fewer than the three levels, so that joined string is returned.
			for(int i=0;i<revocationList.size();i++){
				revocation= revocationList.get(i);
				// A "002" at any level stops the loop and decides the result whatever earlier
				// levels said; getRevokedStatus must be non-null on each entry, because equals is
				// called on it.
				if(revocation.getRevokedStatus().equals("002")){
					flag = true;
					break;
				}
				else{
					revStatus = new StringBuilder(revocation.getRevokedStatus()).append("$").append(revStatus);
				}
			}
			// split drops the empty piece after the final "$", so only real codes are counted:
			// levels "001", "001" build "001$001$", count 2, equal to the list size, giving "001".
			// An empty list counts 0 against size 0 and also gives "001".
			int validCertificates = countOccurences(revStatus.toString(), "001") + countOccurences(revStatus.toString(), "005");
			if(flag){
				revStatus = new StringBuilder("002");
			}else{
				if(validCertificates == revocationList.size()){
					revStatus = new StringBuilder("001");
				}
			}
		}
		return revStatus.toString();
	}

	/**
	 * Splits on a literal "$" (escaped because split takes a regular expression) and counts exact
	 * matches only, so "0010" is not counted as "001".
	 */
	private static int countOccurences(String userRevocationStatus, String key) {
        int occurrences = 0;
        String[] statusArray = userRevocationStatus.split("\\$");
        for (int i = 0; i < statusArray.length; i++) {
        	if(statusArray[i].equals(key)){
        		occurrences = occurrences+1;
        	}
        }
        return occurrences;
    }
	/**
	 * Fetches DSC(s) plugged in the system.
	 * 
	 * @param locale
	 * @return
	 * @throws XMLException
	 */
	@Override
	public String getDscContentList(Locale locale) throws XMLException {
		// Builds the same certificate list as the no-argument overload but reads through DSCUtil,
		// adds the hex serial and each level's Base64 certificate to its revocation request, and
		// reports errors as a localized DSCError instead of a code and text pair. It marshals with
		// marshallOjectToXml and signs with XmlUtil.sign rather than marshalToXml and sign2.
		String certListResp = null;
		CertListResponse certificates = new CertListResponse();
		try {			
			List<DSCertificate> certificateList = getAllCertificates();
			if (certificateList != null && certificateList.size() > 0) {
				for (int i = 0; i < certificateList.size(); i++) {
					CertListResponse.CertificateDetails certificate = new CertListResponse.CertificateDetails();
					certificate.setSerialNumber(certificateList.get(i).getSerialNumber());
					// BigInteger.toString(16) gives lowercase hex without leading zeros, so serial
					// 255 becomes "ff".
					certificate.setSerialNumberHex(certificateList.get(i).getSerialNumber().toString(16));
					certificate.setCdpPoint(NetworkUtil.orEmpty(certificateList.get(i).getCdpPoint()));
					certificate.setCertType(NetworkUtil.orEmpty(certificateList.get(i).getUsageDescription()));
					certificate.setIssuedTo(NetworkUtil.orEmpty(certificateList.get(i).getIssuedTo()));
					certificate.setIssuedBy(NetworkUtil.orEmpty(certificateList.get(i).getIssuer()));
					certificate.setNotAfter(NetworkUtil.orEmpty(String.valueOf(certificateList.get(i).getNotAfter())));
					// The same rule of at least three chain entries decides whether revocation
					// requests are built.
					if (certificateList.get(i).getCertChain() != null && certificateList.get(i).getCertChain().length > 2) {
						certificate.setContainChain(true);
						ArrayList<RevocationRequest> revocationRequest = new ArrayList<RevocationRequest>();
						for (int j = 0; j < certificateList.get(i).getCertChain().length; j++) {
							RevocationRequest revReq = new RevocationRequest();
							revReq.setCertLevel(NetworkUtil.orEmpty(String.valueOf(j)));
							revReq.setCdpPoint(NetworkUtil.orEmpty(DSCUtil.getCDP(certificateList.get(i).getCertChain()[j]).get(0)));
							revReq.setSerialNumber(NetworkUtil.orEmpty(String.valueOf(certificateList.get(i).getCertChain()[j].getSerialNumber())));
							// Each level also carries its own certificate as Base64, which the
							// no-argument overload does not send.
							revReq.setCertificate(NetworkUtil.orEmpty(Base64.encodeBase64String(certificateList.get(i).getCertChain()[j].getEncoded())));
							revocationRequest.add(revReq);
						}
						Revocation revocation = new Revocation();
						if (OSValidator.isMac() || OSValidator.isUnix()) {
							List<Revocation.TokenList.TokenInfo> newTokenList = fileOperation.readNewToken();
							Revocation.TokenList tokenList = new Revocation.TokenList();
							tokenList.setTokenInfoList(newTokenList);
						    revocation.setTokenList(tokenList);
						}
						revocation.setRevReq(revocationRequest);
						certificate.setRevocation(revocation);
					} else {
						logger.info("Certificate chain not found for " + certificate.getSerialNumber());
						certificate.setContainChain(false);
					}
					certificates.getCertificates().add(certificate);
					certificates.setStatus("1");
					certificates.setMsg("Plugged DSC(s) list has been returned.");
					logger.info("Plugged DSC(s) list has been returned." + " Total Certifcates = "+certificates.getCertificates().size());
					// As in the no-argument overload, the response is marshalled and signed on
					// every pass, and the last pass holds every entry.
					certListResp = XmlUtil.sign(XmlUtil.marshallOjectToXml(CertListResponse.class, certificates));
				}
			} else {
				certificates.setStatus("0");
				// No certificates: the English text comes from DscConstants.LOCALIZER_ENG, while
				// the user text and the code come from messageSource in the caller's locale, all
				// under the dscu-02 keys.
				DSCError dscError = new DSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-02.msg"),
						messageSource.getMessage("dsc.dscu-02.msg", null, locale), ErrorType.USER,
						messageSource.getMessage("dsc.dscu-02.code", null, locale));
				certificates.setDscError(dscError);
				certListResp = XmlUtil.sign(XmlUtil.marshallOjectToXml(CertListResponse.class, certificates));
			}
		} catch (InvalidPasswordException | CryptoDeviceException | LibraryConfigurationException | SigningInterruptedException e) {

			// The message must start with an error code followed by ":"; a message "ABC-1: text"
			// gives the key dsc.abc-1.msg for both texts and the code ABC-1. A null message makes
			// this line throw NullPointerException, which leaves the method because it arises
			// inside the catch clause.
			String errorCode = e.getMessage().split(":")[0].trim().toLowerCase();
			String desc = DscConstants.LOCALIZER_ENG.getMessage("dsc."+errorCode+".msg");
			logger.debug(desc,e);
			DSCError dscError = new DSCError(desc,messageSource.getMessage("dsc."+errorCode+".msg", null, locale),
					ErrorType.USER, errorCode.toUpperCase());
			certificates.setStatus("0");
			certificates.setDscError(dscError);
			// On error the list is replaced with an empty one and msg is cleared, so the response
			// carries status 0 and the DSCError alone.
			certificates.setCertificates(Collections.emptyList());
			certificates.setMsg(null);
			certListResp = XmlUtil.sign(XmlUtil.marshallOjectToXml(CertListResponse.class, certificates));
		} catch (CertificateEncodingException | DSCAppException e) {
			// Encoding and application errors use the exception text as the English description
			// and the dscu-01 keys for the user text and code; the general catch below does the
			// same.
			DSCError dscError = new DSCError(e.getMessage(),
					messageSource.getMessage("dsc.dscu-01.msg", null, locale), ErrorType.USER,
					DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code"));
			certificates.setDscError(dscError);
			certificates.setStatus("0");
			certificates.setCertificates(Collections.emptyList());
			certificates.setMsg(null);
			certListResp = XmlUtil.sign(XmlUtil.marshallOjectToXml(CertListResponse.class, certificates));
			logger.debug(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code")+" : "+e.getMessage(), e);
		} catch (Exception e) {
			DSCError dscError = new DSCError(e.getMessage(),
					messageSource.getMessage("dsc.dscu-01.msg", null, locale), ErrorType.USER,
					DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code"));
			certificates.setDscError(dscError);
			certificates.setStatus("0");
			certificates.setCertificates(Collections.emptyList());
			certificates.setMsg(null);
			certListResp = XmlUtil.sign(XmlUtil.marshallOjectToXml(CertListResponse.class, certificates));
			logger.debug(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code")+" : "+e.getMessage(), e);
			System.out.println(certListResp);
		}
		return certListResp;
	}
	
	/**
	 * Returns the plain CertificateDetails list for one named token, without revocation requests
	 * and without marshalling or signing. The keystore is opened and destroyed inside
	 * getAllCertificates(tokenName, tokenPath), and its exceptions pass to the caller unchanged.
	 */
	@Override
	public List<CertListResponse.CertificateDetails> getDscContentList(String tokenName, String tokenPath) throws InvalidPasswordException, CryptoDeviceException, LibraryConfigurationException, SigningInterruptedException, DSCAppException {
			List<CertListResponse.CertificateDetails> certList=new ArrayList<CertListResponse.CertificateDetails>();
			List<DSCertificate> certificateList = getAllCertificates(tokenName, tokenPath);
			if (certificateList != null && certificateList.size() > 0) {
				for (int i = 0; i < certificateList.size(); i++) {
					CertListResponse.CertificateDetails certificate = new CertListResponse.CertificateDetails();
					certificate.setSerialNumber(certificateList.get(i).getSerialNumber());
					certificate.setSerialNumberHex(certificateList.get(i).getSerialNumber().toString(16));
					certificate.setCdpPoint(NetworkUtil.orEmpty(certificateList.get(i).getCdpPoint()));
					certificate.setCertType(NetworkUtil.orEmpty(certificateList.get(i).getUsageDescription()));
					certificate.setIssuedTo(NetworkUtil.orEmpty(certificateList.get(i).getIssuedTo()));
					certificate.setIssuedBy(NetworkUtil.orEmpty(certificateList.get(i).getIssuer()));
					certificate.setNotAfter(NetworkUtil.orEmpty(String.valueOf(certificateList.get(i).getNotAfter())));
					// Only the containChain flag records the chain rule here; nothing else about
					// the chain is returned.
					if (certificateList.get(i).getCertChain() != null && certificateList.get(i).getCertChain().length > 2) {
						certificate.setContainChain(true);
					} else {
						logger.info("Certificate chain not found for " + certificate.getSerialNumber());
						certificate.setContainChain(false);
					}
					certList.add(certificate);
				}
				return certList;
			}else{
				Collections.emptyList();
			}	
		// With no certificates, the empty certList created at the top is returned.
		return certList;
	}
	
	/**
	 * Validates the signing certificate and signed packets sent in
	 * dscRequestXml. If any XML marshalling/unmarshalling exceptions occur,
	 * throw back the exceptions. Otherwise if any business/technical errors
	 * occur during sign operation then return the errors back to Web client. If
	 * there is no error then sign the data and generate signed response and
	 * send the XML back to Web Client.
	 * 
	 * @param dscRequestXml
	 *            - dsc request XML
	 * @param locale
	 *            - locale of browser for getting localized message.
	 * 
	 * @return sign data response
	 * @throws XMLException
	 *             - XML marshalling or unmarshalling exception
	 */
	@Override
	public String validateAndSign(String dscRequestXml, Locale locale) throws XMLException {

		DSCResponse dscResponse = new DSCResponse();

		try {

			// The request arrives Base64-encoded and is decoded with the platform default charset
			// before any check.
			String decodedReq = new String(Base64.decodeBase64(dscRequestXml));

			// Input checks run first and certificate checks only when they pass; a failing
			// ValidationModel already holds its own response XML, returned unchanged. The
			// certificate model also supplies the selected certificate and OCSP chain that
			// signData uses.
			ValidationModel inputValidation = validator.validateInput(decodedReq, locale);
			if (!inputValidation.isHasError()) {
				ValidationModel certValidation = validator.validateCert(decodedReq, locale);
				if (!certValidation.isHasError()) {
					return signData(certValidation, decodedReq);
				} else {
					// return back error XML
					return certValidation.getDscResponseXml();
				}
			} else {
				// return back error XML
				return inputValidation.getDscResponseXml();
			}

		} catch (XMLException e) {
			e.printStackTrace();
			// XML errors are the one kind rethrown to the caller; the other caught exceptions
			// become a signed DSCResponse with status 0, except the one below.
			throw e;

		} catch (CertificateEncodingException e) {
			// A CertificateEncodingException is only printed; control then falls through to the
			// final return null.
			e.printStackTrace();
		} catch (DSCUserException e) {

			// Same "code:" prefix parsing as getDscContentList(Locale), but the code comes from
			// the LOCALIZER_ENG ".code" key instead of the upper-cased prefix.
			String errorCode = e.getMessage().split(":")[0].trim().toLowerCase();
			String desc = DscConstants.LOCALIZER_ENG.getMessage("dsc."+errorCode+".msg");
			logger.debug(desc,e);
			DSCError dscError = new DSCError(desc,messageSource.getMessage("dsc."+errorCode+".msg", null, locale),
					ErrorType.USER,DscConstants.LOCALIZER_ENG.getMessage("dsc."+errorCode+".code"));

			dscResponse.setDscError(dscError);

			dscResponse.setStatus("0");

			return XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
		} catch (UnsupportedEncodingException | DSCAppException  e) {
			logger.debug(e.getMessage(), e);
			DSCError dscError = new DSCError(e.getMessage(),
					messageSource.getMessage("dsc.dscu-01.msg", null, locale), ErrorType.USER,
					DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code"));
			dscResponse.setDscError(dscError);
			dscResponse.setStatus("0");

			return XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
		} catch (Exception e) {
			logger.debug(e.getMessage(), e);
			DSCError dscError = new DSCError(e.getMessage(),
					messageSource.getMessage("dsc.dscu-01.msg", null, locale), ErrorType.USER,
					DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code"));

			dscResponse.setDscError(dscError);
			dscResponse.setStatus("0");

			return XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
		}
		return null;
	}

	/**
	 * Signs the request contents with the certificate chosen by the validator, through SigningUtil
	 * with the request's purpose and server date, then builds the chain section. The decoded
	 * request is unmarshalled here a second time, after the validator has read it.
	 */
	private String signData(ValidationModel validationModel, String dscRequestXml) throws DateException,
			CertificateNotFoundException, UnsupportedEncodingException, DSCAppException, CertificateEncodingException {

		DSCResponse dscResponse = new DSCResponse();
		List<DSCResponse.PKCS7Signatures.PKCS7Signature> docSigList = null;
		String purpose = null;

		// unmarshal
		DSCRequest dscRequest = (DSCRequest) XmlUtil.unmarshalXmlToObject(DSCRequest.class, dscRequestXml);
		purpose = dscRequest.getPurpose();

		DSCertificate certSelected = validationModel.getCertSelected();
		logger.info("going to sign.");
		docSigList = SigningUtil.sign(dscRequest.getContentsToSign().getContentList(), certSelected, purpose,
				dscRequest.getServerDate());

		logger.info("signed pkcs7 response has been generated.");
		DSCResponse.PKCS7Signatures signatures = new DSCResponse.PKCS7Signatures();
		signatures.setPkcs7Signatures(docSigList);
		dscResponse.setPKCS7Signatures(signatures);
		// Status 1 is set before the chain is built; if building the chain throws, validateAndSign
		// catches it and answers with an error response instead.
		dscResponse.setStatus("1");

		// Setting chain certificates: the CRL answers of the request when the validation took them
		// (status 001), else the OCSP answers the validation got
		if (dscRequest.getRevocationType().equals("CRL") && dscRequest.getRevocationStatus().equals("001")) {

			// Reached only when the revocation type is "CRL" and the status "001"; both fields
			// must be non-null, because equals is called on them, and a NullPointerException goes
			// to validateAndSign's general catch.
			dscResponse.setRevocationType("CRL");
			ChainCertificates chainCertificates = new ChainCertificates();

			List<ChainCertificates.CertificateDetail> cetDetails = chainCertificates.getChainCerts();

			// Level i is paired with the request's i-th revocation entry as in the other methods;
			// each detail carries the CRL digest the client sent, not the CRL file content.
			for (int i = 0; i < certSelected.getCertChain().length; i++) {

				if (certSelected.getCertChain()[i].getSerialNumber()
						.equals(new BigInteger(dscRequest.getRevResp().getRevResp().get(i).getSerialNumber()))) {

					ChainCertificates.CertificateDetail certDetail = new ChainCertificates.CertificateDetail();
					certDetail.setSerialNumber(NetworkUtil.orEmpty(certSelected.getCertChain()[i].getSerialNumber().toString()));
					certDetail.setCdpPoint(NetworkUtil.orEmpty(DSCUtil.getCDP(certSelected.getCertChain()[i]).get(0)));
					certDetail.setCertContent(NetworkUtil.orEmpty(Base64.encodeBase64String(certSelected.getCertChain()[i].getEncoded())));
					certDetail.setCdpPoint(NetworkUtil.orEmpty(DSCUtil.getCDP(certSelected.getCertChain()[i]).get(0)));
					certDetail.setCertLevel(NetworkUtil.orEmpty(String.valueOf(i)));
					certDetail.setCrlFileName(NetworkUtil.orEmpty(dscRequest.getRevResp().getRevResp().get(i).getCrlFileName()));
					logger.info("CRL Web Service response : " + dscRequest.getRevocationStatus());
					certDetail.setCrlDigest(dscRequest.getRevResp().getRevResp().get(i).getCrlDigest());
					cetDetails.add(certDetail);
				}
			}
			dscResponse.setChainCerts(chainCertificates);
		} else {
			dscResponse.setRevocationType("OCSP");
			// Otherwise the chain the validator built during its OCSP check is sent unchanged.
			dscResponse.setChainCerts(validationModel.getChainCertificates());
		}

		String dscReponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));

		logger.info("Signing process has been completed.");
		return dscReponseXml;
	}

	/**
	 * Adds the named token, reads all certificates into the static certCache and resets the
	 * keystore. A DSCException is logged and rethrown, and because the reset sits inside the try,
	 * it is skipped in that case.
	 */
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
	
	/**
	 * Reloads the keystore and refreshes certCache; on DSCException it logs and returns the
	 * previous cache, null if no read has succeeded yet. No reset follows here.
	 */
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
	

	/**
	 * Same counting as countOccurences: "001$003$001$" searched for "001" gives 2.
	 */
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

	/**
	 * Handles every purpose in one flow driven by the request's purpose, matched
	 * case-insensitively against REGISTRATION, SIGNING and AUTHENTICATION, and signs the content
	 * list with SigningUtil. Errors set an errorCode such as DSC-02 to DSC-17, or the code from a
	 * "code::text" exception. It uses certManager and the selectedCertificate field, checks dates
	 * before chain length, and has no finally step resetting the keystore.
	 */
	@Override
	public String validateDscResquest(String xml) {
		String resp = null;
		Object signature = null;
		Object objP7 = null;
		// Taken at entry and passed with the server date to isValidClientMachineDate.
		Date currentClientDate = new Date();
		DSCResponse xmlResp = new DSCResponse();
		xmlResp.setIP(NetworkUtil.getIpAddresses());
		xmlResp.setMAC(NetworkUtil.getMacAddresses());
		log.info("Before request xml validation.");
		try {
			// A failing signature returns before the transaction id is read, so this response
			// carries none.
			boolean isSigned = XmlUtil.validateSignature(xml);
			if (!isSigned) {
				xmlResp.setStatus("0");
				xmlResp.setMsg("DSC : Xml Signature Verification Failed. ");
				log.info("DSC : Xml Signature Verification Failed.");
				return resp = XmlUtil.sign2(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
			}
			DSCRequest dscReq = (DSCRequest) XmlUtil.unmarshalFromXml(DSCRequest.class, xml);
			String purpose = dscReq.getPurpose();
	
			// Echoing the transaction id before the remaining checks lets every later response,
			// success or error, carry it.
			if(dscReq.getTransactionId() != null) {
				xmlResp.setTransactionId(dscReq.getTransactionId());
			}
			
			// Purpose is required first because later messages and log lines are built from it.
			if (purpose == null || "".equals(purpose.trim())) {
				xmlResp.setStatus("0");
				xmlResp.setMsg("DSC-02:Purpose is not defined in request.");
				xmlResp.setErrorCode("DSC-02");
				log.info("DSC : Purpose is not defined in request.");
				return resp = XmlUtil.sign2(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
			}

			if (dscReq.getSerialNumber() == null || "".equals(dscReq.getSerialNumber().trim())) {
				xmlResp.setStatus("0");
				xmlResp.setMsg("Serial number not found in request.");
				xmlResp.setErrorCode("DSC-03");
				log.info("DSC-" + purpose.toUpperCase() + " : Serial number not found in request.");
				return resp = XmlUtil.sign2(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
			}
			if (dscReq.getServerDate() == null || "".equals(dscReq.getServerDate().trim())) {
				xmlResp.setStatus("0");
				xmlResp.setMsg("Server Date not found in request.");
				xmlResp.setErrorCode("DSC-04");
				log.info("DSC-" + purpose.toUpperCase() + " : Server Date not found in request.");
				return resp = XmlUtil.sign2(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
			}
			BigInteger serialNumber = new BigInteger(dscReq.getSerialNumber());
			try {
				// The lookup uses reloadKeyStore rather than initKeyStore; a DSCException message
				// in "code::text" form is split into errorCode and msg, otherwise DSC-39 is used.
				certManager.reloadKeyStore();
				selectedCertificate = DscTokenManager.findCertificateBySerial(serialNumber);
			} catch (DSCException e) {
				xmlResp.setStatus("0");
				String s = e.getMessage() != null && e.getMessage().contains("::") ? e.getMessage() : "DSC-39::Some unknown error occurred.";
				xmlResp.setMsg(s.split("::")[1]);
				xmlResp.setErrorCode(s.split("::")[0]);
				log.debug("DSC-" + purpose.toUpperCase()
						+ " : Some Error has been occured while getting certificate.", e);
				return resp = XmlUtil.sign2(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
			}
			if (selectedCertificate == null) {
				xmlResp.setStatus("0");
				// The message holds the two characters backslash and n where the log line holds
				// real line breaks.
				xmlResp.setMsg(purpose.toUpperCase() + " failed due to client certificate initialization error due to one of the following reasons:\\n1. No DSC is plugged in the system.\\n2. The plugged DSC is not matching with the registered DSC.\\n4.The system has been restarted after installation of DSC driver.");
				xmlResp.setErrorCode("DSC-06");
				log.info("DSC-" + purpose.toUpperCase() + " : " + purpose.substring(0, 1).toUpperCase()
						+ purpose.substring(1).toLowerCase()
						+ " failed due to client certificate initialization error due to one of the following reasons:\n\n 1. No DSC is plugged in the system.\n2. The plugged DSC is not matching with the registered DSC.\n3.The plugged DSC already has been revoked.\n4.The system has been restarted after installation of DSC driver.");
				return resp = XmlUtil.sign2(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
			}

			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
			if (!selectedCertificate.isValid(sdf.parse(dscReq.getServerDate()))) {
				xmlResp.setStatus("0");
				xmlResp.setMsg(
						"The selected certificate is not valid any more. Check your system date and certificate validity.");
				xmlResp.setErrorCode("DSC-08");
				log.info("DSC-" + purpose.toUpperCase()
						+ " : The selected certificate is not valid any more.Check your system date and certificate validity.");
				return resp = XmlUtil.sign2(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
			}
			// The client date check runs after validity and before the chain length test, the
			// reverse of the older methods.
			if (!selectedCertificate.isValidClientMachineDate(sdf.parse(dscReq.getServerDate()),
					currentClientDate)) {
				xmlResp.setStatus("0");
				xmlResp.setMsg("DSC-" + purpose.toUpperCase() + " : System date is not valid. Kindly check system date.");
				xmlResp.setErrorCode("DSC-05");
				log.info("DSC-" + purpose.toUpperCase() + " : System date is not valid. Kindly check system date. SERVER DATE: "+sdf.parse(dscReq.getServerDate()));
				return resp = XmlUtil.sign2(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
			}

			// Fewer than three chain entries fail with DSC-07.
			if (selectedCertificate.getCertChain().length <= 2) {
				xmlResp.setStatus("0");
				xmlResp.setMsg("Selected certificate chain is not found.");
				xmlResp.setErrorCode("DSC-07");
				log.info("DSC-" + purpose.toUpperCase() + " : Selected certificate chain is not found.");
				return resp = XmlUtil.sign2(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
			}
			if (selectedCertificate.getPublicKey() == null || selectedCertificate.getPrivateKey() == null) {
				xmlResp.setStatus("0");
				xmlResp.setMsg("The certificate inserted is not valid for " + purpose.toLowerCase()
						+ ".\n One of the certificate keys are missing.");
				xmlResp.setErrorCode("DSC-09");
				log.info("DSC-" + purpose.toUpperCase() + " : The certificate inserted is not valid for "
						+ purpose.toLowerCase() + ".\n One of the certificate keys are missing.");
				return resp = XmlUtil.sign2(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
			}
			// A null or empty content list is refused with a code chosen by purpose: DSC-10
			// registration, DSC-11 signing, DSC-12 authentication; any other purpose leaves both
			// msg and errorCode unset. A missing ContentsToSign element throws here and goes to
			// the outer catch.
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
				return resp = XmlUtil.sign2(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
			} else {
				// check if the certificate is valid for the given purpose and test it.
				log.info("System is checking signing capabilities for the selected certificate ["
						+ selectedCertificate.getSerialNumber() + "] Usage [" + selectedCertificate.getUsageType()
						+ "] Description [" + selectedCertificate.getUsageDescription() + "]");
			}

			// Only registration runs the sign-and-verify round trip with the certificate's own key
			// pair.
			if (purpose.equalsIgnoreCase("REGISTRATION")) {
				boolean isCertValid = DscTokenManager.testSignatureRoundTrip(selectedCertificate.getSigAlgName(),
						selectedCertificate.getPrivateKey(), selectedCertificate.getPublicKey());
				if (!isCertValid) {
					xmlResp.setStatus("0");
					xmlResp.setMsg("The selected certificate is not valid for signing.");
					xmlResp.setErrorCode("DSC-13");
					log.info("DSC-" + purpose.toUpperCase() + " : The selected certificate is not valid for signing.");
					return resp = XmlUtil.sign2(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
				}
			}
			
			// check the revocation status from the CRL web service response, if the request carries one
			String revStatus = null;
			if(dscReq.getRevResp() != null) {
				revStatus = getRevocationStatus(dscReq.getRevResp()); 
				log.info("Updating Token Status  "+dscReq.getRevResp().getStatus());			
				// With a CRL answer present, the token status the client sent is stored through
				// fileOperation before the verdict is applied, even when the verdict then ends the
				// request.
				fileOperation.updateTokenStatus(dscReq.getRevResp().getStatus());					
				log.info("CRL Web service response = "+revStatus);
				// Same CRL verdict handling as the older methods; "002" returns DSC-14 with the
				// revocation block echoed back.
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
						return resp = XmlUtil.sign2(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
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
				// OCSP runs while the CRL flag is false; as in the older methods the last map
				// entry wins, and ocspStatus is dereferenced next, so the map needs at least one
				// entry.
				revResp = ocspObj.checkOcspStatus(selectedCertificate, sdf.parse(dscReq.getServerDate()));// if status is not revoke by web service
				Iterator it = revResp.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry pair = (Map.Entry)it.next();
				
					ocspStatus = (String)pair.getKey();
					ocspResp = (String)pair.getValue();
			
				}
				// REVOKED gives DSC-15 and UNKNOWN DSC-16, each with the OCSP answer attached; any
				// other status continues to signing.
				if(ocspStatus.equals("REVOKED")) {
					xmlResp.setStatus("0");
					xmlResp.setMsg("OCSP validation failed. The selected certificate is revoked by the CA.");
					xmlResp.setErrorCode("DSC-15");
					log.info("DSC-" + purpose.toUpperCase() + " : OCSP validation failed. The selected certificate is revoked by the CA.");
					xmlResp.setOcspResponse(ocspResp);
					return resp = XmlUtil.sign2(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
				}
				else if(ocspStatus.equals("UNKNOWN"))
				{
					xmlResp.setStatus("0");
					xmlResp.setMsg("OCSP validation failed. Responder does not know the status of the certificate.");
					xmlResp.setErrorCode("DSC-16");
					log.info("DSC-" + purpose.toUpperCase() + " : OCSP validation failed. Responder does not know the status of the certificate.");
					xmlResp.setOcspResponse(ocspResp);
					return resp = XmlUtil.sign2(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
				}
				

			}
			List<DSCResponse.PKCS7Signatures.PKCS7Signature> pkcs7SignatureList = null;
			
			
			try {
				log.info("going to sign.");
				// Signs every content item with the certificate, the purpose and the server date,
				// producing one PKCS7Signature per item.
				pkcs7SignatureList = SigningUtil.sign(dscReq.getContentsToSign().getContentList(),
						selectedCertificate, purpose,dscReq.getServerDate());

				log.info("signing completed.");
				DSCResponse.PKCS7Signatures pkcs7Sigs = new DSCResponse.PKCS7Signatures();
				pkcs7Sigs.setPkcs7Signatures(pkcs7SignatureList);

				xmlResp.setPKCS7Signatures(pkcs7Sigs);
				xmlResp.setStatus("1");
				String temp = null;
				// CRL form: level j is paired with the request's j-th revocation entry and carries
				// the distribution point, CRL file name and CRL file content.
				if(selectedCertificate.isRevokedWSCheckStatus() && revStatus.equals("001")){
					ChainCertificates cc=new ChainCertificates(); 
					List<ChainCertificates.CertificateDetail> lcd=cc.getChainCerts();
					
					for(int j=0; j<selectedCertificate.getCertChain().length; j++) {
						if(selectedCertificate.getCertChain()[j].getSerialNumber().equals(new BigInteger(dscReq.getRevResp().getRevResp().get(j).getSerialNumber()))) {
							ChainCertificates.CertificateDetail cd=new ChainCertificates.CertificateDetail();  
							cd.setSerialNumber(NetworkUtil.orEmpty(selectedCertificate.getCertChain()[j].getSerialNumber().toString()));
							cd.setCdpPoint(NetworkUtil.orEmpty(DscTokenManager.getCrlDistributionPoints(selectedCertificate.getCertChain()[j]).get(0)));	
							cd.setCertContent(NetworkUtil.orEmpty(Base64.encodeBase64String(selectedCertificate.getCertChain()[j].getEncoded())));
							cd.setCdpPoint(NetworkUtil.orEmpty(DscTokenManager.getCrlDistributionPoints(selectedCertificate.getCertChain()[j]).get(0)));	
							cd.setCertLevel(NetworkUtil.orEmpty(String.valueOf(j)));	
							cd.setCrlFileName(NetworkUtil.orEmpty(dscReq.getRevResp().getRevResp().get(j).getCrlFileName()));
							cd.setCrlFileContent(NetworkUtil.orEmpty(dscReq.getRevResp().getRevResp().get(j).getCrlFile()));
							lcd.add(cd);
						}
					}
					xmlResp.setChainCerts(cc);	
				}else {						
					ChainCertificates cc=new ChainCertificates(); 
					List<ChainCertificates.CertificateDetail> lcd=cc.getChainCerts();					
					for(int j=0; j<selectedCertificate.getCertChain().length; j++) {
						ChainCertificates.CertificateDetail cd=new ChainCertificates.CertificateDetail();  
						cd.setSerialNumber(NetworkUtil.orEmpty(selectedCertificate.getCertChain()[j].getSerialNumber().toString()));													
						cd.setCertContent(NetworkUtil.orEmpty(Base64.encodeBase64String(selectedCertificate.getCertChain()[j].getEncoded())));
						cd.setCertLevel(NetworkUtil.orEmpty(String.valueOf(j)));
						lcd.add(cd);
					}
					xmlResp.setChainCerts(cc);
					// OCSP form: each level without distribution point, plus the GOOD answer, null
					// when absent.
					xmlResp.setOcspResponse(revResp.get("GOOD"));						
				}
				temp = XmlUtil.sign2(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
				log.info("Signing has been completed.");
				return temp;
			} catch (DSCException e) {
				xmlResp.setStatus("0");
				// A DSCException from signing is reported with its "code::text" split, DSC-39 when
				// the message has no "::".
				String s = e.getMessage() != null && e.getMessage().contains("::") ? e.getMessage() : "DSC-39::Some unknown error occurred.";
				xmlResp.setMsg(s.split("::")[1]);
				xmlResp.setErrorCode(s.split("::")[0]);
				log.debug("DSC-" + purpose.toUpperCase() + " : " + e.getMessage(), e);
				return resp = XmlUtil.sign2(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Same cancellation test as the older methods, answered here with DSC-17.
			if (e.getMessage() != null && e.getMessage().startsWith("The action was cancelled")) {
				xmlResp.setStatus("0");
				xmlResp.setMsg("The action has been cancelled by the user.");
				xmlResp.setErrorCode("DSC-17");
				log.debug("The action was cancelled by the user.");
				try {
					resp = XmlUtil.sign2(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
				} catch (Exception exception) {
					log.debug(exception.getMessage(), exception);
				}
			} else {
				xmlResp.setStatus("0");
				// Any other failure uses the "code::text" split with DSC-39 as default.
				String s = e.getMessage() != null && e.getMessage().contains("::") ? e.getMessage() : "DSC-39::Some unknown error occurred.";
				xmlResp.setMsg(s.split("::")[1]);
				xmlResp.setErrorCode(s.split("::")[0]);
				log.debug("DSC : " + e.getMessage());
				try {
					resp = XmlUtil.sign2(XmlUtil.marshalToXml(DSCResponse.class, xmlResp));
				} catch (Exception exception) {
					log.debug(exception.getMessage(), exception);

				}
			}
		}
		// Only the outer catch reaches this return; resp is null if even the error response could
		// not be signed.
		return resp;
	}

	

	/**
	 * Parses a fixed one-level Revocation sample whose level reports "006" and prints its status:
	 * the level is not "002", and 0 of its 1 level is "001" or "005", so "006$" is printed. The
	 * instance is built with new, so the injected fields are null, which getRevocationStatus never
	 * touches.
	 */
	public static void main(String[] args) throws DSCException {

		String str="<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n<Revocation tokenStatus=\"1\" checkOcsp=\"false\" ocspChecked=\"false\">\r\n    <RevocationResponse serialNumber=\"405826416266382374299233\" certLevel=\"0\" revokedStatus=\"006\" revokedMsg=\"CDP_POINT_NOT_FOUND\" cdpPoint=\"\">\r\n        <CrlFileName></CrlFileName>\r\n        <CrlFile></CrlFile>\r\n    </RevocationResponse>\r\n</Revocation>";
		Revocation revocation = (Revocation) XmlUtil.unmarshal(Revocation.class, str);
		DscServiceImpl impl = new DscServiceImpl();
		System.out.println(impl.getRevocationStatus(revocation));
	}
}
