/*
 * Serializable carrier for signed bytes, the public and secret key bytes that go with them, an
 * optional SignedObject, an encode flag and a timestamp. Every constructor stamps date with the
 * creation time, and setDate can replace it.
 */
package in.gov.selteza.dsc.model;

import java.io.Serializable;
import java.security.SignedObject;
import java.util.Date;

public class SignedContent implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date date;

	private SignedObject signedObject;

	private byte[] signedData;

	private byte[] publicKey;

	private byte[] secretKey;

	/**
	 * Stays false when the object is built through a constructor without an encode parameter.
	 */
	private boolean encode;

	public SignedContent(SignedObject signedObject, byte[] signedData, byte[] publicKey, byte[] secretKey,
			boolean encode) {
		this.signedObject = signedObject;
		this.signedData = signedData;
		this.publicKey = publicKey;
		this.secretKey = secretKey;
		this.date = new Date();
		this.encode = encode;
	}

	public SignedContent(SignedObject signedObject, byte[] signedData, byte[] publicKey, byte[] secretKey) {
		this.signedObject = signedObject;
		this.signedData = signedData;
		this.publicKey = publicKey;
		this.secretKey = secretKey;
		this.date = new Date();
	}
	
	/**
	 * The byte-only constructors leave signedObject null, so code reading getSignedObject must
	 * allow for that.
	 */
	public SignedContent(byte[] signedData, byte[] publicKey, byte[] secretKey,
			boolean encode) {
		this.signedData = signedData;
		this.publicKey = publicKey;
		this.secretKey = secretKey;
		this.date = new Date();
		this.encode = encode;
	}

	public SignedContent(byte[] signedData, byte[] publicKey, byte[] secretKey) {
		this.signedData = signedData;
		this.publicKey = publicKey;
		this.secretKey = secretKey;
		this.date = new Date();
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public SignedObject getSignedObject() {
		return signedObject;
	}

	public void setSignedObject(SignedObject signedObject) {
		this.signedObject = signedObject;
	}

	/**
	 * Array getters and setters hand out and store the caller's array reference itself, so a
	 * change made on either side is seen by the other.
	 */
	public byte[] getSignedData() {
		return signedData;
	}

	public void setSignedData(byte[] signedData) {
		this.signedData = signedData;
	}

	public byte[] getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(byte[] publicKey) {
		this.publicKey = publicKey;
	}

	public byte[] getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(byte[] secretKey) {
		this.secretKey = secretKey;
	}

	public boolean isEncode() {
		return encode;
	}

	public void setEncode(boolean encode) {
		this.encode = encode;
	}
}
