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
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads and writes the signer's property files under the user's home
 * "DigitalSignerService-6.1.1/conf" directory, plus the debug log used for hashing. Token lists
 * come from bundled resources and from the user-editable all_tokens.properties.
 */
public class FileOperation
{
	private static final String confDir = System.getProperty("user.home")+File.separator+"DigitalSignerService-6.1.1"+
			File.separator+"conf";
	private static final String hashFileName = "dsc-configh";
	
	private static final String logDir = System.getProperty("user.home")+File.separator+"DigitalSignerService-6.1.1"+
			File.separator+"Logs";
	private static final String debugLogFileName = "app-debug.log";
	
	private static final String allTokensFileName = "all_tokens.properties";
	
	private static final String ubuntuTokensFileName = "ubuntu_tokens.properties";
	
	private static final String macTokensFileName = "mac_tokens.properties";
	
	private static final String configDir = System.getProperty("user.home")+File.separator+"DigitalSignerService-6.1.1"+
			File.separator+"conf";
	private static final String defaultTokenFileName = "default_token.properties";
	
	private static Map<String,String> tokenNamePathMap = new HashMap<String,String>();
	
	private static final Logger logger = LogManager.getLogger(FileOperation.class);
	
	private static FileOperation instance = null;
	
	private FileOperation()
	{
	}
	
	public static FileOperation getInstance()
	{
		// The instance field is never assigned, so each call returns a fresh object. All shared
		// state lives in static fields, so separate instances still see the same token map.
		if(instance == null)
		{
			return new FileOperation();
		}
		else
		{
			return instance;
		}
	}
	
	public boolean createFile(String dirPath,String filename)
	{
		File file = new File(dirPath);
		File fileName = new File(dirPath+File.separator+filename);
		try 
		{
			// Creates the directory and the file only when one of them is missing. An existing
			// file is never truncated here.
			if(!file.exists() || !fileName.exists())
			{
				if(file.exists())
				{
					if(!fileName.exists())
					{
						fileName.createNewFile();
					}
				}
				else
				{
					file.mkdirs();
					fileName.createNewFile();
				}
			}
		} 
		catch (IOException e1) 
		{
			return false;
		}
		// Only the default-token file gets seeded. That means defaultEntry also runs every time
		// the file already exists.
		if(filename.equals(defaultTokenFileName))
		{
			defaultEntry();
		}
		return true;
	}
	
