/*
 * Holds the CORS path patterns and the allowed origin list from cross-domain.properties, each
 * injected by a @Value setter keyed under signer. The application's CORS configurer registers the
 * auth, sign, register, ie9 and check paths, and each one allows the origins in domainList with
 * GET, POST and OPTIONS.
 */
package in.gov.selteza.dsc;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@PropertySource("classpath:cross-domain.properties")
@ConfigurationProperties
public class CrossDomainProps {

	private String auth;
	private String sign;
	private String register;
	private String checkIsLive;
	private String ie9;
	/**
	 * The one path held here that the CORS configurer does not register.
	 */
	private String dsc;
	/**
	 * Handed to allowedOrigins as a single string, so it becomes one origin entry and is not split
	 * on commas.
	 */
	private String domainList;

	public String getAuth() {
		return auth;
	}

	@Value("${signer.auth}")
	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getSign() {
		return sign;
	}

	@Value("${signer.sign}")
	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getRegister() {
		return register;
	}

	@Value("${signer.register}")
	public void setRegister(String register) {
		this.register = register;
	}

	public String getDomainList() {
		return domainList;
	}

	@Value("${signer.domainList}")
	public void setDomainList(String domainList) {
		this.domainList = domainList;
	}

	public String getIe9() {
		return ie9;
	}

	@Value("${signer.ie9}")
	public void setIe9(String ie9) {
		this.ie9 = ie9;
	}

	public String getCheckIsLive() {
		return checkIsLive;
	}

	/**
	 * The key is signer.check, which differs from the field name.
	 */
	@Value("${signer.check}")
	public void setCheckIsLive(String checkIsLive) {
		this.checkIsLive = checkIsLive;
	}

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

}
