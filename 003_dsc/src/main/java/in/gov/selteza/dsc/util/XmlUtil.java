package in.gov.selteza.dsc.util;

import in.gov.selteza.dsc.constants.DscConstants;
import in.gov.selteza.dsc.exception.XMLException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.Reference;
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
			XMLException xmlMarshalException = new XMLException(
					DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-02.msg"),
					ex);
			logger.debug(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-02.msg"));
			logger.debug("Error while generating "+ jaxbClass.getClass().getName()+"xml", xmlMarshalException);
			throw xmlMarshalException;
		}

		return responseXml;
	}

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
	public static String sign(String xml) throws XMLException{
		logger.debug("Inside XmlUtil.sign(...)");
		String output = null;
		try {
			output = null;
			XMLSignatureFactory fac = null;

			Document doc = null;

			fac = XMLSignatureFactory
					.getInstance("DOM");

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
					fac.newSignatureMethod("http://www.w3.org/2000/09/xmldsig#rsa-sha1",
							null), Collections.singletonList(ref));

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
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

			DocumentBuilder db = dbf.newDocumentBuilder();

			InputSource ins = new InputSource();

			ins.setCharacterStream(new StringReader(xml));

			doc = db.parse(ins);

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

		return Base64.encodeBase64String(output.getBytes());
	}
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
			if (nl.getLength() == 0) {
				System.out.println("Cannot find Signature element");
				return isVerified;
			}

			KeyStore.PrivateKeyEntry keyEntry = getKeyFromKeyStore();
			logger.debug("Keystore initialized.");
			X509Certificate cert = (X509Certificate) keyEntry.getCertificate();
			PublicKey publicKey = cert.getPublicKey();
			DOMValidateContext valContext = new DOMValidateContext(publicKey,
					nl.item(0));

			XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");

			XMLSignature signature = factory.unmarshalXMLSignature(valContext);
			logger.debug("verifying request xml.");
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
		String CERT_PASSWORD = "changeit";
		try {
			logger.debug("Initialiizing keystore to verify/sign request/response xml");
			KeyStore ks = KeyStore.getInstance("PKCS12");
			keyStream = Thread.currentThread().getContextClassLoader().getResourceAsStream("signerCert.pfx");
			ks.load(keyStream,CERT_PASSWORD.toCharArray());
			Enumeration<String> enumAlias;
			enumAlias = ks.aliases();
			String aliase = null;
			while (enumAlias.hasMoreElements()) {
				aliase = enumAlias.nextElement();
			}
			entry = (KeyStore.PrivateKeyEntry) ks.getEntry(aliase, new KeyStore.PasswordProtection(CERT_PASSWORD.toCharArray()));
			keyStream.close();
			logger.debug("keytore initialized");
		} catch (Exception ex) {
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
