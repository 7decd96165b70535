/*
 * Converts JAXB-bound objects to and from XML strings and creates or checks XML signatures. Each
 * JAXB method builds a fresh JAXBContext for the class it is given, and each signing or checking
 * method reloads the PKCS12 resource signerCert.pfx from the context class loader through one of
 * three near-identical loaders. The only state the methods share is the logger. The methods come
 * in two families: marshal, unmarshal, marshalToXml, unmarshalFromXml, sign2, validateSignature
 * and signWithCertificate report failures as DSCException. marshallOjectToXml,
 * unmarshalXmlToObject, sign and validateXmlSignature report failures as XMLException carrying a
 * localized message from DscConstants.LOCALIZER_ENG.
 */
package in.gov.selteza.dsc.util;

import in.gov.selteza.dsc.constants.DscConstants;
import in.gov.selteza.dsc.exception.XMLException;
import in.gov.selteza.dsc.model.DSCException;
import in.gov.selteza.dsc.model.DSCertificate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignature.SignatureValue;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This class performs following task:
 * 
 * <pre>
 * 1) xml <--> pojo
 * 2) Xml signing and validation
 * 
 * </pre>
 *
 */
public class XmlUtil {

	private static final Logger logger = LogManager.getLogger(XmlUtil.class);

	public static String marshal (Class clazz, Object requestObj) throws DSCException {

		logger.debug("Inside marshallOjectToXml(...)");

		StringWriter stringWriter  = null;
		String postDataXml = null;


		try {
			logger.debug("generating xml using :: "+clazz.getClass().getName());

			//Create JAXB Context
			JAXBContext jaxbContext = JAXBContext.newInstance(clazz);

			//Create Marshaller
			Marshaller jaxbMarshaller = jaxbContext.createMarshaller();

			// Indented output puts line breaks and spaces into the text, so any signature later
			// computed over this string also covers that whitespace.
			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

			stringWriter = new StringWriter();

			//Write XML to StringWriter
			jaxbMarshaller.marshal(requestObj, stringWriter);

			postDataXml = stringWriter.toString();

			logger.debug("xml generation completed using :: "+clazz.getClass().getName());

			return postDataXml;
		} catch (Exception e) {
			logger.error("error while generating "+clazz.getClass().getName()+"xml",e);
			// Every failure, including a JAXB binding error raised by newInstance, reaches the
			// caller as a DSCException that keeps the original as its cause.
			throw new DSCException(e);
		}


	}

	/**
	 * Parses xml into an instance of clazz through a SAX reader that does not fetch external
	 * entities. A DOCTYPE itself is still accepted here, whereas unmarshalFromXml and
	 * unmarshalXmlToObject reject any DOCTYPE.
	 */
	public static Object unmarshal(Class clazz, String xml) throws DSCException {

		logger.debug("Inside unmarshalXmlToObject(...)");

		Object object = null;
		try {
			logger.debug("started unmarshalling :: "+clazz.getClass().getName()+"xml");

			JAXBContext jaxbContext = JAXBContext.newInstance(clazz);
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			XMLReader reader = XMLReaderFactory.createXMLReader();
			//Do not resolve external entities
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			InputSource inputSource = new InputSource(new StringReader(xml));
			SAXSource saxSource = new SAXSource(reader, inputSource);
			// Unmarshalling against a declared type binds the root element's content to clazz
			// whatever the root's name is, so clazz needs no @XmlRootElement. getValue() unwraps
			// the JAXBElement.
			object = jaxbUnmarshaller.unmarshal(saxSource, clazz).getValue();
			logger.debug("unmarshalling completed of:: "+clazz.getClass().getName()+"class");
			return object;
		} catch (Exception e) {
			logger.error("error while unmarshalling "+clazz.getClass().getName()+"xml",e);
			throw new DSCException(e);
		}

	}


