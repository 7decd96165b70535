/*
 * Keeps the signer service's per-user settings in properties files under the user's home folder,
 * and reads packaged properties such as application.properties from the classpath. The constructor
 * builds the conf and Logs paths from the packaged version, and the file methods read those static
 * paths, so an instance must be built before they are used. Custom tokens live in
 * all_tokens.properties as numbered name, path and status triples whose status moves from -1
 * (added) to 0 (returned by readNewToken) to 1 (updateTokenStatus). The selected token, used
 * token, startup, restart and process type entries live in default_token.properties.
 */
package in.gov.selteza.dsc.util;

import in.gov.selteza.dsc.xml.common.Revocation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.codec.binary.Hex;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileOperation {
	/**
	 * Set by the constructor; while still empty, a path built from it resolves to just the
	 * separator and file name.
	 */
	private static String ALL_TOKEN_FILE_PATH = "";
	private static final String HASH_FILE_NAME = "dsc-configh";
	private static String DEBUG_LOG_FILE_PATH = "";
	private static final String DEBUG_LOG_FILE_NAME = "app-debug.log";
	private static final String ALL_TOKEN_FILE = "all_tokens.properties";
	private static final String UBUNTU_TOKENS_FILE = "ubuntu_tokens.properties";
	private static final String MAC_TOKENS_FILE = "mac_tokens.properties";
	private static String DEFAULT_TOKEN_FILE_PATH = "";
	private static final String DEFAULT_TOKEN_FILE = "default_token.properties";

	/**
	 * One map holds both directions, each token name to its path and each path to its name; only
	 * readTokens fills it and nothing clears it, so entries from earlier reads remain.
	 */
	private static Map<String, String> tokenMap = new HashMap<String, String>();
	private static final Logger logger = LogManager.getLogger(FileOperation.class);

	private static FileOperation fileOperation = null;

	/**
	 * With signer.service.version 2.0 the conf path becomes <home>/DigitalSignerService-2.0/conf,
	 * which holds both the custom token list and the default token file.
	 */
	private FileOperation() {
		ALL_TOKEN_FILE_PATH = System.getProperty("user.home") + File.separator + "DigitalSignerService-"
				+ getCompleteVersion() + File.separator + "conf";
		DEBUG_LOG_FILE_PATH = System.getProperty("user.home") + File.separator + "DigitalSignerService-"
				+ getCompleteVersion() + File.separator + "Logs";
		DEFAULT_TOKEN_FILE_PATH = System.getProperty("user.home") + File.separator + "DigitalSignerService-"
				+ getCompleteVersion() + File.separator + "conf";
	}

	/**
	 * Nothing in this class assigns fileOperation, so each call builds a new instance and
	 * recomputes the static paths.
	 */
	public static FileOperation getInstance() {
		if (fileOperation == null) {
			return new FileOperation();
		} else {
			return fileOperation;
		}
	}

	/**
	 * Creates the folder and then the empty file only where missing, leaving an existing file
	 * untouched; returns false only if creation throws. For the default token file it then calls
	 * defaultEntry, even when that file already existed.
	 */
	public boolean createFile(String filePath, String fileName) {

		File allTokenDir = new File(filePath);
		File allTokenFile = new File(filePath + File.separator + fileName);

		try {

			// check directory exists or not
			if (!allTokenDir.exists() || !allTokenFile.exists()) {

				if (allTokenDir.exists()) {

					// check file exists or not
					if (!allTokenFile.exists())
						allTokenFile.createNewFile();

				} else {

					// create directory and file
					allTokenDir.mkdirs();
					allTokenFile.createNewFile();

				}
			}

		} catch (IOException e) {
			return false;
		}
		if (fileName.equals(DEFAULT_TOKEN_FILE)) {
			defaultEntry();
		}

		return true;

	}

	/**
	 * Rewrites the default token file with blank selected token name and path plus
	 * service.start=true when it has fewer than two lines; a new empty file (0 lines) is seeded,
	 * while a file with two or more lines is left alone. A missing file makes the reader throw,
	 * which is only printed.
	 */
	public void defaultEntry() {

		File file = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
		int lineCount = 0;

		BufferedReader br = null;
		FileWriter writer = null;
		BufferedWriter bw = null;
		try {
			br = new BufferedReader(new FileReader(file));

			String line = br.readLine();
			while (line != null) {
				lineCount++;
				line = br.readLine();
			}
			br.close();

			if (lineCount < 2) {

				// FileWriter without append truncates, so the three default lines replace any
				// single existing line.
				writer = new FileWriter(file);

				bw = new BufferedWriter(writer);

				bw.write("selected.token.name=");
				bw.newLine();
				bw.write("selected.token.path=");
				bw.newLine();
				bw.write("service.start=true");
				bw.newLine();
				bw.close();
				writer.close();
			}

		} catch (IOException e) {

			try {
				if (br != null) {
					br.close();
				}
				if (bw != null) {
					bw.close();
				}
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e1) {

			}
			e.printStackTrace();
		}
	}

	/**
	 * Numbers the new token one past the count of triples: six keys mean two tokens, so the
	 * entries written are 3.name, 3.path and 3.status. This relies on keys forming whole triples
	 * numbered from 1 without gaps.
	 */
	public void addCustomToken(String tokenName, String tokenFilePath) {
		int index = 0;
		try {
			Properties prop = getPropertyFile(ALL_TOKEN_FILE_PATH, ALL_TOKEN_FILE);

			// each token is stored as three entries: name, path and status
			if (!prop.isEmpty()) {
				index = prop.keySet().size() / 3;
			}

			File file = new File(ALL_TOKEN_FILE_PATH + File.separator + ALL_TOKEN_FILE);
			// Opened in append mode; the leading newLine keeps the first new entry off the last
			// existing line when the file has no trailing newline.
			FileOutputStream fos = new FileOutputStream(file, true);
			index += 1;

			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
			bw.newLine();
			bw.write(index + ".name=" + tokenName);
			bw.newLine();
			bw.write(index + ".path=" + tokenFilePath);
			bw.newLine();
			// Status -1 marks a token that readNewToken has not yet returned.
			bw.write(index + ".status=-1");

			bw.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Missing keys give null fields in the returned TokenProp; null is returned only when an
	 * exception is thrown.
	 */
	public TokenProp getDefaultToken() {
		try {
			Properties prop = getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
			TokenProp tokenProp = new TokenProp(prop.getProperty("selected.token.name"),
					prop.getProperty("selected.token.path"));
			return tokenProp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The file is loaded before the output stream is opened because FileOutputStream truncates it;
	 * store then writes back every key, so other settings survive. The same load, truncate, store
	 * order is used by each setter below. Choosing a token also marks process.type as custom.
	 */
	public void setDefaultToken(String name, String path) {
		try {
			Properties prop = new Properties();

			File file = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
			prop.load(new FileInputStream(file));

			OutputStream output = new FileOutputStream(file);

			prop.setProperty("selected.token.name", name);
			prop.setProperty("selected.token.path", path);
			prop.setProperty("process.type", "custom");

			prop.store(output, null);

			output.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a list with a placeholder in slot 0, then platform tokens, then custom tokens.
	 * Example: a platform file with 4 keys (2 tokens) and a custom file with 6 keys (2 tokens)
	 * give size 4 and an array of 5, with platform tokens in slots 1 and 2 and custom ones in 3
	 * and 4. With isCustomOnly only the custom tokens follow the placeholder.
	 */
	public TokenProp[] readTokens(boolean isCustomOnly) {
		int index = 0;

		Properties platformProp = null;
		// Only macOS uses the mac file; every other system, Windows included, uses the ubuntu
		// file.
		if (OSValidator.isMac()) {
			platformProp = getPropertyFile(MAC_TOKENS_FILE);

		} else {
			platformProp = getPropertyFile(UBUNTU_TOKENS_FILE);
		}

		Properties allTokensProp = getPropertyFile(ALL_TOKEN_FILE_PATH, ALL_TOKEN_FILE);
		int size = 0;

		if (isCustomOnly) {
			size = allTokensProp.keySet().size() / 3;
		} else {
			// Platform files hold two keys per token, the custom file three.
			size = (platformProp.keySet().size() / 2) + (allTokensProp.keySet().size() / 3);
		}

		TokenProp[] tokenList = new TokenProp[size + 1];

		tokenList[0] = new TokenProp("Select Token", "");

		if (!platformProp.isEmpty() && !isCustomOnly) {
			for (int i = 1; i <= platformProp.keySet().size() / 2; i++) {
				tokenList[i] = new TokenProp(platformProp.getProperty(i + ".name"), platformProp.getProperty(i + ".path"));
				tokenMap.put(platformProp.getProperty(i + ".name"), platformProp.getProperty(i + ".path"));
				tokenMap.put(platformProp.getProperty(i + ".path"), platformProp.getProperty(i + ".name"));
				// index ends as the platform token count, so custom tokens continue after them;
				// with isCustomOnly it stays 0.
				index = index + 1;
			}
		}

		if (!allTokensProp.isEmpty()) {
			for (int i = 1; i <= allTokensProp.keySet().size() / 3; i++) {
				tokenList[index + i] = new TokenProp(allTokensProp.getProperty(i + ".name"),
						allTokensProp.getProperty(i + ".path"));
				tokenMap.put(allTokensProp.getProperty(i + ".name"), allTokensProp.getProperty(i + ".path"));
				tokenMap.put(allTokensProp.getProperty(i + ".path"), allTokensProp.getProperty(i + ".name"));
			}
		}
		return tokenList;
	}

	/**
	 * Reads a packaged resource through the class loader rather than a file path.
	 */
	private Properties getPropertyFile(String fileName) {
		Properties prop = new Properties();

		try (InputStream fis = getClass().getClassLoader().getResourceAsStream(fileName)) {

			prop.load(fis);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return prop;
	}

	/**
	 * When the file is missing it creates both conf files and seeds the default token file, but
	 * this call still returns the empty Properties; the next call reads the new file.
	 */
	public Properties getPropertyFile(String filePath, String fileName) {
		Properties prop = new Properties();

		try (FileInputStream file = new FileInputStream(filePath + File.separator + fileName)) {
			prop.load(file);

		} catch (FileNotFoundException e) {
			createFile(ALL_TOKEN_FILE_PATH, ALL_TOKEN_FILE);
			createFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
			defaultEntry();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return prop;
	}

	/**
	 * Writes only false; within this class only defaultEntry writes service.start=true.
	 */
	public void setServiceStartup() {
		try {
			Properties prop = new Properties();

			File file = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
			prop.load(new FileInputStream(file));

			OutputStream output = new FileOutputStream(file);

			prop.setProperty("service.start", "false");

			prop.store(output, null);

			output.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing key means true; other values go through Boolean.valueOf, so only "true" in any
	 * case gives true and, for example, "yes" gives false.
	 */
	public boolean getServiceStartup() {
		try {
			Properties prop = getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
			String startup = prop.getProperty("service.start");

			if (startup == null) {
				return true;
			} else {
				return Boolean.valueOf(startup);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Reads the Startup value under HKEY_CURRENT_USER at the path and product name taken from
	 * application.properties. A null or empty value, including one left by a caught reflection
	 * exception, gives true.
	 */
	public boolean readRegistry()
	{
		String regValue = null;
		try
		{
			String regPath = getPropertyFile("application.properties").getProperty("signer.service.hkey.cu.path");
			String regProduct = getPropertyFile("application.properties").getProperty("signer.service.hkey.cu.product");
			// 0x80000001 is HKEY_CURRENT_USER
			regValue = WinRegistry.readString(0x80000001, regPath+File.separator+
					regProduct, "Startup");
		}
		catch(IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch(IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch(InvocationTargetException e)
		{
			e.printStackTrace();
		}
		if(regValue == null || regValue.isEmpty())
		{
			return true;
		}
		else
		{
			return Boolean.valueOf(regValue).booleanValue();
		}
	}
	
	/**
	 * Writes op unchanged, so readRegistry later reads "true" in any case as true, an empty value
	 * as true, and anything else as false.
	 */
	public void writeRegistry(String op)
	{
		try
		{
			String regPath = getPropertyFile("application.properties").getProperty("signer.service.hkey.cu.path");
			String regProduct = getPropertyFile("application.properties").getProperty("signer.service.hkey.cu.product");
			// 0x80000001 is HKEY_CURRENT_USER
			WinRegistry.writeStringValue(0x80000001, regPath+
					File.separator+regProduct, "Startup", op);
		} 
		catch(IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch(IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch(InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}

	public boolean validateTokenPath(String tokenPath) {
		File file = new File(tokenPath);
		// File.exists is also true for a folder, so a folder path passes.
		return file.exists();
	}

	/**
	 * Compares trimmed names without regard to case against platform and custom tokens and the
	 * placeholder, so "select token" is never new. Calling readTokens also refreshes tokenMap.
	 */
	public boolean isNewTokenName(String name) {
		TokenProp[] tokenList = readTokens(false);
		for (int i = 0; i < tokenList.length; i++) {
			if (tokenList[i].getTokenName().trim().equalsIgnoreCase(name.trim())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Paths are compared exactly after trimming; the placeholder's path is empty, so a blank path
	 * is never new.
	 */
	public boolean isNewTokenPath(String path) {
		TokenProp[] tokenList = readTokens(false);
		for (int i = 0; i < tokenList.length; i++) {
			if (tokenList[i].getTokenPath().trim().equals(path.trim())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Empty until readTokens has run; since keys are both names and paths, passing a name returns
	 * its path.
	 */
	public String getTokenNameByPath(String path) {
		return tokenMap.get(path);
	}

	/**
	 * Returns every custom token whose status is not 1, that is -1 or 0, and sets each to 0. A
	 * token already at 0 is returned again on each call until updateTokenStatus moves it to 1.
	 */
	public List<Revocation.TokenList.TokenInfo> readNewToken() {

		Properties prop = getPropertyFile(ALL_TOKEN_FILE_PATH, ALL_TOKEN_FILE);
		List<Revocation.TokenList.TokenInfo> list = new ArrayList<>();
		if (!prop.isEmpty()) {
			for (int i = 1; i <= prop.keySet().size() / 3; i++) {
				if (!prop.getProperty(i + ".status").equals("1")) {
					Revocation.TokenList.TokenInfo token = new Revocation.TokenList.TokenInfo();
					token.setTokenName(prop.getProperty(i + ".name"));
					token.setTokenPath(prop.getProperty(i + ".path"));
					token.setOs(OSValidator.isMac() ? "MAC" : "UNIX");

					OutputStream output = null;
					try {
						// The file is reloaded on each pass because prop is a snapshot that is
						// never written; reloading keeps status changes made earlier in the loop.
						Properties properties = new Properties();
						File file = new File(ALL_TOKEN_FILE_PATH + File.separator + ALL_TOKEN_FILE);
						properties.load(new FileInputStream(file));

						output = new FileOutputStream(file);

						properties.setProperty(i + ".status", "0");

						properties.store(output, null);

						output.close();

					} catch (Exception e) {
						e.printStackTrace();
					}

					list.add(token);
				}
			}
			return list;
		}
		return list;
	}

	/**
	 * Moves every status 0 entry to 1, reloading the file for each as readNewToken does; the
	 * argument appears only in the log line.
	 */
	public void updateTokenStatus(String status) {
		logger.debug("Inside updateTokenStatus(..) method. Status = " + status);

		Properties prop = getPropertyFile(ALL_TOKEN_FILE_PATH, ALL_TOKEN_FILE);

		if (!prop.isEmpty()) {
			for (int i = 1; i <= prop.keySet().size() / 3; i++) {
				if (prop.getProperty(i + ".status").equals("0")) {
					OutputStream output = null;
					try {
						Properties properties = new Properties();
						File file = new File(ALL_TOKEN_FILE_PATH + File.separator + ALL_TOKEN_FILE);
						properties.load(new FileInputStream(file));

						output = new FileOutputStream(file);

						properties.setProperty(i + ".status", "1");

						properties.store(output, null);

						output.close();
						logger.debug("Token status has been updated successfully.");

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void setServiceRestart(boolean status) {
		try {
			Properties prop = new Properties();

			File file = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
			prop.load(new FileInputStream(file));

			OutputStream output = new FileOutputStream(file);

			prop.setProperty("service.restart", String.valueOf(status));

			prop.store(output, null);

			output.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing key gives Boolean.valueOf(null), which is false; true comes from a stored "true"
	 * or from the exception path.
	 */
	public boolean getServiceRestart() {
		try {
			Properties prop = getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
			String startup = prop.getProperty("service.restart");

			return Boolean.valueOf(startup);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Writes data to dsc-configh in the conf folder, named .sys on Windows, .so on Unix and .dylib
	 * elsewhere.
	 */
	public void createHashFile(String data) {
		// generateLogHash gives null while there is no log file yet, and then there is no hash to keep
		if (data == null) {
			return;
		}
		try {
			StringBuilder fileName = new StringBuilder(ALL_TOKEN_FILE_PATH + File.separator + HASH_FILE_NAME);
			if (OSValidator.isWindows()) {
				fileName.append(".sys");
			} else if (OSValidator.isUnix()) {
				fileName.append(".so");
			} else {
				fileName.append(".dylib");
			}

			File file = new File(fileName.toString());

			// An existing file is made writable and removed first because the file below is made
			// read-only, which on Windows also stops its removal. On Windows it is also hidden.
			if (file.exists()) {
				file.setWritable(true);
				file.delete();
			}

			// Append mode adds nothing to old content here, since any earlier file was deleted
			// above.
			FileOutputStream out = new FileOutputStream(file, true);

			out.write(data.getBytes());

			out.close();
			file.setReadOnly();
			file.setWritable(false);

			if (OSValidator.isWindows()) {
				Path path = Paths.get(fileName.toString());
				Files.setAttribute(path, "dos:hidden", true, LinkOption.NOFOLLOW_LINKS);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins the log's lines without separators, appends the line count, and returns the SHA-256
	 * digest as 64 lowercase hex characters; lines "a" and "b" hash the text "ab2". A missing log
	 * gives null.
	 */
	public String generateLogHash() {
		StringBuilder data = new StringBuilder("");
		String hash = null;
		try {
			BufferedReader reader = new BufferedReader(
					new FileReader(DEBUG_LOG_FILE_PATH + File.separator + DEBUG_LOG_FILE_NAME));

			String line = reader.readLine();

			int count = 0;
			while (line != null) {
				data.append(line);
				count = count + 1;
				line = reader.readLine();
			}

			reader.close();

			// Appending the count makes the hash change when only line breaks are added or
			// removed, since the joined text alone would not show them.
			data.append(String.valueOf(count));
			hash = Hex.encodeHexString(MessageDigest.getInstance("SHA-256").digest(data.toString().getBytes()));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return hash;

	}

	/**
	 * Copies the currently selected token name and path into the used token entries.
	 */
	public void setUsedToken() {
		try {
			TokenProp tokenProp = getDefaultToken();
			Properties prop = new Properties();

			File file = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
			prop.load(new FileInputStream(file));

			OutputStream output = new FileOutputStream(file);

			prop.setProperty("used.token.name", tokenProp.getTokenName());
			prop.setProperty("used.token.path", tokenProp.getTokenPath());

			prop.store(output, null);

			output.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public TokenProp getUsedToken() {
		try {
			Properties prop = getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
			TokenProp tokenProp = new TokenProp(prop.getProperty("used.token.name"),
					prop.getProperty("used.token.path"));
			return tokenProp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Blanks the used token entries instead of removing the keys, so getUsedToken afterwards
	 * returns empty strings rather than nulls.
	 */
	public void removeUsedToken() {
		try {
			Properties prop = new Properties();

			File file = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
			prop.load(new FileInputStream(file));

			OutputStream output = new FileOutputStream(file);

			prop.setProperty("used.token.name", "");
			prop.setProperty("used.token.path", "");

			prop.store(output, null);

			output.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty string when the key is missing; null comes only from the exception path.
	 */
	public String getProcessType() {
		try {
			Properties prop = getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
			String processType = prop.getProperty("process.type") != null ? prop.getProperty("process.type") : "";
			return processType;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setProcessType(String processType) {
		try {
			Properties prop = new Properties();

			File file = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
			prop.load(new FileInputStream(file));

			OutputStream output = new FileOutputStream(file);

			prop.setProperty("process.type", processType);

			prop.store(output, null);

			output.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads only the classpath resource, which lets the constructor call it before the static
	 * paths exist; a missing key gives an empty string.
	 */
	public String getCompleteVersion() {
		try {
			Properties prop = getPropertyFile("application.properties");
			String version = prop.getProperty("signer.service.version") != null
					? prop.getProperty("signer.service.version") : "";
			return version;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getMainVersion() {
		try {
			Properties prop = getPropertyFile("application.properties");
			String version = prop.getProperty("signer.service.version.main") != null
					? prop.getProperty("signer.service.version.main") : "";
			return version;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The port is returned as text, empty when not configured.
	 */
	public String getServerPort() {
		try {
			Properties prop = getPropertyFile("application.properties");
			String port = prop.getProperty("server.port") != null ? prop.getProperty("server.port") : "";
			return port;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
