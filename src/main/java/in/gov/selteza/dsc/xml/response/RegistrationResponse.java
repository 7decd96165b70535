package in.gov.selteza.dsc.xml.response;

import in.gov.selteza.dsc.xml.common.Revocation;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Reply to a Register request: the outcome and the registered certificate's details are
 * attributes; the public key digest, the chain, the OCSP response and a revoked chain's Revocation
 * are child elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "RegistrationResponse")
public class RegistrationResponse implements Serializable {
	/**
	 * Kept at 1; changing it makes instances serialized before the change unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * With field access JAXB reads the fields and there are no getters; a null attribute is simply
	 * not written.
	 */
	@XmlAttribute(name = "status")
	private String status;

	@XmlAttribute(name = "msg")
	private String msg;

	/**
	 * Unlike PdfSignResp and TextSignResp, these fields are lower-case, but the attribute names
	 * are the same.
	 */
	@XmlAttribute(name = "ip")
	private String ip;

	@XmlAttribute(name = "mac")
	private String mac;

	/**
	 * Held as text, so a certificate serial of any length fits without numeric overflow.
	 */
	@XmlAttribute(name = "serialNumber")
	private String serialNumber;

	@XmlAttribute(name = "aliasName")
	private String aliasName;

	@XmlAttribute(name = "issuedTo")
	private String issuedTo;

	@XmlAttribute(name = "issuedBy")
	private String issuedBy;

	@XmlAttribute(name = "certType")
	private String certType;

	/**
	 * A plain string, so JAXB does not convert it; the date format is whatever the caller writes.
	 */
	@XmlAttribute(name = "notAfter")
	private String notAfter;

	@XmlAttribute(name = "cdpPoint")
	private String cdpPoint;

	/**
	 * Base64 of the encoded public key.
	 */
	@XmlElement(name = "DigestPk")
	private String digestPk;

	@XmlElement(name = "ChainCerts")
	private ChainCertificates chainCerts;

	@XmlElement(name = "OcspResp")
	private String ocspResponse;

	/**
	 * Left null unless set, and JAXB then writes no Revocation element.
	 */
	@XmlElement(name = "Revocation")
	private Revocation revResp;

	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @param msg the msg to set
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * @param ip the ip to set
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * @param mac the mac to set
	 */
	public void setMac(String mac) {
		this.mac = mac;
	}

	/**
	 * @param serialNumber the serialNumber to set
	 */
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	 * @param aliasName the aliasName to set
	 */
	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}

	/**
	 * @param issuedTo the issuedTo to set
	 */
	public void setIssuedTo(String issuedTo) {
		this.issuedTo = issuedTo;
	}

	/**
	 * @param issuedBy the issuedBy to set
	 */
	public void setIssuedBy(String issuedBy) {
		this.issuedBy = issuedBy;
	}

	/**
	 * @param certType the certType to set
	 */
	public void setCertType(String certType) {
		this.certType = certType;
	}

	/**
	 * @param notAfter the notAfter to set
	 */
	public void setNotAfter(String notAfter) {
		this.notAfter = notAfter;
	}

	/**
	 * @param cdpPoint the cdpPoint to set
	 */
	public void setCdpPoint(String cdpPoint) {
		this.cdpPoint = cdpPoint;
	}

	/**
	 * @param digestPk the digestPk to set
	 */
	public void setDigestPk(String digestPk) {
		this.digestPk = digestPk;
	}

	/**
	 * @param chainCerts the chainCerts to set
	 */
	public void setChainCerts(ChainCertificates chainCerts) {
		this.chainCerts = chainCerts;
	}

	/**
	 * @param ocspResponse the ocspResponse to set
	 */
	public void setOcspResponse(String ocspResponse) {
		this.ocspResponse = ocspResponse;
	}

	/**
	 * @param revResp the revResp to set
	 */
	public void setRevResp(Revocation revResp) {
		this.revResp = revResp;
	}

}
