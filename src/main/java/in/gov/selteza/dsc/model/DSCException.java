/*
 * Checked exception for the DSC code, offering the usual constructors for a message, a cause, or
 * both.
 */
package in.gov.selteza.dsc.model;

public class DSCException extends Exception {
	private static final long serialVersionUID = 1391178754609906090L;

	public DSCException()
	{}

	public DSCException( String message, Throwable cause )
	{
		super( message, cause );
	}

	public DSCException( String message )
	{
		super( message );
	}

	public DSCException( Throwable cause )
	{
		super( cause );
	}
}