	/**
	 * Returns data with an enveloped XML signature appended, as a plain string rather than Base64.
	 * The key comes from getKeyFromKeyStore2. The Reference uses an empty URI, which covers the
	 * whole document, and the enveloped transform leaves the Signature element out of its own
	 * digest. SignedInfo is canonicalized inclusively and signed with RSA-SHA256, so the keystore
	 * entry must hold an RSA key.
	 */
	public static String sign2(String data) throws Exception{
		logger.debug("Inside XmlUtil.sign(...)");

		String dataXml = null;
		try {
			XMLSignatureFactory fac2 = null;
			Reference ref2 = null;
			SignedInfo si2 =null;
			KeyStore.PrivateKeyEntry keyEntry = null;

			X509Certificate x509Cert = null;

			//Create XMLSignatureFactory
			fac2 = XMLSignatureFactory.getInstance("DOM");

			//Create a Reference object to be signed
			ref2 = fac2.newReference (
					"", 
					fac2.newDigestMethod(DigestMethod.SHA256, null),
					Collections.singletonList( 
							fac2.newTransform( 
									Transform.ENVELOPED ,
									(TransformParameterSpec) null )), 
									null, null);

			// Create the SignedInfo.
			si2 = fac2.newSignedInfo( 
					fac2.newCanonicalizationMethod(
							CanonicalizationMethod.INCLUSIVE,
							(C14NMethodParameterSpec) null),
							fac2.newSignatureMethod(SignatureMethod.RSA_SHA256, null),
							Collections.singletonList (ref2) 
							);


			//Access keystore for getting certificate and private key

			keyEntry = getKeyFromKeyStore2();
			logger.debug("Keystore initialized.");
			x509Cert = (X509Certificate) keyEntry.getCertificate();

			// Create the KeyInfo
			KeyInfoFactory keyInfoFactory = fac2.getKeyInfoFactory();
			// KeyInfo carries two items, the certificate's subject name as an X509SubjectName and
			// the certificate itself, so a receiver can see which signer was used.
			List<Object> x509Content = new ArrayList<Object>();
			x509Content.add(x509Cert.getSubjectX500Principal().getName());
			x509Content.add(x509Cert);
			X509Data x509Data = keyInfoFactory.newX509Data(x509Content);
			KeyInfo keyInfo = keyInfoFactory.newKeyInfo(Collections.singletonList(x509Data));

			// Namespace awareness is needed because XML signature processing looks elements up by
			// namespace.
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			//Do not resolve external entities
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource inputSource = new InputSource();
			inputSource.setCharacterStream(new StringReader(data));
			//Parse the xml document 
			Document parse = dBuilder.parse(inputSource);

			// Giving the document element as the parent makes sign() append the Signature as that
			// element's last child, which the enveloped transform then excludes when computing the
			// digest.
			DOMSignContext domSignCtx = new DOMSignContext(keyEntry.getPrivateKey(), parse.getDocumentElement());  

			//Create XMLSignature
			XMLSignature xmlSignature = fac2.newXMLSignature(si2, keyInfo);

			logger.debug("Signing response xml..");
			xmlSignature.sign(domSignCtx);
			logger.debug("Signing completed.");

			//Below code is used to convert the signed document to String.

			//Prepare Transformer
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(baos);
			transformer.transform(new DOMSource(parse), result);

			// The returned text comes from this second serialization into a StringWriter. A
			// default Transformer makes an identity copy and writes no indentation.
			Transformer trans2 = tf.newTransformer();
			StringWriter sw = new StringWriter();
			trans2.transform(new DOMSource(parse), new StreamResult(sw));

			dataXml = sw.getBuffer().toString();

			logger.debug("Xml Signing completed.");

		} catch (TransformerFactoryConfigurationError e) {
			logger.error("Inside XmlUtil.sign(...) catch.",e);
			throw new  DSCException("Error while signing xml response .",e);
		} 
		return dataXml;
	}

