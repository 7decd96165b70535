/*
 * Writes pipe-delimited lines to two named commons-logging loggers, one for status entries and one
 * for error entries.
 */
package in.gov.selteza.dsc.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Utility class to capture boot logs.
 *
 */
public class BootLogger 
{
	/**
	 * This public flag is mutable; setting it to false turns both methods into no-ops.
	 */
	public static Boolean enabled = true;
	public static String preHandler = "PRE_HANDLER";
	public static String postHandler = "POST_HANDLER";
	
	public static void logInfo(String uuid, String string, String status, String pdf)
	{
		if(enabled)
		{
			Log log = LogFactory.getLog("DSC_BOOT_APP_LOG");
			StringBuilder message = new StringBuilder();
			// The line layout is string|uuid|status|pdf, and null arguments appear as "null".
			message.append(string);
			message.append("|");
			message.append(uuid);
			message.append("|");
			message.append(status);
			message.append("|");
			message.append(pdf);
			log.info(message.toString());
		}
	}

	public static void logError(String uuid, String string, String errorCode, String errorMessage)
	{
		if(enabled)
		{
			Log log = LogFactory.getLog("DSC_BOOT_APP_ERROR_LOG");
			StringBuilder message = new StringBuilder();
			message.append(string);
			message.append("|");
			message.append(uuid);
			message.append("|");
			message.append(errorCode);
			message.append("|");
			message.append(errorMessage);
			// Error entries also go out at info level, but to the error logger.
			log.info(message.toString());
		}
	}
}
