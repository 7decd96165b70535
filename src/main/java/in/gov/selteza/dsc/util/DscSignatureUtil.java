package in.gov.selteza.dsc.util;

import com.sun.crypto.provider.SunJCE;

import in.gov.selteza.dsc.model.DSCException;
import in.gov.selteza.dsc.model.DSCertificate;
import in.gov.selteza.dsc.model.SignedContent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignedObject;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertPath;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;


/** A utility class to perform some common functions for signing.
 */
public class DscSignatureUtil {

	/**
	 * Shared by every instance; filled by initKeyStore and read by getAllCertificates2.
	 */
	private static KeyStore keyStore = null;

	/**
	 * Fallback for every signing and verification path when the requested algorithm cannot be
	 * created or used.
	 */
	private static String defaultSignatureAlgorithm = "SHA1withRSA";

	private static final Logger logger = LogManager.getLogger(DscSignatureUtil.class);
	
	/**
	 * Public and static: setProvider on any instance, and loadKeyStore, replace it for all
	 * callers.
	 */
	public static Provider provider = null;

	static {
		// AWT must not run headless, the PIN prompt is a window
		System.setProperty("java.awt.headless", "false");
	}

	public Provider getProvider() {
		return provider;
	}

	public void setProvider(Provider provider) {
		DscSignatureUtil.provider = provider;
	}

	/** Creates new {@code Provider} with the provided config name.
	  *
	  * @param configName the provider config name.
	  * @return the {@code Provider}
	  */
	public static Provider createProvider(String configName) {
		Provider provider = null;

		// A null or blank config name gives a software SunJCE provider. Any other value goes to
		// SunPKCS11 as a config file name or as inline config.
		if(null == configName || "".equals(configName.trim())) {
			provider = new SunJCE();
		} else {
			// configure returns a new instance, so each call creates a separate PKCS#11 provider.
			provider = Security.getProvider("SunPKCS11").configure(configName);
		}

		return provider;
	}

	/** Creates new {@code Provider} with the default config name.
	  *
	  * @return the {@code Provider}.
	  */
	public static Provider createDefaultProvider() {
		return createProvider(null);
	}

	/** Gets the {@code Cipher} based on the supplied algorithm
	  * and provider. This method will add registered provider
	  * into jvm automatically, and the caller of this method
	  * does not needed to add it.
	  *
	  * @param algorithm the algorithm.
	  * @param provider the provider.
	  * @return the {@code Cipher}
	  * @throws DSCException if provider null or is invalid, or if the algorithm
	      is not valid.
	  * @see #createDefaultProvider()
	  * @see #createProvider(String)
	  */
	public static Cipher getCipher(String algorithm, Provider provider) throws DSCException {
		Cipher cipher = null;
		if(null == provider) {
			throw new DSCException("DSCU01 : Provider can not be null or no valid provider is found.");
		}

		try {
			// addProvider ignores a provider whose name is already installed, so repeated calls do
			// not grow the provider list. The cipher is bound to the supplied instance either way.
			Security.addProvider(provider);
			cipher = Cipher.getInstance(algorithm, provider);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new DSCException("DSCU02 : Invalid algorithm [" + algorithm + "] has been provided.");
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			throw new DSCException("DSCU03 : Invalid padding option [" + algorithm + "] has been provided.");
		}
		return cipher;
	}

	/**
	 * Gets the {@code Cipher} based on the supplied algorithm
	 * and provider name.
	 *
	 * @param algorithm the algorithm.
	 * @param providerName the provider.
	 * @return the {@code Cipher}
	 * @throws DSCException if provider null or is invalid, or if the algorithm
		 is not valid.
	 * @see #createProvider(String)
	 * @see #getCipher(String, Provider)
	 */
	public static Cipher getCipherByProviderName(String algorithm, String providerName) throws DSCException {
		// The name is treated as a PKCS#11 config, not a registered provider name; null or blank
		// gives SunJCE.
		return getCipher(algorithm, createProvider(providerName));
	}

	/**
	 * Gets the {@code Cipher} based on the default provider and
	 * the supplied algorithm.
	 *
	 * @param algorithm the algorithm.
	 * @return the {@code Cipher}
	 * @throws DSCException if provider null or is invalid, or if the algorithm
		 is not valid.
	 * @see #getCipher(String, Provider)
	 */
	public static Cipher getDefaultCipher(String algorithm) throws DSCException {
		return getCipher(algorithm, createDefaultProvider());
	}

	/** Encrypts the supplied data using provided {@code Cipher}
	  * and the {@code PublicKey}.
	  *
	  * @param data the data to be encrypted.
	  * @param cipher the cipher.
	  * @param publicKey the publicKey.
	  * @return the encrypted data of the supplied data.
	  * @throws DSCException if error occurs during the operation.
	  * @see #createDefaultProvider()
	  * @see #createProvider(String)
	  * @see #getCipher(String, Provider)
	  */
	public static byte[] encryptWithCipher(byte[] data, Cipher cipher, PublicKey publicKey) throws DSCException {
		byte[] encryptedData = null;
		try {
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			encryptedData = cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DSCException(e);
		}
		return encryptedData;
	}

