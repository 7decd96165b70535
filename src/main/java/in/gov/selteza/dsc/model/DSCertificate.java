/*
 * Wraps an X.509 certificate with the fields the rest of the code reads. The serial number,
 * signature algorithm, public key, issuer and subject names, validity dates and key-usage flags
 * are copied out of the certificate at construction. Callers can also attach an alias, private
 * key, certificate path, chain, distribution point and revocation flags. Validity and usage
 * questions are answered either from those copies or from the certificate itself. The
 * client-machine checks test the certificate's validity at a signing or reference time, then
 * require the client's clock to fall within 30 minutes of that time.
 */
package in.gov.selteza.dsc.model;

import in.gov.selteza.dsc.util.EnumDSCUsage;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertPath;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DSCertificate implements Serializable {

	private static final long serialVersionUID = -3044552322015466511L;

	/**
	 * Used by isValidClientMachineDate to build its 30-minute tolerance window.
	 */
	static final long ONE_MINUTE_IN_MILLIS = 60000;// millisecs

	/**
	 * Result codes returned by getUsageType.
	 */
	public static int USAGE_SIGNING = 0;

	public static int USAGE_ENCRYPT = 1;

	public static int USAGE_SIGN_ENCRYPT = 2;

	public static int USAGE_INVALID = -1;

	/**
	 * Transient, as is privateKey: after deserialization both are null until set again, and
	 * isValid, getSubjectName, getType and getVersion read certificate directly.
	 */
	private transient X509Certificate certificate;

	private transient PrivateKey privateKey;

	private CertPath certPath;

	private String alias;

	private String sigAlgName;

	private BigInteger serialNumber;

	private PublicKey publicKey;

	/**
	 * Set only by callers; nothing here derives it from a CRL or OCSP check.
	 */
	private boolean revoked;

	private String issuer;

	private String issuedTo;

	private String cdpPoint;

	private Date notAfter;

	private Date notBefore;

	private boolean[] keyUsage;

	private String hashAlgo;

	private X509Certificate[] certChain;

	private boolean isRevokedWSCheckStatus;

	public String getHashAlgo() {
		return hashAlgo;
	}

	public void setHashAlgo(String hashAlgo) {
		this.hashAlgo = hashAlgo;
	}

	public boolean isRevokedWSCheckStatus() {
		return isRevokedWSCheckStatus;
	}

	public void setRevokedWSCheckStatus(boolean isRevokedWSCheckStatus) {
		this.isRevokedWSCheckStatus = isRevokedWSCheckStatus;
	}

	public DSCertificate() {

	}

	public DSCertificate(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	 * Copies the certificate's metadata into fields so later reads don't need the certificate;
	 * every other certificate-taking constructor chains down to this one, so all of them fill
	 * these fields.
	 */
	public DSCertificate(X509Certificate certificate) {
		this.certificate = certificate;
		this.serialNumber = certificate.getSerialNumber();
		this.sigAlgName = certificate.getSigAlgName();
		this.publicKey = certificate.getPublicKey();
		setIssuer(certificate.getIssuerDN().toString());
		setIssuedTo(certificate.getSubjectDN().toString());
		this.notAfter = certificate.getNotAfter();
		this.notBefore = certificate.getNotBefore();
		this.keyUsage = certificate.getKeyUsage();
	}

	public DSCertificate(String alias, X509Certificate certificate) {
		this(certificate);
		this.alias = alias;
	}

	public DSCertificate(String alias, X509Certificate certificate, CertPath certPath) {
		this(alias, certificate);
		this.certPath = certPath;
	}

	public DSCertificate(String alias, X509Certificate certificate, PrivateKey privateKey) {
		this(alias, certificate);
		this.privateKey = privateKey;
	}

	/**
	 * Chains through the four-argument constructor, then sets certPath last.
	 */
	public DSCertificate(String alias, X509Certificate certificate, CertPath certPath, PrivateKey privateKey,
			String cdpPoint) {
		this(alias, certificate, privateKey, cdpPoint);
		this.certPath = certPath;
	}

	public DSCertificate(String alias, X509Certificate certificate, PrivateKey privateKey, String cdpPoint) {
		this(alias, certificate, privateKey);
		setCdpPoint(cdpPoint);
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	/**
	 * @param certificate The certificate to set.
	 */
	public void setCertificate(X509Certificate certificate) {
		this.certificate = certificate;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(PrivateKey privateKey) {
		this.privateKey = privateKey;
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

	public boolean[] getKeyUsage() {
		return keyUsage;
	}

	/**
	 * Checks against the current time; an expired or not-yet-valid certificate prints its stack
	 * trace and yields false instead of throwing.
	 */
	public boolean isValid() {
		try {
			certificate.checkValidity(new Date());
			return true;
		} catch (CertificateExpiredException e) {
			e.printStackTrace();
		} catch (CertificateNotYetValidException e) {
			e.printStackTrace();
		}

		return false;
	}

	public boolean isValid(Date validOn) {
		try {
			certificate.checkValidity(validOn);
			return true;
		} catch (CertificateExpiredException e) {
			e.printStackTrace();
		} catch (CertificateNotYetValidException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * True just when a private key was supplied; the key is not checked against the certificate.
	 */
	public boolean isAuthentic() {
		return (privateKey != null);
	}

	public boolean isRevoked() {
		return revoked;
	}

	public void setRevoked(boolean revoked) {
		this.revoked = revoked;
	}

	/**
	 * Both digitalSignature and keyEncipherment set gives USAGE_SIGN_ENCRYPT (2), only
	 * keyEncipherment gives USAGE_ENCRYPT (1), only digitalSignature gives USAGE_SIGNING (0);
	 * neither, or no key-usage extension, gives USAGE_INVALID (-1). EnumDSCUsage ordinals serve as
	 * the indexes into the key-usage array.
	 */
	public int getUsageType() {
		if (getKeyUsage() == null) {
			return USAGE_INVALID;
		}
		if (getKeyUsage()[EnumDSCUsage.digitalSignature.ordinal()]
				&& getKeyUsage()[EnumDSCUsage.keyEncipherment.ordinal()]) {
			return USAGE_SIGN_ENCRYPT;
		} else if (getKeyUsage()[EnumDSCUsage.keyEncipherment.ordinal()]) {
			return USAGE_ENCRYPT;
		} else if (getKeyUsage()[EnumDSCUsage.digitalSignature.ordinal()]) {
			return USAGE_SIGNING;
		}

		return USAGE_INVALID;
	}

	/**
	 * Follows the same branch order as getUsageType, joining both descriptions with " & " when the
	 * key allows both signing and encipherment.
	 */
	public String getUsageDescription() {
		if (getKeyUsage() == null) {
			return EnumDSCUsage.invalidUsage.getUsage();
		}
		if (getKeyUsage()[EnumDSCUsage.digitalSignature.ordinal()]
				&& getKeyUsage()[EnumDSCUsage.keyEncipherment.ordinal()]) {
			return EnumDSCUsage.digitalSignature.getUsage() + " & " + EnumDSCUsage.keyEncipherment.getUsage();
		} else if (getKeyUsage()[EnumDSCUsage.keyEncipherment.ordinal()]) {
			return EnumDSCUsage.keyEncipherment.getUsage();
		} else if (getKeyUsage()[EnumDSCUsage.digitalSignature.ordinal()]) {
			return EnumDSCUsage.digitalSignature.getUsage();
		}

		return EnumDSCUsage.invalidUsage.getUsage();
	}

	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	/**
	 * Ignored once a certificate is present, so the serial keeps matching that certificate's.
	 */
	public void setSerialNumber(BigInteger serialNumber) {
		if (certificate == null) {
			this.serialNumber = serialNumber;
		}
	}

	public Date getNotAfter() {
		return notAfter;
	}

	public Date getNotBefore() {
		return notBefore;
	}

	public String getIssuer() {
		return issuer;
	}

	public String getIssuedTo() {
		return issuedTo;
	}

	public String getSubjectName() {
		return certificate.getSubjectDN().getName();
	}

	public String getType() {
		return certificate.getType();
	}

	public int getVersion() {
		return certificate.getVersion();
	}

	public CertPath getCertPath() {
		return certPath;
	}

	public void setCertPath(CertPath certPath) {
		this.certPath = certPath;
	}

	public String getSigAlgName() {
		return sigAlgName;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public void setIssuedTo(String issuedTo) {
		this.issuedTo = issuedTo;
	}

	public String getCdpPoint() {
		return cdpPoint;
	}

	public void setCdpPoint(String cdpPoint) {
		this.cdpPoint = cdpPoint;
	}

	public X509Certificate[] getCertChain() {
		return certChain;
	}

	public void setCertChain(X509Certificate[] certChain) {
		this.certChain = certChain;
	}

	/**
	 * Formatting and reparsing signDate in one zone keeps the same instant but drops its
	 * milliseconds; the certificate must be valid at that moment, and clientDate must then lie
	 * within 30 minutes either side of signDate.
	 */
	public boolean isValidOnClientMachine(Date clientDate, DSCertificate dscmm, Date signDate) throws ParseException {

		SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
		dateFormatter.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));

		Date signingDate = dateFormatter.parse(dateFormatter.format(signDate));

		if (isValid(signingDate)) {
			return isValidClientMachineDate(clientDate, signDate);
		} else {
			return false;
		}
	}

	public boolean isValidClientMachineDate(Date clientMachineDate, Date ocspRetrieveDate) throws ParseException {

		// 30 × 60000 = 1,800,000 ms, so the window spans half an hour on each side of
		// ocspRetrieveDate.
		long lessTime = ocspRetrieveDate.getTime() - 1 * 30 * ONE_MINUTE_IN_MILLIS;
		long greaterTime = ocspRetrieveDate.getTime() + 1 * 30 * ONE_MINUTE_IN_MILLIS;
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
		TimeZone timeZone = TimeZone.getTimeZone("Asia/Calcutta");
		dateFormat.setTimeZone(timeZone);
		// The format-and-parse round trip cuts each bound to whole seconds: for ocspRetrieveDate
		// 10:00:00.500 the bounds become 09:30:00.000 and 10:30:00.000, so a client time of
		// 10:30:00.200 is rejected while 10:30:00.000 passes, both ends being inclusive.
		Date LessDate = dateFormat.parse(dateFormat.format(new Date(lessTime)));
		Date GreaterDate = dateFormat.parse(dateFormat.format(new Date(greaterTime)));
		if (LessDate.after(clientMachineDate) || GreaterDate.before(clientMachineDate)) {
			return false;
		} else {
			return true;
		}

	}

	@SuppressWarnings("unused")
	private boolean isValidOnClientMachine(Date exchangeTime, Date ntpDate) throws ParseException {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
		TimeZone timeZone = TimeZone.getTimeZone("Asia/Calcutta");
		dateFormat.setTimeZone(timeZone);
		Date parsedNtpDate = dateFormat.parse(dateFormat.format(ntpDate));
		if (this.isValid(parsedNtpDate)) {
			return this.isValidClientMachineDate(exchangeTime, ntpDate);
		} else {
			return false;
		}
	}

	/**
	 * Leaves out certificate, privateKey, hashAlgo and isRevokedWSCheckStatus; the chain is
	 * printed element by element.
	 */
	@Override
	public String toString() {
		return "DSCertificate [certPath=" + certPath + ", alias=" + alias + ", sigAlgName=" + sigAlgName
				+ ", serialNumber=" + serialNumber + ", publicKey=" + publicKey + ", revoked=" + revoked + ", issuer="
				+ issuer + ", issuedTo=" + issuedTo + ", cdpPoint=" + cdpPoint + ", notAfter=" + notAfter
				+ ", notBefore=" + notBefore + ", keyUsage=" + Arrays.toString(keyUsage) + ", certChain="
				+ Arrays.toString(certChain) + "]";
	}
}
