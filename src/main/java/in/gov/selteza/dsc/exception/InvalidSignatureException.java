/*
 * Message-only DSCUserException, caught by any handler for DSCUserException or DSCAppException.
 */
package in.gov.selteza.dsc.exception;

public class InvalidSignatureException extends DSCUserException{

	private static final long serialVersionUID = 1L;

	public InvalidSignatureException(String msg) {
		super(msg);
	}
}
