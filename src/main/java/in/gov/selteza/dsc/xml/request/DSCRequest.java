/*
 * JAXB-mapped model of a DSCRequest XML document, read and written directly through its fields.
 * The root carries the transaction, serial-number, server-date, purpose and revocation attributes.
 * Two child elements sit under it: ContentsToSign, which holds a repeated Content element per
 * item, and Revocation. Code builds or reads it through the setters and getters. The three
 * revocation attributes have getters but no setters, so only unmarshalled XML or reflection fills
 * them.
 */
package in.gov.selteza.dsc.xml.request;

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

/**
 * With FIELD access JAXB binds every non-static, non-transient field and ignores the getter/setter
 * pairs. The XML name of each value is therefore the one in its field annotation, and renaming a
 * Java field does not change the document.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "DSCRequest")
public class DSCRequest implements Serializable {
 	
	private static final long serialVersionUID = 1L;
	
	@XmlAttribute(name = "txnId")
	private String transactionId;
	
	@XmlAttribute(name = "serialNumber")
	private String serialNumber;
	
	@XmlAttribute(name = "serverDate")
	private String serverDate;
	
	@XmlAttribute(name = "purpose")
	private String purpose;
	
	/**
	 * "CRL" or "OCSP"; with "CRL" the revocationStatus carries the result the web application
	 * already got for the chain.
	 */
	@XmlAttribute(name = "revocationType")
	private String revocationType;
	
	/**
	 * revocationStatus and revokedMsg have no setters. They hold only what came in with the XML
	 * attributes of the same names and are null when those attributes are absent.
	 */
	@XmlAttribute(name = "revocationStatus")
	private String revocationStatus;
	
	@XmlAttribute(name = "revokedMsg")
	private String revokedMsg;
	
	/**
	 * This is null when the document has no ContentsToSign element. Callers must check it before
	 * calling getContentList.
	 */
	@XmlElement(name = "ContentsToSign")
	private ContentsToSign contentsToSign;

	@XmlElement(name = "Revocation")
	private Revocation revResp;
 	
 	public String getTransactionId() {
		return transactionId;
	}
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	
	public String getSerialNumber() {
		return serialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	public String getServerDate() {
		return serverDate;
	}
	public void setServerDate(String serverDate) {
		this.serverDate = serverDate;
	}
	
	public ContentsToSign getContentsToSign() {
		return contentsToSign;
	}
	public void setContentsToSign(ContentsToSign contentsToSign) {
		this.contentsToSign = contentsToSign;
	}
	
	public Revocation getRevResp() {
		return revResp;
	}
	public void setRevResp(Revocation revResp) {
		this.revResp = revResp;
	}
	
	public String getPurpose() {
		return purpose;
	}
	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}
	
	/**
	 * These three accessors are read-only views of attributes that were filled by unmarshalling.
	 */
	public String getRevocationType() {
		return revocationType;
	}
	
	public String getRevocationStatus() {
		return revocationStatus;
	}
	
	public String getRevokedMsg() {
		return revokedMsg;
	}
	/**
	 * The Content items are written as repeated Content elements directly inside ContentsToSign,
	 * with no extra wrapper element. The XmlRootElement name applies only when this class is
	 * marshalled on its own.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlRootElement(name = "ContentsToSign")
	public static class ContentsToSign implements Serializable {
		
		private static final long serialVersionUID = 1L;
		/**
		 * The field is package-private but still bound under FIELD access. It starts as an empty
		 * list, so an empty request emits a bare ContentsToSign element and getContentList returns
		 * a list rather than null until setContentList(null) is called.
		 */
		@XmlElement(name = "Content")
		List<Content> contentList= new ArrayList<Content>();
		public List<Content> getContentList() {
			return contentList;
		}

		public void setContentList(List<Content> contentList) {
			this.contentList = contentList;
		}

		/**
		 * Every attribute here is kept as text, including isCustomSign and isVisible. Any flag
		 * value is passed through as written and is never parsed to a boolean.
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "Content")
		@XmlRootElement(name = "Content")
		public static class Content implements Serializable{
			private static final long serialVersionUID = 1L;

			@XmlAttribute(name = "contentId")
			private String contentId;
			@XmlAttribute(name = "contentValue")
			private String contentValue;
			@XmlAttribute(name = "contentType")
			private String contentType;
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
			public String getContentId() {
				return contentId;
			}
			public void setContentId(String contentId) {
				this.contentId = contentId;
			}
			public String getContentValue() {
				return contentValue;
			}
			public void setContentValue(String contentValue) {
				this.contentValue = contentValue;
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
