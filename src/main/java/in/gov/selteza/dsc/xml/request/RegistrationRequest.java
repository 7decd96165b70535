/*
 * Maps the Register root element. serialNumber and serverDate travel as attributes, and a nested
 * Revocation element carries the revocation data. JAXB reads and writes all of them directly
 * through the fields, while the getters and setters only expose those fields to program code.
 */
package in.gov.selteza.dsc.xml.request;

import in.gov.selteza.dsc.xml.common.Revocation;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Register")
@XmlAccessorType(XmlAccessType.FIELD)
public class RegistrationRequest implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Attributes are kept as strings with no format check, and a missing attribute unmarshals to
	 * null.
	 */
	@XmlAttribute(name = "serialNumber")
	private String serialNumber;
	
	@XmlAttribute(name = "serverDate")
	private String serverDate;
	
	/**
	 * Optional child element. When it is null, no Revocation element is written.
	 */
	@XmlElement(name = "Revocation")
	private Revocation revocationResp;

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
	 * @return the revocationResp
	 */
	public Revocation getRevocationResp() {
		return revocationResp;
	}

	/**
	 * @param revocationResp the revocationResp to set
	 */
	public void setRevocationResp(Revocation revocationResp) {
		this.revocationResp = revocationResp;
	}
	
	
	
	

}
