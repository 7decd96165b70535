/*
 * Starts the signer as a Spring Boot application and supplies its web configuration. main first
 * checks for an instance that is already running. On Windows a running instance stops this start,
 * while on Unix and macOS the old process is killed and this one starts in its place. Each path
 * builds a DSCServiceUI, passing true when an earlier instance was found, and then starts the USB
 * polling thread. The beans give CORS rules, the DscService, a US-default locale resolver and the
 * error-code messages.
 */
package in.gov.selteza.dsc;

import in.gov.selteza.dsc.controller.USBDetectThread;
import in.gov.selteza.dsc.service.DscService;
import in.gov.selteza.dsc.service.impl.DscServiceImpl;
import in.gov.selteza.dsc.ui.DSCServiceUI;
import in.gov.selteza.dsc.util.FileOperation;
import in.gov.selteza.dsc.util.OSValidator;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpMethod;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

/**
 * @FILE DscSignerAppApplication.java to start the application
 *
 */

/*
 * Message source bean description:
 * 
 * basename = Folder and prefix name of file where messages are defined.
 * 
 * defaultEncoding = File encoding type
 */
@SpringBootApplication
@Configuration
@EnableConfigurationProperties({ CrossDomainProps.class, ContainerProps.class })
public class DscSignerAppApplication {

	// Supplies the two path patterns and the origin list that the CORS mappings below are built
	// from.
	@Autowired
	CrossDomainProps crossDomainProps;

	@Autowired
	ContainerProps containerProps;

	@Autowired
	Environment env;

	// Set from the return of SpringApplication.run in main; stays null on Windows when another
	// instance is found, since no context is started then.
	@Autowired
	private static ConfigurableApplicationContext context;

	private static DSCServiceUI dscServiceUi = null;

	private static int i = 0;

	// Named apart from the service start's corsConfigurer bean, so both sets of mappings stay in
	// force when one start scans the other's configuration.
	@Bean(name = "dscCorsConfigurer")
	public WebMvcConfigurer corsConfigurer() {
		return new WebMvcConfigurerAdapter() {
			@Override
			public void addCorsMappings(CorsRegistry registry) {
				// The signing path and the liveness path get the same origins and allow GET, POST
				// and OPTIONS, so browser preflight requests from the listed domains succeed.
				registry.addMapping(crossDomainProps.getDsc()).allowedOrigins(crossDomainProps.getDomainList())
						.allowedMethods(HttpMethod.GET.name(), HttpMethod.POST.name(), HttpMethod.OPTIONS.name());
				registry.addMapping(crossDomainProps.getCheckIsLive()).allowedOrigins(crossDomainProps.getDomainList())
						.allowedMethods(HttpMethod.GET.name(), HttpMethod.POST.name(), HttpMethod.OPTIONS.name());
			}
		};
	}

	@Bean
	public DscService getDscService() {
		return new DscServiceImpl();
	}

	public static void main(String[] args) throws InterruptedException {

		if (OSValidator.isWindows()) {
			i++;

			// start the service only when no other instance is running
			if (OSValidator.isWindows() && OSValidator.getWindowsProcessId() == null) {
				context = SpringApplication.run(DscSignerAppApplication.class, args);
				dscServiceUi = new DSCServiceUI(false);
			} else {
				// Another instance is running, so no Spring context starts here; only the UI is
				// created, flagged true.
				dscServiceUi = new DSCServiceUI(true);

			}
		} else if (OSValidator.isUnix()) {
			if (OSValidator.getUnixProcessId() == null) {
				context = SpringApplication.run(DscSignerAppApplication.class, args);
				dscServiceUi = new DSCServiceUI(false);
			} else {
				// The earlier process is killed before startup so that this instance replaces it.
				OSValidator.killUnixProcess(OSValidator.getUnixProcessId());
				context = SpringApplication.run(DscSignerAppApplication.class, args);
				dscServiceUi = new DSCServiceUI(true);
			}
			// On Unix and macOS, but not on Windows, the used-token record is cleared once the
			// service is up.
			FileOperation fileOperation = FileOperation.getInstance();
			fileOperation.removeUsedToken();
		} else {
			// The null check comes first so isEmpty is never called on null; an empty id is
			// treated like no running process.
			if (OSValidator.getMacProcessId() != null && !OSValidator.getMacProcessId().isEmpty()) {
				OSValidator.killMacProcess(OSValidator.getMacProcessId());
				context = SpringApplication.run(DscSignerAppApplication.class, args);
				dscServiceUi = new DSCServiceUI(true);
			} else {
				context = SpringApplication.run(DscSignerAppApplication.class, args);
				dscServiceUi = new DSCServiceUI(false);
			}
			FileOperation fileOperation = FileOperation.getInstance();
			fileOperation.removeUsedToken();
		}
		// reports a signing device being plugged in
		new USBDetectThread();
	}

	@Bean
	public LocaleResolver localeResolver() {
		// Fully qualified because Spring's LocaleResolver interface is imported under the same
		// simple name; the project's own class is what gets registered.
		in.gov.selteza.dsc.service.LocaleResolver slr = new in.gov.selteza.dsc.service.LocaleResolver();
		slr.setDefaultLocale(Locale.US);
		return slr;
	}

	@Bean
	public ResourceBundleMessageSource messageSource() {

		ResourceBundleMessageSource source = new ResourceBundleMessageSource();
		// Dots in the basename act as package separators, so messages load from error_codes
		// bundles under localization/error on the classpath, read as UTF-8.
		source.setBasename("localization.error.error_codes");
		source.setDefaultEncoding("UTF-8");
		return source;
	}

}
