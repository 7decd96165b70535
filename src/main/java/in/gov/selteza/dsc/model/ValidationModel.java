package in.gov.selteza.dsc.model;

import in.gov.selteza.dsc.xml.response.ChainCertificates;

import java.io.Serializable;

/**
 * Outcome of validating a request: on error the signed error reply to send back, otherwise the
 * selected certificate and the chain details found while checking it.
 */
public class ValidationModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * When true, only dscResponseXml is meant to be read. Nothing here ties this flag to the other
	 * fields, so callers set them together.
	 */
	private boolean hasError;

	private String dscResponseXml;

	private ChainCertificates chainCertificates;

	private DSCertificate certSelected;

	public boolean isHasError() {
		return hasError;
	}

	public void setHasError(boolean hasError) {
		this.hasError = hasError;
	}

	public String getDscResponseXml() {
		return dscResponseXml;
	}

	public void setDscResponseXml(String dscResponseXml) {
		this.dscResponseXml = dscResponseXml;
	}

	public ChainCertificates getChainCertificates() {
		return chainCertificates;
	}

	public void setChainCertificates(ChainCertificates chainCertificates) {
		this.chainCertificates = chainCertificates;
	}

	public DSCertificate getCertSelected() {
		return certSelected;
	}

	public void setCertSelected(DSCertificate certSelected) {
		this.certSelected = certSelected;
	}
}
