/*
 * Extends DSCAppException directly, not DSCUserException; its only constructor takes a message and
 * a cause.
 */
package in.gov.selteza.dsc.exception;

public class XMLException extends DSCAppException{

	private static final long serialVersionUID = 1L;

	public XMLException(String msg, Throwable e) {
		super(msg, e);
	}
}
