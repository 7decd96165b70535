/*
 * Checked DSCUserException built from a message alone, with no cause attached.
 */
package in.gov.selteza.dsc.exception;

public class CertificateNotFoundException extends DSCUserException{

	private static final long serialVersionUID = 1L;

	public CertificateNotFoundException(String msg) {
		super(msg);
	}
}
