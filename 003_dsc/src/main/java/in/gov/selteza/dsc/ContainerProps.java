package in.gov.selteza.dsc;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/**
 * @function ContainerProps.java to set the application specific properties for
 *           container
 *
 */
@Configuration
@PropertySource(value = { "classpath:dsc-service-container.properties" })
@ConfigurationProperties
public class ContainerProps {

	// Every field is a raw String bound by @Value from dsc-service-container.properties, and none
	// is parsed or checked here, so a caller converting one sees the text exactly as written in
	// the file.
	private String sslEnabled;

	private String keystoreFile;

	private String keyAlias;

	private String keystoreType;

	// Holds the keystore password as plain text for as long as this bean lives.
	private String keystorePassword;

	private String certPassword;

	private String httpsPorts;

	// Kept as text, so whatever reads this value decides the unit and does the parsing.
	private String passWindowTimeOut;

	/**
	 * @function getSslEnabled
	 * @return String
	 */
	public String getSslEnabled() {
		return sslEnabled;
	}

	/**
	 * @function setSslEnabled
	 * @param sslEnabled
	 * @return void
	 */
	@Value("${signer.service.sslEnabled}")
	public void setSslEnabled(String sslEnabled) {
		this.sslEnabled = sslEnabled;
	}

	/**
	 * @function getKeystoreFile
	 * @return String
	 */
	public String getKeystoreFile() {
		return keystoreFile;
	}

	/**
	 * @function setKeystoreFile
	 * @param keystoreFile
	 * @return void
	 */
	@Value("${signer.service.keystoreFile}")
	public void setKeystoreFile(String keystoreFile) {
		this.keystoreFile = keystoreFile;
	}

	/**
	 * @function getKeyAlias
	 * @return String
	 */
	public String getKeyAlias() {
		return keyAlias;
	}

	/**
	 * @function setKeyAlias
	 * @param keyAlias
	 * @return void
	 */
	@Value("${signer.service.keyAlias}")
	public void setKeyAlias(String keyAlias) {
		this.keyAlias = keyAlias;
	}

	/**
	 * @function getKeystoreType
	 * @return String
	 */
	public String getKeystoreType() {
		return keystoreType;
	}

	/**
	 * @function setKeystoreType
	 * @param keystoreType
	 * @return void
	 */
	@Value("${signer.service.keystoreType}")
	public void setKeystoreType(String keystoreType) {
		this.keystoreType = keystoreType;
	}

	/**
	 * @function getKeystorePassword
	 * @return String
	 */
	public String getKeystorePassword() {
		return keystorePassword;
	}

	/**
	 * @function setKeystorePassword
	 * @param keystorePassword
	 * @return void
	 */
	@Value("${signer.service.keystorePassword}")
	public void setKeystorePassword(String keystorePassword) {
		this.keystorePassword = keystorePassword;
	}

	/**
	 * @function getCertPassword
	 * @return String
	 */
	public String getCertPassword() {
		return certPassword;
	}

	/**
	 * @function setCertPassword
	 * @param certPassword
	 * @return void
	 */
	@Value("${signer.service.certPassword}")
	public void setCertPassword(String certPassword) {
		this.certPassword = certPassword;
	}

	/**
	 * @function getHttpsPorts
	 * @return String
	 */
	public String getHttpsPorts() {
		return httpsPorts;
	}

	/**
	 * @function setHttpsPorts
	 * @param httpsPorts
	 * @return void
	 */
	@Value("${signer.service.https.ports}")
	public void setHttpsPorts(String httpsPorts) {
		this.httpsPorts = httpsPorts;
	}

	/**
	 * @function getPassWindowTimeOut
	 * @return String
	 */
	public String getPassWindowTimeOut() {
		return passWindowTimeOut;
	}

	/**
	 * @function setPassWindowTimeOut
	 * @param passWindowTimeOut
	 * @return void
	 */
	@Value("${signer.service.password-window.timeout}")
	public void setPassWindowTimeOut(String passWindowTimeOut) {
		this.passWindowTimeOut = passWindowTimeOut;
	}

}
