/*
 * JAXB-mapped type for one certificate's revocation result. It names the certificate by serial
 * number and level and holds the revoked status and message, the cdp point and the token status.
 * It also carries the CRL file name and file content as child elements and the CRL digest as an
 * attribute. It is declared with XmlType and no root element, so it is only marshalled nested
 * inside another element. crlDigest has a getter but no setter, so only unmarshalled XML fills it.
 */
package in.gov.selteza.dsc.xml.response;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RevocationResponse")
public class RevocationResponse implements Serializable{
	private static final long serialVersionUID = 1L;
	
	@XmlAttribute(name = "serialNumber")
	private String serialNumber;
	
	@XmlAttribute(name = "certLevel")
	private String certLevel;
	
	@XmlAttribute(name = "revokedStatus")
	private String revokedStatus;
	
	@XmlAttribute(name = "revokedMsg")
	private String revokedMsg;

	/**
	 * The CRL file name and content are written as child elements, unlike the other values, which
	 * are attributes.
	 */
	@XmlElement(name = "CrlFileName")
	private String crlFileName;

	@XmlElement(name = "CrlFile")
	private String crlFile;

	@XmlAttribute(name = "cdpPoint")
	private String cdpPoint;
	
	@XmlAttribute(name = "tokenStatus")
	private String tokenStatus;
	
	/**
	 * Digest of the CRL file, passed on unchanged into the chain details of the reply.
	 */
	@XmlAttribute(name = "crlDigest")
	private String crlDigest;
	
	/**
	 * JAXB requires this no-argument constructor because the class also declares a constructor
	 * that takes arguments.
	 */
	public RevocationResponse(){}
	
	/**
	 * The constructor leaves tokenStatus and crlDigest null. Unless they are set later, they are
	 * left out when the object is marshalled.
	 */
	public RevocationResponse(String serialNumber, String certLevel, String revokedStatus, String revokedMsg,
			String crlFileName, String crlFile, String cdpPoint) {
		super();
		this.serialNumber = serialNumber;
		this.certLevel = certLevel;
		this.revokedStatus = revokedStatus;
		this.revokedMsg = revokedMsg;
		this.crlFileName = crlFileName;
		this.crlFile = crlFile;
		this.cdpPoint = cdpPoint;
	}
	
	public String getSerialNumber() {
		return serialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	public String getCertLevel() {
		return certLevel;
	}

	public void setCertLevel(String certLevel) {
		this.certLevel = certLevel;
	}

	public String getRevokedStatus() {
		return revokedStatus;
	}
	public void setRevokedStatus(String revokedStatus) {
		this.revokedStatus = revokedStatus;
	}
	public String getRevokedMsg() {
		return revokedMsg;
	}
	public void setRevokedMsg(String revokedMsg) {
		this.revokedMsg = revokedMsg;
	}
	
	public String getCdpPoint() {
		return cdpPoint;
	}

	public void setCdpPoint(String cdpPoint) {
		this.cdpPoint = cdpPoint;
	}

	public String getTokenStatus() {
		return tokenStatus;
	}

	public void setTokenStatus(String tokenStatus) {
		this.tokenStatus = tokenStatus;
	}

	public String getCrlFileName() {
		return crlFileName;
	}

	public void setCrlFileName(String crlFileName) {
		this.crlFileName = crlFileName;
	}

	public String getCrlFile() {
		return crlFile;
	}

	public void setCrlFile(String crlFile) {
		this.crlFile = crlFile;
	}

	public String getCrlDigest() {
		return crlDigest;
	}
}