	/**
	 * Validate xml signature
	 * 
	 * @param xml to be validated
	 * @return single boolean value whether signature is valid
	 * @throws DSCException generic dsc exception if some error occured
	 */
	public static boolean validateSignature(String xml) throws DSCException{
		logger.debug("Inside XmlUtil.validateXmlSignature(...)");
		boolean coreValidity = false;
		try {
			Document document = null;
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// Any input that contains a DOCTYPE fails to parse, and that failure becomes the
			// DSC-34 exception below rather than a false result.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = factory.newDocumentBuilder();
			InputSource is = new InputSource();

			is.setCharacterStream(new StringReader(xml));
			document = db.parse(is);

			NodeList nl = document.getElementsByTagNameNS(
					"http://www.w3.org/2000/09/xmldsig#", "Signature");
			// A document without a dsig Signature element returns false instead of throwing; the
			// message goes to standard output, not to the logger.
			if (nl.getLength() == 0) {
				System.out.println("Cannot find Signature element");
				return false;
			}
			// The key is checked against the certificate in the local keystore, not against the
			// one embedded in the document's KeyInfo, so only documents signed with the
			// signerCert.pfx key pair can pass.
			KeyStore.PrivateKeyEntry keyEntry = loadSigningKey();
			logger.debug("Keystore initialized.");
			X509Certificate c = (X509Certificate)keyEntry.getCertificate();
			PublicKey publicKey = c.getPublicKey();

			// Only the first Signature element in document order is validated; any later ones are
			// ignored.
			DOMValidateContext valContext = new DOMValidateContext(publicKey,
					nl.item(0));
			// JDK 17 validates securely by default, which forbids the rsa-sha1 a request may be signed with
			valContext.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);

			XMLSignatureFactory xmlSignatureFactory = XMLSignatureFactory
					.getInstance("DOM");

			// Unmarshal the XMLSignature.
			XMLSignature xmlSignature = xmlSignatureFactory
					.unmarshalXMLSignature(valContext);
			logger.debug("verifying request xml.");
			// Core validation checks the SignatureValue and every Reference digest. The
			// SignatureValue is then checked again on its own, and that second result is what gets
			// returned.
			coreValidity = xmlSignature.validate(valContext);
			if (coreValidity) {
				// check signature value
				SignatureValue signatureValue = xmlSignature
						.getSignatureValue();
				coreValidity = signatureValue.validate(valContext);
			}
			logger.debug("verification completed.");
			return coreValidity;
		} catch (Exception e) {
			logger.error("Some error has been occured while validating Xml Signature.", e);
			throw new DSCException("DSC-34::Error while validating XML signature.", e);
		} 
	}

	//Get private key entry of the last alias in the keystore

	private static KeyStore.PrivateKeyEntry getKeyFromKeyStore2() throws DSCException, IOException {
		logger.debug("inside getKeyFromKeyStore()");

		KeyStore keyStore=null;
		KeyStore.PrivateKeyEntry pkEntry = null;

		char[] entryPassword = "changeit".toCharArray();	
		String pfxFilePassword = "changeit";

		InputStream is = null;
		try {
			logger.debug("Initialiizing keystore to verify/sign request/response xml");
			keyStore = KeyStore.getInstance("PKCS12");

			is = Thread.currentThread().getContextClassLoader().getResourceAsStream("signerCert.pfx");

			// A missing resource gives a null stream, and KeyStore.load with null creates an empty
			// store. That store has no aliases, so alias2 stays null and getEntry throws, which
			// lands in the catch below.
			keyStore.load(is, pfxFilePassword.toCharArray());


			Enumeration<String> es = keyStore.aliases();
			String alias2 = null;
			while(es.hasMoreElements()){
				alias2 = es.nextElement();
			}


			// If the last alias names a certificate-only entry, the cast throws
			// ClassCastException, which is also wrapped as DSCException.
			pkEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(
					alias2,  
					new KeyStore.PasswordProtection(
							entryPassword));

			is.close();

			logger.debug("keytore initialized");
			return pkEntry;
		} catch (Exception e) {
			// The stream may be null here, either because the resource was missing or because
			// getInstance failed before it was opened.
			if(is != null) {
				is.close();
			}
			logger.error("error while initialiizing keystore to verify/sign request/response xml",e);
			throw new  DSCException("Error while intializing keystore to verifying/signing request/response xml.", e);
		}
	}	

	/**
	 * Builds a standalone XML signature whose single Reference carries sigMessage as a precomputed
	 * SHA-256 digest value, signs it with the certificate's private key, and returns the
	 * serialized Signature document Base64-encoded. Every exception is reported either as a
	 * user-cancel DSCException or as DSCU08, and neither keeps the original cause.
	 */
	public static String signWithCertificate(byte[] sigMessage, DSCertificate certificate) throws DSCException
	{
		DocumentBuilderFactory dbf = null;
		TransformerFactory tf = null;
		XMLSignatureFactory fac = null;
		Reference ref = null;
		SignedInfo si = null;
		try {
			// Create a DOM XMLSignatureFactory that will be used to
			// generate the signature
			fac = XMLSignatureFactory.getInstance("DOM");
			// The newReference overload that takes a digest value treats sigMessage as already
			// digested, so it is placed in DigestValue as given and not hashed again. It should
			// therefore be the 32-byte SHA-256 digest of the content. The URI only labels the
			// Reference and is not fetched.
			ref = fac.newReference(
					"http://www.w3.org/TR/xml-stylesheet",
					fac.newDigestMethod(DigestMethod.SHA256, null), null, null,
					null, sigMessage);

			// Create the SignedInfo
			si = fac.newSignedInfo(
					fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE,
							(C14NMethodParameterSpec) null), fac
					.newSignatureMethod(SignatureMethod.RSA_SHA256, null),
					Collections.singletonList(ref));

			// create key info
			KeyInfo ki = null;

			if(certificate == null){
				throw new DSCException("DSCU07 : Signing failed. Please check if the DSC token has been inserted properly in the system.");
			}

			// The private key is read before the chain check. A null key is not tested here and
			// would fail only when sign() runs.
			PrivateKey adminKey = certificate.getPrivateKey();

			if(certificate.getCertChain() == null){
				throw new DSCException("DSCU06 : Signing failed due to the certficate chain not found in the system. Please contact the administrator.");
			}

			// Only the leaf certificate and its subject name go into KeyInfo. The chain is checked
			// for null above but is not embedded.
			KeyInfoFactory kif = fac.getKeyInfoFactory();
			List<Object> x509Content = new ArrayList<Object>();
			x509Content.add(certificate.getCertificate().getSubjectX500Principal().getName());
			x509Content.add(certificate.getCertificate());
			X509Data xd = kif.newX509Data(x509Content);
			ki = kif.newKeyInfo(Collections.singletonList(xd));

			dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			// The document starts empty, so the Signature element created by sign() becomes its
			// root.
			Document doc = dbf.newDocumentBuilder().newDocument();

			DOMSignContext dsc = new DOMSignContext(adminKey, doc);
			XMLSignature signature = fac.newXMLSignature(si, ki);

			signature.sign(dsc);

			tf = TransformerFactory.newInstance();
			Transformer trans = tf.newTransformer();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(baos);
			trans.transform(new DOMSource(doc), result);

			// Serialization writes bytes in the Transformer's default encoding, and those bytes,
			// XML declaration included, are what get Base64-encoded.
			return Base64.encodeBase64String(baos.toByteArray());

		} catch (Exception e) {
			e.printStackTrace();
			// The message-prefix test separates a user cancel, reported with a fixed message, from
			// every other failure.
			if (e.getMessage() != null && e.getMessage().startsWith("The action was cancelled")) {
				throw new DSCException("The action was cancelled by the user. ");
			} else {
				throw new DSCException("DSCU08 : Signing failed due to unexpected internal application error while signing the document.");
			}
		}

	}

	/**
	 * map java pojo to xml
	 * 
	 * @param clazz class/ref
	 * @param obj object of clazz
	 * @return xml string 
	 * @throws DSCException generic dsc exception if some error occurred generating xml
	 */
	public static String marshalToXml(Class clazz, Object obj) throws DSCException {
		logger.debug("Inside marshallOjectToXml(...)");
		Marshaller marshaller= null;
		String xml= null;
		try {
			logger.debug("generating xml using :: "+ clazz.getClass().getName());
			JAXBContext ctx = JAXBContext.newInstance(clazz);
			marshaller = ctx.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			StringWriter sw = new StringWriter();
			marshaller.marshal(obj, sw);
			xml = sw.toString();
			logger.debug("xml generation completed using :: "+ clazz.getClass().getName());
		} catch (Exception e) {
			logger.error("error while generating " + clazz.getClass().getName()+ "xml", e);
			throw new DSCException(e);
		}
		
		return xml;
	}

	/**
	 * map xml java pojo
	 * 
	 * @param clazz class/ref
	 * @param xml string xml to be converted to pojo
	 * @return Object object of class generated after unmarshalling
	 * @throws DSCException generic dsc exception if some error occured
	 */
	public static Object unmarshalFromXml(Class clazz, String xml) throws DSCException {
		logger.debug("Inside unmarshalXmlToObject(...)");
		Unmarshaller unmarshaller= null;
		Object object= null;
		try {
			logger.debug("started unmarshalling :: "+ clazz.getClass().getName()+ "xml");
			JAXBContext ctx = JAXBContext.newInstance(clazz);
			unmarshaller = ctx.createUnmarshaller();
			XMLReader reader = XMLReaderFactory.createXMLReader();
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			InputSource source = new InputSource(new StringReader(xml));
			object = unmarshaller.unmarshal(new SAXSource(reader, source), clazz).getValue();
			logger.debug("unmarshalling completed of:: "+ clazz.getClass().getName()+ "class");
		} catch (Exception e) {
			logger.error("error while unmarshalling " + clazz.getClass().getName()+ "xml", e);
			throw new DSCException(e);
		}
		return object;
	}

	/** 
	 * intilaize and load keystore
	 * 
	 * @return  return PrivateKeyEntry object of keystore 
	 * @throws DSCException generic dsc exception if some error occured
	 * @throws IOException exception occurred during closing io stream
	 */
	private static KeyStore.PrivateKeyEntry loadSigningKey()
			throws DSCException, IOException {
		logger.debug("inside getKeyFromKeyStore()");
		KeyStore.PrivateKeyEntry keyEntry = null;
		Enumeration<String> enums = null;
		InputStream fis = null;
		KeyStore keyStore = null;
		String keyStoreType = "PKCS12";
		String keyStoreLoc = "signerCert.pfx";
		// One password opens both the store and the private key entry, so both must have been
		// protected with it.
		String keyStorePrivateKeyPassword = "changeit";
		try {
			logger.debug("Initialiizing keystore to verify/sign request/response xml");
			keyStore = KeyStore.getInstance(keyStoreType);
			fis = Thread.currentThread().getContextClassLoader().getResourceAsStream(
					keyStoreLoc);
			keyStore.load(fis, keyStorePrivateKeyPassword.toCharArray());
			String alias = null;
			enums = keyStore.aliases();
			// the last alias in the keystore is used
			while (enums.hasMoreElements()) {
				alias = enums.nextElement();
			}
			// An empty store, or one whose last alias is not a private key entry, makes this call
			// throw, and the failure is reported as DSC-35.
			keyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias,
					new KeyStore.PasswordProtection(keyStorePrivateKeyPassword
							.toCharArray()));
			fis.close();
			logger.debug("keytore initialized");
		} catch (Exception e) {
			if(fis!=null){
			  fis.close();
			}
			logger.error("error while initialiizing keystore to verify/sign request/response xml", e);
	    	throw new DSCException("DSC-35::Error while intializing keystore to verifying/signing request/response xml.", e);
		}
		return keyEntry;
	}

	/**
	 * Same marshalling as marshal, but a failure becomes an XMLException with the localized
	 * dsc.dsca-02 message. The failure is logged only at debug level.
	 */
	public static String marshallOjectToXml(Class jaxbClass, Object jaxObj) throws XMLException {

		logger.debug("Inside marshallOjectToXml(...)");
		String responseXml = null;
		try {
			logger.debug("generating xml using :: "+ jaxbClass.getClass().getName());
			final JAXBContext jaxbContext = JAXBContext.newInstance(jaxbClass);
			final Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			final StringWriter xmlWriter = new StringWriter();
			jaxbMarshaller.marshal(jaxObj, xmlWriter);
			responseXml = xmlWriter.toString();
			logger.debug("xml generation completed using :: "+ jaxbClass.getClass().getName());
		} catch (Exception ex) {
			// The message text is looked up when the exception is built, so it depends on what
			// LOCALIZER_ENG returns for that key.
			XMLException xmlMarshalException = new XMLException(
					DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-02.msg"),
					ex);
			logger.debug(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-02.msg"));
			logger.debug("Error while generating "+ jaxbClass.getClass().getName()+"xml", xmlMarshalException);
			throw xmlMarshalException;
		}

		return responseXml;
	}

	/**
	 * Same declared-type unmarshalling as unmarshalFromXml, also rejecting any DOCTYPE. Failures
	 * become an XMLException with the localized dsc.dsca-03 message.
	 */
	public static Object unmarshalXmlToObject(Class jaxbClass,String xml)
			throws XMLException {
		logger.debug("Inside unmarshalXmlToObject(...)");
		Object reqObj = null;
		try {
			logger.debug("started unmarshalling :: "+ jaxbClass.getClass().getName() +"xml");
			JAXBContext jc = JAXBContext.newInstance(jaxbClass);
			Unmarshaller u = jc.createUnmarshaller();
			XMLReader reader = XMLReaderFactory.createXMLReader();
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			InputSource is = new InputSource(new StringReader(xml));
			SAXSource source = new SAXSource(reader, is);
			reqObj = u.unmarshal(source, jaxbClass).getValue();
			logger.debug("unmarshalling completed of:: "+ jaxbClass.getClass().getName() +"class");
			
		} catch (Exception ex) {
			XMLException xmlUnmarshalException = new XMLException(
					DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-03.msg"),
					ex);
			logger.debug(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-03.msg"));
			logger.debug("error while unmarshalling "+ jaxbClass.getClass().getName() +"xml", xmlUnmarshalException);
			throw xmlUnmarshalException;
		}
		return reqObj;
	}
	/**
	 * Signs like sign2, with an enveloped transform, inclusive canonicalization, RSA-SHA256 and
	 * the key from getKeyFromKeyStore. It rejects input that contains a DOCTYPE and returns the
	 * signed XML as Base64 of its UTF-8 bytes rather than as plain text.
	 */
	public static String sign(String xml) throws XMLException{
		logger.debug("Inside XmlUtil.sign(...)");
		String output = null;
		try {
			output = null;
			XMLSignatureFactory fac = null;

			Document doc = null;

			fac = XMLSignatureFactory
					.getInstance("DOM");

			// These digest and signature method strings are the standard identifiers for SHA-256
			// and RSA-SHA256, the same values sign2 takes from the DigestMethod and
			// SignatureMethod constants.
			Reference ref = fac.newReference("", fac.newDigestMethod(
					"http://www.w3.org/2001/04/xmlenc#sha256", null), Collections
					.singletonList(fac.newTransform(
							Transform.ENVELOPED,
							(TransformParameterSpec) null)), null,
					null);

			SignedInfo si = fac.newSignedInfo(
					fac.newCanonicalizationMethod(
							CanonicalizationMethod.INCLUSIVE,
							(C14NMethodParameterSpec) null),
					fac.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256",
							null), Collections.singletonList(ref));

			// A keystore failure arrives here as an XMLException and is wrapped once more below,
			// inside the dsc.dsca-04 exception.
			KeyStore.PrivateKeyEntry keyEntry = getKeyFromKeyStore();
			logger.debug("Keystore initialized.");
			X509Certificate cert = (X509Certificate) keyEntry.getCertificate();

			KeyInfoFactory kif = fac.getKeyInfoFactory();

			List x509Content = new ArrayList();

			x509Content.add(cert.getSubjectX500Principal().getName());

			x509Content.add(cert);

			X509Data xd = kif.newX509Data(x509Content);

			KeyInfo ki = kif.newKeyInfo(Collections.singletonList(xd));

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

			DocumentBuilder db = dbf.newDocumentBuilder();

			InputSource ins = new InputSource();

			ins.setCharacterStream(new StringReader(xml));

			doc = db.parse(ins);

			// As in sign2, the Signature is appended as the last child of the root element, which
			// the enveloped transform relies on.
			DOMSignContext dsc = new DOMSignContext(keyEntry.getPrivateKey(),
					doc.getDocumentElement());

			XMLSignature signature = fac.newXMLSignature(si, ki);
			logger.debug("Signing response xml..");
			signature.sign(dsc);
			logger.debug("Signing completed.");
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer trans = tf.newTransformer();
			OutputStream os = new ByteArrayOutputStream();

			trans.transform(new DOMSource(doc), new StreamResult(os));

			Transformer transformer = tf.newTransformer();

			StringWriter writer = new StringWriter();

			// Only this StringWriter result is returned. Writing to a Java String involves no byte
			// encoding until the getBytes call at the end.
			transformer.transform(new DOMSource(doc), new StreamResult(writer));
			output = writer.getBuffer().toString();
			logger.debug("Xml Signing completed.");

		} catch (Exception e) {
			XMLException xmlSigningException = new XMLException(
					DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-04.msg"),
					e);
			logger.debug("Inside XmlUtil.sign(...) catch.", xmlSigningException);
			throw xmlSigningException;
		}

		// output is never null here, because every path that leaves the try without setting it
		// throws. Callers must Base64-decode the result to recover the signed XML.
		return Base64.encodeBase64String(output.getBytes(StandardCharsets.UTF_8));
	}
	/**
	 * Checks the first dsig Signature in xml against the public key of the getKeyFromKeyStore
	 * certificate. It returns false when there is no Signature element or a check fails, and
	 * throws an XMLException with the localized dsc.dsca-05 message when parsing or loading the
	 * key fails.
	 */
	public static boolean validateXmlSignature(String xml) throws XMLException {
		logger.debug("Inside XmlUtil.validateXmlSignature(...)");
		boolean isVerified = false;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

			DocumentBuilder builder = dbf.newDocumentBuilder();

			InputSource ins = new InputSource();

			ins.setCharacterStream(new StringReader(xml));

			Document doc = builder.parse(ins);

			NodeList nl = doc
					.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#",
							"Signature");
			// isVerified is still false at this point, so a document with no Signature reads as
			// unverified rather than as an error.
			if (nl.getLength() == 0) {
				System.out.println("Cannot find Signature element");
				return isVerified;
			}

			// As in validateSignature, the embedded KeyInfo is not used, so a document passes only
			// if it was signed with the key pair from signerCert.pfx.
			KeyStore.PrivateKeyEntry keyEntry = getKeyFromKeyStore();
			logger.debug("Keystore initialized.");
			X509Certificate cert = (X509Certificate) keyEntry.getCertificate();
			PublicKey publicKey = cert.getPublicKey();
			DOMValidateContext valContext = new DOMValidateContext(publicKey,
					nl.item(0));
			// JDK 17 validates securely by default, which forbids the rsa-sha1 a request may be signed with
			valContext.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);

			XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");

			XMLSignature signature = factory.unmarshalXMLSignature(valContext);
			logger.debug("verifying request xml.");
			// isVerified becomes true only when both core validation and the separate
			// SignatureValue check succeed; if core validation fails, the SignatureValue is never
			// checked.
			boolean coreValidity = signature.validate(valContext);
			if (coreValidity) {
				isVerified = signature.getSignatureValue().validate(valContext);
			}
			logger.debug("verification completed.");

		} catch (Exception e) {
			XMLException xmlSignatureException = new XMLException(
					DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-05.msg"),
					e);
			logger.debug("Some error has been occured while validating Xml Signature.", xmlSignatureException);
			throw xmlSignatureException;
		}
		return isVerified;
	}
	// Loads signerCert.pfx from the classpath and returns the entry under its last alias.
	private static KeyStore.PrivateKeyEntry getKeyFromKeyStore() throws XMLException, IOException {
		logger.debug("inside getKeyFromKeyStore()");
		InputStream keyStream = null;
		KeyStore.PrivateKeyEntry entry;
		// Used by both sign and validateXmlSignature. This one password opens the store and also
		// unlocks the selected entry.
		String CERT_PASSWORD = "changeit";
		try {
			logger.debug("Initialiizing keystore to verify/sign request/response xml");
			KeyStore ks = KeyStore.getInstance("PKCS12");
			keyStream = Thread.currentThread().getContextClassLoader().getResourceAsStream("signerCert.pfx");
			ks.load(keyStream,CERT_PASSWORD.toCharArray());
			Enumeration<String> enumAlias;
			enumAlias = ks.aliases();
			String aliase = null;
			// The entry used is whichever alias the enumeration returns last. An empty store
			// leaves aliase null, and getEntry then throws.
			while (enumAlias.hasMoreElements()) {
				aliase = enumAlias.nextElement();
			}
			entry = (KeyStore.PrivateKeyEntry) ks.getEntry(aliase, new KeyStore.PasswordProtection(CERT_PASSWORD.toCharArray()));
			keyStream.close();
			logger.debug("keytore initialized");
		} catch (Exception ex) {
			// If closing the stream fails, the IOException with the localized dsc.dsca-07 message
			// is thrown instead. That replaces the original failure, and the XMLException below is
			// never built.
			if (keyStream != null) {
				try {
					keyStream.close();
				} catch (IOException e) {
					throw new IOException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-07.msg"));
				}
			}
			 XMLException xmlKeystoreException = new XMLException(
					DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-06.msg"),
					ex);
			logger.debug("Error while initialiizing keystore to verify/sign request/response xml", xmlKeystoreException);
			throw xmlKeystoreException;
		}
		return entry;
	}
}
