package in.gov.selteza.dsc.model;

import java.io.Serializable;

/**
 * OCSP result for one certificate of a chain: the status name ("GOOD", "REVOKED", "UNKNOWN",
 * "OCSP_ROOT_CERT", ...), the Base64 response or a message, and whether the responder gave a
 * definite answer.
 */
public class OCSPResponseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ocspStatus;

	private String ocspResponse;

	private boolean checked;

	public OCSPResponseModel() {
	}

	/**
	 * checked is true only for a definite GOOD or REVOKED answer. The no-argument form leaves both
	 * strings null and checked false.
	 */
	public OCSPResponseModel(String ocspStatus, String ocspResponse, boolean checked) {
		this.ocspStatus = ocspStatus;
		this.ocspResponse = ocspResponse;
		this.checked = checked;
	}

	public String getOcspStatus() {
		return ocspStatus;
	}

	public void setOcspStatus(String ocspStatus) {
		this.ocspStatus = ocspStatus;
	}

	public String getOcspResponse() {
		return ocspResponse;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
