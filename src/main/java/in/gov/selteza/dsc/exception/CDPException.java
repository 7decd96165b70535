/*
 * Checked exception extending DSCAppException directly; its only constructor takes both a message
 * and a cause.
 */
package in.gov.selteza.dsc.exception;

public class CDPException extends DSCAppException{

	private static final long serialVersionUID = 1L;

	public CDPException(String msg, Throwable e) {
		super(msg, e);
	}
}
