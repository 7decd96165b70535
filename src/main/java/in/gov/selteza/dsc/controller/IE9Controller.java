/*
 * Gives clients that send Base64 text instead of raw XML access to authentication, certificate
 * registration, PDF signing and text signing. Each endpoint decodes the Base64 body into a String
 * and passes it to the matching DscService method. It then returns that method's string,
 * Base64-encoded, with caching disabled. The mappings set no consumes or produces type, so the
 * body is accepted whatever its declared content type. Authentication and the two signing calls
 * use the same service methods as the XML-based controllers, differing only in the extra decoding
 * step. No endpoint catches exceptions, so service failures reach Spring's default error handling.
 */
package in.gov.selteza.dsc.controller;

import in.gov.selteza.dsc.model.DSCException;
import in.gov.selteza.dsc.service.DscService;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/ie9")
public class IE9Controller {

	private final static Logger logger = LogManager.getLogger(IE9Controller.class);

	@Autowired
	private DscService dscService;

	/**
	 * URL to authenticate the user
	 * 
	 * @param authReqXml Base64-encoded authentication request XML
	 * @return Base64-encoded authentication response
	 */
	@RequestMapping(value = "/getAuth", method = RequestMethod.POST)
	public @ResponseBody ResponseEntity<String> authenticate(@RequestBody String authReqXml) {
		logger.info("Application requesting for authentication.");
		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.add("Cache-Control", "no-cache, no-store, max-age=0, must-revalidate");
		// The decoded bytes become text through the platform default charset, the same charset
		// getBytes() uses when encoding the reply.
		authReqXml = new String(Base64.decodeBase64(authReqXml));
		String authRespXml = dscService.validateAuthenticationRequest(authReqXml);
		return new ResponseEntity<String>(Base64.encodeBase64String(authRespXml.getBytes()), httpHeaders,
				HttpStatus.OK);
	}

	/**
	 * Of the controllers here, only this one exposes certificate registration. Its reply from
	 * validateRegistrationRequest is returned Base64-encoded like the others.
	 */
	@RequestMapping(value = "/registerCert", method = RequestMethod.POST)
	public @ResponseBody ResponseEntity<String> checkForCertificate(@RequestBody String registrationRequestXml) {
		logger.info("Requesting for registration of Certificate.");
		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.add("Cache-Control", "no-cache, no-store, max-age=0, must-revalidate");
		// The parameter is reused to hold the decoded XML, so the original Base64 text is no
		// longer available after this line.
		registrationRequestXml = new String(Base64.decodeBase64(registrationRequestXml));
		String signedRegistrationResponseXml = dscService.validateRegistrationRequest(registrationRequestXml);
		return new ResponseEntity<String>(Base64.encodeBase64String(signedRegistrationResponseXml.getBytes()),
				httpHeaders, HttpStatus.OK);
	}

	/**
	 * URL to sign uploaded PDF file
	 * 
	 * @param fileSignReqXml Base64-encoded file signing request XML
	 * @return Base64-encoded signing response
	 */
	@RequestMapping(value = "/fileSigning", method = RequestMethod.POST)
	public @ResponseBody ResponseEntity<String> signFile(@RequestBody String fileSignReqXml) {
		logger.info("File signing starts.");
		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.add("Cache-Control", "no-cache, no-store, max-age=0, must-revalidate");
		// The decoded XML goes to the same validatePdfSigningRequest method that SigningController
		// calls with a raw XML body.
		fileSignReqXml = new String(Base64.decodeBase64(fileSignReqXml));
		String signedPdfSignResp = dscService.validatePdfSigningRequest(fileSignReqXml);
		return new ResponseEntity<String>(Base64.encodeBase64String(signedPdfSignResp.getBytes()), httpHeaders,
				HttpStatus.OK);
	}

	/**
	 * URL to sign Note/Content
	 * 
	 * @param textSignReqXml Base64-encoded text signing request XML
	 * @return ResponseEntity<String>
	 */
	@RequestMapping(value = "/textSigning", method = RequestMethod.POST)
	public @ResponseBody ResponseEntity<String> noteSign(@RequestBody String textSignReqXml) throws DSCException {
		logger.info("Note/Content signing starts.");
		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.add("Cache-Control", "no-cache, no-store, max-age=0, must-revalidate");
		// The request is decoded the same way as in the other endpoints before
		// validateTextSigningRequest sees it.
		textSignReqXml = new String(Base64.decodeBase64(textSignReqXml));
		String signedTextSignResp = dscService.validateTextSigningRequest(textSignReqXml);
		return new ResponseEntity<String>(Base64.encodeBase64String(signedTextSignResp.getBytes()), httpHeaders,
				HttpStatus.OK);
	}

}
