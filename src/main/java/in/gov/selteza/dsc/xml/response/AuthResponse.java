package in.gov.selteza.dsc.xml.response;

import in.gov.selteza.dsc.xml.common.Revocation;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Reply to an Auth request: status, msg, ip and mac are attributes; the signed login seed, the
 * chain, the OCSP response and a revoked chain's Revocation are child elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "AuthResponse")
public class AuthResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * There are no getters; marshalling reads these fields directly through field access, and a
	 * null field is left out.
	 */
	@XmlAttribute(name = "status")
	private String status;

	@XmlAttribute(name = "msg")
	private String msg;

	/**
	 * ip and mac are free text; no address format is checked.
	 */
	@XmlAttribute(name = "ip")
	private String ip;

	@XmlAttribute(name = "mac")
	private String mac;

	/**
	 * Base64 PKCS#7 over the login seed; the caller sends it back as Pkcs7Resp to have it
	 * verified.
	 */
	@XmlElement(name = "Pkcs7Resp")
	private String pkcs7Response;

	/**
	 * Null leaves ChainCerts out; when set, its CertificateDetail children appear inside it.
	 */
	@XmlElement(name = "ChainCerts")
	private ChainCertificates certificates;

	/**
	 * Carried as text, so a binary OCSP response must be encoded before it is set.
	 */
	@XmlElement(name = "OcspResp")
	private String ocspResponse;

	@XmlElement(name = "Revocation")
	private Revocation revRes;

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
	 * @param pkcs7Response the pkcs7Response to set
	 */
	public void setPkcs7Response(String pkcs7Response) {
		this.pkcs7Response = pkcs7Response;
	}

	/**
	 * @param certificates the certificates to set
	 */
	public void setCertificates(ChainCertificates certificates) {
		this.certificates = certificates;
	}

	/**
	 * @param ocspResponse the ocspResponse to set
	 */
	public void setOcspResponse(String ocspResponse) {
		this.ocspResponse = ocspResponse;
	}

	/**
	 * @param revRes the revRes to set
	 */
	public void setRevRes(Revocation revRes) {
		this.revRes = revRes;
	}

}
