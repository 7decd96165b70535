package in.gov.selteza.dsc.xml.response;

import in.gov.selteza.dsc.xml.common.Revocation;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Reply to a TextSign request: status, msg, ip and mac are attributes; one signature per content,
 * the chain, the OCSP response and a revoked chain's Revocation are child elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "TextSignResp")
public class TextSignResp implements Serializable {
	/**
	 * Kept at 1; changing it makes instances serialized before the change unreadable.
	 */
	private static final long serialVersionUID = 1L;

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
	 * There are no getters; JAXB reads the fields. Null fields are not written.
	 */
	@XmlElement(name = "Signatures")
	private Signatures signatures;

	@XmlElement(name = "ChainCerts")
	private ChainCertificates chainCerts;

	@XmlElement(name = "OcspResp")
	private String ocspResponse;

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
	 * @param signatures the signatures to set
	 */
	public void setSignatures(Signatures signatures) {
		this.signatures = signatures;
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

	/**
	 * Wrapper holding one repeated DocSignature element per signed content.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "Signatures")
	public static class Signatures implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * No wrapper element: each list item becomes a DocSignature directly inside Signatures, in
		 * list order. A null or empty list gives a Signatures element with no children.
		 */
		@XmlElement(name = "DocSignature")
		private List<DocSignature> docSignatures;

		/**
		 * @param docSignatures the docSignatures to set
		 */
		public void setDocSignatures(List<DocSignature> docSignatures) {
			// The list is stored as given, so later changes to it show in the marshalled output.
			this.docSignatures = docSignatures;
		}

		/**
		 * The docId attribute repeats the contentId of the request; the Base64 PKCS#7 is the
		 * element text.
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "DocSignature")
		public static class DocSignature implements Serializable {

			private static final long serialVersionUID = 1L;

			/**
			 * Long rather than long, so a null docId leaves the attribute out instead of writing
			 * 0.
			 */
			@XmlAttribute(name = "docId")
			private Long docId;

			@XmlValue
			private String docSignature;

			/**
			 * @param docId the docId to set
			 */
			public void setDocId(Long docId) {
				this.docId = docId;
			}

			/**
			 * @param docSignature the docSignature to set
			 */
			public void setDocSignature(String docSignature) {
				this.docSignature = docSignature;
			}

		}

	}

}
