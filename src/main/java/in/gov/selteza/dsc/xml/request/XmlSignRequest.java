package in.gov.selteza.dsc.xml.request;

import in.gov.selteza.dsc.xml.common.Revocation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root element XmlSign; unlike the other requests it does not implement Serializable, so it cannot
 * go through Java serialization.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "XmlSign")
public class XmlSignRequest {
	
	/**
	 * serialNumber and serverDate are attributes of XmlSign, with the same names as in DSCRequest.
	 */
	@XmlAttribute(name = "serialNumber")
	private String serialNumber;
	
	/**
	 * Kept as text; no date format is applied or checked.
	 */
	@XmlAttribute(name = "serverDate")
	private String serverDate;
	
	/**
	 * The content is a single string element, so any markup inside it is escaped as text when
	 * marshalled rather than kept as nested elements.
	 */
	@XmlElement(name = "ContentToSign")
	private String contentToSign;
	
	/**
	 * Optional Revocation element, left out when null, like in the other requests.
	 */
	@XmlElement(name = "Revocation")
	private Revocation revocation;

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
	 * @return the contentToSign
	 */
	public String getContentToSign() {
		return contentToSign;
	}

	/**
	 * @param contentToSign the contentToSign to set
	 */
	public void setContentToSign(String contentToSign) {
		// Stored as given; escaping happens only when marshalled, so the getter returns the raw
		// string.
		this.contentToSign = contentToSign;
	}

	/**
	 * @return the revocation
	 */
	public Revocation getRevocation() {
		return revocation;
	}

	/**
	 * @param revocation the revocation to set
	 */
	public void setRevocation(Revocation revocation) {
		// Null removes the Revocation element from the next marshal.
		this.revocation = revocation;
	}
	
	

}
