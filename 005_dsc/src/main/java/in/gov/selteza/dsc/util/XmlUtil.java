package in.gov.selteza.dsc.util;

import in.gov.selteza.dsc.model.DSCException;
import in.gov.selteza.dsc.model.DSCertificate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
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

			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

			stringWriter = new StringWriter();

			//Write XML to StringWriter
			jaxbMarshaller.marshal(requestObj, stringWriter);

			postDataXml = stringWriter.toString();

			logger.debug("xml generation completed using :: "+clazz.getClass().getName());

			return postDataXml;
		} catch (Exception e) {
			logger.error("error while generating "+clazz.getClass().getName()+"xml",e);
			throw new DSCException(e);
		}


	}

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
			object = jaxbUnmarshaller.unmarshal(saxSource, clazz).getValue();
			logger.debug("unmarshalling completed of:: "+clazz.getClass().getName()+"class");
			return object;
		} catch (Exception e) {
			logger.error("error while unmarshalling "+clazz.getClass().getName()+"xml",e);
			throw new DSCException(e);
		}

	}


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
							fac2.newSignatureMethod(SignatureMethod.RSA_SHA1, null),
							Collections.singletonList (ref2) 
							);


			//Access keystore for getting certificate and private key

			keyEntry = getKeyFromKeyStore2();
			logger.debug("Keystore initialized.");
			x509Cert = (X509Certificate) keyEntry.getCertificate();

			// Create the KeyInfo
			KeyInfoFactory keyInfoFactory = fac2.getKeyInfoFactory();
			List<Object> x509Content = new ArrayList<Object>();
			x509Content.add(x509Cert.getSubjectX500Principal().getName());
			x509Content.add(x509Cert);
			X509Data x509Data = keyInfoFactory.newX509Data(x509Content);
			KeyInfo keyInfo = keyInfoFactory.newKeyInfo(Collections.singletonList(x509Data));

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			//Do not resolve external entities
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource inputSource = new InputSource();
			inputSource.setCharacterStream(new StringReader(data));
			//Parse the xml document 
			Document parse = dBuilder.parse(inputSource);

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

	public static boolean validateSignature(String xmlValue) throws DSCException {
		logger.debug("Inside XmlUtil.validateXmlSignature(...)");

		boolean verifyResult = false;
		try {

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			//Do not resolve external entities
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource inputSource = new InputSource();
			inputSource.setCharacterStream(new StringReader(xmlValue));
			//Parse the content to Document object
			Document doc = dBuilder.parse(inputSource);

			// Find Signature element
			NodeList nl = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
			if (nl.getLength() == 0) {
				System.out.println("Cannot find Signature element");
				return verifyResult;

			} 

			//Get keystore and certificate to verify signature 
			KeyStore.PrivateKeyEntry keyEntry = getKeyFromKeyStore2();
			logger.debug("Keystore initialized.");
			X509Certificate x509Cert2 = (X509Certificate) keyEntry.getCertificate();
			PublicKey publicKey = x509Cert2.getPublicKey();

			//Create DOMValidateContext
			DOMValidateContext domValidateContext = new DOMValidateContext(publicKey, nl.item(0));    

			// Unmarshal the XMLSignature
			XMLSignatureFactory fac2 = XMLSignatureFactory.getInstance("DOM");
			javax.xml.crypto.dsig.XMLSignature xmlSignature = fac2.unmarshalXMLSignature(domValidateContext);

			logger.debug("verifying request xml.");
			// Validate the XMLSignature
			if(xmlSignature.validate(domValidateContext)) {
				//Check core validation status
				verifyResult = xmlSignature.getSignatureValue().validate(domValidateContext);
			} 
			logger.debug("verification completed.");

			return verifyResult;
		} catch (Exception e) {
			logger.error("Some error has been occured while validating Xml Signature.",e);
			throw new  DSCException("Error while validating XML signature.", e);			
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

			keyStore.load(is, pfxFilePassword.toCharArray());


			Enumeration<String> es = keyStore.aliases();
			String alias2 = null;
			while(es.hasMoreElements()){
				alias2 = (String)es.nextElement();
			}


			pkEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(
					alias2,  
					new KeyStore.PasswordProtection(
							entryPassword));

			is.close();

			logger.debug("keytore initialized");
			return pkEntry;
		} catch (Exception e) {
			if(is != null) {
				is.close();
			}
			logger.error("error while initialiizing keystore to verify/sign request/response xml",e);
			throw new  DSCException("Error while intializing keystore to verifying/signing request/response xml.", e);
		}
	}	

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
			ref = fac.newReference(
					"http://www.w3.org/TR/xml-stylesheet",
					fac.newDigestMethod(DigestMethod.SHA256, null), null, null,
					null, sigMessage);

			// Create the SignedInfo
			si = fac.newSignedInfo(
					fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE,
							(C14NMethodParameterSpec) null), fac
					.newSignatureMethod(SignatureMethod.RSA_SHA1, null),
					Collections.singletonList(ref));

			// create key info
			KeyInfo ki = null;

			if(certificate == null){
				throw new DSCException("DSCU07 : Signing failed. Please check if the DSC token has been inserted properly in the system.");
			}

			PrivateKey adminKey = certificate.getPrivateKey();

			if(certificate.getCertChain() == null){
				throw new DSCException("DSCU06 : Signing failed due to the certficate chain not found in the system. Please contact the administrator.");
			}

			KeyInfoFactory kif = fac.getKeyInfoFactory();
			List<Object> x509Content = new ArrayList<Object>();
			x509Content.add(certificate.getCertificate().getSubjectX500Principal().getName());
			x509Content.add(certificate.getCertificate());
			X509Data xd = kif.newX509Data(x509Content);
			ki = kif.newKeyInfo(Collections.singletonList(xd));

			dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			Document doc = dbf.newDocumentBuilder().newDocument();

			DOMSignContext dsc = new DOMSignContext(adminKey, doc);
			XMLSignature signature = fac.newXMLSignature(si, ki);

			signature.sign(dsc);

			tf = TransformerFactory.newInstance();
			Transformer trans = tf.newTransformer();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(baos);
			trans.transform(new DOMSource(doc), result);

			return Base64.encodeBase64String(baos.toByteArray());

		} catch (Exception e) {
			e.printStackTrace();
			if (e.getMessage() != null && e.getMessage().startsWith("The action was cancelled")) {
				throw new DSCException("The action was cancelled by the user. ");
			} else {
				throw new DSCException("DSCU08 : Signing failed due to unexpected internal application error while signing the document.");
			}
		}

	}
}
