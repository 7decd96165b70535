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
import in.gov.selteza.dsc.model.DSCertificate;
import in.gov.selteza.dsc.model.ValidationModel;
import in.gov.selteza.dsc.service.DscService;
import in.gov.selteza.dsc.util.DSCUtil;
import in.gov.selteza.dsc.util.FileOperation;
import in.gov.selteza.dsc.util.OSValidator;
import in.gov.selteza.dsc.util.SigningUtil;
import in.gov.selteza.dsc.util.Util;
import in.gov.selteza.dsc.util.XmlUtil;
import in.gov.selteza.dsc.xml.common.Revocation;
import in.gov.selteza.dsc.xml.request.DSCRequest;
import in.gov.selteza.dsc.xml.request.RevocationRequest;
import in.gov.selteza.dsc.xml.response.CertListResponse;
import in.gov.selteza.dsc.xml.response.ChainCertificates;
import in.gov.selteza.dsc.xml.response.DSCResponse;
import in.gov.selteza.dsc.xml.response.RevocationResponse;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;

public class DscServiceImpl implements DscService {

	@Autowired
	private Validator validator;

	@Autowired
	private MessageSource messageSource;

	private static final Logger logger = LogManager.getLogger(DscServiceImpl.class);

	/**
	 * Shared by all instances and overwritten on every read, so concurrent reads from different
	 * tokens can replace each other's result.
	 */
	private static List<DSCertificate> certificates = null;

	private DSCUtil dscUtil = new DSCUtil();

	private FileOperation fileOperation =  FileOperation.getInstance();
	
	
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
		// The key store is opened only long enough to read certificates and is closed right after,
		// unlike the no-argument overload, which leaves it open.
		dscUtil.initKeyStore(tokenName, tokenPath);
		certificates = DSCUtil.getAllCertificates();
		DSCUtil.destroyKeyStore();
		
