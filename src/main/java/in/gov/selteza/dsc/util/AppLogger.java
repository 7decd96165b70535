package in.gov.selteza.dsc.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class 'AppLogger' is used to report the Status,Error of the
 * Application in Log File
 *
 */
public class AppLogger {


	/**
	 * Setting this to false silences both logInfo and logError.
	 */
	public static Boolean enabled=true;
	public static String preHandler="PRE_HANDLER";
	public static String postHandler="POST_HANDLER";
	
	
	/**
	 * Writes an entry to the application log
	 * 
	 * @param logType
	 * @param event
	 * @param eventStatus
	 * @param eventError
	 */
	public static void logInfo(String logType,String event,String eventStatus,String eventError){
		
		// enabled is a boxed Boolean, so setting it to null makes this check throw
		// NullPointerException.
		if(enabled){
			StringBuilder sb = null;
			Log log=LogFactory.getLog("DSC_BOOT_APP_LOG");
			sb = new StringBuilder();
			// Fields are written as event|logType|status|error, not in parameter order; a null
			// argument is written as "null".
			sb.append(event);
			sb.append("|");
			sb.append(logType);
			sb.append("|");
			sb.append(eventStatus);
			sb.append("|");
			sb.append(eventError);
			log.info(sb.toString());
		}
	}
	
	
	/**
	 * Writes an entry to the application error log
	 * 
	 * @param logType
	 * @param event
	 * @param eventStatus
	 * @param eventError
	 */
	 public static void logError(String logType,String event,String eventStatus,String eventError){
		
		 if(enabled){
			 StringBuilder sb = null;
			 Log log=LogFactory.getLog("DSC_BOOT_APP_ERROR_LOG");
			 sb = new StringBuilder();
			 sb.append(event);
			 sb.append("|");
			 sb.append(logType);
			 sb.append("|");
			 sb.append(eventStatus);
			 sb.append("|");
			 sb.append(eventError);
			 log.info(sb.toString());
		 }
		
	}

}
