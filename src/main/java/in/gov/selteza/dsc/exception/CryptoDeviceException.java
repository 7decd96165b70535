/*
 * Message-only DSCUserException, so a handler for either parent type catches it.
 */
package in.gov.selteza.dsc.exception;

public class CryptoDeviceException extends DSCUserException{

	private static final long serialVersionUID = 1L;

	public CryptoDeviceException(String msg) {
		super(msg);
	}
}
