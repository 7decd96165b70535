/*
 * Lists this machine's network addresses and hardware addresses as semicolon-joined strings, and
 * cleans text: it cuts a string at its first "with" and strips a set of unwanted characters from a
 * name. Each address method walks every interface, skips entries it cannot use, and returns null
 * if any step throws.
 */
package in.gov.selteza.dsc.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkUtil {

/**
 * This Method is to get the IpAddresses of the Computer,
 * excluding the loopback addresses
 *
 */
	public static String getIpAddresses(){
		// The loopback addresses are compared after any "%zone" suffix is cut off.
		List<String> excIp = new ArrayList<String>();
		excIp.add("127.0.0.1");
		excIp.add("0:0:0:0:0:0:0:1");
		StringBuilder ips=new StringBuilder();
		try {
			Enumeration<NetworkInterface> eNis = NetworkInterface.getNetworkInterfaces();
			while (eNis.hasMoreElements()) {
				Enumeration<InetAddress> eIs = eNis.nextElement().getInetAddresses();
				while (eIs.hasMoreElements()) {
					InetAddress in = eIs.nextElement();
					// A scoped IPv6 address such as "fe80:0:0:0:1%eth0" is checked and stored as
					// "fe80:0:0:0:1".
					if(!excIp.contains(in.getHostAddress().split("%")[0])){
						String ip = in.getHostAddress();
						if (in.toString().contains("%")) {
							ip = ip.split("%")[0];
						}
						ips.append(ip).append(";");
					}
				}
			}
			// Drops the trailing separator, so "a;b;" becomes "a;b". No addresses gives "".
			if(ips.length() > 0 && ips.lastIndexOf(";") == ips.length() - 1){
				ips.deleteCharAt(ips.lastIndexOf(";")); 
			}
		} catch (Exception e) {
			return null;
		}
		return ips.toString();
	}

	/**
	 * This method is to get the MacAddresses of the Computer
	 * 
	 */
	public static String getMacAddresses(){
		StringBuilder macAddress = new StringBuilder();
		try {
			Enumeration<NetworkInterface> eNis = NetworkInterface.getNetworkInterfaces();
			while (eNis.hasMoreElements()) {
				byte[] mac = eNis.nextElement().getHardwareAddress();
				StringBuilder mAd = new StringBuilder();
				// Interfaces without a hardware address return null and are skipped.
				if(mac != null){
					for (int i = 0; i < mac.length; i++) {
						// Each byte becomes two uppercase hex digits joined by "-", so bytes 0x0A,
						// 0x1B give "0A-1B".
						mAd.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
					}
					macAddress.append(mAd).append(";");
				}
			}
			if(macAddress.length() > 0 && macAddress.lastIndexOf(";") == macAddress.length() - 1){
				macAddress.deleteCharAt(macAddress.lastIndexOf(";")); 
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return macAddress.toString();
	}
    
	/**
	 * Returns the part of the string before the first "with"
	 */
	public static String firstSegment(String str){
		// The argument is a regex, so "SHA256withRSA" gives "SHA256". Input that starts with
		// "with" gives "".
		return str.split("with")[0];
	}

	/**
	 * Removes garbled replacement characters and control characters from the name
	 */
	public static String removeUnwantedChars(String cnName) {
		String replacePattern = cnName;
		String target = null;
		String source = null;
    	String unwantedChars = "ï¿½##\\uFFFD##\\000##\\u00ef\\u00bf\\u00bd##Ã¯Â¿Â½##". concat("" + (char) 14);
        String[] array1 = unwantedChars.split("##");
        for (int i = 0; i < array1.length; i++) {
            // Each "##"-separated segment is used as a character class, so every single character
            // in it is removed wherever it occurs, not only the whole sequence.
            Pattern pat1 = Pattern.compile("[" + array1[i] + "]*");
            Matcher mat = pat1.matcher(replacePattern);
            if (mat.find()) {
                replacePattern = mat.replaceAll("");
            }
        }
        return replacePattern;
    }

	/**
	 * Null-safe removeUnwantedChars: returns "" for null
	 */
	public static String orEmpty(String str) {
		return str == null ? "" : removeUnwantedChars(str);
	}

    
}
