package in.gov.selteza.dsc.constants;

public class DscConstants {
	public static final String SIGNING_PURPOSE = "SIGNING";
	public static final String AUTHENTICATION_PURPOSE = "AUTHENTICATION";
	public static final String REGISTRATION_PURPOSE = "REGISTRATION";
	public static final String CONTENT_TYPE_PDF = "PDF";
	public static final String CONTENT_TYPE_TEXT = "TEXT";
	public static final String STATUS_SUCCESS = "1";
	public static final String STATUS_FAILURE = "0";
	public static final String NO_CERT_CHAIN_MSG = "Certificate chain not found for this certificate.";
	public static final String RUNTIME_EXCEPTION_MESSAGE = "Certificate not found.It may be due to faulty USB Port/Token \n token is not plugged-in.";
	public static final String CLIENT_DATE_EXCEPTION_MESSAGE = "Invalid client machine date.";

}
