package in.gov.selteza.dsc.xml.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The certificate chain sent back with a reply, one repeated CertificateDetail element per chain
 * level with no extra wrapper.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ChainCertificates")
public class ChainCertificates implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The list starts empty and callers add to the list the getter returns.
	 */
	@XmlElement(name = "CertificateDetail")
	private List<CertificateDetail> chainCerts = new ArrayList<CertificateDetail>();

	/**
	 * @return the chainCerts
	 */
	public List<CertificateDetail> getChainCerts() {
		// Returns the live list; entries are marshalled in list order.
		return chainCerts;
	}

	/**
	 * One chain level: serial, level, CDP and revocation results as attributes, the certificate,
	 * CRL file and OCSP response as child elements.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "CertificateDetail")
	public static class CertificateDetail implements Serializable {

		/**
		 * Fixed version id, separate from the outer class's.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * This class has setters only; JAXB reads the fields directly when marshalling, and a null
		 * one is left out.
		 */
		@XmlAttribute(name = "serialNumber")
		private String serialNumber;

		@XmlAttribute(name = "certLevel")
		private String certLevel;

		@XmlAttribute(name = "cdpPoint")
		private String cdpPoint;

		/**
		 * crlDigest is its own attribute; this class neither computes it nor compares it with
		 * CrlFileContent.
		 */
		@XmlAttribute(name = "crlDigest")
		private String crlDigest;

		/**
		 * The field ocspstatus and its setter setOcspstatus are all lower case, while the
		 * attribute is ocspStatus.
		 */
		@XmlAttribute(name = "ocspStatus")
		private String ocspstatus;

		/**
		 * Base64 of the encoded certificate.
		 */
		@XmlElement(name = "CertContent")
		private String certContent;

		@XmlElement(name = "CrlFileName")
		private String crlFileName;

		/**
		 * A string element, so CRL bytes must already be text-encoded when set.
		 */
		@XmlElement(name = "CrlFileContent")
		private String crlFileContent;

		@XmlElement(name = "OcspResp")
		private String ocspResp;

		/**
		 * @param serialNumber the serialNumber to set
		 */
		public void setSerialNumber(String serialNumber) {
			this.serialNumber = serialNumber;
		}

		/**
		 * @param certLevel the certLevel to set
		 */
		public void setCertLevel(String certLevel) {
			this.certLevel = certLevel;
		}

		/**
		 * @param cdpPoint the cdpPoint to set
		 */
		public void setCdpPoint(String cdpPoint) {
			this.cdpPoint = cdpPoint;
		}

		/**
		 * @param crlDigest the crlDigest to set
		 */
		public void setCrlDigest(String crlDigest) {
			this.crlDigest = crlDigest;
		}

		/**
		 * @param ocspstatus the ocspstatus to set
		 */
		public void setOcspstatus(String ocspstatus) {
			this.ocspstatus = ocspstatus;
		}

		/**
		 * @param certContent the certContent to set
		 */
		public void setCertContent(String certContent) {
			this.certContent = certContent;
		}

		/**
		 * @param crlFileName the crlFileName to set
		 */
		public void setCrlFileName(String crlFileName) {
			this.crlFileName = crlFileName;
		}

		/**
		 * @param crlFileContent the crlFileContent to set
		 */
		public void setCrlFileContent(String crlFileContent) {
			this.crlFileContent = crlFileContent;
		}

		/**
		 * @param ocspResp the ocspResp to set
		 */
		public void setOcspResp(String ocspResp) {
			this.ocspResp = ocspResp;
		}
	}
}
