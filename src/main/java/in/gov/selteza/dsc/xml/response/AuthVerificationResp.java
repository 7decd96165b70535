package in.gov.selteza.dsc.xml.response;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Reply to a login seed verification; status "1" means authenticated, "0" any failure, with a
 * coded msg.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "AuthVerificationResp")
public class AuthVerificationResp implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Only setters exist; JAXB writes both attributes through field access, and one left null is
	 * omitted.
	 */
	@XmlAttribute(name = "status")
	private String status;

	@XmlAttribute(name = "msg")
	private String msg;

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

}
