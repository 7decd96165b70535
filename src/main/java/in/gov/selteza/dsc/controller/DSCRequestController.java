/*
 * Exposes the signer's two HTTP endpoints under /dsc, each returning plain text produced by
 * DscService. Both turn the optional Accept-Language header into a Locale, defaulting to English,
 * and pass it to the service. After a successful call both write a hash file from FileOperation's
 * log hash, mark the token as used and return 200 with a no-cache header. An XMLException from the
 * service yields a 500 with an empty body; the other checked exceptions declared on the signing
 * method propagate to Spring.
 */
package in.gov.selteza.dsc.controller;

import static in.gov.selteza.dsc.constants.DscConstants.DEFAULT_LANGUAGE;

import in.gov.selteza.dsc.exception.XMLException;
import in.gov.selteza.dsc.service.DscService;
import in.gov.selteza.dsc.util.FileOperation;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * @DSCRequestController.java to initiate dsc service
 */
@RestController
@RequestMapping("/dsc")
public class DSCRequestController {

	/**
	 * Filled with the DscService bean declared in the application class.
	 */
	@Autowired
	DscService dscService;

	private static final Logger logger = LogManager.getLogger(DSCRequestController.class);

	@RequestMapping(value = { "/signer_service" }, method = RequestMethod.POST, produces = MediaType.TEXT_PLAIN_VALUE)
	@ResponseBody
	public ResponseEntity<String> initiateActionPost(
			@RequestBody String dscRequestXml,
			@RequestHeader(name = "Accept-Language", required = false) String language)
			throws UnsupportedEncodingException, NoSuchFieldException, SecurityException {

		String dscResponseXml = null;
		// The header value is taken whole as the language code, with no parsing of regions or
		// weights; a missing header gives Locale("en").
		Locale locale = new Locale(language == null ? DEFAULT_LANGUAGE : language);
		try {
			logger.info("======================= PROCESS STARTED =================================");
			
			// Validation and signing both happen in the service, which returns the response as
			// Base64 text; that text is sent as the body unchanged.
			dscResponseXml = dscService.validateAndSign(dscRequestXml, locale);

			HttpHeaders httpHeaders = new HttpHeaders();
			FileOperation fileOperation = FileOperation.getInstance();

			// Tells browsers and proxies not to cache or reuse the signed response.
			httpHeaders.add("Cache-Control", "no-cache, no-store, max-age=0, must-revalidate");

			logger.info("======================= PROCESS COMPLTETED =================================");
			// Runs only after the service has succeeded, so a failed request writes no hash file
			// and leaves the token unmarked.
			fileOperation.createHashFile(fileOperation.generateLogHash());
			fileOperation.setUsedToken();
			// Decodes the Base64 response to UTF-8 text only for console output; this decode is
			// what can throw UnsupportedEncodingException.
			System.out.println(new String(Base64.decodeBase64(dscResponseXml), "UTF-8"));
			return new ResponseEntity<String>(dscResponseXml, httpHeaders, HttpStatus.OK);
		} catch (XMLException e) {
			e.printStackTrace();
			logger.debug(e.getMessage(), e);
			// No body is sent on XML errors; the details go only to the stack trace and the debug
			// log.
			return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
		}

	}

	@RequestMapping(value = { "/getCertList" }, method = RequestMethod.GET, produces = MediaType.TEXT_PLAIN_VALUE)
	@ResponseBody
	public ResponseEntity<String> getDscList(
			@RequestHeader(name = "Accept-Language", required = false) String language) {

		logger.info("Requesting for available certificate(s) list the system keystore.");

		String signedPluggedDscList = null;
		try {

			logger.info("======================= REQUESTING FOR CERTIFICATE LIST =================================");
			// Built inside the try here, unlike the signing endpoint, though either way a missing
			// header falls back to English.
			Locale locale = new Locale(language == null ? DEFAULT_LANGUAGE : language);
			signedPluggedDscList = dscService.getDscContentList(locale);
			logger.info("Certificate(s) list is returned.");
			FileOperation fileOperation = FileOperation.getInstance();
			// Here the token is marked before the hash file is written, the reverse of the signing
			// endpoint's order.
			fileOperation.setUsedToken();

			HttpHeaders httpHeaders = new HttpHeaders();

			httpHeaders.add("Cache-Control", "no-cache, no-store, max-age=0, must-revalidate");

			logger.info("======================= CERTIFICATE LIST IS RETURNED =================================");
			fileOperation.createHashFile(fileOperation.generateLogHash());
			return new ResponseEntity<String>(signedPluggedDscList, httpHeaders, HttpStatus.OK);

		} catch (XMLException e) {
			e.printStackTrace();
			logger.debug(e.getMessage(), e);
			return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
		}

	}

}
