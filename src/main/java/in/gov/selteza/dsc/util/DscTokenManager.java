/*
 * Finds signing certificates on a hardware token or the Windows certificate store and signs data,
 * strings and XML documents with their private keys. reloadKeyStore or addNewToken must run first:
 * they pick or build a PKCS#11 provider, register it, and load the shared static keyStore, asking
 * for the PIN through a callback. getAllCertificates2 then filters that store down to usable
 * signing certificates, and the find, sign and verify methods work from that list. The provider,
 * key store, PKCS#11 instance and cancel flag are all static, so every instance and thread shares
 * them.
 */
package in.gov.selteza.dsc.util;

import com.sun.crypto.provider.SunJCE;

import in.gov.selteza.dsc.model.DSCException;
import in.gov.selteza.dsc.model.DSCertificate;
import in.gov.selteza.dsc.model.SignedContent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.InvalidKeyException;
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
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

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

import sun.security.pkcs11.SunPKCS11;

/**
 * All state is static, so the instance methods reloadKeyStore, addNewToken, loadOsKeyStore and
 * getKeyStoreForNewToken change what the static lookup and signing methods see.
 */
@SuppressWarnings("restriction")
public class DscTokenManager {
	/**
	 * Key store shared by getAllCertificates2 and the lookups built on it; null until a load
	 * succeeds or after resetKeyStore.
	 */
	private static KeyStore keyStore = null;
	/**
	 * Fallback used by getSignature2 and signBytes when the requested algorithm cannot be used.
	 */
	private static String defaultSigAlgorithm = "SHA1withRSA";
	private static final Logger logger = LogManager.getLogger(DscTokenManager.class);
	/**
	 * Public and written by setProvider, so it holds the last provider chosen, including null
	 * after a failed lookup.
	 */
	public static Provider provider;
	/**
	 * Set only by the PIN callback in getKeyStoreForNewToken and read by getAllCertificates2 to
	 * report a cancel as DSC-17; it keeps its last value across calls.
	 */
	private static boolean userCancelled = false;
	private static FileOperation fileOperation = FileOperation.getInstance();
	/**
	 * Set by getProviderFromPath2 and used by reloadKeyStore to log in again without building a
	 * new provider.
	 */
	public static SunPKCS11 sunPkcs11 = null;
	
	static {
		// Runs when the class loads, before any PIN prompt is built, so AWT does not start in
		// headless mode.
		System.setProperty("java.awt.headless", "false");
	}

	public Provider getProvider() {
		return provider;
	}

	public void setProvider(Provider provider) {
		DscTokenManager.provider = provider;
	}

	/**
	 * A non-blank value is passed to configure as a configuration file name; null, "" or
	 * whitespace-only input gives a SunJCE provider instead.
	 */
	public static Provider createProvider(String libraryPath) {
		Provider provider = null;
		if (libraryPath != null && !"".equals(libraryPath.trim())) {
			provider = Security.getProvider("SunPKCS11").configure(libraryPath);
		} else {
			provider = new SunJCE();
		}
		return provider;
	}

	public static Provider createDefaultProvider() {
		return createProvider(null);
	}

	// SunPKCS11 takes its configuration as a file name, or as "--" followed by the text.
	private static SunPKCS11 configureSunPKCS11(InputStream config) throws IOException {
		return (SunPKCS11) Security.getProvider("SunPKCS11").configure("--" + new String(config.readAllBytes()));
	}

