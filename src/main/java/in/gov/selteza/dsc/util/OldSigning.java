/*
 * Declares an empty public class with no fields or methods.
 */
package in.gov.selteza.dsc.util;

public class OldSigning {

}
