package in.gov.selteza.dsc.util;

import in.gov.selteza.dsc.model.DSCException;
import in.gov.selteza.dsc.model.DSCertificate;

import java.io.ByteArrayInputStream;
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
 * 
 * Utility class to handle signing/verifying xml .
 *
 */
public class XmlSignatureUtil 
{
	private static final Logger logger = LogManager.getLogger(XmlSignatureUtil.class);
	
	/**
	 * Generates xml from the given object.
	 * @param classType
	 * @param object
	 * @return
	 * @throws DSCException
	 */
	public static String marshalToXml(Class<?> classType, Object object) throws DSCException
	{
		logger.debug("Inside marshallOjectToXml(...)");
		String xml = null;
		try
		{
			logger.debug("generating xml using :: "+classType.getClass().getName());
			JAXBContext jaxbContext = JAXBContext.newInstance(classType);
			Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			StringWriter stringWriter = new StringWriter(); 
			jaxbMarshaller.marshal(object, stringWriter);
			xml = stringWriter.toString();
			logger.debug("xml generation completed using :: "+classType.getClass().getName());
		}
		catch(Exception exception)
		{
			logger.error("error while generating "+classType.getClass().getName()+"xml",exception);
            throw new DSCException(exception);
		}
		return xml;
	}
	
	/**
	 * Generates a java class of the given class type from xml as input.
	 * @param classType
	 * @param xml
	 * @return
	 * @throws DSCException
	 */
	public static Object unmarshalFromXml(Class<?> classType, String xml) throws DSCException
	{
		logger.debug("Inside unmarshalXmlToObject(...)");
		Object object = null;
		try
		{
			logger.debug("started unmarshalling :: "+classType.getClass().getName()+"xml");
            JAXBContext jaxbContext = JAXBContext.newInstance(classType);
            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
            XMLReader xmlReader = XMLReaderFactory.createXMLReader();
            // Reject DOCTYPE declarations to prevent external entity resolution
            xmlReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            InputSource source = new InputSource(new StringReader(xml));
            SAXSource saxSource = new SAXSource(xmlReader, source);   
            // Binding against classType accepts any root element name, so classType needs no
            // root-element annotation.
            object = unmarshaller.unmarshal(saxSource, classType).getValue();
            logger.debug("unmarshalling completed of:: "+classType.getClass().getName()+"class");
		}
		catch(Exception exception)
		{
			logger.error("error while unmarshalling "+classType.getClass().getName()+"xml",exception);
            throw new DSCException(exception);
		}
		return object;
	}
	
	/**
	 * Signs the provided xml document with the key and certificate from the bundled keystore.
	 * @param xml
	 * @return
	 * @throws Exception
	 */
	public static String signXml(String xml) throws Exception
	{
		logger.debug("Inside XmlUtil.sign(...)");
		String signedXml = null;			
		XMLSignature signature =null;
		DocumentBuilder db=null;
		KeyInfo keyInfo=null;

		try
		{
			// Create a DOM XMLSignatureFactory that will be used to
			// generate XML
			// signature
			XMLSignatureFactory xmlSignatureFactory = XMLSignatureFactory
					.getInstance("DOM");

			// Create a Reference to the enveloped document (in this case we are
			// signing the whole document, so a URI of "" signifies that, and
			// also specify the SHA256 digest algorithm and the ENVELOPED
			// Transform.
			Reference reference = xmlSignatureFactory.newReference("",
					xmlSignatureFactory.newDigestMethod(DigestMethod.SHA256,
							null), Collections.singletonList(xmlSignatureFactory
							.newTransform(Transform.ENVELOPED,
									(TransformParameterSpec) null)), null, null);

			CanonicalizationMethod canonicalizationMethod = xmlSignatureFactory
					.newCanonicalizationMethod(
							CanonicalizationMethod.INCLUSIVE,
							(C14NMethodParameterSpec) null);

			// Create the SignedInfo
			SignedInfo signedInfo = xmlSignatureFactory.newSignedInfo(
					canonicalizationMethod, xmlSignatureFactory
							.newSignatureMethod(SignatureMethod.RSA_SHA256, null),
					Collections.singletonList(reference));

			// Load the signing key and certificate from the bundled keystore
			KeyStore.PrivateKeyEntry pkEntry = getKeyFromKeyStore2();
			logger.debug("Keystore initialized.");
			X509Certificate x509Certificate = (X509Certificate) pkEntry
					.getCertificate();

			KeyInfoFactory keyInfoFactory = xmlSignatureFactory.getKeyInfoFactory();
			List x509Content = new ArrayList();
			// KeyInfo carries the subject name in RFC 2253 form, followed by the certificate
			// itself.
			x509Content.add(x509Certificate.getSubjectX500Principal().getName());
			x509Content.add(x509Certificate);
			X509Data x509Data = keyInfoFactory.newX509Data(x509Content);
			keyInfo = keyInfoFactory.newKeyInfo(Collections.singletonList(x509Data));
		
			// Parse the document from the xml string
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			Document document = db.parse(is);

			// Now create a DOMSignContext to do the signing and Sign the
			// document
			DOMSignContext domSignContext = new DOMSignContext(
					pkEntry.getPrivateKey(), document.getDocumentElement());
			signature = xmlSignatureFactory.newXMLSignature(signedInfo, keyInfo);
			logger.debug("Signing response xml..");
			signature.sign(domSignContext);
			logger.debug("Signing completed.");

			// Create a transformer to output a string from the signed document

			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer transformer = transFactory.newTransformer();
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

			// Tranform the signed document and output to a bytestream
			transformer.transform(new DOMSource(document), new StreamResult(
					byteArrayOutputStream));

			Transformer transformer1 = transFactory.newTransformer();
			StringWriter writer = new StringWriter();
			transformer1.transform(new DOMSource(document), new StreamResult(writer));
			// Inclusive canonicalization keeps whitespace, so reformatting the returned text
			// invalidates the signature.
			signedXml = writer.getBuffer().toString();
		} 
		catch (TransformerFactoryConfigurationError e)
		{
			logger.error("Inside XmlUtil.sign(...) catch.",e);
			throw new DSCException("Error while signing xml response .",e);
		}
		logger.debug("Xml Signing completed.");
		return signedXml;
	}
	
