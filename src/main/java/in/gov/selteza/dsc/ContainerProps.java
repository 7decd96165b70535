/*
 * Holds the embedded server settings from dsc-service-container.properties as unparsed strings,
 * each injected through a @Value setter keyed under signer.service. The application class reads
 * the HTTP port in its port customizer. It reads the HTTPS port, SSL flag, keystore type, alias
 * and both passwords when it builds the extra Tomcat connector. Because values stay strings, a
 * non-numeric port is only detected where the application parses it.
 */
package in.gov.selteza.dsc;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@PropertySource("classpath:dsc-service-container.properties")
@ConfigurationProperties
public class ContainerProps {
	
	/**
	 * Passed verbatim as the HTTPS connector's SSLEnabled attribute.
	 */
	private String sslEnabled;
	/**
	 * Parsed as one integer, so a list such as "8080,8081" fails parsing and the customizer falls
	 * back to port 0.
	 */
	private String httpPorts;
	/**
	 * The HTTPS connector takes its keystore path from cacert.jks on the classpath rather than
	 * from this value.
	 */
	private String keystoreFile;
	private String keyAlias;
	private String keystoreType;
	private String keystorePassword;
	private String certPassword;
	/**
	 * Also parsed as one integer; if parsing fails, no HTTPS connector is added.
	 */
	private String httpsPorts;
	private String passWindowTimeOut;

	public String getSslEnabled() {
		return sslEnabled;
	}

	@Value("${signer.service.sslEnabled}")
	public void setSslEnabled(String sslEnabled) {
		this.sslEnabled = sslEnabled;
	}

	public String getHttpPorts() {
		return httpPorts;
	}

	@Value("${signer.service.http.ports}")
	public void setHttpPorts(String httpPorts) {
		this.httpPorts = httpPorts;
	}

	public String getKeystoreFile() {
		return keystoreFile;
	}

	@Value("${signer.service.keystoreFile}")
	public void setKeystoreFile(String keystoreFile) {
		this.keystoreFile = keystoreFile;
	}

	public String getKeyAlias() {
		return keyAlias;
	}

	@Value("${signer.service.keyAlias}")
	public void setKeyAlias(String keyAlias) {
		this.keyAlias = keyAlias;
	}

	public String getKeystoreType() {
		return keystoreType;
	}

	@Value("${signer.service.keystoreType}")
	public void setKeystoreType(String keystoreType) {
		this.keystoreType = keystoreType;
	}

	public String getKeystorePassword() {
		return keystorePassword;
	}

	@Value("${signer.service.keystorePassword}")
	public void setKeystorePassword(String keystorePassword) {
		this.keystorePassword = keystorePassword;
	}

	public String getCertPassword() {
		return certPassword;
	}

	@Value("${signer.service.certPassword}")
	public void setCertPassword(String certPassword) {
		this.certPassword = certPassword;
	}

	public String getHttpsPorts() {
		return httpsPorts;
	}

	@Value("${signer.service.https.ports}")
	public void setHttpsPorts(String httpsPorts) {
		this.httpsPorts = httpsPorts;
	}

	public String getPassWindowTimeOut() {
		return passWindowTimeOut;
	}

	@Value("${signer.service.password-window.timeout}")
	public void setPassWindowTimeOut(String passWindowTimeOut) {
		this.passWindowTimeOut = passWindowTimeOut;
	}

}
