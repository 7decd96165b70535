/*
 * DSCUserException subtype with a single constructor that takes only a message.
 */
package in.gov.selteza.dsc.exception;

public class LibraryConfigurationException extends DSCUserException{

	private static final long serialVersionUID = 1L;

	public LibraryConfigurationException(String msg) {
		super(msg);
	}
}