	/**
	 * Validates the xml signature being present in the xml document.
	 * @param xml
	 * @return
	 * @throws DSCException
	 */
	public static boolean validateXmlSignature(String xml) throws DSCException
	{
		logger.debug("Inside XmlUtil.validateXmlSignature(...)");
		boolean flag = false;
		try
		{
			// Find Signature element.
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			// Reject DOCTYPE declarations to prevent external entity resolution
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			Document document = db.parse(is);
			
			NodeList nodeList = document.getElementsByTagNameNS(
					XMLSignature.XMLNS, "Signature");
			// A missing signature returns false rather than throwing.
			if (nodeList.getLength() == 0)
			{
				System.out.println("Cannot find Signature element");
				return flag;
			}

			// Load the key and certificate from the bundled keystore
			KeyStore.PrivateKeyEntry pkEntry = getKeyFromKeyStore2();
			logger.debug("Keystore initialized.");
			X509Certificate x509Certificate = (X509Certificate) pkEntry
					.getCertificate();
			PublicKey publicKey = x509Certificate.getPublicKey();

			// Create a DOMValidateContext with the public key and the
			// Signature element.
			DOMValidateContext valContext = new DOMValidateContext(publicKey,
					nodeList.item(0));

			// Unmarshal the XMLSignature.

			XMLSignatureFactory xmlSignatureFactory = XMLSignatureFactory
					.getInstance("DOM");

			XMLSignature signature = xmlSignatureFactory
					.unmarshalXMLSignature(valContext);

			// Validate the XMLSignature.
			logger.debug("verifying request xml.");
			flag = signature.validate(valContext);
			if (flag) 
			{
				// Check Signature Value
				SignatureValue signatureValue = signature.getSignatureValue();
				flag = signatureValue.validate(valContext);
			}
			logger.debug("verification completed.");
		}
		catch (Exception e)
		{
			logger.error("Some error has been occured while validating Xml Signature.",e);
			throw new DSCException("Error while validating XML signature.",e);
		}
		return flag;
	}
	
	
	/**
	 * Loads the PKCS12 file from the context class loader. A missing resource loads an empty
	 * keystore, and the later getEntry fails and ends as DSCException.
	 */
	private static KeyStore.PrivateKeyEntry getKeyFromKeyStore2() throws DSCException, IOException
	{
		logger.debug("inside getKeyFromKeyStore()");
		String keystoreType = "PKCS12";
		String keystorePath = "signerCert.pfx";
		InputStream inputStream = null;
		String keypassword = "changeit";
		try
		{
			logger.debug("Initialiizing keystore to verify/sign request/response xml");
			KeyStore keyStore = KeyStore.getInstance(keystoreType);
			inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(keystorePath);
		    keyStore.load(inputStream, keypassword.toCharArray());
			Enumeration enumeration = keyStore.aliases();
			String alias=null;
			// Use the last alias found in the keystore
			while(enumeration.hasMoreElements())
			{
				alias =(String) enumeration.nextElement();
			}
			// A certificate-only entry under the chosen alias fails the cast and ends as
			// DSCException.
			KeyStore.PrivateKeyEntry pkEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(alias, new KeyStore.PasswordProtection(keypassword.toCharArray()));
			inputStream.close();
			logger.debug("keytore initialized");
			return pkEntry;
		}
		catch(Exception exception)
		{
            // The stream is closed on both paths, here and before the return above.
            if(inputStream!=null)
				inputStream.close();
			logger.error("error while initialiizing keystore to verify/sign request/response xml",exception);
            throw new DSCException("Error while intializing keystore to verifying/signing request/response xml.",exception);
		}
	}
	