		return certificates;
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
		// The key store is left open here.
		dscUtil.initKeyStore();
		certificates = DSCUtil.getAllCertificates();
		return certificates;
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
		String certListResp = null;
		CertListResponse certificates = new CertListResponse();
		try {			
			List<DSCertificate> certificateList = getAllCertificates();
			if (certificateList != null && certificateList.size() > 0) {
				for (int i = 0; i < certificateList.size(); i++) {
					CertListResponse.CertificateDetails certificate = new CertListResponse.CertificateDetails();
					certificate.setSerialNumber(certificateList.get(i).getSerialNumber());
					certificate.setSerialNumberHex(certificateList.get(i).getSerialNumber().toString(16));
					certificate.setCdpPoint(Util.removeInvalidChar(certificateList.get(i).getCdpPoint()));
					certificate.setCertType(Util.removeInvalidChar(certificateList.get(i).getUsageDescription()));
					certificate.setIssuedTo(Util.removeInvalidChar(certificateList.get(i).getIssuedTo()));
					certificate.setIssuedBy(Util.removeInvalidChar(certificateList.get(i).getIssuer()));
					certificate.setNotAfter(Util.removeInvalidChar(String.valueOf(certificateList.get(i).getNotAfter())));
					// A chain is only treated as present when it holds more than two certificates;
					// a chain of one or two is reported with containChain false and no revocation
					// requests.
					if (certificateList.get(i).getCertChain() != null && certificateList.get(i).getCertChain().length > 2) {
						certificate.setContainChain(true);
						ArrayList<RevocationRequest> revocationRequest = new ArrayList<RevocationRequest>();
						for (int j = 0; j < certificateList.get(i).getCertChain().length; j++) {
							RevocationRequest revReq = new RevocationRequest();
							revReq.setCertLevel(Util.removeInvalidChar(String.valueOf(j)));
							// Only the first distribution point of each chain certificate is sent;
							// certLevel is the index in the chain, so level 0 is the first chain
							// entry.
							revReq.setCdpPoint(Util.removeInvalidChar((String) DSCUtil.getCDP(certificateList.get(i).getCertChain()[j]).get(0)));
							revReq.setSerialNumber(Util.removeInvalidChar(String.valueOf(certificateList.get(i).getCertChain()[j].getSerialNumber())));
							revReq.setCertificate(Util.removeInvalidChar(Base64.encodeBase64String(certificateList.get(i).getCertChain()[j].getEncoded())));
							revocationRequest.add(revReq);
						}
						Revocation revocation = new Revocation();
						// The token list read from file is attached only on Mac and Unix; on other
						// systems the revocation block carries no token list.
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
					// Certificates are appended to the list held by the response object, so the
					// getter must return its live list rather than a copy.
					List<CertListResponse.CertificateDetails> certifiacatesList = certificates.getCertificates();
					certifiacatesList.add(certificate);
					certificates.setStatus("1");
					certificates.setMsg("Plugged DSC(s) list has been returned.");
					logger.info("Plugged DSC(s) list has been returned." + " Total Certifcates = "+certificates.getCertificates().size());
					// The response is marshalled and signed again after every certificate, so only
					// the last pass is returned, but it holds the full list.
					certListResp = XmlUtil.sign(XmlUtil.marshallOjectToXml(CertListResponse.class, certificates));
				}
			} else {
				certificates.setStatus("0");
				DSCError dscError = new DSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-02.msg"),
						messageSource.getMessage("dsc.dscu-02.msg", null, locale), ErrorType.USER,
						messageSource.getMessage("dsc.dscu-02.code", null, locale));
				certificates.setDscError(dscError);
				certListResp = XmlUtil.sign(XmlUtil.marshallOjectToXml(CertListResponse.class, certificates));
			}
		} catch (InvalidPasswordException | CryptoDeviceException | LibraryConfigurationException | SigningInterruptedException e) {

			// The exception message is expected to start with an error code before the first
			// colon; that code, lower-cased, builds the "dsc.<code>.msg" key used for both the
			// English and the localized text.
			String errorCode = e.getMessage().split(":")[0].trim().toLowerCase();
			String desc = DscConstants.LOCALIZER_ENG.getMessage("dsc."+errorCode+".msg");
			logger.debug(desc,e);
			DSCError dscError = new DSCError(desc,messageSource.getMessage("dsc."+errorCode+".msg", null, locale),
					ErrorType.USER, errorCode.toUpperCase());
			certificates.setStatus("0");
			certificates.setDscError(dscError);
			// On any failure the certificate list is emptied so no partial results are returned
			// together with the error.
			certificates.setCertificates(Collections.emptyList());
			certificates.setMsg(null);
			certListResp = XmlUtil.sign(XmlUtil.marshallOjectToXml(CertListResponse.class, certificates));
		} catch (CertificateEncodingException | DSCAppException e) {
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
	
	@Override
	public List<CertListResponse.CertificateDetails> getDscContentList(String tokenName, String tokenPath) throws InvalidPasswordException, CryptoDeviceException, LibraryConfigurationException, SigningInterruptedException, DSCAppException {
			List<CertListResponse.CertificateDetails> certList=new ArrayList<CertListResponse.CertificateDetails>();
			List<DSCertificate> certificateList = getAllCertificates(tokenName, tokenPath);
			// An empty or null result yields an empty list; the call in the else branch has no
			// effect, since its result is discarded.
			if (certificateList != null && certificateList.size() > 0) {
				for (int i = 0; i < certificateList.size(); i++) {
					CertListResponse.CertificateDetails certificate = new CertListResponse.CertificateDetails();
					certificate.setSerialNumber(certificateList.get(i).getSerialNumber());
					certificate.setSerialNumberHex(certificateList.get(i).getSerialNumber().toString(16));
					certificate.setCdpPoint(Util.removeInvalidChar(certificateList.get(i).getCdpPoint()));
					certificate.setCertType(Util.removeInvalidChar(certificateList.get(i).getUsageDescription()));
					certificate.setIssuedTo(Util.removeInvalidChar(certificateList.get(i).getIssuedTo()));
					certificate.setIssuedBy(Util.removeInvalidChar(certificateList.get(i).getIssuer()));
					certificate.setNotAfter(Util.removeInvalidChar(String.valueOf(certificateList.get(i).getNotAfter())));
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

			// The request arrives Base64-encoded; it is decoded using the platform default charset
			// before any validation.
			String decodedReq = new String(Base64.decodeBase64(dscRequestXml));

			// Input validation runs first and certificate validation only if it passes; the first
			// failing stage's error XML is returned unchanged.
			ValidationModel inputValidation = validator.validateInput(decodedReq, locale);
			if (!inputValidation.isHasError()) {
				ValidationModel certValidation = validator.validateCert(decodedReq, locale);
				if (!certValidation.isHasError()) {
					// Signing happens only after both validations pass, using the certificate that
					// certificate validation selected.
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
			// XML marshalling errors are rethrown to the caller instead of being turned into an
			// error response.
			e.printStackTrace();
			throw e;

		} catch (CertificateEncodingException e) {
			e.printStackTrace();
		} catch (DSCUserException e) {

			// Same error-code convention as the listing call: the text before the first colon
			// selects both the message key and the code key.
			String errorCode = e.getMessage().split(":")[0].trim().toLowerCase();
			String desc = DscConstants.LOCALIZER_ENG.getMessage("dsc."+errorCode+".msg");
			logger.debug(desc,e);
			DSCError dscError = new DSCError(desc,messageSource.getMessage("dsc."+errorCode+".msg", null, locale),
					ErrorType.USER,DscConstants.LOCALIZER_ENG.getMessage("dsc."+errorCode+".code"));

			dscResponse.setDscError(dscError);

			dscResponse.setStatus("0");

			String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
			return dscResponseXml;
		} catch (UnsupportedEncodingException | DSCAppException  e) {
			logger.debug(e.getMessage(), e);
			DSCError dscError = new DSCError(e.getMessage(),
					messageSource.getMessage("dsc.dscu-01.msg", null, locale), ErrorType.USER,
					DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code"));
			dscResponse.setDscError(dscError);
			dscResponse.setStatus("0");

			String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
			return dscResponseXml;
		} catch (Exception e) {
			logger.debug(e.getMessage(), e);
			DSCError dscError = new DSCError(e.getMessage(),
					messageSource.getMessage("dsc.dscu-01.msg", null, locale), ErrorType.USER,
					DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code"));

			dscResponse.setDscError(dscError);
			dscResponse.setStatus("0");

			String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
			return dscResponseXml;
		}
		return null;
	}

	/**
	 * Builds the signed response from the request's contents, using the purpose and server date it
	 * carries, plus chain details for CRL or OCSP revocation.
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
		dscResponse.setStatus("1");

		// Setting chain certificates
		if (dscRequest.getRevocationType().equals("CRL")) {

			dscResponse.setRevocationType("CRL");
			ChainCertificates chainCertificates = new ChainCertificates();

			List<ChainCertificates.CertificateDetail> cetDetails = chainCertificates.getChainCerts();

			for (int i = 0; i < certSelected.getCertChain().length; i++) {

				// Chain entry i is matched only against revocation response i, so the client must
				// send responses in the same order as the chain, leaf first; entries whose serial
				// differs are silently left out of the chain list.
				if (certSelected.getCertChain()[i].getSerialNumber()
						.equals(new BigInteger(((RevocationResponse) dscRequest.getRevResp().getRevResp().get(i)).getSerialNumber()))) {

					ChainCertificates.CertificateDetail certDetail = new ChainCertificates.CertificateDetail();
					certDetail.setSerialNumber(Util.removeInvalidChar(certSelected.getCertChain()[i].getSerialNumber().toString()));
					certDetail.setCdpPoint(Util.removeInvalidChar((String) DSCUtil.getCDP(certSelected.getCertChain()[i]).get(0)));
					certDetail.setCertContent(Util.removeInvalidChar(Base64.encodeBase64String(certSelected.getCertChain()[i].getEncoded())));
					certDetail.setCdpPoint(Util.removeInvalidChar((String) DSCUtil.getCDP(certSelected.getCertChain()[i]).get(0)));
					certDetail.setCertLevel(Util.removeInvalidChar(String.valueOf(i)));
					certDetail.setCrlFileName(Util.removeInvalidChar(((RevocationResponse) dscRequest.getRevResp().getRevResp().get(i)).getCrlFileName()));
					logger.info("CRL Web Service response : " + dscRequest.getRevocationStatus());
					certDetail.setCrlDigest(((RevocationResponse) dscRequest.getRevResp().getRevResp().get(i)).getCrlDigest());
					cetDetails.add(certDetail);
				}
			}
			dscResponse.setChainCerts(chainCertificates);
		} else {
			dscResponse.setRevocationType("OCSP");
			// For OCSP the chain certificates come from certificate validation instead of the
			// request's revocation responses.
			dscResponse.setChainCerts(validationModel.getChainCertificates());
		}

		String dscReponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));

		logger.info("Signing process has been completed.");
		return dscReponseXml;
	}
}
