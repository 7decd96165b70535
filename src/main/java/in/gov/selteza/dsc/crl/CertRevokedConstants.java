/*
 * Defines the three-digit string codes for CRL check outcomes, from not revoked and revoked
 * through missing, corrupted or not-updated CRLs and failed checks.
 */
package in.gov.selteza.dsc.crl;

public class CertRevokedConstants {
	public static final String NOT_REVOKED = "001";

	public static final String REVOKED = "002";

	public static final String CRL_NOT_FOUND = "003";

	public static final String CRL_VERIFIER_WEB_SERVICE_NOT_CALLED = "004";

	public static final String CDP_POINT_DOES_NOT_EXIT = "005";

	public static final String CORRUPTED_CRL_FILE = "006";

	public static final String CRL_FILE_NOT_UPDATED = "007";

	public static final String CRL_CHECK_NOT_PERFORMED_DUE_TO_EXCEPTION = "008";
}
