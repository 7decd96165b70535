/*
 * Validates a signed DSC request XML in two stages and turns every failure into a signed error
 * response. validateInput checks that the request is present, that its XML signature verifies, and
 * that purpose, serial number and server date are given and well formed. It also checks the
 * client-reported CRL status and that there is content to sign. validateCert reads the request
 * again, loads the key store, finds the certificate by serial number, and checks its validity
 * period, the client clock, chain length and keys, plus signing ability for registration. It may
 * also query OCSP for the whole chain. Each failure returns a ValidationModel with hasError true
 * and a signed DSCResponse XML with status "0", while success returns hasError false and no
 * response XML. validateCert does not check for an empty serial number or server date itself,
 * since those checks live in validateInput.
 */
package in.gov.selteza.dsc.service.impl;

import in.gov.selteza.dsc.constants.DscConstants;
import in.gov.selteza.dsc.constants.ErrorType;
import in.gov.selteza.dsc.exception.DSCAppException;
import in.gov.selteza.dsc.exception.DSCUserException;
import in.gov.selteza.dsc.exception.XMLException;
import in.gov.selteza.dsc.model.DSCError;
import in.gov.selteza.dsc.model.DSCertificate;
import in.gov.selteza.dsc.model.OCSPResponseModel;
import in.gov.selteza.dsc.model.ValidationModel;
import in.gov.selteza.dsc.ocsp.OCSPManager;
import in.gov.selteza.dsc.util.DSCUtil;
import in.gov.selteza.dsc.util.NetworkUtil;
import in.gov.selteza.dsc.util.Util;
import in.gov.selteza.dsc.util.XmlUtil;
import in.gov.selteza.dsc.xml.request.DSCRequest;
import in.gov.selteza.dsc.xml.response.ChainCertificates;
import in.gov.selteza.dsc.xml.response.DSCResponse;

import java.math.BigInteger;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Component;

@Component
class Validator {
	private static final Logger logger = LogManager.getLogger(Validator.class);
	/**
	 * The instance is used only to initialize the key store; the certificate lookup, signing test
	 * and CDP extraction are static calls on DSCUtil.
	 */
	private DSCUtil dscUtil = new DSCUtil();

	/**
	 * Supplies locale-specific user messages and codes, while DscConstants.LOCALIZER_ENG supplies
	 * the English descriptions placed beside them in each DSCError.
	 */
	@Autowired
	private MessageSource messageSource;

