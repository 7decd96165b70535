/*
 * Checked root of the hierarchy; every exception in these files extends it, directly or through
 * DSCUserException.
 */
package in.gov.selteza.dsc.exception;

public class DSCAppException extends Exception{

	private static final long serialVersionUID = 1L;

	public DSCAppException(String msg, Throwable e) {
		super(msg, e);
	}
	
	public DSCAppException(String msg) {
		super(msg);
	}
	
	public DSCAppException(Throwable e) {
		super(e);
	}
}
