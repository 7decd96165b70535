/*
 * Serves three POST endpoints for PDF, text and XML signing requests, each sent as
 * application/xml. Each endpoint passes the raw body unchanged to the matching DscService method
 * and returns the resulting string Base64-encoded as text/plain, with a header that forbids
 * caching. Unlike IE9Controller, no endpoint Base64-decodes the body first. No endpoint catches
 * exceptions, so a failure in the service goes to Spring's default error handling instead of
 * becoming an encoded reply.
 */
package in.gov.selteza.dsc.controller;

import in.gov.selteza.dsc.service.DscService;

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
@RequestMapping(value = "/signing")
public class SigningController {

	private final static Logger logger = LogManager.getLogger(SigningController.class);

	@Autowired
	private DscService dscService;

	@RequestMapping(value = "/fileSigning", method = RequestMethod.POST, consumes = MediaType.APPLICATION_XML_VALUE, produces = MediaType.TEXT_PLAIN_VALUE)
	public @ResponseBody ResponseEntity<String> signFile(@RequestBody String fileSignReqXml) {
		logger.info("File signing starts.");
		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.add("Cache-Control", "no-cache, no-store, max-age=0, must-revalidate");
		// The XML body is passed on as received, so any parsing or validation happens inside the
		// service.
		String signedPdfSignResp = dscService.validatePdfSigningRequest(fileSignReqXml);
		return new ResponseEntity<String>(Base64.encodeBase64String(signedPdfSignResp.getBytes()), httpHeaders,
				HttpStatus.OK);
	}

	@RequestMapping(value = "/textSigning", method = RequestMethod.POST, consumes = MediaType.APPLICATION_XML_VALUE, produces = MediaType.TEXT_PLAIN_VALUE)
	public @ResponseBody ResponseEntity<String> textSign(@RequestBody String textSignReqXml) {
		logger.info("Note/Content signing starts.");
		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.add("Cache-Control", "no-cache, no-store, max-age=0, must-revalidate");
		// The reply is whatever string the service returns, Base64-encoded through the platform
		// default charset.
		String signedTextSignResp = dscService.validateTextSigningRequest(textSignReqXml);
		return new ResponseEntity<String>(Base64.encodeBase64String(signedTextSignResp.getBytes()), httpHeaders,
				HttpStatus.OK);
	}

	/**
	 * XML signing exists only on this controller. It follows the same pass-through and encoding
	 * pattern as the other two endpoints.
	 */
	@RequestMapping(value = "/xmlSigning", method = RequestMethod.POST, consumes = MediaType.APPLICATION_XML_VALUE, produces = MediaType.TEXT_PLAIN_VALUE)
	public @ResponseBody ResponseEntity<String> signXML(@RequestBody String xmlSignReqXml) {
		logger.info("XML signing starts.");
		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.add("Cache-Control", "no-cache, no-store, max-age=0, must-revalidate");
		String signedXMLResp = dscService.validateXMLSigningRequest(xmlSignReqXml);
		return new ResponseEntity<String>(Base64.encodeBase64String(signedXMLResp.getBytes()), httpHeaders,
				HttpStatus.OK);
	}

}
