/*
 * JAXB-mapped model of the DSCResponse document returned for a signing request. Attributes on the
 * root carry the transaction id, status, error code, message, ip, mac and revocation type. Child
 * elements carry the user certificate, DigestPk, Revocation, OcspResp, the Signatures list,
 * ChainCerts and an optional DSCError. PKCS7Signatures holds one PKCS7Signature per signed item:
 * the signature text is the element content, and the id, content type and flags are attributes.
 * dscError and revocationType can be set from Java but have no getters.
 */
package in.gov.selteza.dsc.xml.response;

import in.gov.selteza.dsc.model.DSCError;
import in.gov.selteza.dsc.xml.common.Revocation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "DSCResponse")
public class DSCResponse implements  Serializable {
	 
	private static final long serialVersionUID = 1L;
	@XmlAttribute(name = "txnId")
	private String transactionId;
	
	/**
	 * When a String field like this one is null, JAXB omits its element or attribute entirely
	 * instead of writing an empty value. That is why a response with only some fields set marshals
	 * compactly.
	 */
	@XmlElement(name = "UserX509Certificate")
	private String userX509Certificate ;

	@XmlElement(name = "DigestPk")
	private String digestPk ;
	
	@XmlAttribute(name = "status")
	private String status ;
	
	@XmlAttribute(name = "errorCode")
	private String errorCode ;
	
	@XmlAttribute(name = "msg")
	private String msg;
	
	/**
	 * The upper-case field names IP and MAC do not affect the XML. The annotations fix the
	 * attribute names as ip and mac.
	 */
	@XmlAttribute(name = "ip")
	private String IP;
	
	@XmlAttribute(name = "mac")
	private String MAC;
	
	@XmlElement(name = "Revocation")
	private Revocation revResp;

	@XmlElement(name = "OcspResp")
	private String ocspResponse;

	/**
	 * In the document this field appears as a Signatures element, not PKCS7Signatures. The field's
	 * XmlElement name overrides the nested class's root-element name.
	 */
	@XmlElement(name = "Signatures")
	private PKCS7Signatures pkcs7signatures;

	@XmlElement(name = "ChainCerts")
	private ChainCertificates chainCerts;
	
	/**
	 * Set only on failure; carries the English description, the localized message, the type and
	 * the code.
	 */
	@XmlElement(name = "DSCError")
	private DSCError dscError;
	
	/**
	 * "CRL" or "OCSP": which check the chain details in ChainCerts come from.
	 */
	@XmlAttribute(name = "revocationType")
	private String revocationType;
	
	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getUserX509Certificate() {
		return userX509Certificate;
	}

	public void setUserX509Certificate(String userX509Certificate) {
		this.userX509Certificate = userX509Certificate;
	}

	public String getDigestPk() {
		return digestPk;
	}

	public void setDigestPk(String digestPk) {
		this.digestPk = digestPk;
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
	
	public String getIP() {
		return IP;
	}

	public void setIP(String s) {
		this.IP = s;
	}

	public String getMAC() {
		return MAC;
	}

	public void setMAC(String MAC) {
		this.MAC = MAC;
	}
	public Revocation getRevResp() {
		return revResp;
	}

	public void setRevResp(Revocation revResp) {
		this.revResp = revResp;
	}

	public String getOcspResponse() {
		return ocspResponse;
	}

	public void setOcspResponse(String ocspResponse) {
		this.ocspResponse = ocspResponse;
	}

	/**
	 * The accessor names differ from the field name, but the accessors play no part in the XML
	 * mapping because binding is by field.
	 */
	public PKCS7Signatures getPKCS7Signatures() {
		return pkcs7signatures;
	}

	public void setPKCS7Signatures(PKCS7Signatures pkcs7signatures) {
		this.pkcs7signatures = pkcs7signatures;
	}

	public ChainCertificates getChainCerts() {
		return chainCerts;
	}

	public void setChainCerts(ChainCertificates chainCerts) {
		this.chainCerts = chainCerts;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * dscError and revocationType have setters only. Once set they are marshalled, but Java
	 * callers cannot read them back from this class.
	 */
	public void setDscError(DSCError dscError) {
		this.dscError = dscError;
	}

	public void setRevocationType(String revocationType) {
		this.revocationType = revocationType;
	}


	/**
	 * The no-argument constructor both serves JAXB and creates an empty list, so callers can add
	 * signatures through getPkcs7Signatures without a null check. setPkcs7Signatures replaces that
	 * list, and passing null removes it.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlRootElement(name = "PKCS7Signatures")
	public static class PKCS7Signatures implements  Serializable{

		private static final long serialVersionUID = 1L;
		
		@XmlElement(name = "PKCS7Signature")
		private List<PKCS7Signature> pkcs7Signatures;

		public List<PKCS7Signature> getPkcs7Signatures() {
			return pkcs7Signatures;
		}

		public void setPkcs7Signatures(List<PKCS7Signature> pkcs7Signatures) {
			this.pkcs7Signatures = pkcs7Signatures;
		}	
		public PKCS7Signatures() {
			super();
			this.pkcs7Signatures = new  ArrayList<PKCS7Signature>();
		}
		
		/**
		 * Marked with XmlType rather than a root element, this class is only written nested as a
		 * PKCS7Signature element inside Signatures.
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "PKCS7Signature")
		public static class PKCS7Signature implements  Serializable{
			private static final long serialVersionUID = 1L;

			@XmlAttribute(name = "signatureId")
			private String signatureId;
			
			@XmlAttribute(name = "contentType")
			private String contentType;
			
			/**
			 * XmlValue makes signatureValue the element's text content. JAXB allows this only
			 * alongside attributes, so this class can gain attributes but no child elements.
			 */
			@XmlValue
			private String  signatureValue;
			
			@XmlAttribute(name = "isCustomSign")
			private String isCustomSign;
			@XmlAttribute(name = "isVisible")
			private String isVisible;
			
			public String getIsCustomSign() {
				return isCustomSign;
			}
			public void setIsCustomSign(String isCustomSign) {
				this.isCustomSign = isCustomSign;
			}
			
			public String getIsVisible() {
				return isVisible;
			}
			public void setIsVisible(String isVisible) {
				this.isVisible = isVisible;
			}
			
			public String getSignatureId() {
				return signatureId;
			}
			public void setSignatureId(String signatureId) {
				this.signatureId = signatureId;
			}
			public String getSignatureValue() {
				return signatureValue;
			}
			public void setSignatureValue(String signatureValue) {
				this.signatureValue = signatureValue;
			}
			public String getContentType() {
				return contentType;
			}
			public void setContentType(String contentType) {
				this.contentType = contentType;
			}
			
		}
	}
}
