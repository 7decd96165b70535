package in.gov.selteza.dsc.util;

import in.gov.selteza.dsc.model.DSCException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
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
	 * sign string xml 
	 * 
	 * @param xml to be signed
	 * @return xml signed string
	 * @throws DSCException generic dsc exception if some error occured
	 */
	public static String sign(String xml) throws Exception {
		logger.debug("Inside XmlUtil.sign(...)");
		try {

			KeyStore.PrivateKeyEntry keyEntry = null;
			String keyETPassword = null;
			Document document = null;
			X509Certificate cert = null;

			XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
			
			//reference to empty URI, so that it can sign whole document
			Reference reference = factory.newReference("",
					factory.newDigestMethod("http://www.w3.org/2001/04/xmlenc#sha256",
							null),
					Collections.singletonList(factory.newTransform(
							Transform.ENVELOPED,
							(TransformParameterSpec) null)), null, null);

			// create SignedInfo
			SignedInfo signedInfo = factory.newSignedInfo(factory
					.newCanonicalizationMethod(
							"http://www.w3.org/TR/2001/REC-xml-c14n-20010315",
							(C14NMethodParameterSpec) null), factory
					.newSignatureMethod(
							SignatureMethod.RSA_SHA1, null),
					Collections.singletonList(reference));

			// loading keystore for loading signing key
			keyEntry = loadSigningKey();
			logger.debug("Keystore initialized.");
			// creating key info
            cert = (X509Certificate)keyEntry.getCertificate();
	        KeyInfoFactory kif = factory.getKeyInfoFactory();

	        List<Object> x509Content = new ArrayList<Object>();
	        x509Content.add(cert.getSubjectX500Principal().getName());
	        x509Content.add(cert);
	        KeyInfo keyInfo = kif.newKeyInfo(Collections
					.singletonList(kif.newX509Data((x509Content))));

			// create a Document object from the java.xml.String

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();

			InputSource is = new InputSource();

			is.setCharacterStream(new StringReader(xml));

			document = db.parse(is);

			// create a DOMSignContext and specify the signing key and document
			// location

			DOMSignContext domSignCtx = new DOMSignContext(
					keyEntry.getPrivateKey(), document.getDocumentElement());

			// create a new xml signature
			XMLSignature xmlSignature = factory.newXMLSignature(signedInfo,
					keyInfo);

			// SIGN
		
			logger.debug("Signing response xml..");
			xmlSignature.sign(domSignCtx);
			logger.debug("Signing completed.");
			
			// OUTPUT
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer trans = tf.newTransformer();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			trans.transform(new DOMSource(document), new StreamResult(stream));
			Transformer transformer = tf.newTransformer();
	        StringWriter writer = new StringWriter();
	        transformer.transform(new DOMSource(document), new StreamResult(writer));
	        String signedResponseXML = writer.getBuffer().toString();
			logger.debug("Xml Signing completed.");
			
			return signedResponseXML;
		} catch (TransformerFactoryConfigurationError e) {
			logger.error("Inside XmlUtil.sign(...) catch.", e);
			throw new DSCException("DSC-33::Error while signig xml response .", e);
		}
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
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = factory.newDocumentBuilder();
			InputSource is = new InputSource();

			is.setCharacterStream(new StringReader(xml));
			document = db.parse(is);

			NodeList nl = document.getElementsByTagNameNS(
					"http://www.w3.org/2000/09/xmldsig#", "Signature");
			if (nl.getLength() == 0) {
				System.out.println("Cannot find Signature element");
				return false;
			}
			KeyStore.PrivateKeyEntry keyEntry = loadSigningKey();
			logger.debug("Keystore initialized.");
			X509Certificate c = (X509Certificate)keyEntry.getCertificate();
			PublicKey publicKey = c.getPublicKey();

			DOMValidateContext valContext = new DOMValidateContext(publicKey,
					nl.item(0));

			XMLSignatureFactory xmlSignatureFactory = XMLSignatureFactory
					.getInstance("DOM");

			// Unmarshal the XMLSignature.
			XMLSignature xmlSignature = xmlSignatureFactory
					.unmarshalXMLSignature(valContext);
			logger.debug("verifying request xml.");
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
}