	/**
	 * Runs the checks in a fixed order, and the first one that fails decides the error, so a
	 * request missing both purpose and serial number reports only the purpose error. The
	 * response's IP and MAC are filled in up front so that every error response carries them.
	 */
	ValidationModel validateInput(String dscRequestXml, Locale locale) throws XMLException {
		DSCRequest dscRequest = null;
		String purpose = null;
		ValidationModel validationModel = new ValidationModel();
		boolean hasError = false;
		DSCResponse dscResponse = new DSCResponse();
		dscResponse.setIP(NetworkUtil.getIpAddresses());
		dscResponse.setMAC(NetworkUtil.getMacAddresses());

		logger.info("Inside validateInput(...) ,before request xml validation.");
		try {
			// 1. Check Whether Request Xml is found or not
			if (!Util.isEmptyString(dscRequestXml)) {
				// 2.1. Check Digital Signature Validation
				if (XmlUtil.validateXmlSignature(dscRequestXml)) {
					// 2.2. Prepare the Client Request Xml through Unmarshalling
					// operation
					dscRequest = (DSCRequest) XmlUtil.unmarshalXmlToObject(DSCRequest.class, dscRequestXml);

					// The transaction id is copied before any field check, so every later error
					// response echoes it; when it is null the response keeps its default.
					purpose = dscRequest.getPurpose();

					if (dscRequest.getTransactionId() != null) {
						dscResponse.setTransactionId(dscRequest.getTransactionId());
					}
					// 2.3. Check Whether Purpose is given or not
					if (Util.isEmptyString(purpose)) {
						// Status "0" marks a failure in the response. The response is marshalled
						// and then signed, and the signed XML is what the caller receives in the
						// model.
						dscResponse.setStatus("0");
						// Both the description and the code come from the English localizer, and
						// getDSCError adds the localized generic user message prefixed with the
						// code.
						DSCError dscError = getDSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-10.msg"),
								DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-10.code"), locale);
						logger.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-10.msg"));
						hasError = true;
						dscResponse.setDscError(dscError);
						String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
						validationModel.setHasError(true);
						validationModel.setDscResponseXml(dscResponseXml);
						return validationModel;
					}
					// 2.4. Check Whether Serial Number is given or not
					else if (Util.isEmptyString(dscRequest.getSerialNumber())) {
						dscResponse.setStatus("0");
						DSCError dscError = getDSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-11.msg"),
								DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-11.code"), locale);
						logger.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-11.msg"));
						hasError = true;
						dscResponse.setDscError(dscError);
						String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
						validationModel.setHasError(true);
						validationModel.setDscResponseXml(dscResponseXml);
						return validationModel;
					}
					// 2.5. Check Whether Date is given or not
					else if (Util.isEmptyString(dscRequest.getServerDate())) {
						// Emptiness is tested before format, so a missing date and a malformed
						// date give different errors.
						dscResponse.setStatus("0");
						DSCError dscError = getDSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-12.msg"),
								DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-12.code"), locale);
						logger.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-12.msg"));
						hasError = true;
						dscResponse.setDscError(dscError);
						String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
						validationModel.setHasError(true);
						validationModel.setDscResponseXml(dscResponseXml);
						return validationModel;
					}
					// 2.5.1. Check Whether Date is valid or not
					else if (!Util.isValidDate(dscRequest.getServerDate())) {
						// Util.isValidDate decides the accepted date format; validateCert later
						// parses the same string with DscConstants.sdf.
						dscResponse.setStatus("0");
						DSCError dscError = getDSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-13.msg"),
								DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-13.code"), locale);
						logger.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-13.msg"));
						hasError = true;
						dscResponse.setDscError(dscError);
						String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
						validationModel.setHasError(true);
						validationModel.setDscResponseXml(dscResponseXml);
						return validationModel;
					} else {
						// 2.6.1. Check revocation status and throw error
						// feedback if cert is already revoked by DSC Authority
						logger.info(new StringBuilder("Revocation Type: ").append(dscRequest.getRevocationType())
								.toString());
						logger.info(
								new StringBuilder("Revocation Status: ").append(dscRequest.getRevocationStatus()).toString());
						logger.info(
								new StringBuilder("Revocation Message: ").append(dscRequest.getRevokedMsg()).toString());

						// A client-reported CRL status of "002" stops the request at once. The
						// description is the client's own revoked message, and the user message
						// and code come from messageSource as a USER error, unlike the APPLICATION
						// errors built by getDSCError.
						if (dscRequest.getRevocationType().equals("CRL") && dscRequest.getRevocationStatus().equals("002")) {
							dscResponse.setStatus("0");
							DSCError dscError = new DSCError(dscRequest.getRevokedMsg(),
									messageSource.getMessage("dsc.dscu-23.msg", null, locale), ErrorType.USER,
									messageSource.getMessage("dsc.dscu-23.code", null, locale));
							dscResponse.setDscError(dscError);
							String dscRespXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
							validationModel.setHasError(true);
							validationModel.setDscResponseXml(dscRespXml);
							return validationModel;
						}

						// 2.6.2. Check Whether Content list is present / not
						else if (dscRequest.getContentsToSign().getContentList() == null
								|| dscRequest.getContentsToSign().getContentList().isEmpty()) {
							// The message depends on the purpose, compared without regard to case.
							// For a purpose other than REGISTRATION, SIGNING or AUTHENTICATION no
							// DSCError is attached, yet the response is still signed with status
							// "0" and hasError is true.
							dscResponse.setStatus("0");
							if (purpose.equalsIgnoreCase("REGISTRATION")) {
								DSCError dscError = getDSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-15.msg"),
										DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-15.code"), locale);
								hasError = true;
								dscResponse.setDscError(dscError);
								logger.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-15.msg"));
							} else if (purpose.equalsIgnoreCase("SIGNING")) {
								DSCError dscError = getDSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-16.msg"),
										DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-16.code"), locale);
								hasError = true;
								dscResponse.setDscError(dscError);
								logger.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-16.msg"));
							} else if (purpose.equalsIgnoreCase("AUTHENTICATION")) {
								DSCError dscError = getDSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-17.msg"),
										DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-17.code"), locale);
								hasError = true;
								dscResponse.setDscError(dscError);
								logger.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-17.msg"));
							}

							String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
							validationModel.setHasError(true);
							validationModel.setDscResponseXml(dscResponseXml);
							return validationModel;
						} else {
							// This is the only success exit. No response XML is set, so the model
							// carries only hasError false.
							validationModel.setHasError(false);
							return validationModel;
						}
					}
				} else {
					// This branch is reached when XmlUtil.validateXmlSignature returns false,
					// before any unmarshalling, so the response has no transaction id.
					dscResponse.setStatus("0");
					DSCError dscError = getDSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-09.msg"),
							DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-09.code"), locale);
					logger.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-09.msg"));
					hasError = true;
					dscResponse.setDscError(dscError);
					String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
					validationModel.setHasError(hasError);
					validationModel.setDscResponseXml(dscResponseXml);
					return validationModel;
				}
			} else {
				// An empty or missing request gives its own error, and it is the only check made
				// before signature verification.
				dscResponse.setStatus("0");
				DSCError dscError = getDSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-08.msg"),
						DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-08.code"), locale);
				logger.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-08.msg"));
				hasError = true;
				dscResponse.setDscError(dscError);
				String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
				validationModel.setHasError(hasError);
				validationModel.setDscResponseXml(dscResponseXml);
				return validationModel;
			}
		} catch (XMLException e) {
			e.printStackTrace();
			dscResponse.setStatus("0");
			logger.debug(e.getMessage(), e);
			String dscResponseXml = null;
			// The error code is the part of the exception message before the first colon, trimmed
			// and lower-cased, then wrapped into a lookup key. For example "ABC-1 : bad input"
			// gives "abc-1" and the key "dsc.abc-1.code". A message with no colon is used whole as
			// the code.
			String errorCode = e.getMessage().split(":")[0].trim().toLowerCase();
			DSCError dscError = getDSCError(e.getMessage(),
					DscConstants.LOCALIZER_ENG.getMessage(new StringBuilder("dsc.").append(errorCode).append(".code").toString()),
					locale);
			hasError = true;
			dscResponse.setDscError(dscError);
			dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
			validationModel.setHasError(hasError);
			validationModel.setDscResponseXml(dscResponseXml);
			return validationModel;
		} catch (Exception e) {
			e.printStackTrace();
			dscResponse.setStatus("0");
			logger.debug(e.getMessage(), e);
			String dscResponseXml = null;
			// Any other exception becomes the generic dscu-01 error of type APPLICATION. Its
			// description is the raw exception message and its user text is localized.
			DSCError dscError = new DSCError(e.getMessage(), messageSource.getMessage("dsc.dscu-01.msg", null, locale),
					ErrorType.APPLICATION, DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code"));
			hasError = true;
			dscResponse.setDscError(dscError);
			dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
			validationModel.setHasError(hasError);
			validationModel.setDscResponseXml(dscResponseXml);
			return validationModel;
		}
	}

	/**
	 * Assumes a request that has already passed validateInput, since the serial number and server
	 * date are parsed here without emptiness checks. On success the model carries the selected
	 * certificate and the chain details for the next step. Every failure, including exceptions,
	 * returns hasError true with a signed error response.
	 */
	public ValidationModel validateCert(String dscRequestXml, Locale locale) throws XMLException {
		ValidationModel validationModel = new ValidationModel();
		DSCRequest dscRequest = null;
		String purpose = null;
		// The local clock is captured once at entry, and the client-date check later compares it
		// against the server date.
		Date clientDate = new Date();
		DSCertificate certSelected = null;
		DSCResponse dscResponse = new DSCResponse();
		dscResponse.setIP(NetworkUtil.getIpAddresses());
		dscResponse.setMAC(NetworkUtil.getMacAddresses());

		logger.info("Inside validateCert(..) ,before request xml validation.");
		try {
			// 1. Prepare the Client Request Xml through Unmarshalling
			// operation
			dscRequest = (DSCRequest) XmlUtil.unmarshalXmlToObject(DSCRequest.class, dscRequestXml);
			// Parsed as a decimal BigInteger; a non-numeric serial throws NumberFormatException,
			// which reaches the generic branch of the catch below as a dscu-01 error.
			BigInteger bigIntSno = new BigInteger(dscRequest.getSerialNumber());
			purpose = dscRequest.getPurpose();

			// 2. Initialize the Key Store
			dscUtil.initKeyStore();

			// 3. Find Certificate from KeyStore By Serial Number
			certSelected = DSCUtil.findBySerialNumber(bigIntSno);

			// The key store is initialized on every call before the lookup, and null means no
			// certificate with this serial was found. Here the codes come from messageSource, not
			// the English localizer, and any purpose other than REGISTRATION or AUTHENTICATION,
			// SIGNING included, uses dscu-17.
			if (certSelected == null) {
				String errorMsg = null;
				String errorCode = null;
				String errorDesc = null;
				if (purpose.equalsIgnoreCase("REGISTRATION")) {
					errorDesc = DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-15.msg");
					errorMsg = messageSource.getMessage("dsc.dscu-15.msg", null, locale);
					errorCode = messageSource.getMessage("dsc.dscu-15.code", null, locale);
				} else if (purpose.equalsIgnoreCase("AUTHENTICATION")) {
					errorDesc = DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-16.msg");
					errorMsg = messageSource.getMessage("dsc.dscu-16.msg", null, locale);
					errorCode = messageSource.getMessage("dsc.dscu-16.code", null, locale);
				} else {
					errorDesc = DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-17.msg");
					errorMsg = messageSource.getMessage("dsc.dscu-17.msg", null, locale);
					errorCode = messageSource.getMessage("dsc.dscu-17.code", null, locale);
				}
				DSCError dscError = new DSCError(errorDesc, errorMsg, ErrorType.USER, errorCode);
				dscResponse.setStatus("0");
				dscResponse.setDscError(dscError);
				logger.info(new StringBuilder(purpose).append(
						" failed due to client certificate initialization error due to one of the following reasons:")
						.append("\n\n")
						.append(" 1. No DSC is plugged in the system.\n2. The plugged DSC is not matching with the registered DSC.\n3.The plugged DSC already has been revoked.\n4.The system has been restarted after installation of DSC driver.")
						.toString());
				String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
				validationModel.setHasError(true);
				validationModel.setDscResponseXml(dscResponseXml);
				return validationModel;
			}
			// If Current DSC is expired (Time Bound Validity) then system
			// should not proceed with any of the service i.e Registration /
			// Signing / Authentication
			else if (!certSelected.isValid(DscConstants.sdf.parse(dscRequest.getServerDate()))) {
				// The validity period is judged against the server date sent in the request,
				// parsed with the shared DscConstants.sdf, not against the local clock.
				dscResponse.setStatus("0");
				String errorMsg = messageSource.getMessage("dsc.dscu-19.msg", null, locale);
				DSCError dscError = new DSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-19.msg"), errorMsg,
						ErrorType.USER, messageSource.getMessage("dsc.dscu-19.code", null, locale));
				dscResponse.setDscError(dscError);
				logger.info(new StringBuilder(String.valueOf(purpose))
						.append(" : The selected certificate is not valid any more.Check your system date and certificate validity.")
						.toString());
				String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
				validationModel.setHasError(true);
				validationModel.setDscResponseXml(dscResponseXml);
				return validationModel;
			}
			// If system date/time is modified then the request is rejected
			else if (!certSelected.isValidClientMachineDate(DscConstants.sdf.parse(dscRequest.getServerDate()), clientDate)) {
				// DSCertificate.isValidClientMachineDate compares the server date with clientDate.
				// The server date is parsed again just for the log line.
				dscResponse.setStatus("0");
				String errorMsg = messageSource.getMessage("dsc.dscu-20.msg", null, locale);
				DSCError dscError = new DSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-20.msg"), errorMsg,
						ErrorType.USER, messageSource.getMessage("dsc.dscu-20.code", null, locale));
				dscResponse.setDscError(dscError);
				logger.info(new StringBuilder(String.valueOf(purpose))
						.append(" : System date is not valid. Kindly check system date. SERVER DATE: ")
						.append(DscConstants.sdf.parse(dscRequest.getServerDate())).toString());
				String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
				validationModel.setHasError(true);
				validationModel.setDscResponseXml(dscResponseXml);
				return validationModel;
			}
			// Check Whether Cert Chain is found or not
			else if (certSelected.getCertChain().length <= 2) {
				// A chain of two or fewer certificates is rejected, so a chain of three passes
				// while a chain of two fails.
				dscResponse.setStatus("0");
				String errorMsg = messageSource.getMessage("dsc.dscu-03.msg", null, locale);
				DSCError dscError = new DSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-03.msg"), errorMsg,
						ErrorType.USER, messageSource.getMessage("dsc.dscu-03.code", null, locale));
				dscResponse.setDscError(dscError);
				logger.info(new StringBuilder(purpose.toUpperCase()).append(" : Selected certificate chain is not found.")
						.toString());
				String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
				validationModel.setHasError(true);
				validationModel.setDscResponseXml(dscResponseXml);
				return validationModel;
			}
			// Check Whether certificate is valid for signing or not
			else if (certSelected.getPublicKey() == null || certSelected.getPrivateKey() == null) {
				// A missing public or private key uses dscu-21, the same code as the failed
				// signing test below.
				dscResponse.setStatus("0");
				String errorMsg = messageSource.getMessage("dsc.dscu-21.msg", null, locale);
				DSCError dscError = new DSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-21.msg"), errorMsg,
						ErrorType.USER, messageSource.getMessage("dsc.dscu-21.code", null, locale));
				dscResponse.setDscError(dscError);
				logger.info(new StringBuilder(purpose.toUpperCase()).append(" : Selected certificate is not valid for ")
						.append(purpose.toLowerCase()).append(".\n One of the certificate key (Private/Public key) is missing.")
						.toString());
				String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
				validationModel.setHasError(true);
				validationModel.setDscResponseXml(dscResponseXml);
				return validationModel;
			} else {
				logger.info(
						new StringBuilder("System is checking signing capabilities for the selected certificate [").append(certSelected.getSerialNumber()).append("] Usage [").append(certSelected.getUsageType())
								.append("] Description [").append(certSelected.getUsageDescription()).append("]").toString());
				boolean isValidSign = false;

				// Check Certificate is valid for signing or not, if
				// purpose is registration
				if (purpose.equalsIgnoreCase("REGISTRATION")) {
					// Only REGISTRATION runs the trial signing check, using the certificate's
					// signature algorithm and key pair; SIGNING and AUTHENTICATION skip straight
					// to the revocation step.
					isValidSign = DSCUtil.isValidForSigning(certSelected.getSigAlgName(),certSelected.getPrivateKey(), 
						certSelected.getPublicKey());
					if (!isValidSign) {
						dscResponse.setStatus("0");
						String errorMsg = messageSource.getMessage("dsc.dscu-21.msg", null, locale);
						DSCError dscError = new DSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-21.msg"), errorMsg,
								ErrorType.USER, messageSource.getMessage("dsc.dscu-21.code", null, locale));
						dscResponse.setDscError(dscError);
						logger.info(new StringBuilder(purpose.toUpperCase())
								.append(" : Selected certificate is not valid for signing.").toString());
						String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
						validationModel.setHasError(true);
						validationModel.setDscResponseXml(dscResponseXml);
						return validationModel;
					}
				}
			}

			// Revocation Check Starts here as per client request via
			// DSCRequest xml
			ChainCertificates chainCertificates = new ChainCertificates();
			// The chain container is created even when OCSP is skipped, so the success model then
			// carries an empty one.
			logger.info(new StringBuilder("CRL status is ").append(dscRequest.getRevocationStatus()).toString());
			// OCSP runs only for revocation type "CRL" with a status other than "001" and "002".
			// Any other revocation type skips revocation checking and falls through to success.
			if (dscRequest.getRevocationType().equals("CRL") && (!dscRequest.getRevocationStatus().equals("001")
					&& !dscRequest.getRevocationStatus().equals("002"))) {
				// The loop pairs the i-th OCSP result with the i-th chain certificate, recording i
				// as the certificate level.
				List<OCSPResponseModel> ocspRespList = OCSPManager.getOCSPResponse(certSelected.getCertChain(), purpose);
				boolean valid = true;
				boolean revoked = true;
				// The list returned by getChainCerts is filled in place, so the details appear in
				// chainCertificates without being set back.
				List<ChainCertificates.CertificateDetail> cetDetails = chainCertificates.getChainCerts();
				int i = 0;
				for (OCSPResponseModel model : ocspRespList) {
					ChainCertificates.CertificateDetail details = new ChainCertificates.CertificateDetail();
					details.setSerialNumber(NetworkUtil.orEmpty(certSelected.getCertChain()[i].getSerialNumber().toString()));
					details.setCertLevel(NetworkUtil.orEmpty(String.valueOf(i)));
					// Only the first distribution point of each chain certificate is recorded.
					details.setCdpPoint(NetworkUtil.orEmpty(DSCUtil.getCDP(certSelected.getCertChain()[i]).get(0)));
					details.setOcspstatus(NetworkUtil.orEmpty(model.getOcspStatus()));
					details.setOcspResp(model.getOcspResponse() != null ? NetworkUtil.orEmpty(model.getOcspResponse()) : "");
					cetDetails.add(details);
					// Both flags start true and are never reset inside the loop. Any status other
					// than GOOD or OCSP_ROOT_CERT clears both, and REVOKED then sets revoked back
					// to true, so the last non-good result decides the outcome. For example GOOD,
					// REVOKED, then another non-good status ends with revoked false, while the
					// same statuses with REVOKED last end with revoked true.
					if (!model.getOcspStatus().equals("GOOD") && !model.getOcspStatus().equals("OCSP_ROOT_CERT")) {
						valid = false;
						revoked = false;
					}

					if (model.getOcspStatus().equals("REVOKED")) {
						valid = false;
						revoked = true;
					}
					i++;
				}
				// The response reports OCSP as the revocation method used.
				dscResponse.setRevocationType("OCSP");
				if (!valid && !revoked)
				{
					// Some result was neither good nor revoked, so the generic dscu-23 error is
					// returned with the per-certificate OCSP details attached to the response.
					dscResponse.setStatus("0");
					String errorMsg = messageSource.getMessage("dsc.dscu-23.msg", null, locale);
					DSCError dscError = new DSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-23.msg"), errorMsg,
							ErrorType.USER, messageSource.getMessage("dsc.dscu-23.code", null, locale));
					dscResponse.setDscError(dscError);
					dscResponse.setChainCerts(chainCertificates);
					logger.info(new StringBuilder(purpose.toUpperCase()).append("OCSP validation failed due to some unknown reason.")
							.toString());
					String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
					validationModel.setHasError(true);
					validationModel.setDscResponseXml(dscResponseXml);
					return validationModel;
				} else if (!valid && revoked) {
					// The last non-good result was REVOKED, so dscu-22 is returned along with the
					// chain details. If every result was good, or the list was empty, valid stays
					// true and execution falls through to success.
					dscResponse.setStatus("0");
					String errorMsg = messageSource.getMessage("dsc.dscu-22.msg", null, locale);
					DSCError dscError = new DSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-22.msg"), errorMsg,
							ErrorType.USER, messageSource.getMessage("dsc.dscu-22.code", null, locale));
					dscResponse.setDscError(dscError);
					dscResponse.setChainCerts(chainCertificates);
					logger.info(new StringBuilder(purpose.toUpperCase()).append(": [ ")
							.append(certSelected.getCertificate().getSerialNumber()).append("]  is Revoked by the CA.")
							.toString());
					String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
					validationModel.setHasError(true);
					validationModel.setDscResponseXml(dscResponseXml);
					return validationModel;
				}
			}
			// No response XML is set on success; the caller receives the chain details and the
			// selected certificate instead.
			validationModel.setHasError(false);
			validationModel.setChainCertificates(chainCertificates);
			validationModel.setCertSelected(certSelected);
			return validationModel;

		} catch (Exception e) {
			e.printStackTrace();
			String dscResponseXml = null;
			DSCError dscError = null;
			if (e instanceof DSCUserException) {
				// For user exceptions the code comes from the message prefix, as in validateInput.
				// Both the English description and the localized message are looked up by
				// "dsc.<code>.msg", and the code is then upper-cased for the error.
				String errorCode = e.getMessage().split(":")[0].trim().toLowerCase();
				String desc = DscConstants.LOCALIZER_ENG
						.getMessage(new StringBuilder("dsc.").append(errorCode).append(".msg").toString());
				String msg = messageSource.getMessage(new StringBuilder("dsc.").append(errorCode).append(".msg").toString(), null,
						locale);
				logger.info(new StringBuilder(errorCode.toUpperCase()).append(" : ").append(desc).toString());
				dscError = new DSCError(desc, msg, ErrorType.USER, errorCode.toUpperCase());
			} else if (e instanceof DSCAppException) {
				String errorCode = e.getMessage().split(":")[0].trim().toLowerCase();
				String desc = DscConstants.LOCALIZER_ENG
						.getMessage(new StringBuilder("dsc.").append(errorCode).append(".msg").toString());
				logger.info(new StringBuilder(errorCode.toUpperCase()).append(" : ").append(desc).toString());
				// Application exceptions use getDSCError, so the user sees the generic common
				// message prefixed with the upper-cased code.
				dscError = getDSCError(desc, errorCode.toUpperCase(), locale);
			} else {
				String desc = e.getMessage();
				logger.info(
						new StringBuilder(String.valueOf(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.msg"))).append(" : ").append(desc).toString());
				// Unclassified exceptions use the raw exception message as the description and
				// dscu-01 as the code, typed USER here, unlike the APPLICATION type used for the
				// same code in validateInput.
				dscError = new DSCError(desc, messageSource.getMessage("dsc.dscu-01.msg", null, locale), ErrorType.USER,
						DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code"));
			}
			dscResponse.setStatus("0");
			dscResponse.setDscError(dscError);
			dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
			validationModel.setHasError(true);
			validationModel.setDscResponseXml(dscResponseXml);
			return validationModel;
		}
	}

	/**
	 * Builds an APPLICATION-type error whose user message is the code, then " : ", then the
	 * localized common error text. For code "X-1" that gives "X-1 : " followed by that text, and a
	 * null code appears as "null" because of String.valueOf.
	 */
	private DSCError getDSCError(String desc, String errorCode, Locale locale) {
		String userMsg = new StringBuilder(String.valueOf(errorCode)).append(" : ").append(messageSource.getMessage("dsc.commonerror.msg", null, locale))
				.toString();
		DSCError dscError = new DSCError(desc, userMsg, ErrorType.APPLICATION, errorCode);
		return dscError;
	}
}