	/**
	 * On Windows the system store is always reloaded. Elsewhere the token store is loaded only
	 * when none exists or when the configured default token has changed; otherwise the current
	 * provider logs in again.
	 */
	public void reloadKeyStore() throws DSCException {
		String defaultTokenName = "";
		if (OSValidator.isWindows()) {
			keyStore = loadOsKeyStore();
		} else {
			// Read before the branches; on the reload path its token name is compared with the
			// active provider's name.
			TokenProp defaultToken = fileOperation.getDefaultToken();
			if (provider != null) {
				// A SunPKCS11 provider's name is "SunPKCS11-" plus its configured name, so the
				// contains check below matches the token name inside it.
				defaultTokenName = provider.getName();
			}
			if (keyStore == null) {
				keyStore = loadOsKeyStore();
			} else {
				// Example: active provider "SunPKCS11-tokA" and default token "tokB" means the
				// default changed, so the old provider is removed and the store is rebuilt.
				if (!defaultTokenName.contains(defaultToken.getTokenName())) {
					Security.removeProvider(defaultTokenName);
					keyStore = loadOsKeyStore();
				} else {
					// Uses the instance kept by getProviderFromPath2; the handler shows the PIN
					// prompt for the login.
					try {					 
						sunPkcs11.login(null, createPinCallbackHandler());										 
					} catch (LoginException e) {						 
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Replaces the shared key store with one built from the given library path and token name,
	 * with no fallback to the bundled configurations.
	 */
	public void addNewToken(String tokenName,
			String tokenDefaultPath) throws DSCException {
		
		keyStore = getKeyStoreForNewToken(tokenName, tokenDefaultPath);
				
	}

	/**
	 * Clearing the store makes the next non-Windows reloadKeyStore take its first-load branch.
	 */
	public static void resetKeyStore() throws DSCException {
		keyStore = null;
	}

	/**
	 * A null or blank type becomes the platform default type, and a null provider lets the JCA
	 * pick one; the store is returned unloaded.
	 */
	public static KeyStore getKeyStore2(String keyStoreType, Provider provider) throws DSCException {
		KeyStore keyStore = null;
		if (keyStoreType == null || "".equals(keyStoreType.trim())) {
			keyStoreType = KeyStore.getDefaultType();
		}
		try {
			if (provider == null) {
				keyStore = KeyStore.getInstance(keyStoreType);
			} else {
				keyStore = KeyStore.getInstance(keyStoreType, provider);
			}
		} catch (KeyStoreException e) {
			e.printStackTrace();
			throw new DSCException(e);
		}
		return keyStore;
	}

	/**
	 * On Windows this loads the user's personal store through SunMSCAPI. Elsewhere it builds a
	 * PKCS#11 provider from the saved default token path if that path validates, or from bundled
	 * configurations if not, then registers it and loads the token store with a PIN prompt.
	 */
	public KeyStore loadOsKeyStore() throws DSCException {
		logger.debug("Inside getKeyStore(..)");
		KeyStore ks = null;
		Provider prov = null;
		try {

			if (OSValidator.isWindows()) {
				logger.debug("OSValidator is windows");
				// The MSCAPI store needs no stream or password; load(null, null) reads the current
				// user's certificates.
				ks = KeyStore.getInstance("Windows-MY", "SunMSCAPI");
				ks.load(null, null);
			} else {
				logger.debug("OSValidator is any other except windows");
				String daConfigName = null;
				// Names the base configuration used only if the saved token path does not
				// validate; an OS that is neither Unix nor Mac stops here with DSC-18.
				if (OSValidator.isUnix()) {
					daConfigName = "pkcs11cfg";
				} else if (OSValidator.isMac()) {
					daConfigName = "pkcs11cfg-mac1";
				}
				if (daConfigName == null) {
					throw new DSCException("DSC-18::No provider configuration found on this OS.");
				}
				FileOperation fo = FileOperation.getInstance();
				TokenProp defaultTokenProp = fo.getDefaultToken();
				final String defFilePath = defaultTokenProp.getTokenPath() != null ? defaultTokenProp.getTokenPath()
						: "";
				// A blank path is passed to validation when the saved token has no path.
				if (fo.validateTokenPath(defFilePath)) {
					logger.info("Reading token path from local machine configuration.");
					 
					prov = getProviderFromPath2(defaultTokenProp.getTokenPath(), defaultTokenProp.getTokenName());

				} else {
					logger.info("Loading certificate from server configuration.");

					// Tries the base configuration and then a fixed list of bundled ones until one
					// loads.
					prov = getProviderFromConfig2(daConfigName);
				}

				// Stored before the null check, so a failed lookup also leaves the shared provider
				// null.
				setProvider(prov);
				if (prov != null) {					
					// The provider must be registered before KeyStore.getInstance can resolve the
					// PKCS11 type through it.
					Security.addProvider(prov);
				} else {					
					throw new DSCException("DSC-19::Invalid or no library definition found for the provider in this OS.");
				}				 
				ks = KeyStore.getInstance("PKCS11", getProvider());
				// below code will invoke login() method of from SunPKCS11
				ks.load(new KeyStore.LoadStoreParameter() {
					// The handler fills only the first PasswordCallback it meets with the entered
					// PIN.
					public KeyStore.ProtectionParameter getProtectionParameter() {
						return new KeyStore.CallbackHandlerProtection(new CallbackHandler() {
							@Override
							public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
								for (Callback c : callbacks) {
									if (c instanceof PasswordCallback) {
										NewPasswordWindow npwd = new NewPasswordWindow();
										npwd.run();
										char[] passArr = npwd.getSmartCardPINCode().toCharArray();
										((PasswordCallback) c).setPassword(passArr);
										break; // found PasswordCallback
										// and has sent the
										// password value
									}
								}
							}
						});
					}

				});
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Errors are mapped by exact message text: the provider's missing-library text becomes
			// DSC-20, and an IOException reading "load failed", as a wrong PIN produces, becomes
			// DSC-21.
			if (e.getMessage().equals("PKCS11 not found")) {
				throw new DSCException("DSC-20::Either device driver is to be installed or device is not plugged-in.");
			} else if ((e.getMessage().equals("load failed")) && e instanceof IOException) {
				throw new DSCException("DSC-21::Incorrect password provided.");
			} else {
				throw new DSCException(e);
			}
		}
		return ks;
	}
	
	/**
	 * Same loading steps as loadOsKeyStore but driven by the caller's path and name, and the PIN
	 * prompt records whether the user cancelled. A cancel is logged and gives a null result rather
	 * than an exception.
	 */
	public KeyStore getKeyStoreForNewToken(String tokenName,
			String tokenDefaultPath) throws DSCException {
		logger.debug("Inside getKeyStore(..) for addNewToken");
		KeyStore ks = null;
		Provider prov = null;
		try {
			String daConfigName = null;
			// Only Unix and Mac are accepted here; on any other OS, Windows included, DSC-18 is
			// raised and rethrown below by its message.
			if (OSValidator.isUnix()) {
				daConfigName = "pkcs11cfg";
			} else if (OSValidator.isMac()) {
				daConfigName = "pkcs11cfg-mac1";
			}
			if (daConfigName == null) {
				throw new DSCException("DSC-18::No provider configuration found on this OS.");
			}
			
			logger.info("Reading token path from local machine configuration.");
			// Builds an inline configuration from the caller's values and also stores the instance
			// for later logins.
			prov = getProviderFromPath2(tokenDefaultPath, tokenName);
			setProvider(prov);
			if (prov != null) {
				Security.addProvider(prov);
			} else {
				throw new DSCException("DSC-22::No driver found for this path in this OS.");
			}
			ks = KeyStore.getInstance("PKCS11", getProvider());
			// below code will invoke login() method of from SunPKCS11
			ks.load(new KeyStore.LoadStoreParameter() {
				public KeyStore.ProtectionParameter getProtectionParameter() {
					return new KeyStore.CallbackHandlerProtection(new CallbackHandler() {
						@Override
						public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
							for (Callback c : callbacks) {
								if (c instanceof PasswordCallback) {
									NewPasswordWindow npwd = new NewPasswordWindow();
									npwd.run();
									// A false result is taken as a cancel; no password is set
									// then, so the load fails and the catch block sees the flag.
									userCancelled = !npwd.mResult;
									if (!userCancelled) {
										char[] passArr = npwd.getSmartCardPINCode().toCharArray();
										((PasswordCallback) c).setPassword(passArr);
									}
									break; // found PasswordCallback
									// and has sent the
									// password value
								}
							}
						}
					});
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
			// The store is dropped on every failure, so a cancelled prompt ends with a null
			// result.
			ks = null;			
			if (e.getMessage().equals("PKCS11 not found")) {
				throw new DSCException("DSC-23::Either device driver is to be installed or Token is not plugged in.");
			} else if ((e.getMessage().equals("load failed")) && e instanceof IOException) {
				if (userCancelled) {
					logger.debug("Password windows has been cancelled by user.");
				} else {
					// A LoginException other than FailedLoginException means the token could not
					// be reached, mapped to DSC-23; a FailedLoginException or any other cause is a
					// rejected PIN, DSC-21.
					if (((e.getCause() instanceof LoginException))
							&& (!(e.getCause() instanceof FailedLoginException))) {
						throw new DSCException("DSC-23::Either device driver is to be installed or Token is not plugged in.");
					} else {
						logger.debug("Incorrect password provided by user.");
						throw new DSCException("DSC-21::Incorrect password provided.");
					}
				}
			} else {
				// DSC-18 and DSC-22 thrown above arrive here and are rethrown with the same
				// message.
				if (e instanceof DSCException) {
					throw new DSCException(e.getMessage());
				} else {
					throw new DSCException(e);
				}
			}
		}
		return ks;
	}

	/**
	 * Returns the first provider that configures without error, or null if all fail. It tries the
	 * name as a file, then as a file in the working directory, then on Mac or Unix the named
	 * classpath resource followed by a fixed OS-specific list of further bundled resources. Each
	 * attempt's exception is swallowed, and isLoaded stops later attempts once one succeeds.
	 */
	public static Provider getProviderFromConfig2(String daConfigName)
			throws NoSuchAlgorithmException, KeyStoreException, NoSuchProviderException {
		logger.debug("inside getProviderFromConfig(..)");
		SunPKCS11 provider = null;
		boolean isLoaded = false;
		try {
			// check for default library
			provider = (SunPKCS11) Security.getProvider("SunPKCS11").configure(daConfigName);
			isLoaded = true;
		} catch (Exception e) {

		}
		if (!isLoaded) {
			try {

				// Second try with an explicit relative path, resolved against the working
				// directory.
				provider = (SunPKCS11) Security.getProvider("SunPKCS11").configure("./" + daConfigName);
				isLoaded = true;
			} catch (Exception e) {

			}
		}
		if (!isLoaded) {
			if (OSValidator.isMac()) {
				logger.info("OSValidator is MAC");
				try {
					// A resource missing from the classpath gives a null stream, so readAllBytes
					// throws and the catch moves on to the next configuration.
					provider = configureSunPKCS11(
							DscTokenManager.class.getClassLoader().getResourceAsStream(daConfigName));
					isLoaded = true;
					logger.info("loaded value for the gemalto token " + isLoaded);
					logger.info("config value for the gemalto token " + daConfigName);
				} catch (Exception e) {

				}
				// Each block below reassigns daConfigName, so the name logged on success is the
				// configuration that loaded.
				if (!isLoaded) {
					// new safesign token
					try {
						daConfigName = "pkcs11cfg-mac";
						provider = configureSunPKCS11(
								DscTokenManager.class.getClassLoader().getResourceAsStream(daConfigName));
						isLoaded = true;
						logger.info("loaded value for new safesign token " + isLoaded);
						logger.info("config value for new safesign token " + daConfigName);
					} catch (Exception e) {

					}
				}
				if (!isLoaded) {
					// epass2003 token for older MAC, till Version 10.11
					try {
						daConfigName = "pkcs11cfg-mac2";
						provider = configureSunPKCS11(
								DscTokenManager.class.getClassLoader().getResourceAsStream(daConfigName));
						isLoaded = true;
						logger.info("loaded value for epass2003 token for older MAC till Ver 10.11 " + isLoaded);
						logger.info(
								"config value for epass2003 token for older MAC till Ver 10.11 " + daConfigName);
					} catch (Exception e) {

					}
				}
				if (!isLoaded) {
					// new eMudhra token
					try {
						daConfigName = "pkcs11cfg-mac-eMudhra";
						provider = configureSunPKCS11(
								DscTokenManager.class.getClassLoader().getResourceAsStream(daConfigName));
						isLoaded = true;
						logger.info("loaded value for new eMudhra token" + isLoaded);
						logger.info("config value for new eMudhra token " + daConfigName);
					} catch (Exception e) {

				}
				}
				if (!isLoaded) {
					// ePass2003 token for MAC above Version 10.11 (CSP 1.0)
					try {
						daConfigName = "pkcs11cfg-mac5";
						provider = configureSunPKCS11(
								DscTokenManager.class.getClassLoader().getResourceAsStream(daConfigName));
						isLoaded = true;
						logger.info("loaded value for ePass2003 Token on MAC ver above 10.11 (CSP 1.0) "
								+ isLoaded);
						logger.info("config value for ePass2003 Token on MAC ver above 10.11 (CSP 1.0) "
								+ daConfigName);
					} catch (Exception e) {

					}
				}
				if (!isLoaded) {
					// Aladdin eMudhra token
					try {
						daConfigName = "pkcs11cfg-mac-aladdin";
						provider = configureSunPKCS11(
								DscTokenManager.class.getClassLoader().getResourceAsStream(daConfigName));
						isLoaded = true;
						logger.info("loaded value for Aladdin eMudhra " + isLoaded);
						logger.info("config value for Aladdin eMudhra " + daConfigName);
					} catch (Exception e) {

				}
				}
				if (!isLoaded) {
					// old Proxkey token
					try {
						daConfigName = "pkcs11cfg-mac6";
						provider = configureSunPKCS11(
								DscTokenManager.class.getClassLoader().getResourceAsStream(daConfigName));
						isLoaded = true;
						logger.info("loaded value for old Proxkey token " + isLoaded);
						logger.info("config value for old Proxkey token " + daConfigName);
					} catch (Exception e) {

				}
				}
				if (!isLoaded) {
					// ePass2003 token for MAC above Version 10.11 (CSP 2.0)
					try {
						daConfigName = "pkcs11cfg-mac7";
						provider = configureSunPKCS11(
								DscTokenManager.class.getClassLoader().getResourceAsStream(daConfigName));
						isLoaded = true;
						logger.info("loaded value for ePass2003 Token on MAC ver above 10.11 (CSP 2.0) "
								+ isLoaded);
						logger.info("config value for ePass2003 Token on MAC ver above 10.11 (CSP 2.0) "
								+ daConfigName);
					} catch (Exception e) {

					}
				}
				if (!isLoaded) {
					// new Proxkey token
					try {
						daConfigName = "pkcs11cfg-mac8";
						provider = configureSunPKCS11(DscTokenManager.class.getClassLoader()
								.getResourceAsStream("pkcs11cfg-mac8"));
						isLoaded = true;
						System.out.println("loaded value for new Proxkey token " + isLoaded);
						System.out.println("config value for new Proxkey token : " + daConfigName);
					} catch (Exception e) {

					}

				}
				if (!isLoaded) {
					// new bit4id token
					try {
						daConfigName = "pkcs11cfg-mac9";
						provider = configureSunPKCS11(DscTokenManager.class.getClassLoader()
								.getResourceAsStream("pkcs11cfg-mac9"));
						isLoaded = true;
						System.out.println("loaded value for new bit4id token " + isLoaded);
						System.out.println("config value for new bit4id token : " + daConfigName);
					} catch (Exception e) {

					}

				}
			}
		}
		// Reached on Mac too when every Mac configuration failed, but the Unix check keeps this
		// list to Unix hosts.
		if (!isLoaded) {
			if (OSValidator.isUnix()) {
				logger.info("OSValidator is Linux/Unix");
				try {
					provider = configureSunPKCS11(
							DscTokenManager.class.getClassLoader().getResourceAsStream(daConfigName));
					isLoaded = true;
					logger.info("loaded value for safesign token " + isLoaded);
					logger.info("config value for safesign token " + daConfigName);
				} catch (Exception e) {

				}

				if (!isLoaded) {
					try {
						daConfigName = "pkcs11cfg-unix";
						provider = configureSunPKCS11(
								DscTokenManager.class.getClassLoader().getResourceAsStream(daConfigName));
						isLoaded = true;
						logger.info("loaded value for gemalto token " + isLoaded);
						logger.info("config value for gemalto token " + daConfigName);
					} catch (Exception e) {

					}
				}

				if (!isLoaded) {
					try {
						daConfigName = "pkcs11cfg-unix-eMudhra";
						provider = configureSunPKCS11(
								DscTokenManager.class.getClassLoader().getResourceAsStream(daConfigName));
						isLoaded = true;
						logger.info("loaded value for new eMudhra token -UNIX " + isLoaded);
						logger.info("config value for new eMudhra token -UNIX " + daConfigName);
					} catch (Exception e) {

					}
				}

				if (!isLoaded) {
					try {

						daConfigName = "pkcs11cfg-unix-ePass2003";
						provider = configureSunPKCS11(
								DscTokenManager.class.getClassLoader().getResourceAsStream(daConfigName));
						isLoaded = true;
						logger.info("loaded value for ePass2003 token -UNIX " + isLoaded);
						logger.info("config value for ePass2003 token -UNIX " + daConfigName);
					} catch (Exception e) {

					}
				}

				if (!isLoaded) {
					try {
						daConfigName = "pkcs11cfg-unix-proxkey";
						provider = configureSunPKCS11(
								DscTokenManager.class.getClassLoader().getResourceAsStream(daConfigName));
						isLoaded = true;
						logger.info("loaded value for watchdata proxkey token -UNIX " + isLoaded);
						logger.info("config value for watchdata proxkey -UNIX " + daConfigName);
					} catch (Exception e) {

					}
				}

			}
		}
		// May be null, which callers turn into DSC-19.
		return provider;
	}

	// Builds a SunPKCS11 provider from an inline configuration holding the
	// given library path and token name.
	public static SunPKCS11 getProviderFromPath2(String defFilePath, String defTokenName) {
		logger.info("Inside getProviderFromPath(...)");	
		logger.info("Loading certificate from local machine configuration.");
		logger.debug("Default Token name : " + defTokenName);
		logger.debug("Default Token path : " + defFilePath);
		
		StringBuilder configBuffer = new StringBuilder();
		// Example: path "/usr/lib/libp11.so" and name "tokA" give "library = /usr/lib/libp11.so",
		// a newline, "name = tokA" and a newline, and a provider named "SunPKCS11-tokA".
		configBuffer.append("library = ").append(defFilePath ).append("\nname = ").append(defTokenName).append("\n");
		try {
			sunPkcs11 = (SunPKCS11) Security.getProvider("SunPKCS11").configure("--" + configBuffer);	
			logger.info("certificate loaded successfully from local machine configuration.");
		} catch (Exception ex) {
			logger.debug("Error while loading certificate from local machine configuration : " + ex.getMessage(), ex);
			// Callers treat a null result as no driver found for the path.
			sunPkcs11 = null;
		}	
		return sunPkcs11;
	}

	/**
	 * Walks every alias of the shared key store and keeps only entries fit for signing: a
	 * certificate with a private key, the digital-signature key usage, no server, client or
	 * code-signing extended usage, an http CRL distribution point and a chain longer than two.
	 * Skipped entries are logged, not reported. A null store makes the first call fail, which is
	 * reported as DSC-17 when the last PIN prompt was cancelled.
	 */
	public static List<DSCertificate> getAllCertificates2() throws DSCException {
		logger.info("inside getAllCertificates(...)");
		List<DSCertificate> dscList = new ArrayList<DSCertificate>();
		try {
			String cdp = null;
			// On the Windows store this makes aliases unique before they are read; on a PKCS#11
			// store it changes nothing.
			appendHashToAliases(keyStore);
			Enumeration<?> enumeration = keyStore.aliases();

			if (enumeration == null) {
				return dscList;
			} else {
				for (; enumeration.hasMoreElements();) {
					String alias = (String) enumeration.nextElement();
					X509Certificate certificate = (X509Certificate) keyStore
							.getCertificate(alias);
					logger.info("Reading the certificates for [" + alias + "]");
					if (certificate == null) {
						logger.info("No certificate found for [" + alias
								+ "]");
						continue;
					}
					logger.info("Certificate found for serial number ["
							+ certificate.getSerialNumber() + "]");
					PrivateKey privateKey = null;
					// A null password is passed; the key comes back as a handle the provider can
					// sign with after the token login done at load time.
					try {
						privateKey = (PrivateKey) keyStore.getKey(
								alias, null);
					} catch (UnrecoverableKeyException e) {
						e.printStackTrace();
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}
					CertPath certPath = null;
					// Entries without a key, such as CA certificates, are skipped.
					if (privateKey == null) {
						logger.info("The certificate found for ["
								+ alias
								+ "] does not have a private key or may have been unplugged presently.");
						continue;
					}
					// A failed path build is only logged, and the entry is kept with a null path.
					try {
						certPath = getCertPath(keyStore, alias);
					} catch (Exception e) {
						e.printStackTrace();
					}
					boolean keyUsage[] = certificate.getKeyUsage();
					if (keyUsage == null) {
						logger.info("Invalid or No Usage Type is found for ["
								+ alias + "].");
						continue;
					}
					// Index 0 of the key usage array is the digitalSignature bit, so only
					// certificates allowed to sign go further.
					if (keyUsage != null && keyUsage.length != 0
							&& keyUsage[0]) {
						String usageFlags = "";
						for (int k = 0; k < keyUsage.length; k++) {
							usageFlags = usageFlags + keyUsage[k] + ",";
						}
						try {
							// Read once and shared by the three checks, although the VPN check
							// reads the extension again itself.
							List<String> ekuList = DscTokenManager.getExtendedKeyUsage(certificate);
							if (DscTokenManager.isSslCertificate(certificate, ekuList)) {
								logger.info("The certificate found for ["
										+ alias
										+ "] with serial number ["
										+ certificate.getSerialNumber()
										+ "] is SSL certificate and it can not used for signing.");
								continue;
							} else if (DscTokenManager.isVpnCertificate(certificate, ekuList)) {
								logger.info("The certificate found for ["
										+ alias
										+ "] with serial number ["
										+ certificate.getSerialNumber()
										+ "] is VPN certificate and it can not used for signing.");
								continue;
							} else if (DscTokenManager.isCodeSigningCertificate(certificate, ekuList)) {
								logger.info("The certificate found for ["
										+ alias
										+ "] with serial number ["
										+ certificate.getSerialNumber()
										+ "] is Code Signing certificate and it can not used for signing.");
								continue;
							}
							
							// Reset for every alias, since the value is stored with each
							// certificate.
							cdp = "";
							List<String> cdpList = getCrlDistributionPoints(certificate);
							if (cdpList != null && cdpList.size() > 0) {
								Object[] cdps = cdpList.toArray();
								if (cdps != null) {
									// The last URI listed wins. A certificate with no CRL
									// distribution extension yields a list holding only "", so it
									// is skipped here.
									cdp = (String) cdps[cdps.length - 1];
									if (cdp == null || cdp.isEmpty()) {
										continue;
									}
								}
							}
							// Any URI not starting with "http", which also covers "https", marks
							// the certificate as not for signing.
							if (cdp.startsWith("http") || cdp.startsWith("https")) {
								
							} else {
								logger.info("Plugged-in certificate seems to be a VPN or another type of certificate which can not be used for signing purpose.");								
								continue;
							}
						} catch (Exception e) {
							logger.debug("Error occured in getCDP()", e);
							e.printStackTrace();
						}
						
						DSCertificate certifDetails = new DSCertificate(
								alias, certificate, certPath,
								privateKey, cdp);
						try {
							X509Certificate[] certChain = (X509Certificate[]) keyStore.getCertificateChain(alias);
							// A chain of three or more, such as end entity, intermediate and root,
							// is required; signXmlDocument applies the same minimum, and shorter
							// chains are skipped.
							if (certChain.length > 2) {
								certifDetails.setCertChain(certChain);
							} else {
								continue;
							}
						} catch (Exception e) {
							logger.debug("Error in retrieving the certificate chain", e);
							e.printStackTrace();
							throw new DSCException("DSC-24::Error in retrieving the certificate chain.", e);
						}
						
						dscList.add(certifDetails);
					} else {
						logger.info("The certificate found for ["
								+ alias
								+ "] is not for digital signing or no usage type defined.");						
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A null store caused by a cancelled prompt lands here, so the cancel is reported
			// instead of the raw error.
			if (userCancelled) {
				logger.debug("keystore not initialized", e);
				throw new DSCException("DSC-17::The action has been cancelled by the user.", e);
			} else {
				throw new DSCException(e);
			}
		}
		return dscList;
	}

	/*
	 * Makes the aliases of a Windows (MSCAPI) key store unique by appending
	 * the hash code of each entry's first certificate.
	 */

	private static void appendHashToAliases(KeyStore keystore)
			throws DSCException {
		// Reads the store's private SPI by reflection and acts only on the Windows MY store; any
		// reflection failure, such as a missing field, is wrapped in DSCException.
		try {
			Field f1 = keystore.getClass().getDeclaredField("keyStoreSpi");
			f1.setAccessible(true);
			KeyStoreSpi keyStoreSpi = (KeyStoreSpi) f1.get(keystore);
			if ("sun.security.mscapi.KeyStore$MY".equals(keyStoreSpi.getClass()
					.getName())) {
				// the private field 'entries' of the enclosing KeyStore class
				Field f2 = keyStoreSpi.getClass().getEnclosingClass()
						.getDeclaredField("entries");
				f2.setAccessible(true);

				@SuppressWarnings("unused")
				Object entriesValue = f2.get(keyStoreSpi);

				// The entries field has been either a map of entries or a plain collection, so
				// both shapes are handled the same way.
				if (f2.get(keyStoreSpi) instanceof HashMap) {
					HashMap<?, ?> entries = (HashMap<?, ?>) f2.get(keyStoreSpi);
					Iterator<?> itr = entries.entrySet().iterator();
					while (itr.hasNext()) {
						Entry<?, ?> entry = (Entry<?, ?>) itr.next();
						Object value = entry.getValue();
						// the 'certChain' field of the entry
						Field f3 = value.getClass().getDeclaredField(
								"certChain");
						f3.setAccessible(true);
						X509Certificate[] certChain = (X509Certificate[]) f3
								.get(value);
						// Example: alias "sign" whose first certificate hashes to 12345 becomes
						// "sign - 12345", so two entries with the same friendly name get distinct
						// aliases.
						String hashcode = Integer.toString(
								certChain[0].hashCode()).trim();
						// the 'alias' field of the entry
						Field f4 = value.getClass().getDeclaredField("alias");
						f4.setAccessible(true);
						String alias = (String) f4.get(value);
						// append the hash code to the alias
						String newAlias = alias + " - " + hashcode;
						// The suffix check keeps repeated calls from appending the hash a second
						// time.
						if (!alias.endsWith(" - " + hashcode)) {
							f4.set(value, newAlias);
						}
					}
				} else {
					Collection<?> entries = (Collection<?>) f2.get(keyStoreSpi);
					Iterator<?> itr = entries.iterator();
					while (itr.hasNext()) {
						Object value = itr.next();
						// the 'certChain' field of the entry
						Field f3 = value.getClass().getDeclaredField(
								"certChain");
						f3.setAccessible(true);
						X509Certificate[] certChain = (X509Certificate[]) f3
								.get(value);
						String hashcode = Integer.toString(
								certChain[0].hashCode()).trim();
						// the 'alias' field of the entry
						Field f4 = value.getClass().getDeclaredField("alias");
						f4.setAccessible(true);
						String alias = (String) f4.get(value);
						// append the hash code to the alias
						String newAlias = alias + " - " + hashcode;
						if (!alias.endsWith(" - " + hashcode)) {
							f4.set(value, newAlias);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DSCException(e);
		}
	}

	/**
	 * Builds an X.509 certificate path in chain order from the entry's chain; any failure is
	 * wrapped in DSCException.
	 */
	private static CertPath getCertPath(KeyStore keyStore, String alias)
			throws DSCException {
		CertPath certPath = null;
		try {
			Certificate[] chain = keyStore.getCertificateChain(alias);
			certPath = CertificateFactory.getInstance("X.509")
					.generateCertPath(Arrays.asList(chain));
		} catch (Exception e) {
			e.printStackTrace();
			throw new DSCException(e);
		}
		return certPath;
	}

	/**
	 * Tries the requested algorithm first and falls back to SHA1withRSA if it cannot be created,
	 * throwing only when both fail. No provider is named, so the JCA chooses one when the object
	 * is initialised with a key.
	 */
	public static Signature getSignature2(String signatureAlgorithm)
			throws DSCException {
		Signature signature = null;
		logger.debug("inside getSignature(...)");
		try {
			signature = Signature.getInstance(signatureAlgorithm);
			logger.info("Signature object is created with "
					+ signatureAlgorithm);
		} catch (Exception e) {
			logger.debug("Could not create signature with " + signatureAlgorithm, e);
			e.printStackTrace();
		}
		try {
			if (signature == null) {
				signature = Signature.getInstance(defaultSigAlgorithm);
				logger.info("Signature object is created with "
						+ defaultSigAlgorithm);
			}
		} catch (Exception e) {
			logger.debug("Could not create signature with " + defaultSigAlgorithm, e);
			e.printStackTrace();
			throw new DSCException(e);
		}
		return signature;
	}

	/**
	 * SignedObject serializes the byte array and signs the serialized form, so verification needs
	 * the same algorithm and the matching public key. On failure it retries once with the default
	 * algorithm; a SignatureException on the retry becomes DSC-25 and any other retry failure
	 * DSC-26.
	 */
	public static SignedObject signBytes(byte data[], PrivateKey privateKey,
			String signatureAlgorithm) throws DSCException {
		SignedObject signedObject = null;
		try {
			signedObject = new SignedObject(data, privateKey,
					getSignature2(signatureAlgorithm));
		} catch (Exception e) {
			logger.debug(e);
			if (signedObject != null) {
				return signedObject;
			} else {
				try {
					signedObject = new SignedObject(data, privateKey,
							getSignature2(defaultSigAlgorithm));
				} catch (InvalidKeyException 
						| SignatureException | IOException e1) {
					logger.debug(e);
					e1.printStackTrace();	
					if (e1 instanceof SignatureException) {						
						throw new DSCException("DSC-25::Either action was cancelled by the user or some internal error occured. " );
					} else if (e1 instanceof InvalidKeyException) {
						throw new DSCException("DSC-26::Signing failed due to interal application error.");
					} else {
						throw new DSCException("DSC-26::Signing failed due to interal application error.");
					}
				}
				
			}
			if (signedObject != null) {
				return signedObject;
			}
			if (e instanceof SignatureException) {				
				throw new DSCException("Either the action was cancelled by the user or some internal error occured. " );
			} else if (e instanceof InvalidKeyException) {
				throw new DSCException("DSC-26::Signing failed due to interal application error.");
			} else {
				throw new DSCException("DSC-26::Signing failed due to interal application error.");
			}
		}
		return signedObject;
	}

	/**
	 * The text is encoded as UTF-8 before signing; UTF-8 is a charset every Java platform must
	 * support.
	 */
	public static SignedObject signString(String s, PrivateKey privateKey,
			String signatureAlgorithm) throws DSCException {
		try {
			return signBytes(s.getBytes("UTF-8"), privateKey,
					signatureAlgorithm);
		} catch (UnsupportedEncodingException e) {
			logger.debug(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Signs with the key and signature algorithm carried by the certificate details.
	 */
	public static SignedObject signBytes(byte data[],
			DSCertificate certifDetails) throws DSCException {
		return signBytes(data, certifDetails.getPrivateKey(),
				certifDetails.getSigAlgName());
	}

	public static SignedObject signString(String s,
			DSCertificate certifDetails) throws DSCException {
		return signString(s, certifDetails.getPrivateKey(), certifDetails.getSigAlgName());
	}

	/**
	 * With flag false the object is returned unverified; with flag true it must verify against the
	 * certificate's public key or DSC-27 is raised.
	 */
	public static SignedObject signAndVerify(String s,
			DSCertificate certifDetails, boolean flag) throws DSCException {
		SignedObject signedObject = signString(s, certifDetails.getPrivateKey(),
				certifDetails.getSigAlgName());
		if (!flag
				|| (flag && verifySignature(signedObject,
						certifDetails.getPublicKey()))) {
			return signedObject;
		} else {
			throw new DSCException("DSC-27::Invalid signature/the object has not been signed.");
		}
	}

	/**
	 * The algorithm recorded in the signed object is looked up through getSignature2, so an
	 * unavailable one is replaced by SHA1withRSA for verification too.
	 */
	public static boolean verifySignature(SignedObject signedObject,
			PublicKey publicKey) throws DSCException {
		try {
			return signedObject.verify(publicKey,
					getSignature2(signedObject.getAlgorithm()));
		} catch (Exception e) {
			logger.debug(e);
			e.printStackTrace();
			throw new DSCException(e);
		}
	}

	/**
	 * Builds one row per list item from getter names, reflecting on the first item's class, with
	 * an optional leading 1-based row number. Returns null for a null or empty list or a null
	 * first item.
	 */
	public static String[][] toTable(List<?> list, String fieldNames[], boolean flag) {
		String table[][] = null;
		if (list != null && list.size() != 0 && list.get(0) != null) {
			// Example: two items, fields {"alias","serialNumber"} and flag true give a 2 x 3 table
			// whose first row is {"1", alias, serial}.
			table = new String[list.size()][fieldNames.length + (flag ? 1 : 0)];
			String fieldName;
			Map<String, Method> getters = new HashMap<String, Method>();
			for (int i = 0; i < fieldNames.length; i++) {
				fieldName = fieldNames[i];
				try {
					// Getter name is "get" plus the field with its first letter upper-cased, so
					// "serialNumber" maps to getSerialNumber.
					getters.put(fieldName, list.get(0).getClass()
							.getMethod(
									"get" + fieldName.substring(0, 1).toUpperCase()
											+ fieldName.substring(1)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			for (int row = 0; row < list.size(); row++) {
				Object item = list.get(row);
				int column = 0;
				if (flag) {
					table[row][column] = String.valueOf(row + 1);
					column++;
				}
				for (int k = 0; k < fieldNames.length; k++) {
					String name = fieldNames[k];
					try {
						// A missing getter or null value is caught and leaves that cell null.
						table[row][column] = getters.get(name).invoke(item,
								new Object[0]).toString();
					} catch (Exception e) {
						e.printStackTrace();
					}
					column++;
				}

			}

		}
		return table;
	}

	/**
	 * Returns the first item whose getter value has the same string form as value, or null when
	 * the input is empty, the getter is missing or nothing matches. Comparing string forms lets a
	 * BigInteger 255 match a getter returning 255 of another numeric type.
	 */
	public static Object findByProperty(List<?> list, String propertyName, Object value) {
		if (list == null || list.size() == 0 || list.get(0) == null
				|| propertyName == null || value == null) {
			return null;
		} else {
			Object match = null;
			Method method = null;
			try {
				method = list
						.get(0)
						.getClass()
						.getMethod(
								"get" + propertyName.substring(0, 1).toUpperCase()
										+ propertyName.substring(1));
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			if (method == null) {
				return null;
			}
			for (Iterator<?> iterator = list.iterator(); iterator.hasNext();) {
				Object item = iterator.next();
				try {
					if (String.valueOf(method.invoke(item, new Object[0]))
							.equals(String.valueOf(value))) {
						match = item;
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return match;
		}

	}

	/**
	 * Rebuilds the filtered certificate list on every call and matches it by serial number.
	 */
	public static DSCertificate findCertificateBySerial(
			BigInteger serialNumber) throws DSCException {
		logger.info("initializing certificates....");
		return (DSCertificate) findByProperty(getAllCertificates2(),
				"serialNumber", serialNumber);
	}

	/**
	 * Delegates to appendHashToAliasesChecked, which rewrites Windows store aliases the same way
	 * appendHashToAliases does.
	 */
	public static DSCertificate findCertificateInStore(
			KeyStore mkeystore, BigInteger value)
			throws DSCException {
		return appendHashToAliasesChecked(mkeystore, value);
	}

	private static DSCertificate appendHashToAliasesChecked(
			KeyStore keystore, BigInteger bigInteger) throws DSCException {
		try {
			Field f1 = keystore.getClass().getDeclaredField("keyStoreSpi");
			f1.setAccessible(true);
			KeyStoreSpi keyStoreSpi = (KeyStoreSpi) f1.get(keystore);
			if ("sun.security.mscapi.KeyStore$MY".equals(keyStoreSpi.getClass()
					.getName())) {
				// the private field 'entries' of the enclosing KeyStore class
				Field f2 = keyStoreSpi.getClass().getEnclosingClass()
						.getDeclaredField("entries");
				f2.setAccessible(true);

				@SuppressWarnings("unused")
				String alias = null;
				@SuppressWarnings("unused")
				Object entry = f2.get(keyStoreSpi);
				    Collection<?> entries = (Collection<?>) f2.get(keyStoreSpi);
					Iterator<?> itr = entries.iterator();
					while (itr.hasNext()) {
						Object value = itr.next();
						// the 'certChain' field of the entry
						Field f3 = value.getClass().getDeclaredField(
								"certChain");
						f3.setAccessible(true);

						@SuppressWarnings("unused")
						BigInteger certSerial = null;
						X509Certificate[] certChainCopy = null;
						X509Certificate[] certChain = (X509Certificate[]) f3
								.get(value);
						certChainCopy = certChain;
						if (certChainCopy.length != 0) {
							certSerial = certChainCopy[0].getSerialNumber();
						}

						String hashcode = Integer.toString(
								certChain[0].hashCode()).trim();
						// the 'alias' field of the entry
						Field f4 = value.getClass().getDeclaredField("alias");
						f4.setAccessible(true);
						alias = (String) f4.get(value);
						// append the hash code to the alias
						String newAlias = alias + " - " + hashcode;
						if (!alias.endsWith(" - " + hashcode)) {
							f4.set(value, newAlias);
						}
					}
				}
		  return null;
		  } catch (Exception e) {
			logger.debug(e);
			e.printStackTrace();
			 throw new DSCException(e);
		}
	}

	/**
	 * Rebuilds the filtered certificate list and matches the alias as it stands, including any
	 * hash suffix added on Windows.
	 */
	public static DSCertificate findCertificateByAlias(String alias)
			throws DSCException {
		return (DSCertificate) findByProperty(getAllCertificates2(),
				"alias", alias);
	}

	/**
	 * Signs the current time in milliseconds as text and verifies it with the given public key, so
	 * a true result means the two keys match. Errors are rethrown with the original message.
	 */
	public static boolean testSignatureRoundTrip(String signatureAlgorithm, PrivateKey privateKey,
			PublicKey publicKey) throws DSCException {
		String timestamp = String.valueOf((new Date()).getTime());
		try {
			return verifySignature(signString(timestamp, privateKey, signatureAlgorithm), publicKey);
		} catch (DSCException e) {
			e.printStackTrace();
			throw new DSCException(e.getMessage());
		}

	}

	/**
	 * Returns the URI names from the full names of every CRL distribution point, in certificate
	 * order. A certificate without the extension gives a one-element list holding "", and a null
	 * certificate gives null.
	 */
	public static List<String> getCrlDistributionPoints(X509Certificate cert)
			throws Exception {
		List<String> crlUrls = null;
		if (cert != null) {
			byte[] crldpExt = cert.getExtensionValue(X509Extensions.CRLDistributionPoints.getId());
			if (crldpExt == null) {
				crlUrls = new ArrayList<String>();
				crlUrls.add("");
				return crlUrls;
			}
			// getExtensionValue returns the extension wrapped in a DER OCTET STRING, so it is
			// unwrapped before the distribution point structure is parsed.
			DEROctetString oct = (DEROctetString) (new ASN1InputStream(
					new ByteArrayInputStream(crldpExt)).readObject());
			byte[] octets = oct.getOctets();
			CRLDistPoint distPoint = CRLDistPoint
					.getInstance(new ASN1InputStream(new ByteArrayInputStream(
							octets)).readObject());
			crlUrls = new ArrayList<String>();
			DistributionPoint[] distributionPoints = distPoint.getDistributionPoints();
			for (DistributionPoint dp : distributionPoints) {
				System.out.println(dp.toString());
				DistributionPointName dpn = dp.getDistributionPoint();
				// Look for URIs in fullName
				if (dpn != null) {
					// Relative names and non-URI general names are ignored.
					if (dpn.getType() == DistributionPointName.FULL_NAME) {
						GeneralName[] genNames = GeneralNames.getInstance(
								dpn.getName()).getNames();
						// Look for an URI
						for (int j = 0; j < genNames.length; j++) {
							if (genNames[j].getTagNo() == GeneralName.uniformResourceIdentifier) {
								String tempURI = DERIA5String.getInstance(genNames[j]
										.getName()).getString();
								crlUrls.add(tempURI);
							}
						}
					}

				}
			}
		}
		return crlUrls;

	}

	/**
	 * Parses the bytes as XML and adds an enveloped XML Signature over the whole document, placed
	 * as the last child of the root element. It uses SHA-256 digests, inclusive canonicalisation
	 * and RSA with SHA-256, so the private key must be an RSA key. The serialized signed document
	 * is returned.
	 */
	public static SignedContent signXmlDocument(byte[] content,
			DSCertificate certifDetails) throws DSCException {
		InputStream inputStream = null;
		XMLSignature xmlSignature = null;
		SignedContent signedContent = null;
		try {

			inputStream = new ByteArrayInputStream(content);
			XMLSignatureFactory signatureFactory = XMLSignatureFactory
					.getInstance("DOM");
			// The empty URI refers to the whole document, and the enveloped transform leaves the
			// signature element out of its own digest.
			Reference ref = signatureFactory.newReference("",signatureFactory.newDigestMethod("http://www.w3.org/2001/04/xmlenc#sha256",null),
							Collections.singletonList(signatureFactory.newTransform("http://www.w3.org/2000/09/xmldsig#enveloped-signature",(TransformParameterSpec) null)),null, null);
			SignedInfo signedInfo = signatureFactory.newSignedInfo(signatureFactory
							.newCanonicalizationMethod("http://www.w3.org/TR/2001/REC-xml-c14n-20010315",(C14NMethodParameterSpec) null),
							signatureFactory.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256",null),
							Collections.singletonList(ref));
			if (certifDetails == null)
				throw new DSCException(
						"DSC-29::Signing failed. Please check if the Digital token has been inserted properly in the system.");

			PrivateKey privatekeyFromCert = certifDetails.getPrivateKey();
			X509Certificate[] certChain = certifDetails.getCertChain();
			// Same three-certificate minimum used by getAllCertificates2.
			if (certChain == null || certChain.length < 3)
				throw new DSCException(
						"DSC-28::Signing failed due to the certficate chain not found in the system. Please contact the administrator.");
			KeyInfoFactory keyInfoFactory = signatureFactory.getKeyInfoFactory();
			// KeyInfo carries the subject name and the signing certificate only, not the rest of
			// the chain.
			List<Object> x509Content = new ArrayList<Object>();
			x509Content.add(certifDetails.getCertificate().getSubjectX500Principal().getName());
			x509Content.add(certifDetails.getCertificate());
			KeyInfo keyInfo = keyInfoFactory.newKeyInfo(Collections.singletonList(keyInfoFactory.newX509Data(x509Content)));

			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// Namespace awareness is needed for the XML Signature API to handle the DOM correctly.
			builderFactory.setNamespaceAware(true);
			// external entities and external DTDs are not resolved
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = builderFactory.newDocumentBuilder().parse(new InputSource(inputStream));
			// Signature is appended under the document's root element using the token's private
			// key.
			DOMSignContext signContext = new DOMSignContext(privatekeyFromCert, doc.getDocumentElement());		
			xmlSignature = signatureFactory.newXMLSignature(signedInfo, keyInfo);
			xmlSignature.sign(signContext);			
			// An identity transformer serializes the signed DOM back to bytes.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			OutputStream os = new ByteArrayOutputStream();
			transformer.transform(new DOMSource(doc), new StreamResult(os));
			signedContent = new SignedContent(((ByteArrayOutputStream) os).toByteArray(), null, null);
		} catch (Exception e) {
			logger.debug(e);
			e.printStackTrace();
			// A message beginning "The action was cancelled" becomes DSC-17; every other failure
			// becomes DSC-30.
			if (e.getMessage().startsWith("The action was cancelled")) {
				throw new DSCException("DSC-17::The action was cancelled by the user.");
			}
			throw new DSCException(
					"DSC-30::Signing failed due to unexpected internal application error while signing the document.");
		}
		return signedContent;
	}

	/**
	 * Gives a handler that fills the first PasswordCallback with the PIN entered by the user;
	 * reloadKeyStore passes it to the provider login.
	 */
	public static CallbackHandler createPinCallbackHandler() {

		return new CallbackHandler() {
			@Override
			public void handle(Callback[] cbs) throws IOException, UnsupportedCallbackException {
				for (Callback cb : cbs) {
					if (!(cb instanceof PasswordCallback)) {
						continue;
					}
					NewPasswordWindow npwd = new NewPasswordWindow();
					npwd.run();
					char[] passArr = npwd.getSmartCardPINCode().toCharArray();
					((PasswordCallback) cb).setPassword(passArr);
					break;
				}

			}
		};
	}
	
	/**
	 * True only when the key may sign digitally and the extended key usages include server
	 * authentication.
	 */
	private static boolean isSslCertificate(X509Certificate x509Certificate, List<String> lstEku ) {
		boolean isSsl = false;
		if (x509Certificate.getKeyUsage()[EnumDSCUsage.digitalSignature.ordinal()]) {
			if (lstEku != null && lstEku.size() > 0) {
				isSsl = lstEku.contains("1.3.6.1.5.5.7.3.1"); // KeyPurposeId.id_kp_serverAuth
			}
		}
		return isSsl;
	}
	
	/**
	 * Checks the key-encipherment bit and then reads the extended key usages again from the
	 * certificate, ignoring the list passed in.
	 */
	private static boolean isVpnCertificate(X509Certificate x509Certificate, List<String> lstEku) throws CertificateParsingException {
		boolean isVpn = false;
		if (x509Certificate.getKeyUsage()[EnumDSCUsage.keyEncipherment.ordinal()]) {
			lstEku = x509Certificate.getExtendedKeyUsage();
			if (lstEku != null && lstEku.size() > 0) {
				isVpn = lstEku.contains("1.3.6.1.5.5.7.3.2"); // KeyPurposeId.id_kp_clientAuth
			}
		}
		return isVpn;
	}
	
	/**
	 * True only when the key may sign digitally and the extended key usages include code signing.
	 */
	private static boolean isCodeSigningCertificate(X509Certificate x509Certificate, List<String> lstEku ) {
		boolean isCodeSigningCertificate = false;
		if (x509Certificate.getKeyUsage()[EnumDSCUsage.digitalSignature.ordinal()]) {			
			if (lstEku != null && lstEku.size() > 0) {
				isCodeSigningCertificate = lstEku.contains("1.3.6.1.5.5.7.3.3"); // KeyPurposeId.id_kp_codeSigning
			}
		}
		return isCodeSigningCertificate;
	}

	/**
	 * Returns null when the certificate has no extended key usage extension, which the three
	 * checks treat as not matching.
	 */
	private static List<String> getExtendedKeyUsage(X509Certificate certificate) throws CertificateParsingException {
		return certificate.getExtendedKeyUsage();
	}
}
