/*
 * Finds, filters and uses digital-signature certificates held either in the Windows certificate
 * store or on a PKCS#11 token, and signs data or XML with their private keys. A call to
 * initKeyStore or getKeyStore builds a provider and a loaded KeyStore and stores them in static
 * fields. getAllCertificates, findBySerialNumber and findByAlias then read that shared KeyStore,
 * so one of the init calls must come first. Each certificate must pass key-usage,
 * extended-key-usage, CRL-distribution-point and PKIX chain checks to be listed. The resulting
 * DSCertificate objects feed the sign and signXml methods. A shared actionCancelled flag is set by
 * every PIN prompt and read by the error handlers, which use it to tell a cancelled prompt apart
 * from other failures.
 */
package in.gov.selteza.dsc.util;

import com.sun.crypto.provider.SunJCE;

import in.gov.selteza.dsc.constants.DscConstants;
import in.gov.selteza.dsc.exception.CDPException;
import in.gov.selteza.dsc.exception.CertificateChainNotFoundException;
import in.gov.selteza.dsc.exception.CryptoDeviceException;
import in.gov.selteza.dsc.exception.DSCAppException;
import in.gov.selteza.dsc.exception.InvalidPasswordException;
import in.gov.selteza.dsc.exception.InvalidSignatureException;
import in.gov.selteza.dsc.exception.LibraryConfigurationException;
import in.gov.selteza.dsc.exception.SigningInterruptedException;
import in.gov.selteza.dsc.model.DSCertificate;
import in.gov.selteza.dsc.model.SignedContent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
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
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import sun.security.pkcs11.SunPKCS11;

/**
 * Every field is static, so every instance of this Spring component, and every static caller, sees
 * the same keystore, provider and cancel flag; the instance methods only read or replace that
 * shared state.
 */
@Component
public class DSCUtil {

  /**
   * The shared keystore that getAllCertificates and the findBy lookups read; it stays null until
   * an initKeyStore call succeeds and goes back to null after destroyKeyStore, and reading it
   * while null ends up as DSCAppException from getAllCertificates.
   */
  private static  KeyStore keyStore = null;
  /**
   * Fallback algorithm used by getSignature when the requested algorithm cannot be instantiated,
   * and by sign for its retry.
   */
  private static String DEFAULT_ALGORITHM = "SHA1withRSA";
  private static final Logger logger = LogManager.getLogger(DSCUtil.class);
  /**
   * Provider behind the current PKCS#11 keystore; it is written by setProvider inside getKeyStore
   * and read by initKeyStore to decide whether the token has changed.
   */
  public static Provider provider;
  /**
   * Set by each PIN dialog callback to the negation of the dialog's mResult and never reset
   * elsewhere, so it keeps the outcome of the most recent prompt until the next one runs.
   */
  private static boolean actionCancelled = false;
  /**
   * Singleton captured once when the class loads; initKeyStore reads the configured default token
   * from it.
   */
  private static FileOperation fileOperation = FileOperation.getInstance();
  
  /**
   * Holds the provider most recently built by getProviderFromPath; each call replaces it.
   */
  public static SunPKCS11 libraryProvider=null;

  @Autowired
  private static MessageSource messageSource;
  
  static {
    // Runs once when the class is first loaded, so the headless property is already false by the
    // time the PIN dialog is created, as long as AWT has not read it earlier.
    System.setProperty("java.awt.headless","false");
  }

  /**
   * Reads the static provider, so every instance returns the same value.
   */
  public Provider getProvider() {
    return provider;
  }

  /**
   * Writes the static field, so it changes the provider seen by all instances, including the one
   * initKeyStore checks.
   */
  public void setProvider(Provider provider) {
    DSCUtil.provider = provider;
  }

  /**
   * A non-blank argument goes to SunPKCS11.configure, which takes a configuration file name or
   * inline text prefixed with "--"; null or blank yields a new SunJCE instance instead. The
   * provider returned is not registered with Security here.
   */
  public static Provider getSecurityProvider(String provider) {
    Provider p = null;
    if (provider != null && !"".equals(provider.trim())) {
      p = Security.getProvider("SunPKCS11").configure(provider);
    } else {
      p = new SunJCE();
    }
    return p;
  }



  /**
   * Passes null, so the result is always a fresh SunJCE provider.
   */
  public static Provider getSecurityProvider() {
    return  getSecurityProvider(null);
  }

  // SunPKCS11 takes its configuration as a file name, or as "--" followed by the text.
  private static Provider configureSunPKCS11(InputStream config) throws IOException {
    // The stream is read to the end and decoded with the platform charset; a null stream from a
    // missing classpath resource throws NullPointerException, which getProviderFromConfig catches
    // so that it moves on to its next candidate file.
    return Security.getProvider("SunPKCS11").configure("--" + new String(config.readAllBytes()));
  }



  /**
   * Holds no state of its own; everything the methods use is static.
   */
  public DSCUtil() {

  }

  /**
   * On Windows the certificate store is reopened on every call. Elsewhere the keystore is rebuilt
   * when none exists or when the provider name no longer contains the default token's name;
   * otherwise only a fresh login is done. SunPKCS11 names its provider "SunPKCS11-" plus the
   * configured name, so a token named "tok" gives "SunPKCS11-tok", and the keystore is reused
   * while "tok" stays the default token.
   */
  public void initKeyStore() throws InvalidPasswordException, CryptoDeviceException, LibraryConfigurationException, DSCAppException, SigningInterruptedException {
      if (OSValidator.isWindows()) {
          keyStore = getKeyStore();            
       
      }else{
          // The default token is read on each call, so a change to the configured token is noticed
          // on the next init.
          TokenProp currentToken = fileOperation.getDefaultToken();
          // With no provider yet, the name is empty, and Security.removeProvider does nothing for
          // a name that is not installed.
          String providerName = provider != null ? provider.getName() : "";
          if(keyStore == null) {
              Security.removeProvider(providerName);
              keyStore = getKeyStore();
          }else if(!providerName.contains(currentToken.getTokenName())) {
              // The old provider is removed before getKeyStore registers the new one;
              // Security.addProvider ignores a provider whose name is already installed.
              Security.removeProvider(providerName);
              keyStore = getKeyStore();
          }else {
              // Logs in again on the existing provider session so the user is asked for the PIN
              // through the same dialog; this assumes the stored provider is a SunPKCS11 instance.
              try {
                ((SunPKCS11) provider).login(null, callbackhandler());
              } catch (LoginException e) {   
                e.printStackTrace();
                // The callback has already recorded whether the dialog was cancelled, so a cancel
                // is reported as an interruption and any other login failure as a wrong PIN.
                if (actionCancelled) {
                  throw new SigningInterruptedException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-04.msg"), e);
                }
                throw new InvalidPasswordException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-10.msg"));
              }
          }
      }
  }
  
    
    /*initKeyStore for the token added from application*/
    public void initKeyStore(String tokenName, String tokenPath) throws InvalidPasswordException, CryptoDeviceException, LibraryConfigurationException, DSCAppException, SigningInterruptedException {
        // Unlike the no-argument variant, the current keystore is always replaced and the previous
        // provider is not removed first.
        keyStore = getKeyStore(tokenName,tokenPath);
    }
    
 

    /**
     * Clears only the keystore reference; the provider stays registered, and the next non-Windows
     * initKeyStore rebuilds the keystore because it finds keyStore null.
     */
    public static void destroyKeyStore() {
    keyStore = null;
  }


  /**
   * Returns an unloaded KeyStore, and callers must call load before reading entries. A null or
   * blank type falls back to KeyStore.getDefaultType(), and a null provider uses normal provider
   * lookup.
   */
  public static KeyStore getKeyStore(String type, Provider p) throws DSCAppException {
    KeyStore ks = null;
    if (type == null || "".equals(type.trim())) {
      type = KeyStore.getDefaultType();
    }
    try {
      if (p == null) {
        ks = KeyStore.getInstance(type);
      } else {
        ks = KeyStore.getInstance(type, p);
      }
      return ks;
    } catch (KeyStoreException e) {
      e.printStackTrace();
      throw new DSCAppException(e);
    }
  }

 

