/*
 * Holds the shared constants for signing requests: purpose and content-type names, string status
 * codes, user-facing error texts, a fixed date format, localization bundle names and a shared
 * Localizer instance.
 */
package in.gov.selteza.dsc.constants;

import in.gov.selteza.dsc.util.Localizer;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * @function DscConstants.java - to define constant fields
 *
 */
public class DscConstants {
	public static final String SIGNING_PURPOSE = "SIGNING";
	public static final String AUTHENTICATION_PURPOSE = "AUTHENTICATION";
	public static final String REGISTRATION_PURPOSE = "REGISTRATION";

	public static final String CONTENT_TYPE_PDF = "PDF";
	public static final String CONTENT_TYPE_TEXT = "TEXT";

	/**
	 * Status values are strings, with "1" meaning success and "0" failure, not numbers or
	 * booleans.
	 */
	public static final String STATUS_SUCCESS = "1";
	public static final String STATUS_FAILURE = "0";
	/**
	 * Used by the controller as the language whenever a request carries no Accept-Language header.
	 */
	public static final String DEFAULT_LANGUAGE = "en";
	public static final String NO_CERT_CHAIN_MSG = "Certificate chain not found for this certificate.";

	public static final String RUNTIME_EXCEPTION_MESSAGE = "Certificate not found."
			+ "It may be due to faulty USB Port/Token \n token is not plugged-in.";

	public static final String CLIENT_DATE_EXCEPTION_MESSAGE = "Invalid client machine date.";

	/**
	 * The pattern gives day-month-year with 24-hour time; Locale.ENGLISH keeps the output
	 * independent of the machine's default locale.
	 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);

	public static final String ERROR_CODES = "localization.error_codes";
	public static final String MENU = "localization.menu";
	public static final Localizer LOCALIZER_ENG = new Localizer();
}
