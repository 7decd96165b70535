/*
 * Builds detached CMS/PKCS#7 signatures over precomputed digests, and checks such signatures
 * against content. Both signing entry points decode Base64 input and pass it to getCMSSingedData,
 * which checks the request time against the certificate. It then places the supplied bytes in the
 * messageDigest signed attribute, signs with the certificate's private key and embeds the chain.
 * The two verify methods parse a signature, take its first signer, find that signer's certificate
 * in the embedded store and verify. A digest mismatch yields false instead of an exception. The
 * BouncyCastle provider is registered once when the class loads.
 */
package in.gov.selteza.dsc.util;

import in.gov.selteza.dsc.model.DSCException;
import in.gov.selteza.dsc.model.DSCertificate;
import in.gov.selteza.dsc.xml.request.TextSignRequest.ContentsToSign;
import in.gov.selteza.dsc.xml.response.TextSignResp.Signatures.DocSignature;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.OperatorException;
import org.bouncycastle.operator.RuntimeOperatorException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Store;

import sun.security.pkcs.PKCS7;
import sun.security.pkcs.ParsingException;

/**
 * Signs hashes and text contents as detached CMS/PKCS#7 signatures
 * and verifies such signatures.
 *
 */
public class PdfHash implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final Logger logger;

	static {
		// Registering the provider lets the lookups by name "BC" in validateTextContent resolve.
		Security.addProvider(new BouncyCastleProvider()); 
		logger = LogManager.getLogger(PdfHash.class);
	}
	
	

	/**
	 * This method is used to sign the pdf and Authentication
	 * 
	 * @param hash
	 * @param certificate
	 * @param requestType
	 * @param requestTime
	 * @return HashMap
	 * @throws DSCException
	 */
	public static HashMap<String, String> signPdfAndLoginSeedHash(String hash, DSCertificate certificate,
			String requestType, String requestTime) throws DSCException {
		logger.debug("Inside PdfHash.signHashUsingBC(...)");
		HashMap<String, String> result = new LinkedHashMap<String, String>();

		try {
			// The decoded bytes are treated as a ready-made digest, not as the document, so the
			// caller must send a Base64 hash.
			CMSSignedData cmsSingedData = getCMSSingedData(Base64.decodeBase64(hash), certificate, requestTime);
			result.put("encodedResp", Base64.encodeBase64String(cmsSingedData.getEncoded()));
			logger.debug("Inside PdfHash.signPdfAndLoginSeedHash(...) and signing has been completed.");
		} catch (Exception e) {

			// This rethrows the "Certificate not found" message from getCMSSingedData unchanged.
			// Every other failure is reworded by request type, with "Authentication" selecting the
			// login-seed wording.
			if (e instanceof RuntimeOperatorException) {
				logger.error(requestType + ": " + e.getMessage(), e);
				throw new DSCException(e.getMessage());
			} else {
				logger.error(e);
				if (requestType.equals("Authentication")) {
					logger.error("Error while Signing " + requestType + " login seed.", e);
					throw new DSCException("error while signing " + requestType + " login seed.", e);
				} else {
					logger.error("Error while Signing " + requestType + " hash.", e);
					throw new DSCException("Error while signing " + requestType + " hash.", e);
				}
			}
		}
		return result;
	}

	/**
	 * This method is used to sign the Text
	 * 
	 * @param contentsList
	 * @param certificate
	 * @param requestTime
	 * @return List<DocSignature>
	 * @throws DSCException
	 */
	public static List<DocSignature> signTextHash(List<ContentsToSign.Content> contentsList, DSCertificate certificate,
			String requestTime) throws DSCException {
		List<DocSignature> sigList = new ArrayList<DocSignature>();
		logger.debug("Inside PdfHash.signTextHash(...)");
		try {
			// Each content is signed on its own. The first failure aborts the whole list, so no
			// partial list is returned.
			for (int i = 0; i < contentsList.size(); i++) {
				CMSSignedData cmsSingedData = getCMSSingedData(
						Base64.decodeBase64((contentsList.get(i).getContentValue()).getBytes()), certificate,
						requestTime);
				DocSignature docSignature = new DocSignature();
				// Each signature is paired with its content id, so the caller can match results to
				// inputs.
				docSignature.setDocId(contentsList.get(i).getContentId());
				docSignature.setDocSignature(Base64.encodeBase64String(cmsSingedData.getEncoded()));
				sigList.add(docSignature);
			}
			logger.debug("Inside PdfHash.signTextHash(...) and signing has been completed.");
		} catch (Exception e) {

			if (e instanceof RuntimeOperatorException) {
				logger.error("Text Signing : " + e.getMessage(), e);
				throw new DSCException(e.getMessage());
			} else {
				logger.error("Inside PdfHash.signTextHash(...) catch and signing interrupted", e);
				throw new DSCException(e.getMessage(), e);
			}
		}
		return sigList;
	}

	/**
	 * This method used to validate the TextContent
	 * 
	 * @param originalContentBytes
	 * @param pkcsContentBytes
	 * @return boolean
	 * @throws CMSException
	 * @throws OperatorException
	 * @throws CertStoreException
	 * @throws CertificateExpiredException
	 * @throws CertificateNotYetValidException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws ParsingException
	 */
	public static boolean validateTextContent(byte[] originalContentBytes, byte[] pkcsContentBytes)
			throws CMSException, OperatorException, CertStoreException, CertificateExpiredException,
			CertificateNotYetValidException, NoSuchAlgorithmException, NoSuchProviderException, ParsingException,
			CertificateException {

		boolean verifyResult = false;

		// Parsing with PKCS7 first rejects malformed input with a ParsingException before
		// BouncyCastle reads it.
		PKCS7 pkcs7 = new PKCS7(pkcsContentBytes);

		System.out.println("Certificate Chain :: " + pkcs7.getCertificates().length);

		// The original bytes are attached because the signature is detached and does not carry the
		// content.
		CMSSignedData cmsSignedData = new CMSSignedData(new CMSProcessableByteArray(originalContentBytes),
				pkcsContentBytes);

		Store certStore = cmsSignedData.getCertificates();

		Iterator<?> it = cmsSignedData.getSignerInfos().getSigners().iterator();

		// Only the first signer is checked. A signature with no signers returns false.
		if (it.hasNext()) {
			SignerInformation signerInfo = (SignerInformation) it.next();

			Collection<?> certCollection = certStore.getMatches(signerInfo.getSID());

			Iterator<?> certIt = certCollection.iterator();
			// If the store holds no certificate matching the signer id, next() throws
			// NoSuchElementException.
			X509Certificate cert = new JcaX509CertificateConverter().setProvider("BC")
					.getCertificate((X509CertificateHolder) certIt.next());

			try {
				// A digest mismatch, meaning the content differs from what was signed, is turned
				// into false. Other verification errors reach the caller.
				verifyResult = signerInfo.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(cert));
			} catch (CMSSignerDigestMismatchException e) {
				verifyResult = false;
			}
		}

		return verifyResult;
	}

	/**
	 * This method used to verify the PKCS7
	 * 
	 * @param signatureBytes
	 * @param originalContentBytes
	 * @return boolean
	 * @throws UnsupportedEncodingException
	 * @throws CMSException
	 * @throws CertificateException
	 * @throws OperatorCreationException
	 */
	public static boolean verifyPkcs7(byte[] signatureBytes, byte[] originalContentBytes)
			throws UnsupportedEncodingException, CMSException, CertificateException, OperatorCreationException {

		boolean verifyResult = false;
		X509Certificate cert = null;
		CMSSignedData cmsSignedData = null;
		// With content given, signatureBytes are read as raw DER for a detached check. Without it,
		// signatureBytes are first decoded from Base64 and parsed alone.
		if (originalContentBytes != null) {
			CMSProcessableByteArray signedContent = new CMSProcessableByteArray(originalContentBytes);
			ByteArrayInputStream bais = new ByteArrayInputStream(signatureBytes);
			cmsSignedData = new CMSSignedData(signedContent, bais);
		} else {
			cmsSignedData = new CMSSignedData(Base64.decodeBase64(signatureBytes));
		}

		Store certStore = cmsSignedData.getCertificates();

		Iterator<?> it = cmsSignedData.getSignerInfos().getSigners().iterator();

		if (it.hasNext()) {
			SignerInformation signerInfo = (SignerInformation) it.next();

			// A fresh provider instance is passed directly, so this path does not depend on the
			// static registration.
			Provider bouncyCastleProvider = new BouncyCastleProvider();
			try {
				Collection<?> certCollection = certStore.getMatches(signerInfo.getSID());
				Iterator<?> certIt = certCollection.iterator();
				X509CertificateHolder certHolder = (X509CertificateHolder) certIt.next();

				cert = new JcaX509CertificateConverter().setProvider(bouncyCastleProvider).getCertificate(certHolder);

				SignerInformationVerifier contentVerifier = new JcaSimpleSignerInfoVerifierBuilder()
						.setProvider(bouncyCastleProvider).build(cert);

				verifyResult = signerInfo.verify(contentVerifier);

			} catch (CMSSignerDigestMismatchException e) {
				verifyResult = false;
			}
		}

		return verifyResult;
	}

	/**
	 * This method is used to sign the Data
	 * 
	 * @param data
	 * @param certificate
	 * @param requestTime
	 * @return CMSSignedData
	 * @throws DSCException
	 * @throws RuntimeOperatorException
	 */
	private static CMSSignedData getCMSSingedData(byte[] data, DSCertificate certificate, String requestTime)
			throws DSCException, RuntimeOperatorException {
		CMSSignedData result = null;
		try {
			// requestTime must be day-month-year with 24-hour time. A parse failure ends up
			// wrapped in a DSCException.
			SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
			Date date = formatter.parse(requestTime);

			// When the certificate check against the request time and the current clock fails,
			// signing is refused.
			if (!certificate.isValidOnClientMachine(date, certificate, new Date())) {
				throw new DSCException("Client machine date has been changed.");
			}
			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();

			JcaCertStore certs = new JcaCertStore(Arrays.asList(certificate.getCertChain()));

			// The caller's bytes become the messageDigest attribute, and the content type is plain
			// data. These are the signed attributes, so the signature covers that digest even
			// though no content is given.
			Attribute attr1 = new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(data)));
			Attribute attr2 = new Attribute(CMSAttributes.contentType, new DERSet(CMSObjectIdentifiers.data));

			ASN1EncodableVector signedAttr = new ASN1EncodableVector();

			signedAttr.add(attr1);
			signedAttr.add(attr2);

			// The signing algorithm comes from the certificate, for example "SHA256withRSA", and
			// the key is the certificate's private key.
			ContentSigner sha1Signer = new JcaContentSignerBuilder(certificate.getSigAlgName())
					.build(certificate.getPrivateKey());

			generator.addSignerInfoGenerator(
					new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
							.setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(new AttributeTable(signedAttr)))
							.build(sha1Signer, certificate.getCertificate()));

			// Embedding the chain lets verifiers find the signer certificate in the signature's
			// own certificate store, as both verify methods do.
			generator.addCertificates(certs);

			// Absent content with encapsulation off produces a detached signature that holds only
			// signer info and certificates.
			result = generator.generate(new CMSAbsentContent(), false);

		} catch (Exception e) {

			// RuntimeOperatorException gets a fixed message about the token. Any other exception,
			// including the date DSCException above, is wrapped again with its own message.
			if (e instanceof RuntimeOperatorException) {
				e.printStackTrace();
				throw new RuntimeOperatorException("Certificate not found.It may be due to faulty USB Port/Token.");
			} else {
				throw new DSCException(e.getMessage(), e);
			}
		}
		return result;
	}
}
