/*
 * Checked DSCUserException built from a message alone; no cause can be attached.
 */
package in.gov.selteza.dsc.exception;

public class InvalidPasswordException extends DSCUserException{

	private static final long serialVersionUID = 1L;

	public InvalidPasswordException(String msg) {
		super(msg);
	}
}
