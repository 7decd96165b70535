/*
 * Maps the VerifyText root element, carrying a Content child and a Pkcs7Resp child as plain
 * strings that JAXB reads and writes straight from the fields.
 */
package in.gov.selteza.dsc.xml.request;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "VerifyText")
public class AuthVerificationRequest implements Serializable{
	private static final long serialVersionUID = 1L;
	
	
	@XmlElement(name = "Content")
	private String content;
	
	/**
	 * Held as text rather than bytes, so any decoding happens elsewhere. A missing Pkcs7Resp
	 * element leaves this field null.
	 */
	@XmlElement(name = "Pkcs7Resp")
	private String pkcs7Resp;

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @return the pkcs7Resp
	 */
	public String getPkcs7Resp() {
		return pkcs7Resp;
	}

	/**
	 * @param pkcs7Resp the pkcs7Resp to set
	 */
	public void setPkcs7Resp(String pkcs7Resp) {
		this.pkcs7Resp = pkcs7Resp;
	}

	
	
	

}