  /**
   * On Windows it opens the user's personal store through SunMSCAPI. Elsewhere it picks an
   * OS-specific configuration name and builds the provider from the default token's library path
   * when that path validates, or from bundled configuration files otherwise. The provider is then
   * registered and the PKCS#11 keystore is loaded, asking for the PIN through a dialog. Every
   * failure is turned into one of the declared exception types.
   */
  public KeyStore getKeyStore() throws InvalidPasswordException, CryptoDeviceException, LibraryConfigurationException, DSCAppException, SigningInterruptedException {
    logger.debug("Inside getKeyStore(..)");

    KeyStore ks = null;
    char pk11pwd[] = null;
    Provider p = null;

    try {
          if (OSValidator.isWindows()) {
        logger.debug("OSValidator is windows");
        ks = KeyStore.getInstance("Windows-MY", "SunMSCAPI");
        // The MSCAPI store needs no stream and no password; null for both is how it is opened.
        ks.load(null, null);        
      } else {
        logger.debug("OSValidator is any other except windows");
        // isUnix is checked first, so "pkcs11cfg" wins wherever both checks would be true;
        // getProviderFromConfig also uses this name to decide which fallback files to try.
        String config = OSValidator.isUnix() ? "pkcs11cfg" :
                OSValidator.isMac() ? "pkcs11cfg-mac1" : null;
        if (config == null) {
          // Thrown inside the try, so the catch below receives it and, unless its message matches
          // one of the strings tested there, rethrows it wrapped in DSCAppException.
          throw new LibraryConfigurationException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-06.msg"));
        }        
        FileOperation fo=FileOperation.getInstance();
        TokenProp selectedToken = fo.getDefaultToken();
        // A null path is replaced with an empty string only for the validation call; the provider
        // is built from the original value.
        String tokenPath = selectedToken.getTokenPath() != null ? selectedToken.getTokenPath() : "";
        if(fo.validateTokenPath(tokenPath)) {
                logger.info("Reading token path from local machine configuration.");
                p = DSCUtil.getProviderFromPath(selectedToken.getTokenPath(),selectedToken.getTokenName()); 
            }else {
                logger.info("Loading certificate from server configuration.");
                p = getProviderFromConfig(config);
            }        
        // Set before the null check, so a failed configuration also clears the shared provider.
        setProvider(p);
        if (p == null) {
          throw new LibraryConfigurationException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-08.msg"));
        }
        Security.addProvider(p);
        // The keystore is bound to the provider object itself, which works whether or not the
        // earlier addProvider actually registered it.
        ks = KeyStore.getInstance("PKCS11", getProvider());
        // SunPKCS11 calls this handler when it needs the token PIN during load. Only the first
        // PasswordCallback is answered, and any other callback types in the array are left
        // unhandled.
        ks.load(new KeyStore.LoadStoreParameter() {
          public KeyStore.ProtectionParameter getProtectionParameter() {
            return new KeyStore.CallbackHandlerProtection(new CallbackHandler() {
              public void handle(Callback[] callbacks)
                      throws IOException, UnsupportedCallbackException {
                for (Callback c : callbacks) {
                  if (c instanceof PasswordCallback) {
                    NewPasswordWindow pkcs11Dialog = new NewPasswordWindow ();
                    pkcs11Dialog.run();
                    // Recorded before the PIN is read so that the catch block below can tell a
                    // cancelled dialog from a wrong PIN.
                    actionCancelled = !pkcs11Dialog.mResult;
                    // In this variant the PIN is read and passed on whether or not the dialog
                    // reported success.
                    String pinCode = pkcs11Dialog.getSmartCardPINCode();
                    char pk11pwd[] = pinCode.toCharArray();
                    ((PasswordCallback) c).setPassword(pk11pwd);
                    return;
                  }
                }
              }
            });
          }
        });
      }
    } catch (Exception e) {
      // Mapping by message and cause: "PKCS11 not found" becomes CryptoDeviceException. An
      // IOException "load failed" becomes SigningInterruptedException after a cancel,
      // InvalidPasswordException when the cause is FailedLoginException, CryptoDeviceException for
      // any other LoginException cause, and InvalidPasswordException otherwise. Every remaining
      // exception is wrapped in DSCAppException.
      e.printStackTrace();
      ks = null;
      if (e.getMessage().equals("PKCS11 not found")) {
        logger.debug(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-09.msg"), e);
        throw new CryptoDeviceException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-09.msg"));
      }
      if (e.getMessage().equals("load failed") && e instanceof IOException) {
        if (actionCancelled) {
          logger.debug(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-04.msg"), e);
          throw new SigningInterruptedException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-04.msg"), e);
        } else if (e.getCause() instanceof LoginException) {
          if (e.getCause() instanceof FailedLoginException) {
            logger.debug(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-10.msg"), e);
            throw new InvalidPasswordException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-10.msg"));
          } else {
            logger.debug(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-09.msg"), e);
            throw new CryptoDeviceException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-09.msg"));
          }
        } else {
          logger.debug(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-10.msg"), e);
          throw new InvalidPasswordException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-10.msg"));
        }
      } else {
        logger.debug(e);
        throw new DSCAppException(e);
      }
    }
    return ks;
  }
  
  
  
    /**
     * Follows the same flow as getKeyStore but skips the Windows branch and the default token: the
     * provider is always built from the given library path and token name. The OS-specific
     * configuration name is only used to require Unix or macOS.
     */
    public KeyStore getKeyStore(String tokenName, String tokenPath) throws InvalidPasswordException, CryptoDeviceException, LibraryConfigurationException, DSCAppException, SigningInterruptedException {
        logger.debug("Inside getKeyStore(..) for addNewToken");

        KeyStore ks = null;
        char pk11pwd[] = null;
        Provider p = null;

        try {
                // The value is never used as a file here; a null result only marks an unsupported
                // OS.
                String config = OSValidator.isUnix() ? "pkcs11cfg" :
                        OSValidator.isMac() ? "pkcs11cfg-mac1" : null;
                if (config == null) {
                  throw new LibraryConfigurationException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-06.msg"));
                }
                logger.info("Reading token path from local machine configuration.");
                p = DSCUtil.getProviderFromPath(tokenPath, tokenName);
                setProvider(p);
                if (p == null) {
                  throw new LibraryConfigurationException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-08.msg"));
                }
                Security.addProvider(p);
                ks = KeyStore.getInstance("PKCS11", getProvider());
                
                ks.load(new KeyStore.LoadStoreParameter() {
                  public KeyStore.ProtectionParameter getProtectionParameter() {
                    return new KeyStore.CallbackHandlerProtection(new CallbackHandler() {
                      public void handle(Callback[] callbacks)
                              throws IOException, UnsupportedCallbackException {
                        for (Callback c : callbacks) {
                          if (c instanceof PasswordCallback) {
                            NewPasswordWindow pkcs11Dialog = new NewPasswordWindow ();
                            pkcs11Dialog.run();
                            // When the dialog is cancelled no password is set, so the load fails
                            // and the catch below reports SigningInterruptedException because the
                            // flag is true.
                            actionCancelled = !pkcs11Dialog.mResult;
                            if (!actionCancelled) {
                              String pinCode = pkcs11Dialog.getSmartCardPINCode();
                              char pk11pwd[] = pinCode.toCharArray();
                              ((PasswordCallback) c).setPassword(pk11pwd);
                            }
                            return;
                          }
                        }
                      }
                    });
                  }
                });
       
        } catch (Exception e) {
          // Uses the same mapping as getKeyStore, with shorter log messages.
          e.printStackTrace();
          ks = null;
          
          if (e.getMessage().equals("PKCS11 not found")) {
            throw new CryptoDeviceException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-09.msg"));
          }
          if (e.getMessage().equals("load failed") && e instanceof IOException) {
            if (actionCancelled) {
              logger.debug("Password windows has been cancelled by user.");
              throw new SigningInterruptedException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-04.msg"),e);
            } else if (e.getCause() instanceof LoginException) {
              if (e.getCause() instanceof FailedLoginException) {
                logger.debug("Incorrect password provided by user.");
                throw new InvalidPasswordException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-10.msg"));
              } else {
                throw new CryptoDeviceException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-09.msg"));
              }
            } else {
              logger.debug("Incorrect password provided by user.");
              throw new InvalidPasswordException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-10.msg"));
            }
          } else {
            throw new DSCAppException(e);
          }
        }
        return ks;
  }


  /**
   * Tries the name as a file path, then relative to the working directory. If both fail, it tries
   * an ordered list of bundled classpath resources, one list for macOS and one for Unix/Linux. The
   * first configuration that does not throw is kept. Every exception is swallowed, so a null
   * return means that all attempts failed.
   */
  public static Provider getProviderFromConfig(String config) throws NoSuchAlgorithmException,
          KeyStoreException, NoSuchProviderException {
    logger.debug("inside getProviderFromConfig(..)");
    Provider p = null;
    boolean loaded = false;
    try {
      // With a plain name, SunPKCS11 reads the configuration from a file of that name.
      p = Security.getProvider("SunPKCS11").configure(config);
      loaded = true;
    } catch (Exception ex) {
      loaded = false;
    }

    if (!loaded) {
      try {
        // Same file name resolved against the current working directory.
        p = Security.getProvider("SunPKCS11").configure("./" + config);
        loaded = true;
      } catch (Exception ex) {
        loaded = false;
      }
    }

    // Each nested catch moves to the next resource in a fixed order, so the order decides which
    // configuration is used when several would load. The first resource tried is the name passed
    // in, which from getKeyStore is "pkcs11cfg-mac1".
    if (!loaded && OSValidator.isMac()) {
    	logger.info("OSValidator is MAC");
      try {
        p = configureSunPKCS11(DSCUtil.class.getClassLoader().getResourceAsStream
                (config));
        loaded = true;
        logger.info("loaded value for the gemalto token " + loaded);        
        logger.info("config value for the gemalto token " + config );
      } catch (Exception ex1) {
        try {
          String configFile = "pkcs11cfg-mac";
          p = configureSunPKCS11(DSCUtil.class.getClassLoader().getResourceAsStream(configFile));         
          loaded = true;
          logger.info("loaded value for new safesign token " + loaded);
          logger.info("config value for new safesign token " + configFile);
        } catch (Exception ex2) {
          try {
            String configFile = "pkcs11cfg-mac2";
            p = configureSunPKCS11(DSCUtil.class.getClassLoader().getResourceAsStream(configFile));
            loaded = true;
            logger.info("loaded value for epass2003 token for older MAC till Ver 10.11 "+loaded);        
            logger.info("config value for epass2003 token for older MAC till Ver 10.11 "+configFile);          
          } catch (Exception ex3) {
            try {
              String configFile = "pkcs11cfg-mac-eMudhra";
              p = configureSunPKCS11(DSCUtil.class.getClassLoader().getResourceAsStream(configFile));
              loaded = true;
              logger.info("loaded value for new eMudhra token" + loaded);
              logger.info("config value for new eMudhra token " + configFile);
            } catch (Exception ex4) {
              try{
                String configFile = "pkcs11cfg-mac5";
                p = configureSunPKCS11(DSCUtil.class.getClassLoader().getResourceAsStream(configFile));
                loaded = true;                
                logger.info("loaded value for ePass2003 Token on MAC ver above 10.11 (CSP 1.0) "+loaded);        
                logger.info("config value for ePass2003 Token on MAC ver above 10.11 (CSP 1.0) "+configFile);          
              } catch (Exception ex5) {
                try{
                  String configFile = "pkcs11cfg-mac-aladdin";
                  p = configureSunPKCS11(DSCUtil.class.getClassLoader().getResourceAsStream(configFile));
                  loaded = true;                
                  logger.info("loaded value for Aladdin eMudhra "+loaded);                  
                  logger.info("config value for Aladdin eMudhra "+configFile );                 
                } catch (Exception ex6){
                  try{
                    String configFile = "pkcs11cfg-mac6";
                    p = configureSunPKCS11(DSCUtil.class.getClassLoader().getResourceAsStream(configFile));
                    loaded = true;    
                    logger.info("loaded value for old Proxkey token "+loaded );                  
                    logger.info("config value for old Proxkey token "+configFile );                 
                  } catch (Exception ex7){
                    try{
                      String configFile = "pkcs11cfg-mac7";
                      p = configureSunPKCS11(DSCUtil.class.getClassLoader().getResourceAsStream(configFile));
                      loaded = true;                
                      logger.info("loaded value for ePass2003 Token on MAC ver above 10.11 (CSP 2.0) "+loaded);        
                      logger.info("config value for ePass2003 Token on MAC ver above 10.11 (CSP 2.0) "+configFile);
                    } catch (Exception ex8) {
                      try{
                        String configFile = "pkcs11cfg-mac8";
                        // Loads the same resource name held in configFile.
                        p = configureSunPKCS11(DSCUtil.class.getClassLoader().getResourceAsStream("pkcs11cfg-mac8"));
                        loaded = true;                
                        System.out.println("loaded value for new Proxkey token "+loaded );        
                        System.out.println("config value for new Proxkey token : "+configFile );
                      } catch (Exception ex9) {
                        try{
                          String configFile = "pkcs11cfg-mac9";
                          p = configureSunPKCS11(DSCUtil.class.getClassLoader().getResourceAsStream("pkcs11cfg-mac9"));
                          loaded = true;                
                          System.out.println("loaded value for new bit4id token "+loaded );        
                          System.out.println("config value for new bit4id token : "+configFile );
                        }catch (Exception ex10) {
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
    }

    // Runs only when both file attempts failed and the OS is Unix/Linux; the first resource tried
    // is the name passed in, "pkcs11cfg" when called from getKeyStore.
    if (!loaded && OSValidator.isUnix()) {
    	logger.info("OSValidator is Linux/Unix");
      try {
        p = configureSunPKCS11(DSCUtil.class.getClassLoader().getResourceAsStream
                (config));
        loaded = true;
        logger.info("loaded value for safesign token " + loaded);
        logger.info("config value for safesign token " + config);
      }catch (Exception ex1) {
          try {
            String configFile = "pkcs11cfg-unix";
            p = configureSunPKCS11(DSCUtil.class.getClassLoader().getResourceAsStream(configFile));
            loaded = true;
            logger.info("loaded value for gemalto token "+loaded);
            logger.info("config value for gemalto token " + configFile);
          } catch (Exception ex2) {
            try {
              String configFile = "pkcs11cfg-unix-eMudhra";
              p = configureSunPKCS11(DSCUtil.class.getClassLoader().getResourceAsStream(configFile));
              loaded = true;
              logger.info("loaded value for new eMudhra token -UNIX " + loaded);
              logger.info("config value for new eMudhra token -UNIX " + configFile);
            } catch (Exception ex3) {
              try {
                String configFile = "pkcs11cfg-unix-ePass2003";
                p = configureSunPKCS11(DSCUtil.class.getClassLoader().getResourceAsStream(configFile));
                loaded = true;
                logger.info("loaded value for ePass2003 token -UNIX " + loaded);
                logger.info("config value for ePass2003 token -UNIX " + configFile);
              }catch (Exception ex4) {
                try {
                  String configFile = "pkcs11cfg-unix-proxkey";
                  p = configureSunPKCS11(DSCUtil.class.getClassLoader().getResourceAsStream(configFile));
                  loaded = true;
                  logger.info("loaded value for watchdata proxkey token -UNIX " + loaded);
                  logger.info("config value for watchdata proxkey -UNIX " + configFile);
                }catch (Exception ex5) {
                }
              }
            }
          }
        }
    }
    // Null here when every attempt threw; getKeyStore turns that into
    // LibraryConfigurationException.
    return  p;
  }

 


  


  /**
   * Builds an inline SunPKCS11 configuration from the library path and token name and configures
   * it. For example, path "/opt/lib/p11.so" and name "tok" give "--library = /opt/lib/p11.so\nname
   * = tok\n", which creates a provider named "SunPKCS11-tok". A null path becomes the text "null"
   * and fails to configure.
   */
  public static SunPKCS11 getProviderFromPath(String path, String name)

		throws LibraryConfigurationException {
        logger.info("Inside getProviderFromPath(...)"); 
        logger.info("Loading certificate from local machine configuration.");
        logger.debug("Default Token name : "+name);          
        logger.debug("Default Token path : "+path);
	StringBuilder buf = new StringBuilder();

	buf.append("library = " + path);

	buf.append("\n" + "name = " + name + "\n");

		
	try {
              // The "--" prefix tells configure to treat the rest as configuration text rather
              // than a file name; the result is also stored in the static libraryProvider.
              libraryProvider = (SunPKCS11) Security.getProvider("SunPKCS11").configure("--" + buf);
              logger.info("certificate loaded successfully from local machine configuration.");
              } catch (Exception e) {
              	// The original exception is only logged; the thrown exception carries no cause.
              	logger.debug(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-07.msg")+" : "+e.getMessage(), e);                
		throw new LibraryConfigurationException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-07.msg"));
              }
	return libraryProvider;

  }



  /**
   * Walks every alias of the shared keystore and keeps an entry only when it has a certificate and
   * a private key, is not self-signed, has the digitalSignature key-usage bit, is not an SSL, VPN
   * or code-signing certificate, has an http CRL distribution point, and has a chain of at least
   * three certificates that passes isValidChain. Skipped aliases are logged. Any other failure
   * becomes SigningInterruptedException if the last PIN prompt was cancelled, or DSCAppException
   * otherwise.
   */
  public static List<DSCertificate> getAllCertificates() throws SigningInterruptedException, DSCAppException {
    logger.info("inside getAllCertificates(...)");
    List<DSCertificate> certs = new ArrayList<DSCertificate>();
    try {
      // Runs before aliases() so that Windows entries sharing a friendly name show up as distinct
      // aliases.
      generateUniqueAliases(keyStore);
      Enumeration<String> enumAlias = keyStore.aliases();
      X509Certificate objX509Cert;
      String hostUrl = null;
      if (enumAlias != null) {
        while (enumAlias.hasMoreElements()) {
          String alias = enumAlias.nextElement();
          objX509Cert = (X509Certificate) keyStore.getCertificate(alias);
          logger.info("Reading the certificates for ["+alias+"]");
          if (objX509Cert != null) {
              logger.info("Certificate found for serial number ["+objX509Cert.getSerialNumber().toString(16)+"]");
          } else {
        	  logger.info("No certificate found for ["+alias+"]");
              continue;
          }
          // The certificate's own signature is checked with its own key; such certificates are
          // never offered for signing.
          if (isSelfSigned(objX509Cert)) {
        	  logger.info("Certificate found for serial number ["+objX509Cert.getSerialNumber()+"/"+objX509Cert.getSerialNumber().toString(16)+"] is self signed certificate.");
        	  continue;	
          }
          PrivateKey privateKey = null;
          try {
            // No password is passed; on a token or Windows store the key is reached through the
            // session that is already open, and a null result means the alias has no usable key.
            privateKey = (PrivateKey) keyStore.getKey(alias, null);
          } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
          } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
          }
          CertPath certPath = null;
          if (privateKey != null) {
            try {
              // A chain that cannot be turned into a CertPath skips this alias rather than failing
              // the whole listing.
              certPath = getCertifcatePath(keyStore, alias);
            } catch (CertificateChainNotFoundException e1) {
              e1.printStackTrace();
              logger.debug(e1);
              continue;
            }
          } else {
            logger.info("The certificate found for ["+alias+"] does not have a private key or may have been unplugged presently.");
            continue;
          }
          // getKeyUsage returns null when the certificate has no key-usage extension, and such
          // certificates are skipped.
          boolean usage[] = objX509Cert.getKeyUsage();
          if (usage == null) {
            logger.info("Invalid or No Usage Type is found for ["+alias+"].");
            continue;
          }
          // Index 0 of the key-usage array is the digitalSignature bit, so only certificates that
          // allow digital signatures go further.
          if (null != usage && usage.length != 0 && usage[0]) {
              String usageType = "";
              for (int i = 0; i < usage.length; i++) {
                usageType += usage[i] + ",";
              }
              
              List<String> keyUsageList = null;
              
              try {
                // Returns null when the extended-key-usage extension is absent; the three checks
                // below treat null as "not that kind", so such certificates pass on.
                keyUsageList = getExtendedKeyUsage(objX509Cert);
              } catch (Exception e1) {
                e1.printStackTrace();
                logger.debug("Unable to get extended key usage for certificate : "+objX509Cert.getSerialNumber(),e1);
                continue;
              }
              
              if (isSSLCert(objX509Cert,keyUsageList)) {
            	  logger.info("The certificate found for ["+alias+"] with serial number ["+objX509Cert.getSerialNumber()+"] is SSL certificate and it can not used for signing.");
            	  continue;
              }
              
              if (isVPNCert(objX509Cert,keyUsageList)) {
            	  logger.info("The certificate found for ["+alias+"] with serial number ["+objX509Cert.getSerialNumber()+"] is VPN certificate and it can not used for signing.");
            	  continue;
              }

              if (isCodeSigningCert(objX509Cert,keyUsageList)) {
            	  logger.info("The certificate found for ["+alias+"] with serial number ["+objX509Cert.getSerialNumber()+"] is Code Signing certificate and it can not used for signing.");
            	  continue;
              }
              try {
                  // The last URL in the list is used: with two distribution-point URLs, the second
                  // becomes hostUrl. A certificate without the extension gets a list holding one
                  // empty string, which leads to the skip below.
                  List<String> cdpUrls = DSCUtil.getCDP(objX509Cert);
                  if(cdpUrls != null && cdpUrls.size() > 0) {
                      Object[] objs = cdpUrls.toArray();
                      if(objs != null) {
                          hostUrl = (String) objs[objs.length - 1];
                          logger.info("CDP Point of : "+objX509Cert.getSerialNumber()+ " is : "+hostUrl);
                          if(hostUrl == null || hostUrl.isEmpty()) {
                              continue;
                          }
                      }
                  }
                  // Only URLs beginning with "http" are accepted. Exceptions raised in this block
                  // are logged and do not skip the certificate.
                  if(!hostUrl.startsWith("http") && !hostUrl.startsWith("https")) {
                    logger.info("Plugged-in certificate seems to be a VPN or another type of certificate which can not be used for signing purpose.");
                      continue;
                  }
              } catch (Exception e) {
                  logger.debug("Error occured in getCDP()", e);
                  e.printStackTrace();
              }
            
              // Created before the chain checks; a continue below drops it without adding it.
              DSCertificate cert = new DSCertificate(alias, objX509Cert, certPath,
                      privateKey,
                      hostUrl
              );
              try {
                X509Certificate[] certChain = (X509Certificate[]) keyStore.getCertificateChain(alias);
                // Chains of one or two certificates are rejected; at least three are required, the
                // same minimum signXml enforces.
                if(certChain.length <= 2) {
                	logger.info("chain certificates are missing for serial no ("+objX509Cert.getSerialNumber()+"/"+objX509Cert.getSerialNumber().toString(16));
                	continue;
                }
                // The chain is stored on the certificate so that signXml can later check its
                // length.
                cert.setCertChain(certChain);              
              
                  // Builds a PKIX path from the certificate to a self-signed certificate found in
                  // its own chain, with revocation checks off.
                  if(!isValidChain(objX509Cert,certChain)){
                      logger.info("invalid chain certificates were found for serial no ("+objX509Cert.getSerialNumber()+"/"+objX509Cert.getSerialNumber().toString(16));
                      continue;
                  }
            } catch (Exception e) {
              logger.debug("Error in retrieving the certificate chain", e);
              e.printStackTrace();
              continue;
            }
            certs.add(cert);
          } else {
            logger.info("The certificate found for ["+alias+"] is not for digital signing or no usage type defined.");
          }
        }
        return certs;
      }
      return certs;
    } catch (Exception e) {
      e.printStackTrace();
      if (actionCancelled) {
        SigningInterruptedException signingInterruptedException = new SigningInterruptedException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-04.msg"), e);
        logger.debug(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-04.msg"), signingInterruptedException);
        throw signingInterruptedException;
      } else {
        logger.debug(e);
        throw new DSCAppException(e);
      }
    }
  }

  /**
   * Only for the Windows MSCAPI store: it reaches the KeyStore's private keyStoreSpi and the
   * store's entries through reflection and appends " - " plus the first certificate's hashCode to
   * each alias. An alias "Sign" whose certificate hashes to 12345 becomes "Sign - 12345". Other
   * store types are left untouched. On runtimes that close these internals to reflection,
   * setAccessible fails and DSCAppException is thrown.
   */
  private static void generateUniqueAliases(KeyStore keyStore) throws DSCAppException {
    try {
      Field field = keyStore.getClass().getDeclaredField("keyStoreSpi");
      field.setAccessible(true);
      KeyStoreSpi keyStoreVeritable = (KeyStoreSpi) field.get(keyStore);
      // The class name is compared as a string because the MSCAPI classes are internal to the JDK
      // and are not referenced directly.
      if ("sun.security.mscapi.KeyStore$MY".equals(keyStoreVeritable.getClass().getName())) {
        field = keyStoreVeritable.getClass().getEnclosingClass().getDeclaredField("entries");
        field.setAccessible(true);

        field.get(keyStoreVeritable);
        // The entries field may be a HashMap or another Collection depending on the runtime, so
        // both shapes are handled with the same renaming steps.
        if (field.get(keyStoreVeritable) instanceof HashMap) {
          HashMap entries1 = (HashMap) field.get(keyStoreVeritable);
          Iterator it = entries1.entrySet().iterator();
          while (it.hasNext()) {
            Map.Entry mapEntry = (Map.Entry) it.next();
            Object entry = mapEntry.getValue();
            field = entry.getClass().getDeclaredField("certChain");
            field.setAccessible(true);
            X509Certificate[] certificates = (X509Certificate[]) field.get(entry);
            // Certificate.hashCode is computed from the encoded certificate, so the same
            // certificate always gets the same suffix.
            String hashCode = Integer.toString(certificates[0].hashCode());
            field = entry.getClass().getDeclaredField("alias");
            field.setAccessible(true);
            String alias = (String) field.get(entry);
            alias += " - " + hashCode;
            // The suffix check makes the renaming idempotent, so calling getAllCertificates
            // repeatedly does not add the suffix again.
            if (!((String) field.get(entry)).endsWith(" - " + hashCode)) {
              field.set(entry, alias);
            }
          }
        } else {
          Collection entries1 = (Collection) field.get(keyStoreVeritable);
          for (Object entry : entries1) {
            {
              field = entry.getClass().getDeclaredField("certChain");
              field.setAccessible(true);
              X509Certificate[] certificates = (X509Certificate[]) field.get(entry);
              String hashCode = Integer.toString(certificates[0].hashCode());
              field = entry.getClass().getDeclaredField("alias");
              field.setAccessible(true);
              String alias = (String) field.get(entry);
              alias += " - " + hashCode;
              if (!((String) field.get(entry)).endsWith(" - " + hashCode)) {
                field.set(entry, alias);
              }
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new DSCAppException(e);
    }
  }

  /**
   * Turns the keystore's chain for the alias into a CertPath; any failure, including a missing
   * chain, is wrapped in CertificateChainNotFoundException.
   */
  private static CertPath getCertifcatePath(KeyStore keyStore, String strAlias) throws CertificateChainNotFoundException {
    try {
      return CertificateFactory.getInstance("X.509")
              .generateCertPath(Arrays.asList(keyStore.getCertificateChain(strAlias)));
    } catch (Exception e) {
      e.printStackTrace();
      throw new CertificateChainNotFoundException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-03.msg"), e);
    }
  }


  /**
   * Any failure to create the requested algorithm, including a null name, falls back to
   * DEFAULT_ALGORITHM. Only the fallback's NoSuchAlgorithmException escapes. The Signature is
   * created without naming a provider, so JCA chooses one that accepts the key when signing
   * starts.
   */
  private static Signature getSignature(String algo) throws NoSuchAlgorithmException {
    Signature signature = null;
    logger.debug("inside getSignature(...)");
    try {
      signature = Signature.getInstance(algo);
      logger.info("Signature object is created with "+algo);

    } catch (Exception e) {
      logger.debug("Could not create signature with " + algo, e);
      e.printStackTrace();
    }
    try {
      if (signature == null) {
        signature = Signature.getInstance(DEFAULT_ALGORITHM);
        logger.info("Signature object is created with "+DEFAULT_ALGORITHM);

      }
    } catch (NoSuchAlgorithmException e) {
      logger.debug("Could not create signature with " + DEFAULT_ALGORITHM, e);
      e.printStackTrace();
      throw e;
    }
    return signature;
  }

  /**
   * SignedObject serializes the byte array and signs the serialized form with the given key. If
   * the first attempt throws, signing is retried with DEFAULT_ALGORITHM. A SignatureException is
   * reported as SigningInterruptedException and any other failure as DSCAppException.
   */
  public static SignedObject sign(byte[] data,
          PrivateKey privateKey, String signAlgo) throws SigningInterruptedException, DSCAppException {
    SignedObject obj = null;
    try {
      obj = new SignedObject(data, privateKey, getSignature(signAlgo));
    } catch (Exception e) {
      logger.debug(e);
      if (obj == null) {
        try {
          obj = new SignedObject(data, privateKey, getSignature(DEFAULT_ALGORITHM));
        } catch (InvalidKeyException | SignatureException | IOException | NoSuchAlgorithmException e1) {

          logger.debug(e);
          e1.printStackTrace();
          if (e1 instanceof SignatureException) {
            throw new SigningInterruptedException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-11.msg"), e1);
          }
          throw new DSCAppException(e1);
        }
      }
      if (e instanceof SignatureException) {
        throw new SigningInterruptedException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-11.msg"), e);
      }
      throw new DSCAppException(e);
    }
    return obj;
  }

  /**
   * Encodes the text as UTF-8 before signing, so the SignedObject wraps a byte array, not the
   * String. The null return is reached only if the encoding were unsupported.
   */
  public static SignedObject sign(String data,
          PrivateKey privateKey, String signAlgo) throws SigningInterruptedException, DSCAppException {
    try {
      return sign(data.getBytes("UTF-8"), privateKey, signAlgo);
    } catch (UnsupportedEncodingException e) {
      logger.debug(e);
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Signs with the algorithm named in the certificate itself.
   */
  public static SignedObject sign(byte[] data, DSCertificate cert) throws SigningInterruptedException, DSCAppException {
    return sign(data, cert.getPrivateKey(), cert.getSigAlgName());
  }

  /**
   * Unlike the byte-array variant, this overload always uses SHA256withRSA, whatever algorithm the
   * certificate names.
   */
  public static SignedObject sign(String data, DSCertificate cert) throws SigningInterruptedException, DSCAppException {
    return sign(data, cert.getPrivateKey(), "SHA256withRSA");
  }

  /**
   * With verify true, the new signature is checked against the certificate's public key, and a
   * mismatch throws InvalidSignatureException.
   */
  public static SignedObject sign(String data, DSCertificate cert, boolean verify) throws SigningInterruptedException,
          DSCAppException, InvalidKeyException, SignatureException,
          NoSuchAlgorithmException {
    SignedObject signedObject = sign(data, cert.getPrivateKey(), cert.getSigAlgName());
    boolean veriStatus = true;
    if (verify) {
      veriStatus = verify(signedObject, cert.getPublicKey());
      if (!veriStatus) {
        throw new InvalidSignatureException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-05.msg"));
      }
    }

    return signedObject;
  }

  /**
   * Verifies with the algorithm recorded in the SignedObject, going through the same fallback in
   * getSignature.
   */
  private static boolean verify(SignedObject signedObject,
          PublicKey publicKey) throws InvalidKeyException, SignatureException,
          NoSuchAlgorithmException {
    return signedObject.verify(publicKey, getSignature(signedObject.getAlgorithm()));
  }

  /**
   * Builds a table with one row per element, calling the getter for each field name ("alias" calls
   * getAlias) and storing toString of the result. The getters are looked up on the first element's
   * class. With fields {"alias","serialNumber"} and indexColumn true, row 0 is {"1", alias,
   * serial}. A missing getter or a null value leaves that cell null. A null or empty list, or a
   * null first element, returns null.
   */
  public static String[][] listToStringArray(@SuppressWarnings("rawtypes") List list,
          String[] fields, boolean indexColumn) {
    String[][] result = null;
    if (list == null || list.size() == 0 || list.get(0) == null) {
      return result;
    }
    result = new String[list.size()][fields.length + (indexColumn ? 1 : 0)];
    Map<String, Method> methods = new HashMap<String, Method>();
    for (int i = 0; i < fields.length; i++) {
      try {
        methods.put(fields[i],
                list.get(0).getClass().getMethod("get" + fields[i].substring(0, 1).toUpperCase() +
                        fields[i].substring(1)));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    for (int i = 0; i < list.size(); i++) {
      if (indexColumn) {
        result[i][0] = String.valueOf(i + 1);
      }
      for (int j = 0; j < fields.length; j++) {
        try {
          result[i][j + (indexColumn ? 1 : 0)] = methods.get(fields[j]).invoke(list.get(i)).toString();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return result;
  }

  /**
   * Returns the first element whose getter value and the search value have equal String.valueOf
   * forms. A BigInteger 255 therefore matches both 255 and "255". Elements that throw when the
   * getter is invoked are skipped. Null arguments, an empty list or a missing getter give null.
   */
  public static Object findObject(@SuppressWarnings("rawtypes") List list, String field, Object value) {
    if (list == null || list.size() == 0 || list.get(0) == null || field == null || value == null) {
      return null;
    }
    Object obj = null;
    Method m = null;
    try {
      m = list.get(0).getClass().getMethod("get" + field.substring(0, 1).toUpperCase() + field.substring(1));
    } catch (SecurityException e) {
      e.printStackTrace();
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    }
    if (m == null) {
      return null;
    }
    for (Object c : list) {
      try {
        if (String.valueOf(m.invoke(c)).equals(String.valueOf(value))) {
          obj = c;
          break;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return obj;
  }
        
  /**
   * Rebuilds the whole filtered certificate list from the shared keystore on every call, so each
   * lookup repeats every chain and CDP check.
   */
  public static DSCertificate findBySerialNumber(
          BigInteger serialNumber) throws SigningInterruptedException, DSCAppException {
    logger.info("initializing certificates....");
    List<DSCertificate> list = getAllCertificates();
    return (DSCertificate) DSCUtil.findObject(list, "serialNumber", serialNumber);
  }

  public static DSCertificate findBySerialNumber(KeyStore keyStore, BigInteger serialNumber) throws
          DSCAppException {
    return findCertificateFromKeyStore(keyStore, serialNumber);
  }

  /**
   * On a Windows MSCAPI store, applies the same reflective alias suffixing as
   * generateUniqueAliases, reading the entries only as a Collection. Any reflection failure
   * becomes DSCAppException.
   */
  private static DSCertificate findCertificateFromKeyStore(KeyStore keyStore, BigInteger serialNumber) throws DSCAppException {
    try {
      Field field = keyStore.getClass().getDeclaredField("keyStoreSpi");
      field.setAccessible(true);
      KeyStoreSpi keyStoreVeritable = (KeyStoreSpi) field.get(keyStore);
      if ("sun.security.mscapi.KeyStore$MY".equals(keyStoreVeritable.getClass().getName())) {
        field = keyStoreVeritable.getClass().getEnclosingClass().getDeclaredField("entries");
        field.setAccessible(true);

        Collection entries1 = (Collection) field.get(keyStoreVeritable);
        for (Object entry : entries1) {
          {
            field = entry.getClass().getDeclaredField("certChain");
            field.setAccessible(true);
            X509Certificate[] certificates = (X509Certificate[]) field.get(entry);
            if (certificates.length != 0) {
              certificates[0].getSerialNumber();
            }
            String hashCode = Integer.toString(certificates[0].hashCode());
            field = entry.getClass().getDeclaredField("alias");
            field.setAccessible(true);
            String alias = (String) field.get(entry);
            alias += " - " + hashCode;
            if (!((String) field.get(entry)).endsWith(" - " + hashCode)) {
              field.set(entry, alias);
            }
          }
        }
      }
    } catch (Exception e) {
      logger.debug(e);
      e.printStackTrace();
      throw new DSCAppException(e);
    }
    return null;
  }

  /**
   * On Windows the aliases carry the hashCode suffix added by generateUniqueAliases, so the alias
   * passed in must include that suffix to match.
   */
  public static DSCertificate findByAlias(String alias) throws
          SigningInterruptedException, DSCAppException {
    List<DSCertificate> list = getAllCertificates();
    return (DSCertificate) DSCUtil.findObject(list, "alias", alias);
  }

  /**
   * Signs the current time in milliseconds with the private key and verifies it with the public
   * key. It returns true only when the two keys belong together and the algorithm works for them.
   */
  public static boolean isValidForSigning(String algo,
          PrivateKey privateKey, PublicKey publicKey) throws SigningInterruptedException, DSCAppException,
          InvalidKeyException, SignatureException, NoSuchAlgorithmException {
    String time = String.valueOf(new Date().getTime());
    SignedObject obj = sign(time, privateKey, algo);
    return verify(obj, publicKey);
  }

  /**
   * Returns the URI entries from the full names of the certificate's CRL distribution points, in
   * order. A certificate without that extension gives a list holding one empty string, and a null
   * certificate gives null. Parse failures that surface as IOException become CDPException.
   */
  public static List<String> getCDP(X509Certificate certificate) throws CDPException {
    logger.debug("Inside getCDP(..)");

    List<String> crlUrls = null;
    String url = null;
    try {
      if (certificate != null) {
        // getExtensionValue returns the extension wrapped in a DER OCTET STRING, so the bytes are
        // parsed twice: once to unwrap the octets and once to read the CRLDistPoint structure.
        byte[] crldpExt = certificate.getExtensionValue(X509Extensions.CRLDistributionPoints.getId());
        if (crldpExt != null) {
          ASN1InputStream oAsnInStream = new ASN1InputStream(new ByteArrayInputStream(crldpExt));
          ASN1Primitive derObjCrlDP = oAsnInStream.readObject();
          DEROctetString dosCrlDP = (DEROctetString) derObjCrlDP;
          byte[] crldpExtOctets = dosCrlDP.getOctets();
          ASN1InputStream oAsnInStream2 = new ASN1InputStream(new ByteArrayInputStream(crldpExtOctets));
          ASN1Primitive derObj2 = oAsnInStream2.readObject();
          CRLDistPoint distPoint = CRLDistPoint.getInstance(derObj2);
          crlUrls = new ArrayList<String>();
          for (DistributionPoint dp : distPoint.getDistributionPoints()) {
            DistributionPointName dpn = dp.getDistributionPoint();
            // Look for URIs in fullName
            if (dpn != null) {
              // Look for an URI
              if (dpn.getType() == DistributionPointName.FULL_NAME) {
                GeneralName[] genNames = GeneralNames.getInstance(dpn.getName()).getNames();
                for (int j = 0; j < genNames.length; j++) {
                  if (genNames[j].getTagNo() == GeneralName.uniformResourceIdentifier) {
                    url = DERIA5String.getInstance(genNames[j].getName()).getString();
                    logger.info("CDP for ["+certificate.getSerialNumber()+"/"+certificate.getSerialNumber().toString(16)+"] is "+url);
                    crlUrls.add(url);
                  }
                }

              }
            }
          }
        }else{
        	logger.info("No CDP found for ["+certificate.getSerialNumber()+"/"+certificate.getSerialNumber().toString(16));
            crlUrls = new ArrayList<String>();
            crlUrls.add("");        	
        }
      }
    } catch (IOException e) {
      CDPException cdpException = new CDPException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-01.msg"), e);
      logger.debug(cdpException);
      throw cdpException;
    }

    return crlUrls;
  }

  /**
   * Adds an enveloped XML signature over the whole document, using SHA-256 digest, inclusive
   * canonicalization and RSA-SHA256, signed with the certificate's private key. The Signature
   * element goes under the root element, and KeyInfo carries the subject name and the certificate.
   * The document is then serialized back to bytes. A null certificate or a chain shorter than
   * three fails. Errors whose message starts with "The action was cancelled" become
   * SigningInterruptedException, and all others are wrapped in DSCAppException.
   */
  public static SignedContent signXml(byte[] content, DSCertificate cert) throws Exception {

    XMLSignatureFactory fac = null;
    SignedContent signedContent = null;
    Document doc = null;

    try {
      ByteArrayInputStream bais = new ByteArrayInputStream(content);

      fac = XMLSignatureFactory.getInstance("DOM");

      // The empty URI references the whole document, and the enveloped transform leaves the
      // Signature element out of its own digest.
      Reference ref = fac.newReference("",
              fac.newDigestMethod(DigestMethod.SHA256, null),
              Collections.singletonList(
                      fac.newTransform(Transform.ENVELOPED,
                              (TransformParameterSpec) null)), null, null);

      SignedInfo si = fac.newSignedInfo(
              fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE,
                      (C14NMethodParameterSpec) null),
              fac.newSignatureMethod(SignatureMethod.RSA_SHA256, null),
              Collections.singletonList(ref));

      if (cert == null) {
        throw new CryptoDeviceException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-12.msg"));
      }
      PrivateKey key = cert.getPrivateKey();
      Certificate[] chain = cert.getCertChain();

      // Requires the same three-certificate minimum as getAllCertificates; the chain itself is not
      // written into the signature.
      if (null == chain || chain.length < 3) {
        throw new CertificateChainNotFoundException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-03.msg"));
      }

      KeyInfoFactory kif = fac.getKeyInfoFactory();
      List<Object> x509Content = new ArrayList<Object>();
      // KeyInfo holds the subject's distinguished name and the signer certificate, but not the
      // rest of the chain.
      x509Content.add(cert.getCertificate().getSubjectX500Principal().getName());
      x509Content.add(cert.getCertificate());
      X509Data xd = kif.newX509Data(x509Content);
      KeyInfo ki = kif.newKeyInfo(Collections.singletonList(xd));
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // XML Signature relies on namespaces, so parsing must be namespace-aware or the signature
      // elements would not be built correctly.
      dbf.setNamespaceAware(true);
      // Keep external entities and DTDs from being resolved
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder db = dbf.newDocumentBuilder();
      // Instantiate the document to be signed
      InputSource ins = new InputSource();
      ins.setByteStream(bais);
      doc = db.parse(ins);
      // Create a DOMSignContext and specify the RSA PrivateKey and
      // location of the resulting XMLSignature's parent element
      DOMSignContext dsc = new DOMSignContext
              (key, doc.getDocumentElement());

      // Create the XMLSignature (but don't sign it yet)
      XMLSignature signature = fac.newXMLSignature(si, ki);

      // Marshal, generate, and sign the enveloped signature
      signature.sign(dsc);

      TransformerFactory tf = TransformerFactory.newInstance();
      // An identity transformer with default settings, used only to write the signed DOM out as
      // bytes.
      Transformer trans = tf.newTransformer();
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      trans.transform(new DOMSource(doc), new StreamResult(os));
      // Only the signed bytes are filled in; the other two constructor arguments are null.
      signedContent = new SignedContent(os.toByteArray(), null, null);
    } catch (Exception e) {
      logger.debug(e);
      e.printStackTrace();
      String excep = e.getMessage();
      if (excep.startsWith("The action was cancelled")) {
        throw new SigningInterruptedException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-04.msg"));
      }
      throw new DSCAppException(e);
    }
    return signedContent;
  }
  
  /**
   * Returns a handler with the same PIN-dialog behaviour as the one in getKeyStore; initKeyStore
   * passes it to SunPKCS11.login when it reuses an existing token session.
   */
  public static CallbackHandler callbackhandler()  {
	  CallbackHandler ch = new CallbackHandler() {

	      public void handle(Callback[] callbacks)
	              throws IOException, UnsupportedCallbackException {
	        for (Callback c : callbacks) {
	          if (c instanceof PasswordCallback) {
	        	  NewPasswordWindow pkcs11Dialog = new NewPasswordWindow ();
	        	  pkcs11Dialog.run();
	        	  // The cancel flag is updated before the PIN is read, and the PIN is passed on
	        	  // even after a cancel.
	        	  actionCancelled = !pkcs11Dialog.mResult;
	        	  String pinCode = pkcs11Dialog.getSmartCardPINCode();
	                      char pk11pwd[] = pinCode.toCharArray();
	                      ((PasswordCallback) c).setPassword(pk11pwd);
	                      return;
	                  }
	              }
	            }
        
	          };
	    	  return ch;
  }
  
    /**
     * Requires a non-null key-usage array, which getAllCertificates ensures before calling. The
     * certificate counts as an SSL certificate when the usage bit at
     * EnumDSCUsage.digitalSignature's position is set and the extended key usages include the OID
     * checked here.
     */
    private static boolean isSSLCert(X509Certificate userCert, List<String> extendedKeyUsage) {
	    boolean isSSL = false;
	    if(userCert.getKeyUsage()[EnumDSCUsage.digitalSignature.ordinal()] && extendedKeyUsage != null && extendedKeyUsage.size() > 0) {
	      isSSL = extendedKeyUsage.contains("1.3.6.1.5.5.7.3.1");
	    }
    	return isSSL;
    }

    /**
     * Same pattern as isSSLCert, but it tests the bit at EnumDSCUsage.keyEncipherment's position
     * and a different extended-key-usage OID.
     */
    private static boolean isVPNCert(X509Certificate userCert, List<String> extendedKeyUsage) {
	    boolean isVPN = false;
	    if(userCert.getKeyUsage()[EnumDSCUsage.keyEncipherment.ordinal()] && extendedKeyUsage != null && extendedKeyUsage.size() > 0) {
	      isVPN = extendedKeyUsage.contains("1.3.6.1.5.5.7.3.2");
	    }
    	return isVPN;
    }

    /**
     * Same test as isSSLCert, with the code-signing extended-key-usage OID.
     */
    private static boolean isCodeSigningCert(X509Certificate userCert, List<String> extendedKeyUsage) {
	    boolean isCodeSigning = false;
	    if(userCert.getKeyUsage()[EnumDSCUsage.digitalSignature.ordinal()] && extendedKeyUsage != null && extendedKeyUsage.size() > 0) {
	      isCodeSigning = extendedKeyUsage.contains("1.3.6.1.5.5.7.3.3");
	    }
    	return isCodeSigning;
    }

    /**
     * Returns the extended-key-usage OIDs as dotted strings, or null when the certificate has no
     * such extension.
     */
    private static List<String> getExtendedKeyUsage(X509Certificate userCert) throws
	          CertificateParsingException {
    	
	    
	    return userCert.getExtendedKeyUsage();
    }
 
    /**
     * Checks each adjacent pair in the array, comparing the authority key identifier of certs[i]
     * with the subject key identifier of certs[i+1]. For [user, intermediate, root] that means two
     * comparisons. The result is true when a pair differs, stopping at the first mismatch, and
     * false when every pair matches or the array has fewer than two entries. Each certificate
     * except the last needs an AKI and each except the first an SKI.
     */
    public boolean validateKeyIdentifiers(X509Certificate[] certs) throws IOException, CertificateException{
  	logger.info("Going to validate chain certificate.");
  	boolean tampered = false;
  	for(int i=0; i< certs.length - 1;i++){
  		logger.info("Validating AKI & SKI for level "+i+" certificate");
  		X509Certificate cert = certs[i];
  		String certAuthorityKeyIdentifier = getCertificateAutorityKeyIdentifier(cert);
  		logger.info("Certificate AKI is "+certAuthorityKeyIdentifier);
  		X509Certificate caCert = certs[i+1];
  		String caSubjectKeyIdentifier = getSubjectIdentifier(caCert);
  		logger.info("CA SKI is "+caSubjectKeyIdentifier);
  		if(!caSubjectKeyIdentifier.equals(certAuthorityKeyIdentifier)){
  			logger.info("Certificate AKI is not equals to CA SKI.");
  			tampered = true;
  			break;
  		}else{
  			logger.info("Certificate AKI is equals to CA SKI.");
  			tampered =false;
  		}
  		
  	}
  	return tampered;
  }
  	
/**
 * Unwraps the extension's OCTET STRING, parses the AuthorityKeyIdentifier sequence and returns its
 * key identifier as lowercase hex, so it can be compared directly with getSubjectIdentifier's
 * output.
 */
private static  String getCertificateAutorityKeyIdentifier(X509Certificate cert) throws IOException{
	logger.info("Inside getCertificateAutorityKeyIdentifier(X509Certificate cert) ");
	String keyIdentifierHex = null;
	
	logger.info("getting certificate AKI for "+cert.getSerialNumber()+"/"+cert.getSerialNumber().toString(16));
    byte[] extensionValue = cert.getExtensionValue(X509Extensions.AuthorityKeyIdentifier.getId());
    	      
	  DEROctetString oct = (DEROctetString)(new ASN1InputStream(
                      new ByteArrayInputStream(extensionValue)).readObject());
	  AuthorityKeyIdentifier keyId=AuthorityKeyIdentifier.getInstance((ASN1Sequence)new ASN1InputStream(
                      new ByteArrayInputStream(oct.getOctets())).readObject());
	  keyIdentifierHex = new String(Hex.encode(keyId.getKeyIdentifier()));

	  logger.info("Certificate AKI :: " + keyIdentifierHex);
	  return keyIdentifierHex;
}  

/**
 * Unwraps the SKI extension's OCTET STRING, reads the key identifier and returns it as lowercase
 * hex in the same format as the AKI reader.
 */
private static String getSubjectIdentifier(X509Certificate caCert) throws IOException{
	logger.info("Inside getSubjectIdentifier(X509Certificate caCert) ");
	String keyIdentifierHex = null;
	byte[] extensionValue = caCert.getExtensionValue(X509Extensions.SubjectKeyIdentifier.getId());
	logger.info("getting CA SKI for "+caCert.getSerialNumber()+"/"+caCert.getSerialNumber().toString(16));
    ASN1OctetString str=ASN1OctetString.getInstance(new ASN1InputStream(
            new ByteArrayInputStream(extensionValue)).readObject());

    SubjectKeyIdentifier keyId=SubjectKeyIdentifier.getInstance(new ASN1InputStream(
            new ByteArrayInputStream(str.getOctets())).readObject());
    keyIdentifierHex = new String(Hex.encode(keyId.getKeyIdentifier()));
	logger.info("CA SKI :: " + keyIdentifierHex);
	return keyIdentifierHex;
	
}
    
    /**
     * Splits the given chain into self-signed certificates, used as trust anchors, and all others,
     * used as intermediates. It then asks Bouncy Castle's PKIX builder for a path from userCert to
     * one of those anchors, with revocation checks off. A chain with no self-signed certificate
     * has no anchors, the parameters constructor throws, and the result is false. A self-signed
     * userCert is rejected before any building.
     */
    @SuppressWarnings("unchecked")
    public static boolean isValidChain(final X509Certificate userCert, final X509Certificate[] additionalCerts) {
        BigInteger certSerial = userCert.getSerialNumber();
        logger.info("chain validation started for ["+certSerial+"/"+certSerial.toString(16)+"]");
        // addProvider leaves an already installed provider in place, so repeated calls do not add
        // duplicate entries.
        Security.addProvider(new BouncyCastleProvider());
        Set<X509Certificate> trustedRootCert = new HashSet<>();
        Set<X509Certificate> intermediateCerts = new HashSet<>();
        if(isSelfSigned(userCert)){
        	logger.info("certificate found for ["+certSerial+"/"+certSerial.toString(16)+"] is a self signed certificate.");
        	return false;
        }
        for(X509Certificate additionalCert : additionalCerts) {
            if(isSelfSigned(additionalCert)) {
                trustedRootCert.add(additionalCert);
            } else {
                intermediateCerts.add(additionalCert);
            }
        }
 
        X509CertSelector selector = new X509CertSelector();
        // The selector fixes the path's target to this exact certificate.
        selector.setCertificate(userCert);
 
        Set<TrustAnchor> trustAnchors = new HashSet<>();
        for (X509Certificate rootCert : trustedRootCert) {
            trustAnchors.add(new TrustAnchor(rootCert, null));
        }
 
        try {
            PKIXBuilderParameters  pkixParams = new PKIXBuilderParameters(trustAnchors, selector);
            pkixParams.setRevocationEnabled(false);
 
            CertStore intermediateCertStore = CertStore.getInstance(
                    "Collection",
                    new CollectionCertStoreParameters(intermediateCerts), 
                    new BouncyCastleProvider());
            pkixParams.addCertStore(intermediateCertStore);

            CertPathBuilder builder = CertPathBuilder.getInstance("PKIX", new BouncyCastleProvider());
            // A successful build is the only signal used; any builder failure falls into the catch
            // and gives false.
            PKIXCertPathBuilderResult result = (PKIXCertPathBuilderResult) builder.build(pkixParams);
            logger.info("valid chain certificates found  for ["+certSerial+"/"+certSerial.toString(16)+"] .");
            return true;
        } catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException | CertPathBuilderException e) {
        	logger.info("invalid chain certificates found  for ["+certSerial+"/"+certSerial.toString(16)+"] .",e);
        	e.printStackTrace();
            return false;
        }
    }
     
    /**
     * Treats a certificate as self-signed when its signature verifies with its own public key; any
     * verification error, including an unsupported key or algorithm, gives false.
     */
    public static boolean isSelfSigned(X509Certificate cert){
        try {
            // Try to verify certificate signature with its own public key
            PublicKey key = cert.getPublicKey();
            cert.verify(key);
            return true;
        } catch (Exception ex) {
            // Invalid signature --> not self signed
            return false;
        }
    }

	
}
