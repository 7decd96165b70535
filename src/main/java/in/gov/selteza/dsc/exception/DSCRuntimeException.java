/*
 * Unchecked exception built on Bouncy Castle's RuntimeOperatorException, carrying a message and
 * optionally the underlying cause.
 */
package in.gov.selteza.dsc.exception;

import org.bouncycastle.operator.RuntimeOperatorException;

public class DSCRuntimeException extends RuntimeOperatorException{

	private static final long serialVersionUID = 1L;

	public DSCRuntimeException(String msg, Throwable e) {
		super(msg, e);
	}
	
	public DSCRuntimeException(String msg) {
		super( msg);
	}
}
