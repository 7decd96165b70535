/*
 * Checked DSCUserException that can be built with or without a cause, so handlers for
 * DSCUserException also catch it.
 */
package in.gov.selteza.dsc.exception;

public class CertificateChainNotFoundException extends DSCUserException{

	private static final long serialVersionUID = 1L;

	public CertificateChainNotFoundException(String msg, Throwable e) {
		super(msg, e);
	}
	
	public CertificateChainNotFoundException(String msg) {
		super(msg);
	}
}
