package in.gov.selteza.dsc.xml.response;

import in.gov.selteza.dsc.xml.common.Revocation;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Reply to an XmlSign request: status, msg, ip and mac are attributes; the signed XML, the chain,
 * the OCSP response and a revoked chain's Revocation are child elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "XmlSignResponse")
public class XmlSignResponse implements Serializable {
	/**
	 * Kept at 1; changing it makes instances serialized before the change unreadable.
	 */
	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "status")
	private String status;

	@XmlAttribute(name = "msg")
	private String msg;

	/**
	 * Lower-case fields here, as in RegistrationResponse; the attribute names match those of the
	 * other replies.
	 */
	@XmlAttribute(name = "ip")
	private String ip;

	@XmlAttribute(name = "mac")
	private String mac;

	/**
	 * The signed document as a single string element, so its markup is escaped as text.
	 */
	@XmlElement(name = "SignedXml")
	private String signedXml;

	@XmlElement(name = "ChainCerts")
	private ChainCertificates chainCerts;

	@XmlElement(name = "OcspResp")
	private String ocspResponse;

	/**
	 * Named revocation with setRevocation, where the other replies use revResp; the element name
	 * is Revocation in all of them.
	 */
	@XmlElement(name = "Revocation")
	private Revocation revocation;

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
	 * @param signedXml the signedXml to set
	 */
	public void setSignedXml(String signedXml) {
		this.signedXml = signedXml;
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
	 * @param revocation the revocation to set
	 */
	public void setRevocation(Revocation revocation) {
		this.revocation = revocation;
	}

}
