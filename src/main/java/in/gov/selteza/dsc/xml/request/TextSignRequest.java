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
 * Root element TextSign; holds several items to sign inside one ContentsToSign wrapper element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "TextSign")
public class TextSignRequest  implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	
	@XmlAttribute(name = "serialNumber")
	private String serialNumber;
	
	@XmlAttribute(name = "serverDate")
	private String serverDate;
	
	/**
	 * A null value omits the whole wrapper; an empty wrapper still writes ContentsToSign with no
	 * children.
	 */
	@XmlElement(name = "ContentsToSign")
	private ContentsToSign contentsToSign;
	
	
	/**
	 * Field name revResp differs from the element name Revocation; only the annotation decides the
	 * XML.
	 */
	@XmlElement(name = "Revocation")
	private Revocation revResp;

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
	 * @return the serverDate
	 */
	public String getServerDate() {
		return serverDate;
	}

	/**
	 * @param serverDate the serverDate to set
	 */
	public void setServerDate(String serverDate) {
		this.serverDate = serverDate;
	}

	

	/**
	 * @return the contentsToSign
	 */
	public ContentsToSign getContentsToSign() {
		return contentsToSign;
	}

	/**
	 * @param contentsToSign the contentsToSign to set
	 */
	public void setContentsToSign(ContentsToSign contentsToSign) {
		this.contentsToSign = contentsToSign;
	}

	/**
	 * @return the revResp
	 */
	public Revocation getRevResp() {
		return revResp;
	}

	/**
	 * @param revResp the revResp to set
	 */
	public void setRevResp(Revocation revResp) {
		this.revResp = revResp;
	}

	/**
	 * Wrapper type; it is static so JAXB can create it without an enclosing TextSignRequest
	 * instance.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlRootElement(name = "ContentsToSign")
	public static class ContentsToSign implements Serializable{
		
		private static final long serialVersionUID = 1L;
		
		/**
		 * Package-private field still bound through FIELD access; each entry becomes a repeated
		 * Content element, kept in list order.
		 */
		@XmlElement(name = "Content")
		List<Content> contentList = new ArrayList<Content>();

		/**
		 * @return the contentList
		 */
		public List<Content> getContentList() {
			return contentList;
		}

		/**
		 * @param contentList the contentList to set
		 */
		public void setContentList(List<Content> contentList) {
			// Setting null removes all Content elements and makes getContentList return null.
			this.contentList = contentList;
		}
		
		/**
		 * Both values are attributes, so one Content element looks like contentId="1"
		 * contentValue="abc".
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "Content")
		@XmlRootElement(name = "Content")
		public static class Content implements Serializable {
			
			private static final long serialVersionUID = 1L;
			
			/**
			 * Boxed Long, so a null id leaves the attribute out instead of writing zero.
			 */
			@XmlAttribute(name = "contentId")
			private Long contentId;
			
			@XmlAttribute(name = "contentValue")
			private String contentValue;

			/**
			 * @return the contentId
			 */
			public Long getContentId() {
				return contentId;
			}

			/**
			 * @param contentId the contentId to set
			 */
			public void setContentId(Long contentId) {
				this.contentId = contentId;
			}

			/**
			 * @return the contentValue
			 */
			public String getContentValue() {
				return contentValue;
			}

			/**
			 * @param contentValue the contentValue to set
			 */
			public void setContentValue(String contentValue) {
				this.contentValue = contentValue;
			}

			

			
			
		}
		
	}

	
	
	

}
