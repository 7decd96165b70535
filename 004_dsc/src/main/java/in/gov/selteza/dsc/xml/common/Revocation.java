package in.gov.selteza.dsc.xml.common;

import in.gov.selteza.dsc.xml.request.RevocationRequest;
import in.gov.selteza.dsc.xml.response.RevocationResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binds fields directly, so the accessors below are never used during marshalling; renaming a
 * field is safe, changing an annotation name changes the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Revocation")
@XmlRootElement(name = "Revocation")
public class Revocation implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Each list item becomes a repeated RevocationRequest element with no wrapper; an empty list
	 * writes nothing.
	 */
	@XmlElement(name = "RevocationRequest")
	private List<RevocationRequest> revReq = new ArrayList<RevocationRequest>();
	
	@XmlElement(name = "RevocationResponse")
	private List<RevocationResponse> revResp = new ArrayList<RevocationResponse>();

	/**
	 * @return the revReq
	 */
	public List<RevocationRequest> getRevReq() {
		return revReq;
	}

	/**
	 * @param revReq the revReq to set
	 */
	public void setRevReq(List<RevocationRequest> revReq) {
		// Accepts null, which then marshals as no elements and makes getRevReq return null.
		this.revReq = revReq;
	}

	/**
	 * @return the revResp
	 */
	public List<RevocationResponse> getRevResp() {
		return revResp;
	}

	/**
	 * @param revResp the revResp to set
	 */
	public void setRevResp(List<RevocationResponse> revResp) {
		this.revResp = revResp;
	}
	
	
	
	

}