	/**
	 * Encrypts the supplied data using the default provider
	 * and the {@code SecretKey}.
	 *
	 * @param data the data to be encrypted.
	 * @param transformation the transformation
	 * @param secretKey the SecretKey.
	 * @return the encrypted data of the supplied data.
	 * @throws DSCException if error occurs during the operation.
	 * @see #createDefaultProvider()
	 * @see #createProvider(String)
	 * @see #getCipher(String, Provider)
	 */
	public static byte[] encryptWithSecretKey(byte[] data, String transformation, SecretKey secretKey) throws DSCException {
		byte[] encryptedData = null;
		Cipher cipher = null;
		ByteArrayInputStream is = null;
		CipherInputStream cis = null;
		ByteArrayOutputStream baos = null;
		try {
			// Always SunJCE. Only an InvalidKeyException from init is caught here; a DSCException
			// from getDefaultCipher passes through.
			cipher = getDefaultCipher(transformation);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			throw new DSCException(e);
		}
		try {
			is = new ByteArrayInputStream(data);
			cis = new CipherInputStream(is, cipher);
			baos = new ByteArrayOutputStream();
			int b;
			// Reading to end of stream makes CipherInputStream finish the cipher, so the final
			// padded block is included.
			while ((b = cis.read()) >= 0) {
				baos.write((byte) b);
			}
			encryptedData = baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			throw new DSCException(e);
		} finally {
			try {
				baos.close();
				cis.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return encryptedData;
	}

	/**
	 * Encrypts the Serializable object with a newly generated AES key.
	 * @param object the Serializable object
	 * @param transformation the transformation
	 * @param keySize the AES key size
	 * @return the encrypted info with the encoded AES key
	 * @throws DSCException if error occurs during the operation.
	 */
	public static SignedContent encryptObjectWithKeySize(Serializable object, String transformation, int keySize) throws DSCException, IOException {
		// The freshly generated key is returned encoded beside the ciphertext. keySize must be one
		// AES accepts, e.g. 128, 192 or 256, or generation fails as DSCException.
		SecretKey secretKey = generateAesKey(keySize);
		return new SignedContent(encryptWithSecretKey(serialize(object), transformation, secretKey), null, secretKey.getEncoded());
	}

	/**
	 * Encrypts the serialized Serializable object with the supplied
	 * {@code SecretKey}.
	 * @param object the Serializable object
	 * @param transformation the transformation
	 * @param secretKey the SecretKey
	 * @return the encrypted info
	 * @throws DSCException if error occurs during the operation.
	 */
	public static byte[] encryptObject(Serializable object, String transformation, SecretKey secretKey) throws DSCException, IOException {
		return encryptWithSecretKey(serialize(object), transformation, secretKey);
	}

	/** Encrypts the supplied data using provided {@code Cipher}
	  * and the {@code PublicKey}.
	  *
	  * @param data the data to be encrypted.
	  * @param algorithm the algorithm.
	  * @param publicKey the {@code PublicKey}
	  * @return the encrypted data of the supplied data.
	  * @throws DSCException if error occurs during the operation.
	  * @see #createDefaultProvider()
	  * @see #createProvider(String)
	  * @see #getCipher(String, Provider)
	  */
	public static byte[] encryptWithPublicKey(byte[] data, String algorithm, PublicKey publicKey) throws DSCException {
		return encryptWithCipher(data, getDefaultCipher(algorithm), publicKey);
	}

	/** Encrypts the supplied data using provided {@code Cipher}
	  * and the {@code PublicKey}.
	  *
	  * @param data the data to be encrypted.
	  * @param algorithm the algorithm.
	  * @param provider the {@code Provider}
	  * @param publicKey the publicKey.
	  * @return the encrypted data of the supplied data.
	  * @throws DSCException if error occurs during the operation.
	  * @see #createDefaultProvider()
	  * @see #createProvider(String)
	  * @see #getCipher(String, Provider)
	  */
	public static byte[] encryptWithPublicKey(byte[] data, String algorithm, Provider provider, PublicKey publicKey) throws DSCException {
		return encryptWithCipher(data, getCipher(algorithm, provider), publicKey);
	}

	/** Encrypts the supplied data using provided {@code Cipher}
	  * and the {@code PublicKey}
	  *
	  * @param data the data to be encrypted.
	  * @param algorithm the algorithm.
	  * @param providerName the provider name.
	  * @param publicKey the {@code PublicKey}
	  * @return the encrypted data of the supplied data.
	  * @throws DSCException if error occurs during the operation.
	  * @see #createDefaultProvider()
	  * @see #createProvider(String)
	  * @see #getCipher(String, Provider)
	  */
	public static byte[] encryptWithPublicKey(byte[] data, String algorithm, String providerName, PublicKey publicKey) throws DSCException {
		return encryptWithCipher(data, getCipherByProviderName(algorithm, providerName), publicKey);
	}

	/** Decrypts the supplied data using provided {@code Cipher}
	  * and the {@code SecretKey}.
	  *
	  * @param data the encrypted data
	  * @param cipher the {@code Cipher}
	  * @param secretKey the {@code SecretKey}
	  * @return the decrypted data of the supplied data.
	  * @throws DSCException if error occurs during the operation.
	  * @see #createDefaultProvider()
	  * @see #createProvider(String)
	  * @see #getCipher(String, Provider)
	  */
	public static byte[] decryptWithCipher(byte[] data, Cipher cipher, SecretKey secretKey) throws DSCException {
		byte[] decryptedData = null;
		try {
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			// doFinal needs the whole ciphertext at once. A wrong key or damaged input usually
			// fails unpadding and surfaces as DSCException.
			decryptedData = cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DSCException(e);
		}
		return decryptedData;
	}

	/** Decrypts the supplied data using the default provider
	  * and the {@code SecretKey}.
	  *
	  * @param data the encrypted data
	  * @param transformation the transformation
	  * @param secretKey the {@code SecretKey}
	  * @return the decrypted data of the supplied data.
	  * @throws DSCException if error occurs during the operation.
	  * @see #decryptWithCipher(byte[], Cipher, SecretKey)
	  */
	public static byte[] decryptWithSecretKey(byte[] data, String transformation, SecretKey secretKey) throws DSCException {
		return decryptWithCipher(data, getDefaultCipher(transformation), secretKey);
	}

	/** Decrypts the supplied data using provided {@code Cipher}
	  * and the {@code SecretKey}.
	  *
	  * @param data the encrypted data
	  * @param algorithm the algorithm.
	  * @param provider the {@code Provider}
	  * @param secretKey the {@code SecretKey}
	  * @return the decrypted data of the supplied data.
	  * @throws DSCException if error occurs during the operation.
	  * @see #decryptWithCipher(byte[], Cipher, SecretKey)
	  */
	public static byte[] decryptWithSecretKey(byte[] data, String algorithm, Provider provider, SecretKey secretKey) throws DSCException {
		return decryptWithCipher(data, getCipher(algorithm, provider), secretKey);
	}

	/** Decrypts the supplied data using provided {@code Cipher}
	  * and the {@code SecretKey}.
	  *
	  * @param data the encrypted data
	  * @param algorithm the algorithm.
	  * @param providerName the provider.
	  * @param secretKey the {@code SecretKey}
	  * @return the decrypted data of the supplied data.
	  * @throws DSCException if error occurs during the operation.
	  * @see #decryptWithCipher(byte[], Cipher, SecretKey)
	  */
	public static byte[] decryptWithSecretKey(byte[] data, String algorithm, String providerName, SecretKey secretKey) throws DSCException {
		return decryptWithCipher(data, getCipherByProviderName(algorithm, providerName), secretKey);
	}

	public void initKeyStore() throws DSCException {
		// An instance method writing the shared static store; it may open the PIN window and block
		// up to 60 s.
		keyStore = loadKeyStore();
	}

	public static void resetKeyStore() throws DSCException {
		// Certificate lookups fail until initKeyStore runs again.
		keyStore = null;
	}

	/** Gets the {@code KeyStore} based on the supplied type and
	  * provider.
	  *
	  * @param keyStoreType the KeyStore type.
	  * @param provider the provider.
	  * @return the {@code KeyStore}
	  * @throws DSCException if no KeyStore is found based on the supplied
	      parameters.
	  * @see #getKeyStoreByProviderName(String, String)
	  */
	public static KeyStore getKeyStore2(String keyStoreType, Provider provider) throws DSCException {
		KeyStore keyStore = null;

		// A null or blank type falls back to KeyStore.getDefaultType(). The store is returned
		// unloaded, so callers must call load before use.
		if(null == keyStoreType || "".equals(keyStoreType.trim())) {
			keyStoreType = KeyStore.getDefaultType();
		}

		try {
			if(null != provider) {
				keyStore = KeyStore.getInstance(keyStoreType, provider);
			} else {
				keyStore = KeyStore.getInstance(keyStoreType);
			}
		} catch (KeyStoreException e) {
			e.printStackTrace();
			throw new DSCException(e);
		}
		return keyStore;
	}

	/** Gets the {@code KeyStore} based on the supplied type and
	  * provider name.
	  *
	  * @param keyStoreType the KeyStore type.
	  * @param providerName the provider name.
	  * @return the {@code KeyStore}
	  * @throws DSCException if no KeyStore is found based on the supplied
	      parameters.
	  * @see #getKeyStore2(String, Provider)
	  */
	public static KeyStore getKeyStoreByProviderName(String keyStoreType, String providerName) throws DSCException {
		KeyStore keyStore = null;

		try {
			// A null providerName uses the preferred installed provider; a null type fails in
			// getInstance and surfaces as DSCException.
			keyStore = null == providerName ? KeyStore.getInstance(keyStoreType) : KeyStore.getInstance(keyStoreType, providerName);
			// A null stream initialises a new, empty store for file-based types, and no password
			// is applied.
			keyStore.load(null, null);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DSCException(e);
		}
		return keyStore;
	}

	/** Gets the installed {@code KeyStore} based on
	  * Operating-system.
	  *
	  * @return the installed KeyStore
	  * @throws DSCException if no installed KeyStore is found based on Operating-system.
	  */
	public KeyStore loadKeyStore()
			throws DSCException{
		logger.debug("Inside getKeyStore(..)");
		PasswordWindow pwpkcs11 = null;
		Provider prv = null;
		String smartCardPass = null;
		KeyStore keyStore=null;
		try {
			if (OSValidator.isWindows()) {
				logger.debug("OSValidator is windows");
				// Windows-MY is the current user's certificate store through SunMSCAPI; it needs
				// no stream and no password.
				keyStore = KeyStore.getInstance("Windows-MY",
						"SunMSCAPI");
				// Last input value is for password, null is acceptable
				keyStore.load(null, null);
			} else {
				logger.debug("OSValidator is any other except windows");
				String configFile = null;
				// Unix is checked before Mac, so a system matching both takes the Unix config
				// name.
				if (OSValidator.isUnix()) {
					configFile = "pkcs11cfg"; // Safe Sign token for Linux
				} else if (OSValidator.isMac()) {
					configFile = "pkcs11cfg-mac1"; // Gemalto token for MAC
				}

				if (configFile == null) {
					throw new DSCException(
							"No provider configuration found on this OS.");
				} else {
					// The chosen name is only the first candidate, since getPkcs11Provider tries
					// further locations and bundled configs. setProvider publishes the result,
					// even null, to the shared static field.
					prv = getPkcs11Provider(configFile);
					setProvider(prv);
					if (null != prv) {
						try {
							Security.addProvider(prv);
							keyStore = KeyStore.getInstance("PKCS11");
							// Below (second) input value is for password,
							// null is acceptable
							keyStore.load(null, null);
						} catch (Exception e) {

							// Any exception from the PIN-less load leads here, not only a login
							// failure, and the PIN window is shown.
							pwpkcs11 = null;
							pwpkcs11 = new PasswordWindow(this);
							char[] passwrd = null;
							pwpkcs11.run();

							// wait for password or timeout
							synchronized (this) {
								// PasswordWindow receives this instance. The wait ends when
								// something notifies this monitor, or after 60 × 1000 ms = 60 s,
								// and the PIN is read at that moment whatever its state.
								this.wait(60 * 1000);
								smartCardPass = pwpkcs11.getSmartCardPINCode();
							}

							passwrd = smartCardPass.toCharArray();

							// The provider was already added above. addProvider ignores a second
							// provider of the same name, so the provider list stays unchanged.
							Security.addProvider(prv);
							keyStore = KeyStore.getInstance("PKCS11");
							keyStore.load(null, passwrd);
						}
					} else {
						throw new DSCException(
								"Invalid or no library definition found for the provider in this OS.");
					}
				}
			}
			return keyStore;
		} catch (Exception e) {
			e.printStackTrace();
			// Messages are compared by exact text. "PKCS11 not found" maps to a driver or restart
			// hint, and an IOException with "load failed" maps to a wrong PIN. Everything else is
			// wrapped unchanged.
			if (e.getMessage().equals("PKCS11 not found")) {
				throw new DSCException(
						"Either device driver is to be installed or DSC Signer Service requires restart.");
			} else if (e.getMessage().equals("load failed") && e instanceof IOException) {
				throw new DSCException("Incorrect password provided.");
			} else {
				throw new DSCException(e);
			}
		}
	}
	
	/** Loads a SunPKCS11 provider from the supplied config, falling back
	  * to the known token configurations of the current OS.
	  *
	  * @param config the config name.
	  * @return the provider, or null if none could be loaded.
	  */
	public static Provider getPkcs11Provider(String config)
			throws NoSuchAlgorithmException, KeyStoreException,
			NoSuchProviderException {
		logger.debug("inside getProviderFromConfig(..)");
		// Attempts run in a fixed order and the first that configures wins: the name as a file
		// path, then the name under the working directory, then classpath resources passed inline
		// on Mac or Unix. Changing the order changes which token library is bound when several
		// could load.
		boolean loadStatus = false;
		Provider sunpkcs11 = null;
		try {
			// Provider.configure returns a new configured provider and leaves the installed
			// SunPKCS11 template untouched.
			sunpkcs11 = Security.getProvider("SunPKCS11").configure(config);
			loadStatus = true;
		} catch (Exception ex) {
			loadStatus = false;
		}
		try {
			if (!loadStatus) {
				sunpkcs11 = Security.getProvider("SunPKCS11").configure("./" + config);
				loadStatus = true;
			}
		} catch (Exception ex) {
			loadStatus = false;
		}

		if (!loadStatus && OSValidator.isMac()) {
			logger.info("OSValidator is MAC");
			try {
				// A leading "--" tells SunPKCS11 that the rest of the string is the config text
				// itself, so bundled resources need no file on disk. The bytes are decoded with
				// the platform charset. A missing resource gives a null stream, which fails and
				// moves on to the next candidate.
				sunpkcs11 = Security.getProvider("SunPKCS11").configure("--" + new String(DscSignatureUtil.class.getClassLoader()
						.getResourceAsStream(config).readAllBytes())); // Gemalto Token for MAC
				loadStatus = true;
				logger.info("loaded value for the gemalto token " + loadStatus);
				logger.info("config value for the gemalto token " + config);
			} catch (Exception ex) {
				try {
					// Each nested catch tries the next bundled config for another token driver.
					// The innermost failure is swallowed, leaving sunpkcs11 as it was.
					String macconfig = "pkcs11cfg-mac"; // for new SafeSign Token for MAC
					sunpkcs11 = Security.getProvider("SunPKCS11").configure("--" + new String(DscSignatureUtil.class
							.getClassLoader().getResourceAsStream(macconfig).readAllBytes()));
					loadStatus = true;
					logger.info("loaded value for new safesign token "
							+ loadStatus);
					logger.info("config value for new safesign token "
							+ macconfig);
				} catch (Exception ex1) {
					try {
						String macconfig2 = "pkcs11cfg-mac2"; // for ePass2003 token for older MAC till Ver 10.11
						sunpkcs11 = Security.getProvider("SunPKCS11").configure("--" + new String(DscSignatureUtil.class
								.getClassLoader().getResourceAsStream(macconfig2).readAllBytes()));
						loadStatus = true;
						logger.info("loaded value for epass2003 token for older MAC till Ver 10.11 "
								+ loadStatus);
						logger.info("config value for epass2003 token for older MAC till Ver 10.11 "
								+ macconfig2);
					} catch (Exception ex2) {
						try {
							String macconfig3 = "pkcs11cfg-mac-eMudhra"; // for new eMudhra Token for MAC
							sunpkcs11 = Security.getProvider("SunPKCS11").configure("--" + new String(DscSignatureUtil.class
									.getClassLoader().getResourceAsStream(
											macconfig3).readAllBytes()));
							loadStatus = true;
							logger.info("loaded value for new eMudhra token"
									+ loadStatus);
							logger.info("config value for new eMudhra token "
									+ macconfig3);
						} catch (Exception ex3) {
							try {
								String macconfig5 = "pkcs11cfg-mac5";  // for ePass2003 token on MAC ver above 10.11 (CSP 1.0)
								sunpkcs11 = Security.getProvider("SunPKCS11").configure("--" + new String(DscSignatureUtil.class
										.getClassLoader().getResourceAsStream(
												macconfig5).readAllBytes()));
								loadStatus = true;
								logger.info("loaded value for ePass2003 Token on MAC ver above 10.11 (CSP 1.0) "
										+ loadStatus);
								logger.info("config value for ePass2003 Token on MAC ver above 10.11 (CSP 1.0) "
										+ macconfig5);
							} catch (Exception ex4) {
								try {
									String macconfig8 = "pkcs11cfg-mac-aladdin";  // for Aladdin eMudhra Token for MAC
									sunpkcs11 = Security.getProvider("SunPKCS11").configure("--" + new String(DscSignatureUtil.class
											.getClassLoader().getResourceAsStream(
													macconfig8).readAllBytes()));
									loadStatus = true;
									logger.info("loaded value for Aladdin eMudhra "
											+ loadStatus);
									logger.info("config value for Aladdin eMudhra "
											+ macconfig8);
								} catch (Exception ex5) {
									try {
										String macconfig6 = "pkcs11cfg-mac6"; // for old Proxkey token
										sunpkcs11 = Security.getProvider("SunPKCS11").configure("--" + new String(
												DscSignatureUtil.class
														.getClassLoader()
														.getResourceAsStream(
																macconfig6).readAllBytes()));
										loadStatus = true;
										logger.info("loaded value for old Proxkey token "
												+ loadStatus);
										logger.info("config value for old Proxkey token "
												+ macconfig6);
									} catch (Exception ex6) {
										try {
											String macconfig7 = "pkcs11cfg-mac7"; // for ePass2003 token on MAC ver above 10.11 (CSP 2.0)
											sunpkcs11 = Security.getProvider("SunPKCS11").configure("--" + new String(
													DscSignatureUtil.class
															.getClassLoader()
															.getResourceAsStream(
																	macconfig7).readAllBytes()));
											loadStatus = true;
											logger.info("loaded value for ePass2003 Token on MAC ver above 10.11 (CSP 2.0) "
													+ loadStatus);
											logger.info("config value for ePass2003 Token on MAC ver above 10.11 (CSP 2.0) "
													+ macconfig7);
										} catch (Exception ex7) {
											try {
												String macconfig8 = "pkcs11cfg-mac8"; // for new Proxkey token
												sunpkcs11 = Security.getProvider("SunPKCS11").configure("--" + new String(
														DscSignatureUtil.class
																.getClassLoader()
																.getResourceAsStream(
																		"pkcs11cfg-mac8").readAllBytes()));
												loadStatus = true;
												System.out.println("loaded value for new Proxkey token "
														+ loadStatus);
												System.out.println("config value for new Proxkey token : "
														+ macconfig8);
											} catch (Exception ex8) {

											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// Runs only when no earlier attempt loaded. The first Unix candidate reuses the supplied
		// config name as a classpath resource.
		if (!loadStatus && OSValidator.isUnix()) {
			logger.info("OSValidator is Linux/Unix");
			try {
				sunpkcs11 = Security.getProvider("SunPKCS11").configure("--" + new String(DscSignatureUtil.class.getClassLoader()
						.getResourceAsStream(config).readAllBytes())); // Safe Sign Token for Linux
				loadStatus = true;
				logger.info("loaded value for safesign token " + loadStatus);
				logger.info("config value for safesign token " + config);
			} catch (Exception ex) {
				try {
					String unixconfig = "pkcs11cfg-unix"; // for gemalto token -UNIX
					sunpkcs11 = Security.getProvider("SunPKCS11").configure("--" + new String(DscSignatureUtil.class
							.getClassLoader().getResourceAsStream(unixconfig).readAllBytes()));
					loadStatus = true;
					logger.info("loaded value for gemalto token " + loadStatus);
					logger.info("config value for gemalto token " + unixconfig);
				} catch (Exception ex1) {
					try {
						String unixconfig2 = "pkcs11cfg-unix-eMudhra"; // for new eMudhra Token for UNIX
						sunpkcs11 = Security.getProvider("SunPKCS11").configure("--" + new String(DscSignatureUtil.class
								.getClassLoader().getResourceAsStream(
										unixconfig2).readAllBytes()));
						loadStatus = true;
						logger.info("loaded value for new eMudhra token -UNIX "
								+ loadStatus);
						logger.info("config value for new eMudhra token -UNIX "
								+ unixconfig2);
					} catch (Exception ex2) {
						try {
							String unixconfig3 = "pkcs11cfg-unix-ePass2003"; // for ePass2003 token -UNIX
							sunpkcs11 = Security.getProvider("SunPKCS11").configure("--" + new String(DscSignatureUtil.class
									.getClassLoader().getResourceAsStream(
											unixconfig3).readAllBytes()));
							loadStatus = true;
							logger.info("loaded value for ePass2003 token -UNIX "
									+ loadStatus);
							logger.info("config value for ePass2003 token -UNIX "
									+ unixconfig3);
						} catch (Exception ex3) {
							try {
								String unixconfig4 = "pkcs11cfg-unix-proxkey"; // for watchdata proxkey token -UNIX
								sunpkcs11 = Security.getProvider("SunPKCS11").configure("--" + new String(DscSignatureUtil.class
										.getClassLoader().getResourceAsStream(
												unixconfig4).readAllBytes()));
								loadStatus = true;
								logger.info("loaded value for watchdata proxkey token -UNIX "
										+ loadStatus);
								logger.info("config value for watchdata proxkey -UNIX "
										+ unixconfig4);
							} catch (Exception ex4) {

							}
						}
					}
				}
			}

		}
		// Null when every attempt failed; no load failure reaches the caller.
		return sunpkcs11;

	}
	/** Gets the installed {@code KeyStore} based on supplied
	  * keyStoreType.
	  *
	  * @param keyStoreType the KeyStore type.
	  * @return the {@code KeyStore}
	  * @throws DSCException if no installed KeyStore is found based on the supplied
	      parameters.
	  * @see #getKeyStoreByProviderName(String, String)
	  * @see #getKeyStore2(String, Provider)
	  */
	public static KeyStore openKeyStore(String keyStoreType) throws DSCException {
		return getKeyStoreByProviderName(keyStoreType, null);
	}

	/** Gets the list of registered, valid and usable {@code DSCertificate}s.
	  *
	  * @return the list of registered, valid and usable {@code DSCertificate}s.
	  * @throws DSCException if error occurs while retrieving the list of {@code DSCertificate}s
	  * @see #initKeyStore()
	  */
	public static List<DSCertificate> getAllCertificates2() throws DSCException {
		logger.info("inside getAllCertificates(...)");
		// Reads the shared keyStore, so initKeyStore must have run first. After resetKeyStore the
		// null store fails and surfaces as DSCException.
		List<DSCertificate> certificates = new ArrayList<DSCertificate>();
		try {
			// we cheat with MSCAPI to let it re-number our alias and thus show all Certificates
			renameKeyStoreAliases(keyStore);

			Enumeration<String> aliases = keyStore.aliases();

			X509Certificate x509Cert = null;
			String cdpUrl = null;
			if (aliases != null) {
				while (aliases.hasMoreElements()) {
					String eachAlias = aliases.nextElement();
					x509Cert = (X509Certificate) keyStore
							.getCertificate(eachAlias);
					logger.info("Reading the certificates for [" + eachAlias
							+ "]");
					if (x509Cert == null) {
						logger.info("No certificate found for [" + eachAlias
								+ "]");
					} else {
						logger.info("Certificate found for serial number ["
								+ x509Cert.getSerialNumber() + "]");
						CertPath certPath = null;
						try {
							// A chain that cannot form a CertPath leaves certPath null; the
							// certificate is still listed.
							certPath = getCertPath(keyStore, eachAlias);
						} catch (Exception e) {
							e.printStackTrace();
						}
						PrivateKey pvtKey = null;
						try {
							// Keys are fetched with a null password. An unplugged token or an
							// entry holding only a certificate gives null, and the alias is
							// skipped.
							pvtKey = (PrivateKey) keyStore
									.getKey(eachAlias, null);
						} catch (UnrecoverableKeyException e) {
							e.printStackTrace();
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
						}
						if (pvtKey == null) {
							logger.info("The certificate found for ["
									+ eachAlias
									+ "] does not have a private key or may have been unplugged presently.");
						} else {

							// Index 0 of the KeyUsage bits is digitalSignature. Certificates with
							// no KeyUsage extension, an empty array or that bit clear are not
							// listed.
							boolean[] usageTypes = x509Cert.getKeyUsage();
							if (usageTypes == null) {
								logger.info("Invalid or No Usage Type is found for ["
										+ eachAlias + "].");
							} else if (usageTypes != null
									&& usageTypes.length != 0 && usageTypes[0]) {
								String usages = "";
								for (int i = 0; i < usageTypes.length; i++) {
									usages += (usageTypes[i] + ",");
								}
								try {
									List<String> cdpList = DscSignatureUtil
											.getCrlDistributionPoints(x509Cert);

									if (cdpList != null && cdpList.size() > 0) {
										Object[] obj = cdpList.toArray();

										if (obj != null) {
											// The last distribution point URL is kept.
											// getCrlDistributionPoints returns [""] for a
											// certificate without the extension, so the continue
											// skips such certificates.
											cdpUrl = (String) obj[obj.length - 1];
											if (cdpUrl == null || cdpUrl.isEmpty()) {
												continue;
											}
										}
									}
								} catch (Exception e) {
									// A failure while reading distribution points is logged and
									// the certificate is still listed.
									logger.error("Error occured in getCDP()", e);
									e.printStackTrace();
								}

								DSCertificate dscCert = new DSCertificate(
										eachAlias, x509Cert, certPath, pvtKey,
										cdpUrl);
								try {

									X509Certificate[] certChain = (X509Certificate[]) keyStore
											.getCertificateChain(eachAlias);
									// Chains of one or two certificates are skipped; at least
									// three entries are required, e.g. signer, intermediate and
									// root.
									if (certChain.length <= 2) {
										continue;
									}
									dscCert.setCertChain(certChain);

								} catch (Exception e) {
									logger.error(
											"Error in retrieving the certificate chain",
											e);

									e.printStackTrace();
									// Unlike the other per-alias problems, a chain lookup failure,
									// including a null chain, aborts the whole listing.
									throw new DSCException(
											"Error in retrieving the certificate chain",
											e);
								}
								// Reached only after the usage, distribution point and chain
								// checks all pass.
								certificates.add(dscCert);
							} else {
								logger.info("The certificate found for ["
										+ eachAlias
										+ "] is not for digital signing or no usage type defined.");
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DSCException(e);
		}

		return certificates;
	}

	private static void renameKeyStoreAliases(KeyStore keyStore)
			throws DSCException {
		try {
			// This reflects into the private SPI field of KeyStore. Under module encapsulation it
			// needs java.security opened to this code. Otherwise the failure surfaces as
			// DSCException and aborts getAllCertificates2.
			Field field = keyStore.getClass().getDeclaredField("keyStoreSpi");
			field.setAccessible(true);
			KeyStoreSpi spi = (KeyStoreSpi) field.get(keyStore);
			// Only the SunMSCAPI "MY" store is touched; any other store type passes through
			// unchanged.
			if ("sun.security.mscapi.KeyStore$MY".equals(spi.getClass()
					.getName())) {
				Class<?> spiClass = spi.getClass();
				// The entries field lives on the enclosing class of the SPI. It may hold a HashMap
				// or a plain Collection, and both branches apply the same renaming.
				Field entryField = spiClass.getEnclosingClass()
						.getDeclaredField("entries");
				entryField.setAccessible(true);

				entryField.get(spi);
				if (entryField.get(spi) instanceof HashMap<?, ?>) {
					HashMap<String, Object> entriesList = (HashMap<String, Object>) entryField
							.get(spi);
					if (entriesList != null && entriesList.size() > 0) {

						for (Map.Entry<String, Object> entry : entriesList
								.entrySet()) {

							Object keyEntry1 = entry.getValue();
							Field certChainField = keyEntry1.getClass()
									.getDeclaredField("certChain");
							certChainField.setAccessible(true);
							X509Certificate[] certChain = (X509Certificate[]) certChainField
									.get(keyEntry1);
							// Certificate.hashCode derives from the encoded certificate, so the
							// same leaf certificate yields the same suffix on every load. Example:
							// alias "Signer" with hash 12345 becomes "Signer - 12345".
							String origAlias = Integer
									.toString(certChain[0].hashCode());
							Field origAliasField = keyEntry1.getClass()
									.getDeclaredField("alias");

							origAliasField.setAccessible(true);

							String newAlias = ((String) origAliasField
									.get(keyEntry1)) + " - " + origAlias;
							// The endsWith check keeps the rename idempotent. A second call leaves
							// "Signer - 12345" as it is instead of appending another suffix.
							if (!((String) origAliasField.get(keyEntry1)).endsWith(" - " + origAlias)) {
								origAliasField.set(keyEntry1, newAlias);
							}

						}
					}
				} else {
					Collection<?> keyEntries1 = (Collection<?>) entryField
							.get(spi);

					for (Object keyEntry1 : keyEntries1) {
						Field certChainField = keyEntry1.getClass()
								.getDeclaredField("certChain");
						certChainField.setAccessible(true);
						X509Certificate[] certChain = (X509Certificate[]) certChainField
								.get(keyEntry1);
						String origAlias = Integer.toString(certChain[0]
								.hashCode());
						Field origAliasField = keyEntry1.getClass()
								.getDeclaredField("alias");

						origAliasField.setAccessible(true);

						String newAlias = ((String) origAliasField
								.get(keyEntry1)) + " - " + origAlias;
						// Same idempotent guard as in the map branch.
						if (!((String) origAliasField.get(keyEntry1)).endsWith(" - " + origAlias)) {
							origAliasField.set(keyEntry1, newAlias);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DSCException(e);
		}
	}

	/** Gets the {@code CertPath} based on the supplied
	  * {@code KeyStore} and alias.
	  *
	  * @param keyStore the {@code KeyStore}
	  * @param alias the alias
	  * @return the {@code CertPath}
	  * @throws DSCException if the CertPath cannot be generated
	  */
	private static CertPath getCertPath(KeyStore keyStore, String alias
			)
					throws DSCException {
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			// The chain is used in key-store order, leaf first. A null chain, as for an alias
			// without a key entry, fails and is wrapped as DSCException.
			java.security.cert.Certificate[] chain = keyStore
					.getCertificateChain(alias);
			return cf.generateCertPath(Arrays.asList(chain));

		} catch (Exception e) {
			e.printStackTrace();

			throw new DSCException(e);
		}
	}

	/** Formats the supplied date by the supplied
	  * format.
	  *
	  * @param date the {@code Date}
	  * @param format the format
	  * @return the formatted date in String.
	  */
	public static String formatDate(Date date, String format) {
		// Locale.ENGLISH keeps month and day names independent of the default locale. A formatter
		// is built per call because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(format, Locale.ENGLISH).format(date);
	}

	/** Gets a Signature object based on the supplied
	  * alogorithm.
	  *
	  * @param signatureAlgorithm the signature algorithm.
	  * @return the Signature object.
	  */
	public static Signature getSignature2(String signatureAlgorithm) throws DSCException {
		logger.debug("inside getSignature(...)");
		Signature signature = null;
		try {
			// No provider is named, so JCA can defer provider choice until initSign or initVerify.
			// This lets a token-held key reach the PKCS#11 provider registered earlier.
			signature = Signature.getInstance(signatureAlgorithm);
			logger.info("Signature object is created with "
					+ signatureAlgorithm);
		} catch (Exception e1) {
			logger.error("Could not create signature with "
					+ signatureAlgorithm, e1);
			e1.printStackTrace();
		}
		try {

			// Any failure above, including a null or unknown name, falls back to
			// defaultSignatureAlgorithm; only a failure of that fallback throws.
			if (signature == null) {
				signature = Signature.getInstance(defaultSignatureAlgorithm);
				logger.info("Signature object is created with "
						+ defaultSignatureAlgorithm);
			}

			return signature;

		} catch (Exception e) {
			logger.error("Could not create signature with "
					+ defaultSignatureAlgorithm, e);
			e.printStackTrace();
			throw new DSCException(e);
		}

	}

	/** Signs the supplied object data properly.
	  *
	  * @param objectData the object data
	  * @param privateKey the {@code PrivateKey}
	  * @param signatureAlgorithm the signature algorithm
	  * @return the {@code SignedObject}
	  * @throws DSCException if signing cancelled or unexpected error occurred
	  * @see #getSignature2(String)
	  */
	public static SignedObject signObject(byte[] objectData, PrivateKey privateKey, String signatureAlgorithm) throws DSCException {
		SignedObject signedObject = null;
		try {
			signedObject = new SignedObject(objectData, privateKey, getSignature2(signatureAlgorithm));

		} catch (SignatureException se) {
			se.printStackTrace();
			// Cancellation is recognised only by this message prefix. Any other SignatureException
			// leaves signedObject null and triggers the retry below.
			if (se.getMessage().startsWith("The action was cancelled")) {
				throw new DSCException("The action was cancelled by the user. ");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DSCException("Signing failed due to interal application error.");
		}

		try {
			// Null here only after a non-cancel SignatureException; the retry signs the same bytes
			// with defaultSignatureAlgorithm.
			if (signedObject == null) {
				signedObject = new SignedObject(objectData, privateKey, getSignature2(defaultSignatureAlgorithm));
			}
			return signedObject;
		} catch (SignatureException se) {
			se.printStackTrace();
			throw new DSCException("Signing failed due to invalid signature compatibility error.");
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DSCException("Signing failed due to interal application error.");
		}
	}

	/** Signs the supplied String data properly.
	  *
	  * @param stringData the String data.
	  * @param privateKey the {@code PrivateKey}
	  * @param signatureAlgorithm the signature algorithm
	  * @return the {@code SignedObject}
	  * @throws DSCException if signing cancelled or unexpected error occurred
	  * @see #signObject(byte[], PrivateKey, String)
	  */
	public static SignedObject signString(String stringData, PrivateKey privateKey, String signatureAlgorithm) throws DSCException {
		try {
			// UTF-8 is a required charset on every Java platform, so the catch below does not run
			// in practice.
			return signObject(stringData.getBytes("UTF-8"), privateKey, signatureAlgorithm);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Signs the supplied byte[] data properly.
	  *
	  * @param objectData the object data
	  * @param dscertificate the {@code DSCertificate}
	  * @return the {@code SignedObject}
	  * @throws DSCException if signing cancelled or unexpected error occurred
	  * @see #signObject(byte[], PrivateKey, String)
	  */
	public static SignedObject signBytes(byte[] objectData, DSCertificate dscertificate) throws DSCException {
		return signObject(objectData, dscertificate.getPrivateKey(), dscertificate.getSigAlgName());
	}

	/** Signs the supplied String data properly.
	  *
	  * @param stringData the String data.
	  * @param dscertificate the {@code DSCertificate}
	  * @return the {@code SignedObject}
	  * @throws DSCException if signing cancelled or unexpected error occurred
	  * @see #signString(String, PrivateKey, String)
	  */
	public static SignedObject signString(String stringData, DSCertificate dscertificate) throws DSCException {
		// Always SHA256withRSA, unlike signBytes and signStringVerified, which use the
		// certificate's own signature algorithm name.
		return signString(stringData, dscertificate.getPrivateKey(), "SHA256withRSA");
	}

	/** Signs the supplied String data properly, and verifies the
	  * signature validity.
	  *
	  * @param stringData the String data.
	  * @param dscertificate the {@code DSCertificate}
	  * @param verify whether the signature is to be verified
	  * @return the {@code SignedObject}
	  * @throws DSCException if signing cancelled or unexpected error occurred or
	      the signature is invalid or not properly signed.
	  * @see #signString(String, PrivateKey, String)
	  * @see #verifySignedObject(SignedObject, PublicKey)
	  */
	public static SignedObject signStringVerified(String stringData, DSCertificate dscertificate, boolean verify) throws DSCException {
		boolean isSigned = false;
		SignedObject signedObject = signString(stringData, dscertificate.getPrivateKey(), dscertificate.getSigAlgName());
		if (verify) {
			// Verification uses the algorithm recorded inside the SignedObject, not the
			// certificate's.
			isSigned = verifySignedObject(signedObject, dscertificate.getPublicKey());

			if (!(isSigned)) {
				throw new DSCException("DSCU04 : Invalid signature/the object has not been signed.");
			}
		}
		return signedObject;
	}
	
	public static byte[] signStringToBytes(String stringData, DSCertificate dscertificate) throws Exception {
		return signStringToBytes(stringData, dscertificate.getPrivateKey(), dscertificate.getSigAlgName());
	}
	
	public static byte[] signStringToBytes(String stringData, PrivateKey privateKey, String sigAlgName) throws DSCException {
		byte[] signature = null;
		Signature sig = null;
		try {
			sig = getSignature2(sigAlgName);

			sig.initSign(privateKey);
			// getBytes() uses the platform default charset, unlike signString's UTF-8.
			// verifySignature encodes the same way, so both sides must run with the same default.
			sig.update(stringData.getBytes());

			signature = sig.sign();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure in the first attempt, not only an unknown algorithm, leads to a second
			// attempt with defaultSignatureAlgorithm.
			try {
				sig = getSignature2(defaultSignatureAlgorithm);

				sig.initSign(privateKey);
				sig.update(stringData.getBytes());

				signature = sig.sign();
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new DSCException(ex);
			}
		}
		return signature;
	}

	/** Verifies whether the supplied data is
	  * properly signed by the supplied PublicKey.
	  *
	  * @param stringData the String data.
	  * @param publicKey the {@code PublicKey}
	  * @param signature the signature to be verified
	  * @return true if the signature is valid and properly signed,
	  *     otherwise false.
	  * @throws DSCException if signing cancelled or unexpected error occurred.
	  * @see #getSignature2(String)
	  */
	public static boolean verifySignature(String stringData, PublicKey publicKey, byte[] signature) throws DSCException {
		boolean verified = false;
		Signature sig = null;
		try {
			// The key's algorithm name, e.g. "RSA", is passed as the signature algorithm. When no
			// provider offers a Signature by that name, getSignature2 substitutes
			// defaultSignatureAlgorithm.
			sig = getSignature2(publicKey.getAlgorithm());
			sig.initVerify(publicKey);
			sig.update(stringData.getBytes());

			verified = sig.verify(signature);
		} catch (Exception e) {
			e.printStackTrace();
			// Only an exception triggers this retry; a false result from the first attempt is
			// returned as is.
			try {
				sig = getSignature2(defaultSignatureAlgorithm);
				sig.initVerify(publicKey);
				sig.update(stringData.getBytes());

				verified = sig.verify(signature);
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new DSCException(ex);
			}
		}
		return verified;
	}
	
	/** Extracts the content of the supplied Signed Object.
	  *
	  * @param signedObject the {@code SignedObject}
	  * @param publicKey the {@code PublicKey}
	  * @return the content byte array of the supplied {@code SignedObject}.
	  * @throws DSCException if the SignedObject is not properly signed by
	      the supplied {@code PublicKey} provided.
	  * @see #verifySignedObject(SignedObject, PublicKey)
	  */
	public static byte[] extractVerifiedContent(SignedObject signedObject, PublicKey publicKey) throws DSCException {
		try {
			// The content is read only after the signature checks out. The DSCU05 exception thrown
			// here is caught below and wrapped in another DSCException.
			if (!(verifySignedObject(signedObject, publicKey))) {
				throw new DSCException("DSCU05 : Invalid signature/the object has not been signed.");
			}
			// The signed content must be a byte[], which signObject always stores.
			return (byte[]) signedObject.getObject();
		} catch (Exception e) {
			e.printStackTrace();
			throw new DSCException(e);
		}
	}

	/** Extracts the content of the supplied Signed Object
	  * based on the supplied {@code DSCertificate}.
	  *
	  * @param signedObject the {@code SignedObject}
	  * @param dscertificate the {@code DSCertificate}
	  * @return the content byte array of the supplied {@code SignedObject}.
	  * @throws DSCException if the SignedObject is not properly signed by
	      the supplied {@code DSCertificate} provided.
	  * @see #extractVerifiedContent(SignedObject, PublicKey)
	  */
	public static byte[] extractVerifiedContent(SignedObject signedObject, DSCertificate dscertificate) throws DSCException {
		return extractVerifiedContent(signedObject, dscertificate.getPublicKey());
	}

	/** Extracts the content of the supplied signed content.
	  *
	  * @param signedContent the {@code SignedContent}
	  * @return the content byte array of the supplied {@code SignedContent}
	  * @throws DSCException if the signed object is not properly signed based
	      on the supplied {@code SignedContent} values.
	  * @see #extractVerifiedContent(SignedObject, PublicKey)
	  */
	public static byte[] extractContent(SignedContent signedContent) throws DSCException {
		byte[] publicKey = signedContent.getPublicKey();
		// Only the public key is Base64-decoded; the SignedObject is used as stored.
		if(signedContent.isEncode()) {
			publicKey = Base64.decodeBase64(publicKey);
		}
		return extractVerifiedContent(signedContent.getSignedObject(),
			decodePublicKey(publicKey));
	}

	/** Verifies whether the supplied data is
	  * properly signed by the supplied PublicKey.
	  *
	  * @param signedObject the SignedObject to be verified
	  * @param publicKey the {@code PublicKey}
	  * @return true if the SignedObject is valid and properly signed,
	  *     otherwise false.
	  * @throws DSCException if error occurs during the operation.
	  * @see #getSignature2(String)
	  */
	public static boolean verifySignedObject(SignedObject signedObject, PublicKey publicKey) throws DSCException {
		try {
			// The algorithm stored in the SignedObject is used, so the caller need not know how it
			// was signed.
			return signedObject.verify(publicKey, getSignature2(signedObject.getAlgorithm()));
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DSCException(ex);
		}
	}

	/** Verifies whether the supplied data is
	  * properly signed by the supplied {@code DSCertificate}.
	  *
	  * @param signedObject the {@code SignedObject} to be verified
	  * @param dscertificate the {@code DSCertificate}
	  * @return true if the SignedObject is valid and properly signed,
	  *     otherwise false.
	  * @throws DSCException if error occurs during the operation.
	  * @see #verifySignedObject(SignedObject, PublicKey)
	  * @see #getSignature2(String)
	  */
	public static boolean verifySignedObject(SignedObject signedObject, DSCertificate dscertificate) throws DSCException {
		return verifySignedObject(signedObject, dscertificate.getPublicKey());
	}

	/** Converts the supplied List of objects to String[][] format.
	  *
	  * @param list the List of objects to be converted.
	  * @param collumnProperties the column properties.
	  * @param includeRowCounter whether the first column holds the row number.
	  * @return the String[][] format of the supplied
	      object List.
	  * @see #findByProperty(List, String, Object)
	  */
	public static String[][] toTable(List list, String[] collumnProperties, boolean includeRowCounter) {
		// Null for a null or empty list or a null first element.
		if(null == list || list.size() == 0 || null == list.get(0)) {
			return null;
		}
		
		// Example: 2 rows, 3 properties and a row counter give a 2 × 4 table.
		String[][] table = new String[list.size()][collumnProperties.length
			+ (includeRowCounter? 1 : 0)];

		Map<String, Method> methods = new HashMap<String, Method>();

		for(int i = 0; i < collumnProperties.length; i++) {
			try {
				// Getters are resolved on the first element's class as "get" plus the capitalised
				// property, e.g. "serialNumber" gives getSerialNumber. Every element must share
				// that class.
				methods.put(collumnProperties[i], list.get(0).getClass()
					.getMethod("get"
					+ collumnProperties[i].substring(0, 1).toUpperCase()
					+ collumnProperties[i].substring(1)));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		for(int i = 0; i < list.size(); i++) {
			if(includeRowCounter) {
				// Row numbers are 1-based.
				table[i][0] = String.valueOf(i + 1);
			}
			for(int j = 0; j < collumnProperties.length; j++) {
				try {
					// A missing getter or a null value leaves that cell null rather than failing
					// the table.
					table[i][j + (includeRowCounter ? 1 : 0)] = methods.get(collumnProperties[j])
						.invoke(list.get(i)).toString();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return table;
	}

	/** Finds the first object in the supplied Object list
	  * wherein the property specified has the supplied value.
	  *
	  * @param list the object list
	  * @param property property name
	  * @param value property value
	  * @return the first Object which has the specified property value,
	      otherwise null.
	  * @see #findCertificateBySerial(BigInteger)
	  * @see #findCertificateByAlias(String)
	  */
	public static Object findByProperty(List list, String property, Object value) {
		if(null == list || list.size() == 0 || null == list.get(0) ||
			null == property || null == value) {
			return null;
		}
		
		Object record = null;
		Method method = null;
			try {
				method = list.get(0).getClass()
					.getMethod("get"
					+ property.substring(0, 1).toUpperCase()
					+ property.substring(1));
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}

			// An unknown property returns null rather than an error.
			if(method == null) {
				return null;
			}

		for(Object obj : list) {
			try {
				// Values compare by their String form, so BigInteger 42 matches "42". The first
				// match wins.
				if(String.valueOf(method.invoke(obj)).equals(String.valueOf(value))) {
					record = obj;
					break;
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		return record;
	}

	/** Gets the {@code DSCertificate} based on the supplied
	  * serial number.
	  *
	  * @param serialNumber the serial number.
	  * @return the {@code DSCertificate} associated to the serial number,
	      otherwise null.
	  * @throws DSCException if error occurs while initializing certificates or
	      retrieving the certificate.
	  * @see #findCertificateByAlias(String)
	  * @see #findByProperty(List, String, Object)
	  * @see #getAllCertificates2()
	  */
	public static DSCertificate findCertificateBySerial(BigInteger serialNumber) throws DSCException {
		logger.info("initializing certificates....");
		// Rebuilds the whole certificate list on each call, which also reruns the alias renaming.
		return (DSCertificate) findByProperty(getAllCertificates2(),
			"serialNumber", serialNumber);
	}

	/**
	 * Walks the MSCAPI key store entries and re-labels their aliases.
	 * No certificate is looked up, so null is returned.
	 * @param keyStore the keyStore
	 * @param serialNumber the serial number
	 * @return always null
	 * @throws DSCException if error occurs while accessing the key store entries
	 */
	public static DSCertificate findCertificateBySerial(KeyStore keyStore, BigInteger serialNumber) throws DSCException {
		return findMsCapiCertificate(keyStore, serialNumber);
	}
	
	private static DSCertificate findMsCapiCertificate(KeyStore keyStore, BigInteger serialNumber) throws DSCException {
		try {
			Field field = keyStore.getClass().getDeclaredField("keyStoreSpi");
			field.setAccessible(true);
			KeyStoreSpi spi = (KeyStoreSpi) field.get(keyStore);

			// Stores other than the MSCAPI "MY" type are left untouched and null is returned.
			if ("sun.security.mscapi.KeyStore$MY".equals(spi.getClass()
					.getName())) {
				Field entryField = spi.getClass().getEnclosingClass()
						.getDeclaredField("entries");
				entryField.setAccessible(true);
					Collection<?> keyEntries1 = (Collection<?>) entryField.get(spi);

					for (Object keyEntry1 : keyEntries1) {
						Field certChainField = keyEntry1.getClass()
								.getDeclaredField("certChain");
						certChainField.setAccessible(true);
						X509Certificate[] certChain = (X509Certificate[]) certChainField
								.get(keyEntry1);
						X509Certificate cert = certChain.length == 0 ? null
								: certChain[0];
						BigInteger serialNum = cert == null ? null : cert.getSerialNumber();
						
						// Uses the same suffix rule as renameKeyStoreAliases, so both may run on
						// one store without doubling suffixes.
						String origAlias = Integer.toString(certChain[0]
								.hashCode());
						Field origAliasField = keyEntry1.getClass()
								.getDeclaredField("alias");
						origAliasField.setAccessible(true);
						String newAlias = ((String) origAliasField
								.get(keyEntry1)) + " - " + origAlias;
						if (!((String) origAliasField.get(keyEntry1)).endsWith(" - " + origAlias)) {
							origAliasField.set(keyEntry1, newAlias);
						}
						
					}
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new DSCException(e);
		}
		return null;
	}

	private static void emptyHelper() {
	}

	/** Gets the {@code DSCertificate} based on the supplied
	  * alias.
	  *
	  * @param alias the certificate alias.
	  * @return the {@code DSCertificate} associated to the alias,
	      otherwise null.
	  * @throws DSCException if error occurs while initializing certificates or
	      retrieving the certificate.
	  * @see #findCertificateBySerial(BigInteger)
	  * @see #findByProperty(List, String, Object)
	  * @see #getAllCertificates2()
	  */
	public static DSCertificate findCertificateByAlias(String alias) throws DSCException {
		// Aliases here are the renamed MSCAPI aliases, carrying the " - " hash suffix.
		return (DSCertificate) findByProperty(getAllCertificates2(),
			"alias", alias);
	}

	/** Generates an AES {@code SecretKey} of the supplied size.
	  *
	  * @param size the key size
	  * @return the AES {@code SecretKey}.
	  * @throws DSCException if error occurs while generating the
	      key.
	  * @see #generateSecretKey(String, int)
	  */
	public static SecretKey generateAesKey(int size) throws DSCException {
		return generateSecretKey("AES", size);
	}

	/** Generates a {@code SecretKey} based on the
	  * supplied algorithm.
	  *
	  * @param algorithm the algorithm
	  * @param size the key size
	  * @return the {@code SecretKey} based on the specified
	      algorithm.
	  * @throws DSCException if error occurs while generating the
	      key.
	  * @see #generateSecretKey(String, Provider, int)
	  */
	public static SecretKey generateSecretKey(String algorithm, int size) throws DSCException {
		SecretKey secretKey = null;
		Provider provider = null;
		try {
			// A new SunJCE instance is created per call and the generator is bound to it, whatever
			// provider is preferred globally.
			provider = new SunJCE();
			Security.addProvider(provider);
			KeyGenerator generator = KeyGenerator.getInstance(algorithm,
				provider);
			generator.init(size);
			secretKey = generator.generateKey();
		} catch (Exception e) {
			e.printStackTrace();
			throw new DSCException(e);
		}
		return secretKey;
	}

	/** Generates a {@code SecretKey} based on the
	  * supplied algorithm and provider.
	  *
	  * @param algorithm the algorithm
	  * @param provider the {@code Provider}
	  * @param size the key size
	  * @return the {@code SecretKey} based on the specified
	      algorithm.
	  * @throws DSCException if error occurs while generating the
	      key.
	  * @see #generateSecretKey(String, int)
	  */
	public static SecretKey generateSecretKey(String algorithm, Provider provider, int size) throws DSCException {
		SecretKey secretKey = null;
		try {
			// A null provider fails in addProvider and surfaces as DSCException.
			Security.addProvider(provider);
			KeyGenerator generator = KeyGenerator.getInstance(algorithm,
				provider);
			generator.init(size);
			secretKey = generator.generateKey();
		} catch (Exception e) {
			e.printStackTrace();
			throw new DSCException(e);
		}
		return secretKey;
	}

	public static byte[] serialize(Serializable obj) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectOutputStream os = new ObjectOutputStream(out);
		os.writeObject(obj);
		os.flush();
		os.close();
		byte[] content = out.toByteArray();
		out.close();
		return content;
	}

	public static Object deserialize(byte[] content)
			throws IOException, ClassNotFoundException {
		Object object = null;
		ByteArrayInputStream out = new ByteArrayInputStream(content);
		ObjectInputStream is = new ObjectInputStream(out);
		object = is.readObject();
		is.close();
		return object;
	}

	/**
	 * Reads the decrypted payload that createSignedContent produces, which holds exactly one
	 * serialized SignedObject.
	 */
	private static SignedObject deserializeSignedObject(byte[] content)
			throws IOException, ClassNotFoundException {
		ObjectInputStream is = new ObjectInputStream(new ByteArrayInputStream(content)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				String name = desc.getName();
				// Only SignedObject and byte[] ("[B") may be resolved. SignedObject's String field
				// is read without passing through resolveClass. Any other class name in the stream
				// therefore aborts with InvalidClassException before an instance is built and
				// before the signature is checked.
				if (!SignedObject.class.getName().equals(name) && !"[B".equals(name)) {
					throw new InvalidClassException(name, "Unexpected class in signed payload");
				}
				return super.resolveClass(desc);
			}
		};
		try {
			return (SignedObject) is.readObject();
		} finally {
			is.close();
		}
	}

	/** Compares the supplied text with the text retrieved
	  * from signing the text using the supplied
	  * {@code DSCertificate}.
	  *
	  * @param dScertificate the {@code DSCertificate}.
	  * @param text the text to be signed.
	  * @param plainText not used.
	  * @return true if text is equal to the content of the
	      signed text, otherwise false.
	  * @see #signString(String, DSCertificate)
	  * @see #extractVerifiedContent(SignedObject, DSCertificate)
	  */
	public static boolean matchesSignedText(DSCertificate dScertificate,
		String text, String plainText) {
		try {
			// Needs the certificate's private key. new String uses the platform charset while
			// signString encodes UTF-8, so non-ASCII text compares equal only where the default is
			// UTF-8.
			return text.equals(new String(extractVerifiedContent(
				signString(text, dScertificate), dScertificate)));
		} catch (DSCException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Gets true or false based on the validity of the
	  * supplied {@code DSCertificate}
	  *
	  * @param dSCertificate the {@code DSCertificate}.
	  * @return true if valid, otherwise false.
	  * @see #isCertificateValid(DSCertificate, Date)
	  */
	public static boolean isCertificateValid(DSCertificate dSCertificate) {
		return dSCertificate.isValid();
	}

	/** Gets true or false based on the validity of the
	  * supplied {@code DSCertificate} based on the
	  * supplied date.
	  *
	  * @param dSCertificate the {@code DSCertificate}.
	  * @param currentDate the date to check against.
	  * @return true if valid, otherwise false.
	  * @see #isCertificateValid(DSCertificate)
	  */
	public static boolean isCertificateValid(DSCertificate dSCertificate, Date currentDate) {
		return dSCertificate.isValid(currentDate);
	}

	/** Decodes the public key.
	  *
	  * @param encodedPublicKey the public key bytes.
	  * @return the {@code PublicKey}.
	  * @throws DSCException if error occurs during the decoding of the public key value.
	  * @see #parsePublicKey(byte[], String)
	  */
	public static PublicKey decodePublicKey(byte[] encodedPublicKey) throws DSCException {
		// RSA only, in X.509 SubjectPublicKeyInfo encoding as PublicKey.getEncoded produces it.
		return parsePublicKey(encodedPublicKey, "RSA");
	}

	/** Decodes the string public key.
	  *
	  * @param encodedPublicKey the public key string.
	  * @return the {@code PublicKey}.
	  * @throws DSCException if error occurs during the decoding of the public key value.
	  * @see #parsePublicKey(byte[], String)
	  */
	public static PublicKey decodeBase64PublicKey(String encodedPublicKey) throws DSCException {
		return parsePublicKey(Base64.decodeBase64(encodedPublicKey.getBytes()), "RSA");
	}

	/** Parses the public key.
	  *
	  * @param encodedPublicKey the public key bytes.
	  * @return the {@code PublicKey}.
	  * @throws DSCException if error occurs during the parsing of the public key value.
	  */
	public static PublicKey parsePublicKey(byte[] encodedPublicKey, String algorithm) throws DSCException {
		try {
			return KeyFactory.getInstance(algorithm).generatePublic(
					new X509EncodedKeySpec(encodedPublicKey));
		} catch (Exception e) {
			e.printStackTrace();
			throw new DSCException(e);
		}
	}

	/** Parses the string public key.
	  *
	  * @param encodedPublicKey the public key string.
	  * @return the {@code PublicKey}.
	  * @throws DSCException if error occurs during the parsing of the public key value.
	  */
	public static PublicKey parseBase64PublicKey(String encodedPublicKey, String algorithm) throws DSCException {
		return parsePublicKey(Base64.decodeBase64(encodedPublicKey.getBytes()), algorithm);
	}

	/** Parses the private key.
	  *
	  * @param encodedPrivateKey the private key bytes.
	  * @return the {@code PrivateKey}, or null if it cannot be parsed.
	  */
	public static PrivateKey parsePrivateKey(byte[] encodedPrivateKey) {
		return parsePrivateKey(encodedPrivateKey, "RSA");
	}

	/** Parses the string private key.
	  *
	  * @param encodedPrivateKey the priate key string.
	  * @return the {@code PrivateKey}, or null if it cannot be parsed.
	  */
	public static PrivateKey parseBase64PrivateKey(String encodedPrivateKey) {
		return parsePrivateKey(Base64.decodeBase64(encodedPrivateKey.getBytes()), "RSA");
	}

	/** Parses the private key.
	  *
	  * @param encodedPrivateKey the private key bytes.
	  * @return the {@code PrivateKey}, or null if it cannot be parsed.
	  */
	public static PrivateKey parsePrivateKey(byte[] encodedPrivateKey, String algorithm) {
		PrivateKey pvtKey = null;
			try {
				// PKCS#8 encoding. An unparsable key or unknown algorithm returns null instead of
				// throwing.
				pvtKey = KeyFactory.getInstance(algorithm).generatePrivate(
						new PKCS8EncodedKeySpec(encodedPrivateKey));
			} catch (InvalidKeySpecException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		return pvtKey;
	}

	/** Parses the string private key.
	  *
	  * @param encodedPrivateKey the priate key string.
	  * @return the {@code PrivateKey}, or null if it cannot be parsed.
	  */
	public static PrivateKey parseBase64PrivateKey(String encodedPrivateKey, String algorithm) {
		return parsePrivateKey(Base64.decodeBase64(encodedPrivateKey.getBytes()), algorithm);
	}

	/** Parses the string key.
	  *
	  * @param encodedString the key string.
	  * @return the {@code SecretKey}.
	  */
	public static SecretKey parseBase64SecretKey(String encodedString, String algorithm) {
		return createSecretKey(Base64.decodeBase64(encodedString.getBytes()), algorithm);
	}

	/** Creates {@code SecretKey} from the key byte array.
	  *
	  * @param key the key byte array.
	  * @return the {@code SecretKey}.
	  */
	public static SecretKey createSecretKey(byte[] key, String algorithm) {
		// SecretKeySpec rejects a null or empty key array with IllegalArgumentException. The
		// length is not checked against the algorithm here.
		return new SecretKeySpec(key, algorithm);
	}

	/** Creates {@code SecretKey} from the AES key byte array.
	  *
	  * @param key the key byte array.
	  * @return the {@code SecretKey}.
	  * @see #createSecretKey(byte[], String algorithm)
	  * @see #parseBase64AesKey(String)
	  */
	public static SecretKey createAesKey(byte[] key) {
		return createSecretKey(key, "AES");
	}

	/** Parses the AES key.
	  *
	  * @param encodedKey the key string.
	  * @return the {@code SecretKey}.
	  * @see #createSecretKey(byte[], String algorithm)
	  * @see #createAesKey(byte[])
	  */
	public static SecretKey parseBase64AesKey(String encodedKey) {
		return createSecretKey(Base64.decodeBase64(encodedKey.getBytes()), "AES");
	}

	public static String generateRandomString(int length) {
		// A negative length throws NegativeArraySizeException.
		char[] chars = new char[length];
		int code = 65;
		int type = 0;
		for(int i = 0; i < length; i++) {
			// type is 0, 1 or 2, since Math.random is below 1.0.
			type = (int) (Math.random() * 3.0);
			switch(type) {
				case 0:
					// Each class is picked with probability 1/3, so a given digit has chance 1/30
					// per position against 1/78 for a given letter. Codes 48–57 are digits, 97–122
					// lowercase and 65–90 uppercase.
					code = 48 + (int) (Math.random() * 10);
					break;
				case 1:
					code = 97 + (int) (Math.random() * 26);
					break;
				case 2:
					code = 65 + (int) (Math.random() * 26);
					break;
			}
			chars[i] = (char) code;
		}
		return new String(chars);
	}

	/**
	 * Decrypts the encoded data and verifies its signature.
	 * @param message the encoded data
	 * @param publicKey the encoded public key
	 * @param secretKey the encoded secret key
	 * @return the original message
	 * @throws DSCException if the signature is invalid
	 */
	public static byte[] decryptPayload(String message,
			String publicKey, String secretKey) throws DSCException {
		return decryptPayload(message, publicKey, secretKey, false);
	}

	/**
	 * Decrypts the encoded data and verifies its signature.
	 * @param message the encoded data
	 * @param publicKey the encoded public key
	 * @param secretKey the encoded secret key
	 * @param isBase64Encoded the message, publicKey, secretKey if Base64 encoded
	 * @return the original message
	 * @throws DSCException if the signature is invalid
	 */
	public static byte[] decryptPayload(String message,
			String publicKey, String secretKey, boolean isBase64Encoded) throws DSCException {
		// getBytes() uses the platform charset. Base64 text is ASCII, so encoded input converts
		// the same everywhere.
		return decryptPayload(message.getBytes(), publicKey.getBytes(), secretKey.getBytes(), isBase64Encoded);
	}

	/**
	 * Decrypts the encoded data and verifies its signature.
	 * @param signedContent the encoded data
	 * @return the original message
	 * @throws DSCException if the signature is invalid
	 */
	public static byte[] decryptPayload(SignedContent signedContent) throws DSCException {
		return decryptPayload(
			signedContent.getSignedData(),
			signedContent.getPublicKey(),
			signedContent.getSecretKey(),
			signedContent.isEncode()
		);
	}

	/**
	 * Decrypts the encoded data (an AES encrypted, serialized
	 * SignedObject) and verifies its signature.
	 * @param message the encoded data
	 * @param publicKey the encoded public key
	 * @param secretKey the encoded secret key
	 * @param isBase64Encoded the message, publicKey, secretKey if Base64 encoded
	 * @return the original message
	 * @throws DSCException if the signature is invalid
	 */
	public static byte[] decryptPayload(byte[] message,
			byte[] publicKey, byte[] secretKey, boolean isBase64Encoded) throws DSCException {
		// All three values are decoded by one flag, matching createSignedContent, which encodes
		// all three together.
		if(isBase64Encoded) {
			message = Base64.decodeBase64(message);
			publicKey = Base64.decodeBase64(publicKey);
			secretKey = Base64.decodeBase64(secretKey);
		}
		byte[] content = null;
		SecretKey sKey = createSecretKey(secretKey, "AES");
		// The public key must be an X.509-encoded RSA key.
		PublicKey pKey = decodePublicKey(publicKey);
		// Transformation and provider must match createSignedContent; the AES key size follows
		// from the supplied key bytes.
		content = decryptWithSecretKey(message, "AES/ECB/PKCS5Padding", sKey);
		try {
			// The decrypted bytes pass the SignedObject-only deserializer, then the signature is
			// verified against the supplied public key.
			content = extractVerifiedContent(deserializeSignedObject(content), pKey);
		} catch(Exception ex) {
			ex.printStackTrace();
			throw new DSCException(ex);
		}
		return content;
	}

	/**
	 * Signs and encrypts the message
	 * @param message the message to be encrypted
	 * @return the encrypted message
	 * @throws DSCException if the signature is invalid
	 * @see #createSignedContent(String, DSCertificate)
	 */
	public static SignedContent createSignedContent(String message,
			DSCertificate dsCertificate, boolean base64Encode) throws DSCException, IOException {
		// The signature is checked against the certificate's public key before encryption, so a
		// mismatched key fails here with DSCU04.
		SignedObject signature = signStringVerified(message, dsCertificate, true);
		// A fresh 128-bit key per message, returned beside the ciphertext in the SignedContent.
		SecretKey sKey = generateSecretKey("AES", 128);
		// The SignedObject is serialized and encrypted whole; decryptPayload expects exactly this
		// shape.
		byte[] content = encryptObject(signature, "AES/ECB/PKCS5Padding", sKey);
		byte[] key = sKey.getEncoded();
		byte[] publicKey = dsCertificate.getPublicKey().getEncoded();
		if(base64Encode) {
			content = Base64.encodeBase64(content);
			key = Base64.encodeBase64(key);
			publicKey = Base64.encodeBase64(publicKey);
		}
		return new SignedContent(signature, content, publicKey, key, base64Encode);
	}

	/**
	 * Signs and encrypts the message
	 * @param message the message to be encrypted
	 * @return the encrypted message
	 * @throws DSCException if the signature is invalid
	 * @see #signString(String, PrivateKey, String)
	 */
	public static SignedContent createSignedContent(String message,
			DSCertificate dsCertificate) throws DSCException, IOException {
		return createSignedContent(message, dsCertificate, false);
	}

	public static boolean verifyRoundTripSignature(String signatureAlgorithm, PrivateKey privateKey, PublicKey publicKey) throws DSCException {
		// Signing a fresh value shows the private key works and pairs with publicKey. A false
		// result is returned as false, while any signing failure becomes a cancel or DSCU06
		// message.
		String timeStamp = String.valueOf(new Date().getTime());
		try {
			SignedObject timeStampSigned = DscSignatureUtil.signString(timeStamp, privateKey, signatureAlgorithm);
			return DscSignatureUtil.verifySignedObject(timeStampSigned, publicKey);
		} catch (DSCException e1) {
			e1.printStackTrace();
			// The cancel prefix is matched against the message that signObject builds.
			if (e1.getMessage().startsWith("The action was cancelled")) {
				throw new DSCException("The action was cancelled by the user. ");
			} else {
				throw new DSCException("DSCU06 : The certificate inserted is not valid for registration.\n"
						+ " Signature verification failed. Please contact the issuer orgnanization or the administrator");
			}
		}
	}

	/**
	 * Gets the CRL (Certificate Revokation list) Distribution points of the cetficate. If the certificate
	 * has no CDP extension, a list with a single empty string is returned; null if the certificate is null.
	 * @param certImage -- Certificate whose CDP is to be extracted
	 * @return -CRL Distribution points of the certificate 
	 */
	public static List<String> getCrlDistributionPoints(X509Certificate certImage) throws Exception{

			List<String> urls = null;
			if(certImage != null ){

				byte[] crlDistPointsExtValue = certImage.getExtensionValue(X509Extensions.CRLDistributionPoints.getId());
				if(crlDistPointsExtValue != null){

					// getExtensionValue returns the DER OCTET STRING wrapper, whose octets hold
					// the CRLDistPoint, hence two parse steps.
					DEROctetString crlDPOctets = (DEROctetString) new ASN1InputStream(
							new ByteArrayInputStream(crlDistPointsExtValue)).readObject();
					byte[] crlDPOctets2 = crlDPOctets.getOctets();
					CRLDistPoint distPoint = CRLDistPoint.getInstance(new ASN1InputStream(new ByteArrayInputStream(crlDPOctets2)).readObject());

					urls = new ArrayList<String>();

					for (DistributionPoint dp : distPoint.getDistributionPoints()) {

						System.out.println(dp);
						DistributionPointName dpn = dp.getDistributionPoint();
						// Look for URIs in fullName
						if (dpn != null) {
							// Only fullName URIs are collected; relative names and non-URI general
							// names are skipped.
							if (dpn.getType() == DistributionPointName.FULL_NAME) {
								GeneralName[] genNames = GeneralNames.getInstance(dpn.getName()).getNames();
								// Look for an URI
								for (int j = 0; j < genNames.length; j++) {
									if (genNames[j].getTagNo() == GeneralName.uniformResourceIdentifier) {
										String url = DERIA5String.getInstance(genNames[j].getName())
												.getString();
										urls.add(url);
									}
								}
							}
						}
					}
				}else{
					// A certificate without the extension yields [""] rather than an empty list,
					// and getAllCertificates2 skips it on that value. A null certificate gives
					// null.
					urls = new ArrayList<String>();
					urls.add("");
				}
			}
			return urls;
	}
	
	public static SignedContent signXmlDocument(byte[] unsignedXml, DSCertificate dsCertificate) throws DSCException {
		ByteArrayInputStream bais = null;
		ByteArrayOutputStream baos = null;
		PrivateKey privateKey = null;
		try{
			bais = new ByteArrayInputStream(unsignedXml);

			XMLSignatureFactory sigFactory = XMLSignatureFactory.getInstance("DOM");

			// URI "" with the enveloped transform signs the whole document while excluding the
			// Signature element itself.
			Reference ref = sigFactory.newReference("", sigFactory.newDigestMethod(DigestMethod.SHA256, null),
					Collections.singletonList(sigFactory.newTransform(Transform.ENVELOPED,
							(TransformParameterSpec) null)), null, null);

			// Inclusive canonicalization and RSA-SHA256 over a SHA-256 digest, so the private key
			// must be RSA.
			SignedInfo signInfo = sigFactory.newSignedInfo(sigFactory.newCanonicalizationMethod(
					CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
					sigFactory.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null),
					Collections.singletonList(ref));

			if(dsCertificate == null){
				throw new DSCException("DSCU07 : Signing failed. Please check if the DSC token has been inserted properly in the system.");
			}
			privateKey = dsCertificate.getPrivateKey();
			// The chain must be present even though only the leaf certificate and its subject name
			// go into KeyInfo.
			if(dsCertificate.getCertChain() == null){
				throw new DSCException("DSCU06 : Signing failed due to the certficate chain not found in the system. Please contact the administrator.");
			}

			KeyInfoFactory keyInfoFactory = sigFactory.getKeyInfoFactory();
			List<Object> x509Content = new ArrayList<Object>();
			x509Content.add(dsCertificate.getCertificate().getSubjectX500Principal().getName());
			x509Content.add(dsCertificate.getCertificate());
			X509Data xd = keyInfoFactory.newX509Data(x509Content);
			KeyInfo keyInfo = keyInfoFactory.newKeyInfo(Collections.singletonList(xd));

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// XML Signature processing needs namespace-aware parsing.
			dbf.setNamespaceAware(true);
			// external entities and DTDs of the supplied document are not resolved
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder doc_Builder = dbf.newDocumentBuilder();

			InputSource objSource = new InputSource();
			objSource.setByteStream(bais);
			Document docum = doc_Builder.parse(objSource);
			// With the document element as parent, the Signature element is appended as its last
			// child.
			DOMSignContext signContext = new DOMSignContext(privateKey, docum.getDocumentElement());
			XMLSignature signature = sigFactory.newXMLSignature(signInfo, keyInfo );
			signature.sign(signContext);

			TransformerFactory transFactory = TransformerFactory.newInstance();
			// A default Transformer writes the DOM without indentation. Reformatting after signing
			// would change signed text nodes and break the digest.
			Transformer objTrans = transFactory.newTransformer();

			baos = new ByteArrayOutputStream();
			DOMSource source = new DOMSource(docum);
			StreamResult streamRes = new StreamResult(baos);

			objTrans.transform(source, streamRes);
			// Only the signed XML is returned; the key fields stay null.
			return new SignedContent(baos.toByteArray(), null, null);
		}catch(Exception e){
			e.printStackTrace();
			// The DSCU07 and DSCU06 exceptions thrown above are also caught here and replaced by
			// DSCU08 or the cancel message.
			if (e.getMessage().startsWith("The action was cancelled")) {
				throw new DSCException("The action was cancelled by the user. ");
			} else {
				throw new DSCException("DSCU08 : Signing failed due to unexpected internal application error while signing the document.");
			}
		}
	}
}
