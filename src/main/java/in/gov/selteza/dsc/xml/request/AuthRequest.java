package in.gov.selteza.dsc.xml.request;

import in.gov.selteza.dsc.xml.common.Revocation;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root element Auth; the three strings are written as attributes, so they must stay simple values
 * without child structure.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Auth")
public class AuthRequest implements Serializable {
	private static final long serialVersionUID = 1L;
	
	@XmlAttribute(name = "serialNumber")
	private String serialNumber;
	
	@XmlAttribute(name = "serverDate")
	private String serverDate;
	
	/**
	 * Stored and sent as text exactly as given; no format is checked here.
	 */
	@XmlAttribute(name = "loginSeed")
	private String loginSeed;
	
	/**
	 * Field is named revRes but maps to the Revocation element; a null value omits the element
	 * entirely.
	 */
	@XmlElement(name = "Revocation")
	private Revocation revRes;
	
	

	/**
	 * @return the serialNumber
	 */
	public String getSerialNumber() {
		return serialNumber;
	}

	/**
	 * @param serialNumber the serialNumber to set
	 */
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	 * @return the serverDate
	 */
	public String getServerDate() {
		return serverDate;
	}

	/**
	 * @param serverDate the serverDate to set
	 */
	public void setServerDate(String serverDate) {
		this.serverDate = serverDate;
	}
	
	

	/**
	 * @return the loginSeed
	 */
	public String getLoginSeed() {
		return loginSeed;
	}

	/**
	 * @param loginSeed the loginSeed to set
	 */
	public void setLoginSeed(String loginSeed) {
		this.loginSeed = loginSeed;
	}

	/**
	 * @return the revRes
	 */
	public Revocation getRevRes() {
		return revRes;
	}

	/**
	 * @param revRes the revRes to set
	 */
	public void setRevRes(Revocation revRes) {
		this.revRes = revRes;
	}
	
	
	
	

}
