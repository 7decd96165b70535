/*
 * Parent of most exceptions here; catching it leaves out CDPException and XMLException, which
 * extend DSCAppException directly.
 */
package in.gov.selteza.dsc.exception;

public class DSCUserException extends DSCAppException{

	private static final long serialVersionUID = 1L;

	public DSCUserException(String msg, Throwable e) {
		super(msg, e);
	}
	
	public DSCUserException(String msg) {
		super(msg);
	}
}
