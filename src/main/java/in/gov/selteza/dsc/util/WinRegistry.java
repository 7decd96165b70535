package in.gov.selteza.dsc.util;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @Purpose: Reads and writes string values in the Windows registry through reg.exe.
 *
 */
public class WinRegistry {

	/**
	 * Returns the data of a REG_SZ value, or null when the key or value does not exist.
	 *
	 * @param hkey
	 *            0x80000001 (HKEY_CURRENT_USER) or 0x80000002 (HKEY_LOCAL_MACHINE)
	 */
	public static String readString(int hkey, String key, String valueName)
			throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		String output = reg("query", root(hkey) + "\\" + key, "/v", valueName);
		if (output != null) {
			// The value is listed as: <name>    REG_SZ    <data>
			for (String line : output.split("\\r?\\n")) {
				// Limit 2 keeps data that contains spaces or "REG_SZ" intact. The exact name match
				// skips other values listed in the output.
				String[] parts = line.trim().split("\\s+REG_SZ\\s*", 2);
				if (parts.length == 2 && parts[0].equals(valueName)) {
					return parts[1];
				}
			}
		}
		return null;
	}

	/**
	 * Writes a REG_SZ value, creating the key when it does not exist.
	 */
	public static void writeStringValue(int hkey, String key, String valueName, String value)
			throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		// /f overwrites an existing value without the confirmation prompt that would otherwise
		// stall the process.
		if (reg("add", root(hkey) + "\\" + key, "/v", valueName, "/t", "REG_SZ", "/d", value, "/f") == null) {
			throw new IllegalArgumentException("reg add failed  key=" + key);
		}
	}

	private static String root(int hkey) {
		if (hkey == 0x80000001) {
			return "HKCU";
		} else if (hkey == 0x80000002) {
			return "HKLM";
		}
		// Only these two roots are mapped. Any other hkey fails before reg.exe runs.
		throw new IllegalArgumentException("hkey=" + hkey);
	}

	/**
	 * Runs reg.exe with the given arguments and returns its output, or null when it exits with an
	 * error.
	 */
	private static String reg(String... args) throws InvocationTargetException {
		List<String> command = new ArrayList<String>();
		command.add("reg");
		command.addAll(Arrays.asList(args));
		try {
			// stderr is merged into stdout so a single stream is read to the end before waitFor.
			// Output is decoded with the platform default charset.
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			String output = new String(process.getInputStream().readAllBytes());
			return process.waitFor() == 0 ? output : null;
		} catch (IOException | InterruptedException e) {
			throw new InvocationTargetException(e);
		}
	}
}
