/*
 * Serves two POST endpoints that take XML and reply with Base64 text. Authentication passes the
 * raw XML to the injected DscService and Base64-encodes the string it returns. Verification checks
 * the request's XML signature, then unmarshals the request. It needs a non-blank content field and
 * a non-blank PKCS7 field, Base64-decodes both and compares them with PdfHash.validateTextContent.
 * Every outcome, exceptions included, becomes an AuthVerificationResp with status "1" or "0" and a
 * DSCAV code, which is marshalled, signed with XmlUtil.sign2 and Base64-encoded. Every reply has a
 * Cache-Control header that forbids caching.
 */
package in.gov.selteza.dsc.controller;

import in.gov.selteza.dsc.service.DscService;
import in.gov.selteza.dsc.util.PdfHash;
import in.gov.selteza.dsc.util.XmlUtil;
import in.gov.selteza.dsc.xml.request.AuthVerificationRequest;
import in.gov.selteza.dsc.xml.response.AuthVerificationResp;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/authentication")
public class AuthenticationController {

	private final static Logger logger = LogManager.getLogger(AuthenticationController.class);

	@Autowired
	private DscService dscService;

	/**
	 * The body must be sent as application/xml and the reply is text/plain. Nothing here catches
	 * exceptions, so a failure inside the service goes to Spring's default error handling.
	 */
	@RequestMapping(value = "/getAuth", method = RequestMethod.POST, consumes = MediaType.APPLICATION_XML_VALUE, produces = MediaType.TEXT_PLAIN_VALUE)
	public @ResponseBody ResponseEntity<String> authenticate(@RequestBody String authReqXml) {
		logger.info("Application requesting for authentication.");
		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.add("Cache-Control", "no-cache, no-store, max-age=0, must-revalidate");
		String authRespXml = dscService.validateAuthenticationRequest(authReqXml);
		// The reply is the service's XML encoded as Base64, so clients must decode it before
		// parsing.
		return new ResponseEntity<String>(Base64.encodeBase64String(authRespXml.getBytes()), httpHeaders,
				HttpStatus.OK);
	}

	@RequestMapping(value = "/verifyAuthentication", method = RequestMethod.POST, consumes = MediaType.APPLICATION_XML_VALUE, produces = MediaType.TEXT_PLAIN_VALUE)
	public @ResponseBody ResponseEntity<String> verify(@RequestBody String authVerificationReqXml) {
		AuthVerificationRequest authVerificationReq = null;
		// The response object is created before the try block so that the catch block can fill in
		// and sign the same object.
		AuthVerificationResp authVerificationResp = new AuthVerificationResp();
		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.add("Cache-Control", "no-cache, no-store, max-age=0, must-revalidate");
		try {
			// The signature is checked before unmarshalling. A request that fails the check gets
			// DSCAV05 and its contents are never read.
			if (XmlUtil.validateXmlSignature(authVerificationReqXml)) {
				authVerificationReq = (AuthVerificationRequest) XmlUtil.unmarshalXmlToObject(
						AuthVerificationRequest.class, authVerificationReqXml);
				// Null and whitespace-only content are both rejected; for example "  " trims to ""
				// and gets DSCAV01.
				if (authVerificationReq.getContent() == null || "".equals(authVerificationReq.getContent().trim())) {
					authVerificationResp.setStatus("0");
					authVerificationResp.setMsg("DSCAV01 : Login seed to verify is not found in request.");
					logger.info("DSCAV01 : Login seed to verify is not found in request.");
					String authVerificationRespXml = XmlUtil
							.sign2(XmlUtil.marshallOjectToXml(AuthVerificationResp.class, authVerificationResp));
					return new ResponseEntity<String>(Base64.encodeBase64String(authVerificationRespXml.getBytes()),
							httpHeaders, HttpStatus.OK);
				}
				// The signed response is checked the same way. It is checked only after the
				// content check, so a request missing both fields reports DSCAV01.
				if (authVerificationReq.getPkcs7Resp() == null || "".equals(authVerificationReq.getPkcs7Resp().trim())) {
					authVerificationResp.setStatus("0");
					authVerificationResp.setMsg(
							"DSCAV02 : signed response with respect to Login seed is not found in request.");
					logger.info("DSCAV02 : signed response with respect to Login seed is not found in request.");
					String authVerificationRespXml = XmlUtil
							.sign2(XmlUtil.marshallOjectToXml(AuthVerificationResp.class, authVerificationResp));
					return new ResponseEntity<String>(Base64.encodeBase64String(authVerificationRespXml.getBytes()),
							httpHeaders, HttpStatus.OK);
				}
				// Both fields arrive as Base64 text and are decoded to raw bytes before the
				// comparison.
				boolean isVerified = PdfHash.validateTextContent(
						Base64.decodeBase64(authVerificationReq.getContent()),
						Base64.decodeBase64(authVerificationReq.getPkcs7Resp()));
				if (isVerified) {
					// Status "1" is set only on this branch. All other outcomes use "0".
					authVerificationResp.setStatus("1");
					authVerificationResp.setMsg("DSCAV03 : Authenticated.");
					logger.info("DSCAV03 : Authenticated.");
					String authVerificationRespXml = XmlUtil
							.sign2(XmlUtil.marshallOjectToXml(AuthVerificationResp.class, authVerificationResp));
					return new ResponseEntity<String>(Base64.encodeBase64String(authVerificationRespXml.getBytes()),
							httpHeaders, HttpStatus.OK);
				} else {
					authVerificationResp.setStatus("0");
					authVerificationResp.setMsg("DSCAV04 : Authentication Failed..");
					logger.info("DSCAV04 : Authentication Failed..");
					String authVerificationRespXml = XmlUtil
							.sign2(XmlUtil.marshallOjectToXml(AuthVerificationResp.class, authVerificationResp));
					return new ResponseEntity<String>(Base64.encodeBase64String(authVerificationRespXml.getBytes()),
							httpHeaders, HttpStatus.OK);
				}
			} else {
				authVerificationResp.setStatus("0");
				authVerificationResp.setMsg("DSCAV05 : XML Signature Verification Failed.");
				logger.info("DSCAV05 : XML Signature Verification Failed.");
				String authVerificationRespXml = XmlUtil
						.sign2(XmlUtil.marshallOjectToXml(AuthVerificationResp.class, authVerificationResp));
				return new ResponseEntity<String>(Base64.encodeBase64String(authVerificationRespXml.getBytes()),
						httpHeaders, HttpStatus.OK);
			}
		} catch (Exception ex) {
			authVerificationResp.setStatus("0");
			// If the exception has no message, StringBuilder appends the text "null", giving
			// "DSCAV06 : null".
			authVerificationResp.setMsg(new StringBuilder("DSCAV06 : ").append(ex.getMessage()).toString());
			logger.info("DSCAV06 : ", ex);
			String authVerificationRespXml = null;
			// Signing the error reply may itself fail; then the reply is a server error with no body.
			try {
				authVerificationRespXml = XmlUtil
						.sign2(XmlUtil.marshallOjectToXml(AuthVerificationResp.class, authVerificationResp));
			} catch (Exception e) {
				e.printStackTrace();
				return new ResponseEntity<String>(httpHeaders, HttpStatus.INTERNAL_SERVER_ERROR);
			}
			// Failures still return HTTP 200, so callers must read the status field in the signed
			// XML rather than the HTTP code.
			return new ResponseEntity<String>(Base64.encodeBase64String(authVerificationRespXml.getBytes()),
					httpHeaders, HttpStatus.OK);
		}
	}

}
