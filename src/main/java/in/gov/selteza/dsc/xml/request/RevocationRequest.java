package in.gov.selteza.dsc.xml.request;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Mapped only as a type, not a root, so it is marshalled only inside Revocation as a repeated
 * element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RevocationRequest")
public class RevocationRequest implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Written as a child element SerialNumber, unlike the request classes, where serialNumber is
	 * an attribute.
	 */
	@XmlElement(name = "SerialNumber")
	private String serialNumber;
	
	@XmlElement(name = "CdpPoint")
	private String cdpPoint;
	
	/**
	 * Kept as a string, so any level value is neither parsed nor range-checked here.
	 */
	@XmlElement(name = "CertLevel")
	private String certLevel;
	
	/**
	 * Held as free text; no fixed set of status values is enforced by this class.
	 */
	@XmlElement(name = "RevokedStatus")
	private String revokedStatus;
	
	@XmlElement(name = "RevokedMsg")
	private String revokedMsg;
	
	@XmlElement(name = "CrlFileName")
	private String crlFileName;
	
	/**
	 * CRL content travels as a string, so binary data must already be text-encoded before it is
	 * set.
	 */
	@XmlElement(name = "CrlFile")
	private String crlFile;
	
	/**
	 * Same as the CRL field: the response is stored as text with no checks on it.
	 */
	@XmlElement(name = "OcspResponse")
	private String ocspResponse;
	
	/**
	 * Base64 of the chain certificate at this level, carried as text like the CRL fields.
	 */
	@XmlElement(name = "Certificate")
	private String certificate;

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
	 * @return the cdpPoint
	 */
	public String getCdpPoint() {
		return cdpPoint;
	}

	/**
	 * @param cdpPoint the cdpPoint to set
	 */
	public void setCdpPoint(String cdpPoint) {
		this.cdpPoint = cdpPoint;
	}

	/**
	 * @return the certLevel
	 */
	public String getCertLevel() {
		return certLevel;
	}

	/**
	 * @param certLevel the certLevel to set
	 */
	public void setCertLevel(String certLevel) {
		this.certLevel = certLevel;
	}

	/**
	 * @return the revokedStatus
	 */
	public String getRevokedStatus() {
		return revokedStatus;
	}

	/**
	 * @param revokedStatus the revokedStatus to set
	 */
	public void setRevokedStatus(String revokedStatus) {
		this.revokedStatus = revokedStatus;
	}

	/**
	 * @return the revokedMsg
	 */
	public String getRevokedMsg() {
		return revokedMsg;
	}

	/**
	 * @param revokedMsg the revokedMsg to set
	 */
	public void setRevokedMsg(String revokedMsg) {
		this.revokedMsg = revokedMsg;
	}

	/**
	 * @return the crlFileName
	 */
	public String getCrlFileName() {
		return crlFileName;
	}

	/**
	 * @param crlFileName the crlFileName to set
	 */
	public void setCrlFileName(String crlFileName) {
		this.crlFileName = crlFileName;
	}

	/**
	 * @return the crlFile
	 */
	public String getCrlFile() {
		return crlFile;
	}

	/**
	 * @param crlFile the crlFile to set
	 */
	public void setCrlFile(String crlFile) {
		this.crlFile = crlFile;
	}

	/**
	 * @return the ocspResponse
	 */
	public String getOcspResponse() {
		return ocspResponse;
	}

	/**
	 * @param ocspResponse the ocspResponse to set
	 */
	public void setOcspResponse(String ocspResponse) {
		this.ocspResponse = ocspResponse;
	}

	/**
	 * @param certificate the certificate to set
	 */
	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}
	
	
	
	

}
