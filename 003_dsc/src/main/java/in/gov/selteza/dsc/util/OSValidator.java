package in.gov.selteza.dsc.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class OSValidator {

	public  static boolean isWindows() {

		String os = System.getProperty("os.name").toLowerCase();
		// windows
		if (os.indexOf("win") >= 0) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isMac() {

		String os = System.getProperty("os.name").toLowerCase();
		// Mac
		if (os.indexOf("mac") >= 0) {
			return true;
		} else {
			return false;
		}

	}

	public static boolean isUnix() {

		String os = System.getProperty("os.name").toLowerCase();
		// linux or unix
		if (os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0) {
			return true;

		} else {
			return false;
		}
	}

	public static boolean isSolaris() {

		String os = System.getProperty("os.name").toLowerCase();
		// Solaris
		if (os.indexOf("sunos") >= 0) {
			return true;
		} else { 
			return false;
		}
	}
	
	
	public static String getWindowsProcessId()
	{   
		 String pid = null;
		  try
		  {
			  ProcessBuilder builder = new ProcessBuilder("cmd.exe", "/c", "netstat -ano | find \"55103\" ");   //find process id
			  builder.redirectErrorStream(true);			  
			  Process p = builder.start();
			  BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
			  String line = null;
			  int itr = 1;
			  while (true) 
			  {
				 line = r.readLine();
				 if (line == null) 
					 break;
				 if( itr == 1 && line != null && line.contains("LISTENING"))
				 {
					 pid = (line != null)?line.split("LISTENING")[1].trim():null;
					 
					 if(Integer.valueOf(pid.trim())==0)
					 	continue;	
					 
					 itr++;
				 }
			  }			  
		  }
		  catch(Exception e)
		  {
			  e.printStackTrace();
		  }    
		  
		  return pid;
	}
	
	public static String getUnixProcessId() 
	{   
		 String pid = null;
		  
		  try
		  {
			  ProcessBuilder builder = new ProcessBuilder();
			  builder.command("bash", "-c", "netstat -tunlp | grep 55103");    // netstat -tunlp | grep 55103
			  builder.redirectErrorStream(true);
			  Process p = builder.start();
			  BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
			  String line = null;
			  
			  int itr = 1;
			  while (true) 
			  {
				 line = r.readLine();
				 if (line == null) 
					 break;
				 
				 if( itr == 1 && line.contains("LISTEN"))
				 {
					 pid = (line != null)?line.split("LISTEN")[1].split("/")[0].trim() :null;
					 itr++;
				 }
			  }			  
		  }
		  catch(Exception e)
		  {
			  e.printStackTrace();
		  }
		  
		  return pid;
	}

	public static void killWindowsProcess(String pid)
	{
		  try
		  {
			  ProcessBuilder builder = new ProcessBuilder("cmd.exe", "/c", "taskkill /f /pid "+pid);
			  builder.redirectErrorStream(true);
			  builder.start();
		   
		  }
		  catch(Exception e)
		  {
			  e.printStackTrace();
		  }		
	}
	
	
	public static void killUnixProcess( String pid )
	{
		 try
		 {
			  ProcessBuilder builder = new ProcessBuilder("bash", "-c", "kill -9 "+pid);
			  builder.redirectErrorStream(true);
			  builder.start();
		  }
		  catch(Exception e)
		  {
			  e.printStackTrace();
		  }										  
	}
	
	public static String getMacProcessId()
	{
		  String pid = null;
		  
		  try
		  {
			  ProcessBuilder builder = new ProcessBuilder();
			  builder.command("bash", "-c", "lsof -t -i:55103");    //lsof -t -i:55103
			  builder.redirectErrorStream(true);
			  Process p = builder.start();
			  BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
			  String line = null;
			  
			  int itr = 1;
			  while (true) 
			  {
				 line = r.readLine();
				 if (line == null) 
					 break;
				 pid = line;
			  }			  
		  }
		  catch(Exception e)
		  {
			  e.printStackTrace();
		  }
		  
		  return pid;
		
	}

	public static void killMacProcess(String pid)
	{
		 try
		 {
			  ProcessBuilder builder = new ProcessBuilder("bash", "-c", "kill -9 "+pid);
			  builder.redirectErrorStream(true);
			  builder.start();
		  }
		  catch(Exception e)
		  {
			  e.printStackTrace();
		  }										  
	}

}
