/*
 * Serializable holder that carries either a token's name, path and optional status, or a map of
 * entries with an array of keys; each constructor fills only its own group of fields and leaves
 * the others null until a setter runs.
 */
package in.gov.selteza.dsc.util;

import java.io.Serializable;
import java.util.Map;

public class TokenProp implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String tokenName;
	private String tokenPath;
	private Map<String,String> tokenList;
	private String[] keySet;
	private String status;
	
	public String getTokenName() {
		return tokenName;
	}
	/**
	 * Sets only the map and key array, so name, path and status stay null here.
	 */
	public TokenProp(Map<String, String> tokenList, String[] keySet) {
		super();
		this.tokenList = tokenList;
		this.keySet = keySet;
	}
	public TokenProp(String tokenName, String tokenPath) {
		super();
		this.tokenName = tokenName;
		this.tokenPath = tokenPath;
	}
	public TokenProp(String tokenName, String tokenPath, String status) {
		super();
		this.tokenName = tokenName;
		this.tokenPath = tokenPath;
		this.status = status;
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
	/**
	 * Returns the stored map itself, so a caller's changes to it also change this object.
	 */
	public Map<String, String> getTokenList() {
		return tokenList;
	}
	public void setTokenList(Map<String, String> tokenList) {
		this.tokenList = tokenList;
	}
	public String[] getKeySet() {
		return keySet;
	}
	public void setKeySet(String[] keySet) {
		this.keySet = keySet;
	}
	@Override
	public String toString() {
		// Shows only the name, so an object built from a map and keys prints as null.
		return tokenName;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}	
	
}
