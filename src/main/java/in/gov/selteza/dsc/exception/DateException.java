/*
 * Message-only DSCUserException; it offers no constructor that takes a cause.
 */
package in.gov.selteza.dsc.exception;

public class DateException extends DSCUserException{

	private static final long serialVersionUID = 1L;

	public DateException(String msg) {
		super(msg);
	}
}
