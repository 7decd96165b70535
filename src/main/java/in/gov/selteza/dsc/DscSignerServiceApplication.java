/*
 * Runs the signer as an embedded Spring Boot web app and, on Windows and Unix, wraps startup in a
 * small Swing control window. main asks OSValidator whether a service process already exists. If
 * none exists, it runs Spring at once. Otherwise it shows SuccessAlert and polls that window's
 * static start and stop flags once a second until a button is pressed or a countdown ends, then
 * kills the found process or starts the app. On Mac it runs Spring directly. The bean methods
 * configure CORS from CrossDomainProps, the HTTP port from ContainerProps, and an extra HTTPS
 * connector from the keystore settings.
 */
package in.gov.selteza.dsc;

import in.gov.selteza.dsc.service.DscService;
import in.gov.selteza.dsc.service.impl.DscServiceImpl;
import in.gov.selteza.dsc.util.OSValidator;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.apache.catalina.connector.Connector;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.embedded.EmbeddedServletContainerCustomizer;
import org.springframework.boot.context.embedded.EmbeddedServletContainerFactory;
import org.springframework.boot.context.embedded.tomcat.TomcatEmbeddedServletContainerFactory;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpMethod;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

@SpringBootApplication
@Configuration
@EnableConfigurationProperties({ CrossDomainProps.class, ContainerProps.class })
public class DscSignerServiceApplication {
	
	@Autowired
	CrossDomainProps crossDomainProps;

	@Autowired
	ContainerProps containerProps;
	
	@Autowired
	Environment env;
	
	// Assigned only when the service is started through the window's start button.
	@Autowired
	private static ConfigurableApplicationContext context;
	
	// Local mirrors of SuccessAlert's flags for main; sa holds the single control window created
	// by start.
	private static int start = 0;
	private static int stop = 0;
	private static SuccessAlert sa = null;

	// Adds one CORS mapping per configured path, all sharing the same origin list and the GET,
	// POST and OPTIONS methods.
	@Bean
	public WebMvcConfigurer corsConfigurer() {
		return new WebMvcConfigurerAdapter() {

			@Override
			public void addCorsMappings(CorsRegistry registry) {

				registry.addMapping(crossDomainProps.getRegister()).allowedOrigins(crossDomainProps.getDomainList())
						.allowedMethods(HttpMethod.GET.name(), HttpMethod.POST.name(), HttpMethod.OPTIONS.name());

				registry.addMapping(crossDomainProps.getSign()).allowedOrigins(crossDomainProps.getDomainList())
						.allowedMethods(HttpMethod.GET.name(), HttpMethod.POST.name(), HttpMethod.OPTIONS.name());
				
				registry.addMapping(crossDomainProps.getAuth()).allowedOrigins(crossDomainProps.getDomainList())
						.allowedMethods(HttpMethod.GET.name(), HttpMethod.POST.name(), HttpMethod.OPTIONS.name());

				registry.addMapping(crossDomainProps.getIe9()).allowedOrigins(crossDomainProps.getDomainList())
						.allowedMethods(HttpMethod.GET.name(), HttpMethod.POST.name(), HttpMethod.OPTIONS.name());
				
				registry.addMapping(crossDomainProps.getCheckIsLive()).allowedOrigins(crossDomainProps.getDomainList())
						.allowedMethods(HttpMethod.GET.name(), HttpMethod.POST.name(), HttpMethod.OPTIONS.name());
			}
		};
	}
	
	@Bean
	public EmbeddedServletContainerCustomizer containerConfiguration()
			throws IOException {
		// The probe socket is opened only to test that the port is free and is closed at once, so
		// Tomcat can bind the same port. On a parse failure the port stays 0, which in
		// Tomcat means a random free port.
		return container -> {
			int port = 0;
			try {
				// Example: "8080" parses to 8080; if that port is busy, the probe throws after the
				// assignment, so port still holds 8080 and Tomcat is given 8080 anyway.
				port = Integer.parseInt(containerProps.getHttpPorts());
				new ServerSocket(port).close();
			} catch (Exception e) {
			}
			container.setPort(port);

		};
	
	}
	
