package in.gov.selteza.dsc.xml.request;

import in.gov.selteza.dsc.xml.common.Revocation;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element PdfSign; serialNumber and serverDate are attributes, the hash and revocation data
 * are child elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType
@XmlRootElement(name = "PdfSign")
public class PdfSignRequest implements Serializable {
	private static final long serialVersionUID = 1L;
	
	@XmlAttribute(name = "serialNumber")
	private String serialNumber;
	
	@XmlAttribute(name = "serverDate")
	private String serverDate;
	
	/**
	 * The element is named Hash while the field is encodedHash; the value is passed through as
	 * text with no decoding here.
	 */
	@XmlElement(name = "Hash")
	private String encodedHash;
	
	/**
	 * Shares the Revocation type with the other requests, so changes to that class alter every
	 * message format.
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
	 * @return the encodedHash
	 */
	public String getEncodedHash() {
		return encodedHash;
	}

	/**
	 * @param encodedHash the encodedHash to set
	 */
	public void setEncodedHash(String encodedHash) {
		this.encodedHash = encodedHash;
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