	/**
	 * Signs the bytes with the token key and returns Base64 of the serialised signed document.
	 * Only the leaf certificate goes into KeyInfo; the chain is only checked for null.
	 */
	public static String signXmlWithCertificate(byte[] xml, DSCertificate dscCertificate) throws DSCException 
		{
			DocumentBuilder db=null;
			XMLSignature signature =null;
			KeyInfo keyInfo=null;
			try{
				ByteArrayInputStream bais = new ByteArrayInputStream(xml);
				
				// Create a DOM XMLSignatureFactory that will be used to
				// generate XML signature
				XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");

				// Create a Reference to the enveloped document (in this case we are
				// signing the whole document, so a URI of "" signifies that, and
				// also specify the SHA256 digest algorithm and the ENVELOPED Transform.
				Reference ref = fac.newReference("", fac.newDigestMethod(DigestMethod.SHA256, null), Collections
						.singletonList(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null);

				// Create the SignedInfo
				SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod("http://www.w3.org/TR/2001/REC-xml-c14n-20010315",
						(C14NMethodParameterSpec) null), fac.newSignatureMethod(SignatureMethod.RSA_SHA256, null),
						Collections.singletonList(ref));

				// A null certificate fails with DSCU07 before any key access.
				if(dscCertificate==null)
					throw new DSCException("DSCU07 : Signing failed. Please check if the DSC token has been inserted properly in the system.");
				PrivateKey privateKey = dscCertificate.getPrivateKey();
				if(dscCertificate.getCertChain()==null)
					throw new DSCException("DSCU06 : Signing failed due to the certficate chain not found in the system. Please contact the administrator.");
				
				//Get the KeyInfoFactory that creates key info components
				KeyInfoFactory kif = fac.getKeyInfoFactory();
				List x509Content = new ArrayList();
				x509Content.add(dscCertificate.getCertificate().getSubjectX500Principal().getName());
				x509Content.add(dscCertificate.getCertificate());
				X509Data xd = kif.newX509Data(x509Content);
				KeyInfo ki = kif.newKeyInfo(Collections.singletonList(xd));

				// Instantiate the document to be signed
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setNamespaceAware(true);
				db = dbf.newDocumentBuilder();
				InputSource is = new InputSource();
				// A byte stream lets the parser take the encoding from the document's own
				// declaration.
				is.setByteStream(bais);
				Document doc = db.parse(is);
				// Create a DOMSignContext and specify the RSA PrivateKey and
				// location of the resulting XMLSignature's parent element
				DOMSignContext dsc = new DOMSignContext(privateKey, doc.getDocumentElement());

				// Create the XMLSignature (but don't sign it yet)
				signature = fac.newXMLSignature(si, ki);

				// Generate (and sign) the enveloped signature
				signature.sign(dsc);
				// Output the resulting XML

				Transformer trans = TransformerFactory.newInstance().newTransformer();
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				
				trans.transform(new DOMSource(doc), new StreamResult(baos));
				// Base64 of the serialised bytes gives the caller exactly what was signed,
				// encoding included.
				return Base64.encodeBase64String(baos.toByteArray());
				
			}catch(DSCException e)
			{
				// Rethrown as is, so the DSCU06 and DSCU07 messages are not replaced by DSCU08
				// below.
				throw e;
			}catch(Exception e)
			{
				e.printStackTrace();
				// A case-sensitive prefix match on the message. Any other failure becomes DSCU08.
				if(e.getMessage() != null && e.getMessage().startsWith("The action was cancelled"))
				{
					throw new DSCException("The action was cancelled by the user. ");
				}
				else
				{
					throw new DSCException("DSCU08 : Signing failed due to unexpected internal application error while signing the document.");
				}
			}
		}
}
