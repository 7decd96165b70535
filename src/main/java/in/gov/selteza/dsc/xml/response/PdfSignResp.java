package in.gov.selteza.dsc.xml.response;

import in.gov.selteza.dsc.xml.common.Revocation;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Reply to a PdfSign request: status, msg, ip and mac are attributes; the PKCS#7 over the hash, the
 * public key digest, the chain, the OCSP response and a revoked chain's Revocation are child
 * elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "PdfSignResp")
public class PdfSignResp implements Serializable {
	/**
	 * Kept at 1; changing it makes instances serialized before the change unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * There are no getters; with field access JAXB reads the fields directly, so the setters only
	 * fill the object before marshalling. A null attribute is left out of the written element.
	 */
	@XmlAttribute(name = "status")
	private String status;

	@XmlAttribute(name = "msg")
	private String msg;

	/**
	 * The fields IP and MAC map to the lower-case attributes "ip" and "mac".
	 */
	@XmlAttribute(name = "ip")
	private String IP;

	@XmlAttribute(name = "mac")
	private String MAC;

	/**
	 * Base64 PKCS#7 over the hash from the request.
	 */
	@XmlElement(name = "Pkcs7Resp")
	private String pkcs7Resp;

	@XmlElement(name = "DigestPk")
	private String digestPk;

	@XmlElement(name = "ChainCerts")
	private ChainCertificates chainCerts;

	/**
	 * OcspResp and Revocation are separate elements; either, both or neither may appear, depending
	 * on which setters were called.
	 */
	@XmlElement(name = "OcspResp")
	private String ocspResponse;

	/**
	 * Left null unless set, and JAXB then writes no Revocation element, so readers must not count
	 * on its presence.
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
	 * @param IP the IP to set
	 */
	public void setIP(String IP) {
		this.IP = IP;
	}

	/**
	 * @param MAC the MAC to set
	 */
	public void setMAC(String MAC) {
		this.MAC = MAC;
	}

	/**
	 * @param pkcs7Resp the pkcs7Resp to set
	 */
	public void setPkcs7Resp(String pkcs7Resp) {
		this.pkcs7Resp = pkcs7Resp;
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
