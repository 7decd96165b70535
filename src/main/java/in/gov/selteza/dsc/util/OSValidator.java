/*
 * Detects the host operating system from the os.name property and, on each platform, looks up and
 * force-kills the process listening on local port 55103. Each lookup runs a shell command (netstat
 * through cmd.exe, netstat through bash, or lsof), reads its merged output line by line, and
 * returns the extracted PID as a string, or null if nothing matched. Exceptions are printed and
 * not rethrown.
 */
package in.gov.selteza.dsc.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class OSValidator {
 
	public static boolean isWindows() {
		if ( (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0)) return true;
		
		return false;
	}
	
	public static boolean isMac() {
		if ( (System.getProperty("os.name").toLowerCase().indexOf("mac") >= 0)) return true;
		
		return false;
	} 
	
	public static boolean isUnix() {
		String os = System.getProperty("os.name").toLowerCase();
 
		// "nux" matches Linux; "nix" matches any other name containing it.
		if ((os.indexOf("nix") >= 0) || (os.indexOf("nux") >= 0)) return true;
		
		return false;
	}
 
	public static boolean isSolaris() {
		if ( (System.getProperty("os.name").toLowerCase().indexOf("sunos") >= 0)) return true;
		
		return false;
	}
	
	public static String getWindowsProcessId() {
		
		String pid = null;
		 
        ProcessBuilder builder;
        
		try {

			// find matches the port text anywhere in a line, so lines where 55103 appears outside
			// the local address also come through.
			builder = new ProcessBuilder("cmd.exe", "/c", "netstat -ano | find \"55103\" ");
			builder.redirectErrorStream(true);
			Process p = builder.start();
			
			BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = null;
			
			// Keep the PID of the first LISTENING entry whose PID is not 0
			for(int i = 1; (line = r.readLine()) != null; ) {
				// i stays 1 until a nonzero PID is kept; after that, the remaining lines are still
				// read but ignored.
				if(i == 1 && line != null && line.contains("LISTENING")){
					
					pid = (line != null)?line.split("LISTENING")[1].trim():null;
					
					// A PID of 0 leaves i at 1, so a later LISTENING line can replace it.
					if(Integer.valueOf(pid.trim()) != 0)
						i = i+1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return pid;
	}
	
	public static String getUnixProcessId(){
		
		String pid = null;
		ProcessBuilder builder;
		
		try {

			builder = new ProcessBuilder();
			builder.command("bash", "-c",	"netstat -tunlp | grep 55103");
			builder.redirectErrorStream(true);
			Process p = builder.start();
			
			BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = null;
			
			// Keep the PID of the first LISTEN entry
			for(int i = 1; (line = r.readLine()) != null; ) {
				if(i == 1 && line.contains("LISTEN")){
					// The column after LISTEN reads as PID/program, so "LISTEN 4321/java" yields
					// "4321".
					pid = (line != null)?line.split("LISTEN")[1].split("/")[0].trim():null;
						i = i+1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return pid;
	}

	public static void killWindowsProcess(String pid){
		
		try {
			ProcessBuilder builder = new ProcessBuilder("taskkill", "/f", "/pid", pid);
			builder.redirectErrorStream(true);
			// The command is started but not waited on, so the kill may finish after this method
			// returns.
			builder.start();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	public static void  killUnixProcess(String pid){
		
		try {
			ProcessBuilder builder = new ProcessBuilder("kill", "-9", pid);
			builder.redirectErrorStream(true);
			builder.start();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	public static String getMacProcessId(){
		String pid = null;
		ProcessBuilder builder;
		
		try {

			builder = new ProcessBuilder();
			// -t prints bare PIDs, one per line, so each line is taken as is and the last one is
			// kept.
			builder.command("bash", "-c", "lsof -t -iTCP:55103 -sTCP:LISTEN");
			builder.redirectErrorStream(true);
			Process p = builder.start();
			
			BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = null;
			
			for(int i = 1; (line = r.readLine()) != null; i++) {
					pid = line;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return pid;
	}
	
	public static void killMacProcess(String pid){
		
		try {
			ProcessBuilder builder = new ProcessBuilder("kill", "-9", pid);
			builder.redirectErrorStream(true);
			builder.start();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