	 // Keeps the default connector set up by the customizer and adds HTTPS connectors only when
	 // additionalConnector returns a non-empty array.
	 @Bean
	 public EmbeddedServletContainerFactory servletContainer() throws FileNotFoundException {
		 TomcatEmbeddedServletContainerFactory tomcat = new TomcatEmbeddedServletContainerFactory();
		 Connector[] additionalConnectors = this.additionalConnector();
		 if(additionalConnectors != null && additionalConnectors.length > 0){
		 tomcat.addAdditionalTomcatConnectors(additionalConnectors);
		 }
		 return tomcat;
	 }
	 private Connector[] additionalConnector() throws FileNotFoundException {
		 // getResource returns null when cacert.jks is absent from the classpath, so this line
		 // throws before any connector is built.
		 String absoluteKeystoreFile = getClass().getClassLoader().getResource("cacert.jks").toExternalForm();
			// Holds at most one port. Unlike the HTTP side, the add comes after the probe, so a
			// busy or unparsable HTTPS port leaves the list empty and an empty array is returned.
			List<Integer> portsList = new ArrayList<>();
			try {
				int port = Integer.parseInt(containerProps.getHttpsPorts());
				 // As on the HTTP side, the probe socket is closed before the connector is given
				 // the port.
				 new ServerSocket(port).close();
				 portsList.add(port);
				} catch (Exception e) {
					
			}
		 
		 Integer[] ports = portsList.toArray(new Integer[portsList.size()]);
		 List<Connector> result = new ArrayList<>();
		 for(Integer port: ports){
		 Connector connector = new Connector("org.apache.coyote.http11.Http11NioProtocol");
		 connector.setPort(port);
		 connector.setSecure(true);
		 connector.setScheme("https");
		 connector.setAttribute("SSLEnabled",containerProps.getSslEnabled());
		 connector.setAttribute("sslProtocol", "TLS");
		 connector.setAttribute("protocol","org.apache.coyote.http11.Http11Protocol"); 
		 connector.setAttribute("clientAuth", false);
		 connector.setAttribute("keystoreFile", absoluteKeystoreFile); //add keystore file path 
		 connector.setAttribute("keystoreType", containerProps.getKeystoreType());
		 connector.setAttribute("keystorePass", containerProps.getKeystorePassword());
		 connector.setAttribute("keystoreAlias", containerProps.getKeyAlias());
		 connector.setAttribute("keyPass",containerProps.getCertPassword());
		
		 result.add(connector);
		 }
		 return result.toArray(new Connector[]{});}
	 
	 @Bean
	 public DscService getDscService(){
	 return new DscServiceImpl();
	 }

	public static void main(String[] args) throws InterruptedException {
		// Mac skips both the process check and the control window.
		if (!OSValidator.isMac()) {
			System.out.println("Inside windows/ubuntu");
			// The button handlers write SuccessAlert's static fields on the Swing thread, and this
			// thread re-reads them on each poll.
			start = SuccessAlert.start;
			stop = SuccessAlert.stop;
			if (start == 0) {
				int timer = 5;
				boolean startService = false;
				// A null process id means no instance was found, so Spring starts without a
				// window. Local start becomes 1 while SuccessAlert.start stays 0, so neither
				// button branch below fires.
				if (OSValidator.isWindows() && OSValidator.getWindowsProcessId() == null) {
					SpringApplication.run(DscSignerServiceApplication.class, args);
					SuccessAlert.startMsg();
					start = 1;
				} else if (OSValidator.isUnix() && OSValidator.getUnixProcessId() == null) {
					SpringApplication.run(DscSignerServiceApplication.class, args);
					SuccessAlert.startMsg();
					start = 1;
				} else {
					// An instance was found, so the loop polls for ten one-second ticks, matching
					// the ten-second countdown the window shows when built with false.
					timer = 10;
				}
				// startService stays false, so start builds the already-running window with its
				// start button disabled.
				while (start == 0) {
					start(startService);
					start = SuccessAlert.start;
					stop = SuccessAlert.stop;
					if (timer == 0 && startService) {
						SuccessAlert.disableButtons();
						SpringApplication.run(DscSignerServiceApplication.class, args);
						SuccessAlert.startMsg();
					} else if (timer == 0 && !startService) {
						SuccessAlert.dispose();
						SuccessAlert.start = 1;
					}
					Thread.sleep(1000);
					// Trace: timer goes 10, 9, … 0, so with no button pressed the window closes
					// after about ten seconds of sleeps.
					timer = timer - 1;
				}
			}
			// stop == 2 is set by the window's start button. The process check is repeated, and if
			// an instance is found only a message is shown.
			if (SuccessAlert.start == 1 && SuccessAlert.stop == 2) {
				System.out.println("starting service");
				if (OSValidator.isWindows() && OSValidator.getWindowsProcessId() != null) {
					SuccessAlert.alreadyStartMsg();
				} else if (OSValidator.isUnix() && OSValidator.getUnixProcessId() != null) {
					SuccessAlert.alreadyStartMsg();
				} else {
					SuccessAlert.disableButtons();
					context = SpringApplication.run(DscSignerServiceApplication.class, args);
					SuccessAlert.startMsg();
				}
			}
			// stop == 1 comes from the stop button. The found process is killed and a confirmation
			// is shown; if no process is found, a "not running" message appears instead.
			if (SuccessAlert.start == 1 && SuccessAlert.stop == 1) {
				System.out.println("stopping service");
				if (OSValidator.isWindows()) {
					if (OSValidator.getWindowsProcessId() == null) {
						SuccessAlert.alreadyStopMsg();
					} else {
						OSValidator.killWindowsProcess(OSValidator.getWindowsProcessId());
						SuccessAlert.stoptMsg();
					}
				} else if (OSValidator.isUnix()) {
					if (OSValidator.getUnixProcessId() == null) {
						SuccessAlert.alreadyStopMsg();
					} else {
						OSValidator.killUnixProcess(OSValidator.getUnixProcessId());
						SuccessAlert.stoptMsg();
					}
				}
			}
		} else {
			System.out.println("Inside MAC");
			SpringApplication.run(DscSignerServiceApplication.class, args);
			SuccessAlert.startMsg();
		}
	}

	// Builds the control window at most once; later calls from the poll loop do nothing because sa
	// is then non-null.
	public static void start(boolean isTimer) {
		if (sa == null)
			sa = new SuccessAlert(isTimer);
	}
	
}
