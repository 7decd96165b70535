/*
 * Checked exception for a wrong password, carrying a message and optionally the underlying cause.
 */
package in.gov.selteza.dsc.exception;

public class DSCIncorrectPasswordException extends Exception{

	private static final long serialVersionUID = 1L;

	public DSCIncorrectPasswordException(String msg, Throwable e) {
		super(msg, e);
	}
	
	public DSCIncorrectPasswordException(String msg) {
		super(msg);
	}
}
