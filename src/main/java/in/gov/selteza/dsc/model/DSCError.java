package in.gov.selteza.dsc.model;

import in.gov.selteza.dsc.constants.ErrorType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Error written inside a response as a DSCError element: the English description, the message in
 * the caller's language, the error type and the error code, all as attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DSCError")
public class DSCError implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * JAXB reads the fields directly, so no getters are needed. Each attribute name is fixed here,
	 * so renaming a field leaves the XML unchanged.
	 */
	@XmlAttribute(name = "errorDesc")
	private String errorDesc;

	@XmlAttribute(name = "errorMsg")
	private String errorMsg;

	@XmlAttribute(name = "errorType")
	private ErrorType errorType;

	@XmlAttribute(name = "errorCode")
	private String errorCode;

	/**
	 * JAXB needs this no-argument constructor, because declaring the other constructor removes the
	 * default one.
	 */
	public DSCError() {
	}

	/**
	 * No argument is checked. A null field is left out of the written element.
	 */
	public DSCError(String errorDesc, String errorMsg, ErrorType errorType, String errorCode) {
		this.errorDesc = errorDesc;
		this.errorMsg = errorMsg;
		this.errorType = errorType;
		this.errorCode = errorCode;
	}
}
