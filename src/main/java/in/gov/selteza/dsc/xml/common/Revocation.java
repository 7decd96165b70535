/*
 * Maps the Revocation XML element through JAXB field access. Each RevocationRequest and
 * RevocationResponse child becomes one list entry, an optional TokenList child holds TokenInfo
 * entries, and status is an attribute. The request classes embed this type as their Revocation
 * element, so one shape carries revocation data in several messages. JAXB reads and writes the
 * fields directly, and the accessors only hand out or replace references.
 */
package in.gov.selteza.dsc.xml.common;

import in.gov.selteza.dsc.xml.request.RevocationRequest;
import in.gov.selteza.dsc.xml.response.RevocationResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Revocation")
@XmlRootElement(name = "Revocation")
public class Revocation implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts empty, so a document without RevocationRequest children yields an empty list rather
	 * than null. Items are written as repeated elements with no wrapper element.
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
		// Stores the given reference without copying it, so passing null makes getRevResp return
		// null afterwards.
		this.revResp = revResp;
	}
	
	/**
	 * Stays null unless it is set or read from XML, and a null value writes no TokenList element.
	 */
	@XmlElement(name = "TokenList")
	private TokenList tokenList;
	
	public TokenList getTokenList() {
		return tokenList;
	}
	public void setTokenList(TokenList tokenList) {
		this.tokenList = tokenList;
	}
	
	@XmlAttribute(name = "status")
	private String status;
	
	
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "TokenList")
	public static class TokenList implements Serializable {
		
		/**
		 * Unlike the outer lists this one has no initializer, so it is null when no TokenInfo
		 * children are read.
		 */
		@XmlElement(name = "TokenInfo")
		private List<TokenInfo> tokenInfoList;
		public List<TokenInfo> getTokenInfoList() {
			return tokenInfoList;
		}
		public void setTokenInfoList(List<TokenInfo> tokenInfoList) {
			this.tokenInfoList = tokenInfoList;
		}
		
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "TokenInfo")
		public static class TokenInfo implements Serializable {
			
			@XmlAttribute(name = "tokenName")
			private String tokenName;
			
			/**
			 * The XML attribute name is all lowercase, so renaming the Java field does not change
			 * the name on the wire.
			 */
			@XmlAttribute(name = "tokenpath")
			private String tokenPath;
			
			@XmlAttribute(name = "os")
			private String os;
			
			@XmlAttribute(name = "status")
			private String status;
			
			public String getTokenName() {
				return tokenName;
			}
			public void setTokenName(String tokenName) {
				this.tokenName = tokenName;
			}
			public String getTokenPath() {
				return tokenPath;
			}
			public void setTokenPath(String tokenPath) {
				this.tokenPath = tokenPath;
			}
			public String getOs() {
				return os;
			}
			public void setOs(String os) {
				this.os = os;
			}
			public String getStatus() {
				return status;
			}
			public void setStatus(String status) {
				this.status = status;
			}
			
		}
		
	}
	
	
	
	

}
