package in.gov.selteza.dsc;

import static org.junit.Assert.assertTrue;

import in.gov.selteza.dsc.model.DSCertificate;
import in.gov.selteza.dsc.util.XmlUtil;
import in.gov.selteza.dsc.xml.common.Revocation;
import in.gov.selteza.dsc.xml.request.DSCRequest;

import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.codec.binary.Base64;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Test helper that calls the running service as the web application does: request XML signed with
 * signerCert.pfx through the project's XmlUtil, reply Base64 of XML whose signature is checked.
 */
public final class ServiceCalls {

	/**
	 * Every call goes to this address; the service must already be running there.
	 */
	public static final String SERVICE = "http://127.0.0.1:55103";

	private ServiceCalls() {
	}

	/** The web application's key, signerCert.pfx, with its certificate and chain. */
	public static DSCertificate signer() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = ServiceCalls.class.getClassLoader().getResourceAsStream("signerCert.pfx")) {
			// The same password opens both the store and the key below.
			keyStore.load(in, "changeit".toCharArray());
		}
		// Only the first alias is used; the store is expected to hold one key entry.
		String alias = keyStore.aliases().nextElement();
		DSCertificate signer = new DSCertificate(alias, (X509Certificate) keyStore.getCertificate(alias),
				(PrivateKey) keyStore.getKey(alias, "changeit".toCharArray()));
		// getCertificateChain returns Certificate[]; copying into an X509Certificate array fails
		// if any entry is not X.509.
		signer.setCertChain(Arrays.stream(keyStore.getCertificateChain(alias)).toArray(X509Certificate[]::new));
		return signer;
	}

	/** The request object marshalled and signed with signerCert.pfx. */
	public static String signed(Class<?> type, Object request) throws Exception {
		// Signing comes after marshalling, so the text must not change between the two steps.
		return XmlUtil.sign2(XmlUtil.marshallOjectToXml(type, request));
	}

	/** One content of a DSCRequest, its value Base64-encoded. */
	public static DSCRequest.ContentsToSign.Content content(String id, String type, byte[] value) {
		DSCRequest.ContentsToSign.Content content = new DSCRequest.ContentsToSign.Content();
		content.setContentId(id);
		content.setContentType(type);
		content.setContentValue(Base64.encodeBase64String(value));
		return content;
	}

	/**
	 * A DSCRequest signed with signerCert.pfx; the attributes (such as revocationType="CRL") are
	 * written into its root element as the web application writes them.
	 */
	public static String dscRequest(String purpose, String serial, String date, String attributes, Revocation revocation,
			DSCRequest.ContentsToSign.Content... contents) throws Exception {
		DSCRequest request = new DSCRequest();
		request.setPurpose(purpose);
		request.setSerialNumber(serial);
		request.setServerDate(date);
		DSCRequest.ContentsToSign contentsToSign = new DSCRequest.ContentsToSign();
		// Copied into an ArrayList because Arrays.asList is fixed-size; with no contents the list
		// is empty, not null.
		contentsToSign.setContentList(new ArrayList<DSCRequest.ContentsToSign.Content>(Arrays.asList(contents)));
		request.setContentsToSign(contentsToSign);
		request.setRevResp(revocation);
		// The attributes are spliced in before signing, so the signature covers them. Only the
		// first "<DSCRequest " is replaced, and as a regex replacement, a $ or backslash in
		// attributes is read as a group reference or escape.
		return XmlUtil.sign2(XmlUtil.marshallOjectToXml(DSCRequest.class, request).replaceFirst("<DSCRequest ",
				"<DSCRequest " + attributes + " "));
	}

	/** Now, in the serverDate format of the requests. */
	public static String serverDate() {
		// HH is the 24-hour clock; Locale.ENGLISH keeps the output independent of the default
		// locale. The default time zone is used.
		return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH).format(new Date());
	}

	/** Posts raw XML (application/xml) and returns the reply's root element, its signature checked. */
	public static Element post(String path, String requestXml) throws Exception {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_XML);
		// Raw XML with application/xml; postBase64 sets no content type and sends the Base64 text
		// as the body.
		return reply(new RestTemplate().postForObject(SERVICE + path, new HttpEntity<String>(requestXml, headers),
				String.class));
	}

	/** Posts the request Base64-encoded, as the ie9 endpoints take it. */
	public static Element postBase64(String path, String requestXml) throws Exception {
		return reply(new RestTemplate().postForObject(SERVICE + path,
				Base64.encodeBase64String(requestXml.getBytes(StandardCharsets.UTF_8)), String.class));
	}

	public static Element reply(String base64Reply) throws Exception {
		// Both routes expect the reply as Base64 of UTF-8 XML.
		String replyXml = new String(Base64.decodeBase64(base64Reply), StandardCharsets.UTF_8);
		// Fails the test with the reply XML as the message when the signature does not validate.
		assertTrue(replyXml, XmlUtil.validateXmlSignature(replyXml));
		return parse(replyXml).getDocumentElement();
	}

	public static Document parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// getElementsByTagName still matches the qualified name, so a prefixed element is found
		// only with its prefix.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/** Text of each element of that name below the root. */
	public static List<String> texts(Element root, String name) {
		List<String> texts = new ArrayList<String>();
		// Searches all descendants in document order, not only direct children.
		NodeList nodes = root.getElementsByTagName(name);
		for (int i = 0; i < nodes.getLength(); i++) {
			texts.add(nodes.item(i).getTextContent());
		}
		return texts;
	}

	/** Each element of that name below the root. */
	public static List<Element> elements(Element root, String name) {
		List<Element> elements = new ArrayList<Element>();
		NodeList nodes = root.getElementsByTagName(name);
		for (int i = 0; i < nodes.getLength(); i++) {
			elements.add((Element) nodes.item(i));
		}
		return elements;
	}
}
