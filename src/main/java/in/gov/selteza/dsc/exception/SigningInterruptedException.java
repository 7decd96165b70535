/*
 * DSCUserException that can wrap an underlying cause or be thrown with just a message.
 */
package in.gov.selteza.dsc.exception;

public class SigningInterruptedException extends DSCUserException{

	private static final long serialVersionUID = 1L;

	public SigningInterruptedException(String msg, Throwable e) {
		super(msg, e);
	}
	
	public SigningInterruptedException(String msg) {
		super(msg);
	}
}
