package in.gov.selteza.dsc;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/**
 * @function CrossDomainProps.java to set the cross origin properties
 *
 */
@Configuration
@PropertySource(value = { "classpath:cross-domain.properties" })
@ConfigurationProperties
public class CrossDomainProps {

	// Path pattern that gets the CORS mapping for the signing endpoint.
	private String dsc;

	private String checkIsLive;

	// Passed whole to allowedOrigins as a single origin, so no splitting of a list happens here.
	private String domainList;

	/**
	 * @function getDsc
	 * @return String
	 */
	public String getDsc() {
		return dsc;
	}

	/**
	 * @function setDsc
	 * @param dsc
	 * @return void
	 */
	@Value("${signer.dsc}")
	public void setDsc(String dsc) {
		this.dsc = dsc;
	}

	/**
	 * @function getDomainList
	 * @return String
	 */
	public String getDomainList() {
		return domainList;
	}

	/**
	 * @function setDomainList
	 * @param domainList
	 * @return void
	 */
	@Value("${signer.domainList}")
	public void setDomainList(String domainList) {
		this.domainList = domainList;
	}

	/**
	 * @function getCheckIsLive
	 * @return String
	 */
	public String getCheckIsLive() {
		return checkIsLive;
	}

	/**
	 * @function setCheckIsLive
	 * @param checkIsLive
	 * @return void
	 */
	@Value("${signer.check}")
	public void setCheckIsLive(String checkIsLive) {
		this.checkIsLive = checkIsLive;
	}

}
