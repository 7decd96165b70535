package in.gov.selteza.dsc.xml.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * None of these elements is required, so any of them may be null after unmarshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RevocationRequest")
public class RevocationRequest {

	/**
	 * Here the values are child elements; the matching RevocationResponse carries the same data as
	 * attributes.
	 */
	@XmlElement(name = "SerialNumber")
	private String serialNumber;
	
	@XmlElement(name = "CdpPoint")
	private String cdpPoint;
	
	@XmlElement(name = "CertLevel")
	private String certLevel;

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	
	public String getCdpPoint() {
		return cdpPoint;
	}

	public void setCdpPoint(String cdpPoint) {
		this.cdpPoint = cdpPoint;
	}

	public String getCertLevel() {
		return certLevel;
	}

	public void setCertLevel(String certLevel) {
		this.certLevel = certLevel;
	}	
}
