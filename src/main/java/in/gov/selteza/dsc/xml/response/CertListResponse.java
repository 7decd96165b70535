/*
 * JAXB-mapped model of a Certificates reply that lists certificates together with an overall
 * status. Each listed certificate is a CertificateDetail element. It holds the certificate's
 * serial in decimal and, in a separate attribute, in hex, plus its issuer and subject names, type,
 * expiry text, cdp point and alias. It may also carry a nested Revocation element, a hasChain flag
 * and its own msg. The root carries status, msg and errorCode attributes and an optional DSCError
 * element. Java code can set the DSCError but has no getter to read it back.
 */
package in.gov.selteza.dsc.xml.response;

import in.gov.selteza.dsc.model.DSCError;
import in.gov.selteza.dsc.xml.common.Revocation;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Certificates")
@XmlAccessorType(XmlAccessType.FIELD)

public class CertListResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each entry becomes one CertificateDetail element directly under Certificates. The list
	 * starts empty, so a reply with no certificates emits only the root and its attributes.
	 */
	@XmlElement(name = "CertificateDetail")
	private List<CertificateDetails> certificates = new ArrayList<CertificateDetails>();
		
	public List<CertificateDetails> getCertificates() {
		return certificates;
	}

	public void setCertificates(List<CertificateDetails> certificates) {
		this.certificates = certificates;
	}
	
	@XmlAttribute(name = "status")
	private String status;
	
	@XmlAttribute(name = "msg")
	private String msg;

	@XmlAttribute(name = "errorCode")
	private String errorCode;
	
	/**
	 * Set only when listing fails; the certificate list is then emptied.
	 */
	@XmlElement(name = "DSCError")
	private DSCError dscError;
	
	/**
	 * dscError has a setter but no getter. The DSCError element can be written from Java, but
	 * after unmarshalling it is reachable only through reflection.
	 */
	public void setDscError(DSCError dscError) {
		this.dscError = dscError;
	}
	
	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlRootElement(name = "CertificateDetail")
	public static class CertificateDetails implements Serializable{

		private static final long serialVersionUID = 1L;
		
		
		/**
		 * JAXB needs this public no-argument constructor to create instances while unmarshalling.
		 */
		public CertificateDetails() {
			super();
		}

		/**
		 * Written in decimal; serialNumberHex holds the same number in hexadecimal.
		 */
		@XmlAttribute(name = "serialNumber")
		private BigInteger serialNumber;
		
		/**
		 * Nothing here derives this value from serialNumber. It must be set separately to stay
		 * consistent, for example "ff" alongside the decimal 255. It has no getter.
		 */
		@XmlAttribute(name = "serialNumberHex")
		private String serialNumberHex;
		
		@XmlAttribute(name = "issuedTo")
		private String issuedTo;
		
		@XmlAttribute(name = "issuedBy")
		private String issuedBy;
		
		@XmlAttribute(name = "certType")
		private String certType;
		
		@XmlAttribute(name = "notAfter")
		private String notAfter;
		
		@XmlAttribute(name = "cdpPoint")
		private String cdpPoint;
		
		@XmlAttribute(name = "alias")
		private String alias;

		@XmlElement(name = "Revocation")
		private Revocation revocation;
		
		/**
		 * hasChain is a primitive, so it is always written, as "false" unless set. Absent XML also
		 * unmarshals to false.
		 */
		@XmlAttribute(name = "hasChain")
		private boolean containChain;	
		
		public BigInteger getSerialNumber() {
			return serialNumber;
		}
		public void setSerialNumber(BigInteger serialNumber) {
			this.serialNumber = serialNumber;
		}
		/**
		 * Takes the serial number in decimal text.
		 */
		public void setSerialNumber(String serialNumber) {
			// The text is parsed as base 10. "255" gives 255, while hex text such as "ff" throws
			// NumberFormatException and null throws NullPointerException, leaving the field
			// unchanged in both cases.
			this.serialNumber = new BigInteger(serialNumber);
		}
		public void setSerialNumberHex(String serialNumberHex) {
			this.serialNumberHex = serialNumberHex;
		}
		public String getIssuedTo() {
			return issuedTo;
		}
		public void setIssuedTo(String issuedTo) {
			this.issuedTo = issuedTo;
		}
		public String getIssuedBy() {
			return issuedBy;
		}
		public void setIssuedBy(String issuedBy) {
			this.issuedBy = issuedBy;
		}
		public String getCertType() {
			return certType;
		}
		public void setCertType(String certType) {
			this.certType = certType;
		}
		public String getNotAfter() {
			return notAfter;
		}
		public void setNotAfter(String notAfter) {
			this.notAfter = notAfter;
		}
		public String getCdpPoint() {
			return cdpPoint;
		}
		public void setCdpPoint(String cdpPoint) {
			this.cdpPoint = cdpPoint;
		}
		public String getAlias() {
			return alias;
		}
		public void setAlias(String alias) {
			this.alias = alias;
		}
		
		public Revocation getRevocation() {
			return revocation;
		}
		public void setRevocation(Revocation revocation) {
			this.revocation = revocation;
		}
		
		public boolean isContainChain() {
			return containChain;
		}
		public void setContainChain(boolean containChain) {
			this.containChain = containChain;
		}
		/**
		 * This msg is per certificate and is separate from the msg attribute on the Certificates
		 * root.
		 */
		@XmlAttribute(name = "msg")
		private String msg;

		public String getMsg() {
			return msg;
		}
		public void setMsg(String msg) {
			this.msg = msg;
		}
		
	}
}