	/**
	 * Writes the three starter keys when the default-token file has fewer than two lines. A file
	 * with two or more lines is left alone, even if keys are missing.
	 */
	public void defaultEntry()
	{
		File configFile = new File(configDir+File.separator+defaultTokenFileName);
		BufferedReader defFileReader = null;
		FileWriter defTokenFile = null;
		BufferedWriter defWriter = null;
		try
		{
			defFileReader = new BufferedReader(new FileReader(configFile));
			String line = defFileReader.readLine();
			int lineCount = 0;
			while(line != null)
			{
				lineCount++;
				line = defFileReader.readLine();
			}
			defFileReader.close();
			// With zero or one line, the file is overwritten rather than appended to, so a single
			// existing line is lost.
			if(lineCount < 2)
			{
				defTokenFile = new FileWriter(configFile);
				defWriter = new BufferedWriter(defTokenFile);
				defWriter.write("selected.token.name=");
				defWriter.newLine();
				defWriter.write("selected.token.path=");
				defWriter.newLine();
				defWriter.write("service.start=true");
				defWriter.newLine();
				defWriter.close();
				defTokenFile.close();
			}
		}
		catch(IOException ex)
		{
			try
			{
				if(defFileReader != null)
				{
					defFileReader.close();
				}
				if(defWriter != null)
				{
					defWriter.close();
				}
				if(defTokenFile != null)
				{
					defTokenFile.close();
				}
			}
			catch(IOException e)
			{
				
			}
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Appends a new token as index N+1, where N is the key count divided by three. For example, 6
	 * keys means 2 tokens, so the new keys are "3.name", "3.path" and "3.status=-1". Any extra or
	 * missing key in the file shifts N.
	 */
	public void addCustomToken(String tokenName,String tokenPath)
	{
		int tkCount = 0;
		try
		{
			Properties tokens = getPropertyFile(confDir,allTokensFileName);
			if(!tokens.isEmpty())
			{
				// each token is stored as three keys: name, path and status
				tkCount = tokens.keySet().size()/3;
			}
			File arr = new File(confDir+File.separator+allTokensFileName);
			// Opens in append mode so existing entries are kept. The leading newline keeps the
			// first new key off the end of the last existing line.
			FileOutputStream arrtoken = new FileOutputStream(arr,true);
			++tkCount;
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(arrtoken));
			bw.newLine();
			bw.write(tkCount+".name="+tokenName);
			bw.newLine();
			bw.write(tkCount+".path="+tokenPath);
			bw.newLine();
			// A status of -1 marks the token as not yet reported. readNewToken picks up every
			// status other than "1".
			bw.write(tkCount+".status=-1");
			bw.close();
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}
	}
	
	public TokenProp getDefaultToken()
	{
		TokenProp tokenProp = null;
		try
		{
			Properties defToken = getPropertyFile(configDir,defaultTokenFileName);
			tokenProp = new TokenProp(defToken.getProperty("selected.token.name"), 
					defToken.getProperty("selected.token.path"));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return tokenProp;
	}
	
	public void setDefaultToken(String tokenName,String tokenPath)
	{
		try
		{
			Properties prop = new Properties();
			File tokenFile = new File(configDir+File.separator+defaultTokenFileName);
			
			// Each of these load-then-overwrite updates must load before opening the
			// FileOutputStream. Opening the stream truncates the file, so reversing the order
			// would load an empty file and lose every other key.
			prop.load(new FileInputStream(tokenFile));
			FileOutputStream out = new FileOutputStream(tokenFile);
						
			prop.setProperty("selected.token.name",tokenName);
			prop.setProperty("selected.token.path",tokenPath);
			prop.setProperty("process.type","custom");
			prop.store(out, null);
			out.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}
	/**
	 * Builds the token list with a "Select Token" placeholder at index 0. When viewAllTokensOnly
	 * is false, bundled OS tokens (2 keys each) come next, then custom tokens (3 keys each). For
	 * example, 4 bundled keys and 6 custom keys give an array of length 1+2+2=5.
	 */
	public TokenProp[] readTokens(boolean viewAllTokensOnly)
	{
		Properties tokenInfo = null;
		if(OSValidator.isMac())
		{
			tokenInfo = getPropertyFile(macTokensFileName);
		}
		else
		{
			// Any OS other than Mac falls back to the Ubuntu list; the isUnix result is not used.
			OSValidator.isUnix();
			tokenInfo = getPropertyFile(ubuntuTokensFileName);
		}
		Properties tokenInfo1 = getPropertyFile(confDir,allTokensFileName);
		TokenProp token[] = null;
		int tkCount = 0;
		if(viewAllTokensOnly)
		{
			tkCount = (tokenInfo1.keySet().size()/3);
		}
		else
		{
			tkCount = (tokenInfo.keySet().size()/2)+(tokenInfo1.keySet().size()/3);
		}
		token = new TokenProp[tkCount+1];
		token[0] = new TokenProp("Select Token","");
		int i=0;
		// i counts how many bundled tokens were added, so custom tokens start right after them at
		// index i+1.
		if(!tokenInfo.isEmpty() && !viewAllTokensOnly)
		{
			for(int k=1;k<=tokenInfo.keySet().size()/2;k++)
			{
				token[k] = new TokenProp(tokenInfo.getProperty(k+".name"),tokenInfo.getProperty(k+".path"));
				// Name-to-path and path-to-name go into the same map, so a lookup works in either
				// direction. A name equal to some other token's path would collide.
				tokenNamePathMap.put(tokenInfo.getProperty(k+".name"), tokenInfo.getProperty(k+".path"));
				tokenNamePathMap.put(tokenInfo.getProperty(k+".path"), tokenInfo.getProperty(k+".name"));
				i++;
			}
		}
		if(!tokenInfo1.isEmpty())
		{
			for(int j = 1;j<=tokenInfo1.keySet().size()/3;j++)
			{
				token[i+j] = new TokenProp(tokenInfo1.getProperty(j+".name"),tokenInfo1.getProperty(j+".path"));
				tokenNamePathMap.put(tokenInfo1.getProperty(j+".name"), tokenInfo1.getProperty(j+".path"));
				tokenNamePathMap.put(tokenInfo1.getProperty(j+".path"), tokenInfo1.getProperty(j+".name"));
			}
			
		}	
		return token;
	}
	
	public Properties getPropertyFile(String fileName)
	{
		Properties prop = new Properties();
		try
		{
			// Loads from the classpath. If the resource is not found, the null stream makes load
			// throw a NullPointerException, which these catch clauses do not handle.
			prop.load(getClass().getClassLoader().getResourceAsStream(fileName));
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return prop;
	}

	/**
	 * If the file is missing, creates both the token file and the default-token file and seeds
	 * defaults. It still returns the empty Properties, so the caller sees no entries on that first
	 * call.
	 */
	public Properties getPropertyFile(String configDir,String fileName)
	{
		Properties prop = new Properties();
		try
		{
			prop.load(new FileInputStream(configDir+File.separator+fileName));
		}
		catch (FileNotFoundException fe)
		{
			createFile(confDir,allTokensFileName);
			createFile(FileOperation.configDir,defaultTokenFileName);
			defaultEntry();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return prop;
	}
	
	public void setServiceStartup()
	{
		try
		{
			Properties prop = new Properties();
			File tokenFile = new File(configDir+File.separator+defaultTokenFileName);
			
			prop.load(new FileInputStream(tokenFile));
			FileOutputStream out = new FileOutputStream(tokenFile);
						
			prop.setProperty("service.start","false");
			prop.store(out, null);
			out.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public boolean getServiceStartup()
	{
		try
		{
			Properties defToken = getPropertyFile(configDir,defaultTokenFileName);
			String servStart = defToken.getProperty("service.start");
			// A missing key means startup stays enabled, so startup is true by default.
			if(servStart == null)
			{
				return true;
			}
			else
			{
				// Boolean.valueOf gives false for any text other than "true", ignoring case.
				return Boolean.valueOf(servStart).booleanValue();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return true;
		}
	}
	
	/**
	 * An absent or empty Startup value reads as true, the same default as getServiceStartup.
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
	
	public boolean validateTokenPath(String path)
	{
		File tokenPath = new File(path);
		return tokenPath.exists();
	}
	
	public boolean isNewTokenName(String name)
	{
		TokenProp tokenProp[] = readTokens(false);
		int i=0;
		for(i=0;i<tokenProp.length;i++)
		{
			// Index 0 is the "Select Token" placeholder, so that name and an empty path always
			// count as taken.
			if(tokenProp[i].getTokenName().trim().equalsIgnoreCase(name.trim()))
			{
				return false;
			}
		}
		return true;
	}
	
	public boolean isNewTokenPath(String path)
	{
		TokenProp tokenProp[] = readTokens(false);
		int i=0;
		for(i=0;i<tokenProp.length;i++)
		{
			if(tokenProp[i].getTokenPath().trim().equals(path.trim()))
			{
				return false;
			}
		}
		return true;
	}
	
	public String getTokenNameByPath(String path)
	{
		return tokenNamePathMap.get(path);
	}
	
	/**
	 * Returns custom tokens whose status is not "1", and marks each one "0" in the file. A token
	 * that stays at "0" is returned again on the next call until updateTokenStatus moves it to
	 * "1".
	 */
	public List<Revocation.Tokens.TokenInfo> readNewToken()
	{
		Properties tokenInfo = getPropertyFile(confDir,allTokensFileName);
		List<Revocation.Tokens.TokenInfo> list = new ArrayList<Revocation.Tokens.TokenInfo>();
		if(!tokenInfo.isEmpty())
		{
			for(int i=1;i<=tokenInfo.keySet().size()/3;i++)
			{
				// A token entry with no status key gives null here, and this comparison then
				// throws.
				if(!tokenInfo.getProperty(i+".status").equals("1"))
				{
					Revocation.Tokens.TokenInfo token = new Revocation.Tokens.TokenInfo();
					token.setTokenName(tokenInfo.getProperty(i+".name"));
					token.setTokenPath(tokenInfo.getProperty(i+".path"));
					token.setOs(OSValidator.isMac() ? "MAC" : "UNIX");
					FileOutputStream out = null;
					try
					{
						Properties tokenStatus = new Properties();
						File tokenStat = new File(confDir+File.separator+allTokensFileName);
						// Reloads the file for each token so earlier status writes in this loop
						// are kept.
						tokenStatus.load(new FileInputStream(tokenStat));
						out = new FileOutputStream(tokenStat);
						tokenStatus.setProperty(i+".status","0");
						tokenStatus.store(out, null);
						out.close();
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					list.add(token);
				}
			}
		}
		return list;
	}
	
	/**
	 * Moves every token at status "0" (returned by readNewToken) to "1". Tokens still at "-1" are
	 * left unchanged.
	 */
	public void updateTokenStatus(String stat)
	{
		logger.debug("Inside updateTokenStatus(..) method. Status = "+stat);
		Properties tokenInfo = getPropertyFile(confDir,allTokensFileName);
		if(!tokenInfo.isEmpty())
		{
			for(int i=1;i<=tokenInfo.keySet().size()/3;i++)
			{
				if(tokenInfo.getProperty(i+".status").equals("0"))
				{
					FileOutputStream out = null;
					try
					{
						Properties tokenStatus = new Properties();
						File tokenStat = new File(confDir+File.separator+allTokensFileName);
						tokenStatus.load(new FileInputStream(tokenStat));
						out = new FileOutputStream(tokenStat);
						tokenStatus.setProperty(i+".status","1");
						tokenStatus.store(out, null);
						out.close();
						logger.debug("Token status has been updated successfully.");
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}
	}
	
	public void setServiceRestart(boolean stat)
	{
		try
		{
			Properties prop = new Properties();
			File tokenFile = new File(configDir+File.separator+defaultTokenFileName);
			
			prop.load(new FileInputStream(tokenFile));
			FileOutputStream out = new FileOutputStream(tokenFile);
						
			prop.setProperty("service.restart",String.valueOf(stat));
			prop.store(out, null);
			out.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public boolean getServiceRestart()
	{
		try
		{
			Properties defToken = getPropertyFile(configDir,defaultTokenFileName);
			// A missing key gives false here, even though the catch returns true.
			return Boolean.valueOf(defToken.getProperty("service.restart")).booleanValue();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return true;
		}
	}
	
	/**
	 * Replaces the hash file: deletes any old one, writes the value, then makes it read-only. On
	 * Windows it is also marked hidden. The delete comes first because the previous write left the
	 * file read-only.
	 */
	public void createHashFile(String value)
	{
		try
		{
			StringBuilder hashFileName = new StringBuilder(confDir).append(File.separator).append(FileOperation.hashFileName);
			if(OSValidator.isWindows())
			{
				hashFileName.append(".sys");
			}
			else if(OSValidator.isUnix())
			{
				hashFileName.append(".so");
			}
			else
			{
				// Any OS that is neither Windows nor Unix gets the .dylib suffix.
				hashFileName.append(".dylib");
			}
			File hashFile = new File(hashFileName.toString());
			if(hashFile.exists())
			{
				hashFile.delete();
			}
			FileOutputStream out = new FileOutputStream(hashFile,true);
			out.write(value.getBytes());
			out.close();
			hashFile.setReadOnly();
			hashFile.setWritable(false);
			if(OSValidator.isWindows())
			{
				Files.setAttribute(Paths.get(hashFileName.toString()),"dos:hidden",true,LinkOption.NOFOLLOW_LINKS);
			}
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Joins all log lines without separators and appends the line count, then hashes the result
	 * twice. Returns null if the log cannot be read.
	 */
	public String generateLogHash()
	{
		StringBuilder hashStr = new StringBuilder("");
		int logCount = 0;
		String hash = null;
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(logDir+File.separator+debugLogFileName));
			String line = reader.readLine();
			while(line != null)
			{
				logCount++;
				hashStr.append(line);
				line = reader.readLine();
			}
			reader.close();
			// The line count is added because line breaks are dropped. Without it, a log split
			// differently into lines could give the same string.
			hashStr.append(String.valueOf(logCount));
			hash = HashUtil.getHash(HashUtil.getHash(hashStr.toString()));
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		catch(NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		return hash;
	}
	
	public void setUsedToken()
	{
		try
		{
			TokenProp token = getDefaultToken();
			Properties prop = new Properties();
			File tokenFile = new File(configDir+File.separator+defaultTokenFileName);
			
			prop.load(new FileInputStream(tokenFile));
			FileOutputStream out = new FileOutputStream(tokenFile);
						
			// Copies the current selection into the used.token keys. If the default token cannot
			// be read, token is null and this line throws.
			prop.setProperty("used.token.name", token.getTokenName());
			prop.setProperty("used.token.path",token.getTokenPath());
			prop.store(out, null);
			out.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public TokenProp getUsedToken()
	{
		TokenProp tokenProp = null;
		try
		{
			Properties defToken = getPropertyFile(configDir,defaultTokenFileName);
			tokenProp = new TokenProp(defToken.getProperty("used.token.name"), 
					defToken.getProperty("used.token.path"));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return tokenProp;
	}
	
	public void removeUsedToken()
	{
		try
		{
			Properties prop = new Properties();
			File tokenFile = new File(configDir+File.separator+defaultTokenFileName);
			
			prop.load(new FileInputStream(tokenFile));
			FileOutputStream out = new FileOutputStream(tokenFile);
						
			prop.setProperty("used.token.name", "");
			prop.setProperty("used.token.path","");
			prop.store(out, null);
			out.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public String getProcessType()
	{
		try
		{
			Properties prop = getPropertyFile(configDir,defaultTokenFileName);
			// Returns "" for a missing key, and null only if an exception occurred.
			return prop.getProperty("process.type") != null ? prop.getProperty("process.type") : "";
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}
	
	public void setProcessType(String processType)
	{
		try
		{
			Properties prop = new Properties();
			File tokenProp = new File(configDir+File.separator+defaultTokenFileName);
			
			prop.load(new FileInputStream(tokenProp));
			FileOutputStream out = new FileOutputStream(tokenProp);
			
			prop.setProperty("process.type", processType);
			prop.store(out, null);
			out.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}		
	}

}
