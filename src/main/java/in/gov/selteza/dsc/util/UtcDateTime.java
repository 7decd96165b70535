package in.gov.selteza.dsc.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.util.Strings;

public class UtcDateTime extends DERUTCTime
{
	/**
	 * The correct format for a UTC date.
	 */
	private final static String formatString = "yyMMddHHmmss'Z'";

	/**
	 * The UTC time being carried by the object.
	 */
	private byte[] utcBytes;

	/**
	 * Return an UTC date; the date is always formatted with the English locale.
	 *
	 * @param date  The date
	 * @param locale Not used
	 */
	public UtcDateTime(final Date date, final Locale locale)
	{
		super(date);
		// The English locale keeps the text independent of the JVM default locale.
		final SimpleDateFormat dateFormat = new SimpleDateFormat(UtcDateTime.formatString, Locale.ENGLISH);
		// A zero offset renders the date in UTC, matching the trailing 'Z', whatever the default
		// zone.
		dateFormat.setTimeZone(new SimpleTimeZone(0, "Z"));
		utcBytes = Strings.toByteArray(dateFormat.format(date));
	}
}
