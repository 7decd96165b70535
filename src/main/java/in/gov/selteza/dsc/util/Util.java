package in.gov.selteza.dsc.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * @Purpose: Checks on the values of a request.
 *
 */
public class Util {

	/**
	 * True when the string is null, empty or only white space.
	 */
	public static boolean isEmptyString(String str) {
		return str == null || str.trim().isEmpty();
	}

	/**
	 * True when the date is in the dd-MM-yyyy HH:mm:ss form the server dates are parsed with.
	 */
	public static boolean isValidDate(String date) {
		try {
			// A new formatter on every call, because SimpleDateFormat is not thread-safe. Null
			// input throws NullPointerException rather than returning false.
			new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH).parse(date);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
