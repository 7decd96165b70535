package in.gov.selteza.dsc.constants;

/**
 * @function ErrorType.java - to define ENUM value for error types
 *
 */
public enum ErrorType {
	/**
	 * The two categories an error is grouped into.
	 */
	USER, APPLICATION
}
