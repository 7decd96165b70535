package in.gov.selteza.dsc.util;

import in.gov.selteza.dsc.model.DSCException;
import in.gov.selteza.dsc.model.DSCertificate;
import in.gov.selteza.dsc.xml.request.DSCRequest;
import in.gov.selteza.dsc.xml.response.DSCResponse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CertSelector;
import java.security.cert.CertStore;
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
import java.util.Iterator;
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
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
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

public class SigningUtil implements Serializable {

	private static final long serialVersionUID = 1L;

	static {
		Security.addProvider(new BouncyCastleProvider());
	}

	private static final Logger logger;

	static {
		logger = LogManager.getLogger(SigningUtil.class);
	}

	public static List<DSCResponse.PKCS7Signatures.PKCS7Signature> sign(
			final List<DSCRequest.ContentsToSign.Content> contents,
			final DSCertificate dscertificate, final String processName,
			String signingTime) throws DSCException {

		CMSSignedData cmssigneddata = null;
		
		List<DSCResponse.PKCS7Signatures.PKCS7Signature> signatures = new ArrayList<DSCResponse.PKCS7Signatures.PKCS7Signature>();

		logger.debug("Inside SigningUtil.sign(...)");

		try {

			for (int i = 0; i < contents.size(); i++) {

				logger.debug("Going to sign "
						+ contents.get(i).getContentType()
						+ " with Content Id: " + contents.get(i).getContentId()
						+ " hash during " + processName.toLowerCase()
						+ " process.");

				cmssigneddata = getCMSSingedData(Base64.decodeBase64(contents
						.get(i).getContentValue().getBytes("UTF-8")),
						dscertificate, signingTime);
				
				DSCResponse.PKCS7Signatures.PKCS7Signature signature = new DSCResponse.PKCS7Signatures.PKCS7Signature();
				signature.setSignatureId(contents.get(i).getContentId());
				signature.setSignatureValue(Base64.encodeBase64String(cmssigneddata.getEncoded()));
				signature.setContentType(contents.get(i).getContentType());
				
				if(contents.get(i).getContentType().equals("PDF")){
					logger.debug("Visibility = "	+ contents.get(i).getIsVisible());
					logger.debug("Is Custom Sign = " + contents.get(i).getIsCustomSign() + "\n");
					
					signature.setIsVisible(contents.get(i).getIsVisible());
					signature.setIsCustomSign(contents.get(i).getIsCustomSign());
				}
					
				signatures.add(signature);
			}
			logger.debug("Inside SigningUtil.sign(...) and signing has been completed.");
			
			
		} catch (Exception e) {

			if (e instanceof RuntimeOperatorException) {
				logger.error("Inside PdfHash.signTextHash(...) catch and signing interrupted : "
						+ e.getMessage(), e);
				throw new DSCException(e.getMessage());
			} else {
				logger.error(
						"Inside PdfHash.signTextHash(...) catch and signing interrupted",
						e);
				throw new DSCException(e.getMessage(), e);
			}
		}
		return signatures;
	}

	public static boolean validateTextContent(byte[] textContent,
			byte[] pkcs7signature) throws CMSException, OperatorException,
			CertStoreException, CertificateExpiredException,
			CertificateNotYetValidException, NoSuchAlgorithmException,
			NoSuchProviderException, ParsingException {

		final PKCS7 inputPKCS7 = new PKCS7(pkcs7signature);
		boolean verifies = false;

		java.security.cert.X509Certificate[] certificatechains = inputPKCS7
				.getCertificates();

		System.out.println("Certificate Chain :: " + certificatechains.length);

		CMSSignedData cmssigneddata = new CMSSignedData(
				new CMSProcessableByteArray(textContent), pkcs7signature);

		CertStore certStore = cmssigneddata.getCertificatesAndCRLs(
				"Collection", "BC");

		SignerInformationStore signers = cmssigneddata.getSignerInfos();

		Iterator it = signers.getSigners().iterator();

		// Only the first signer is verified
		if (it.hasNext()) {

			SignerInformation signer = (SignerInformation) it.next();

			X509Certificate x509Certificate = (X509Certificate) certStore
					.getCertificates((CertSelector) signer.getSID()).iterator().next();

			verifies = signer.verify(x509Certificate, "BC");
		}
		return verifies;
	}

	public static boolean verifyPkcs7(byte[] signature, byte[] content)
			throws UnsupportedEncodingException, CMSException,
			CertificateException, OperatorCreationException {

		CMSSignedData cms = null;

		if (content != null) {
			CMSProcessable processableObject = new CMSProcessableByteArray(
					content);
			InputStream stream = new ByteArrayInputStream(signature);

			cms = new CMSSignedData(processableObject, stream);
		} else {
			cms = new CMSSignedData(Base64.decodeBase64(signature));
		}
		
		@SuppressWarnings("unchecked")
		Store<X509CertificateHolder> store = cms.getCertificates();

		SignerInformationStore signers = cms.getSignerInfos();
		Collection<SignerInformation> collection = signers.getSigners();

		Iterator<SignerInformation> signerInfoIterator = collection.iterator();

		boolean verifies = false;
		// Only the first signer is verified
		if (signerInfoIterator.hasNext()) {

			SignerInformation signer = signerInfoIterator.next();

			BouncyCastleProvider provider = new BouncyCastleProvider();

			try {
				Collection<X509CertificateHolder> certCollection = store
						.getMatches(signer.getSID());
				Iterator<X509CertificateHolder> certIterator = certCollection
						.iterator();
				X509CertificateHolder certificateHolder = certIterator.next();

				X509Certificate certFromSignedData = new JcaX509CertificateConverter()
						.setProvider(provider).getCertificate(certificateHolder);

				SignerInformationVerifier verifier = new JcaSimpleSignerInfoVerifierBuilder()
						.setProvider(provider).build(certFromSignedData);

				verifies = signer.verify(verifier);

			} catch (CMSSignerDigestMismatchException e) {
				verifies = false;
			}

		}
		return verifies;
	}

	private static CMSSignedData getCMSSingedData(final byte[] data,
			DSCertificate dscertificate, String signingTime)
			throws DSCException {
		CMSSignedData cmssigneddata = null;
		try {
			if (!dscertificate.isValidClientMachineDate(
					new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH)
							.parse(signingTime), new Date()))
				throw new DSCException(
						"DSC-31::Client machine date has been changed during process.");

			CMSSignedDataGenerator cmssigneddatagenerator = new CMSSignedDataGenerator();
			JcaCertStore jcaCertStore = new JcaCertStore(
					Arrays.asList(dscertificate.getCertChain()));

			// The incoming data is the precomputed digest of the content
			Attribute attrMessageDigest = new Attribute(
					CMSAttributes.messageDigest, new DERSet(new DEROctetString(
							data)));

			Attribute attrContentType = new Attribute(
					CMSAttributes.contentType, new DERSet(
							CMSObjectIdentifiers.data));

			ASN1EncodableVector signedAttribute = new ASN1EncodableVector();
			signedAttribute.add(attrMessageDigest);
			signedAttribute.add(attrContentType);

			JcaContentSignerBuilder jcaContentSignerBuilder = new JcaContentSignerBuilder(
					dscertificate.getSigAlgName());

			ContentSigner contentSigner = jcaContentSignerBuilder.build(dscertificate .getPrivateKey());

			JcaSignerInfoGeneratorBuilder jcaSignerInfoGeneratorBuilder = new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().build());
			
			jcaSignerInfoGeneratorBuilder
					.setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(new AttributeTable(signedAttribute)));

			SignerInfoGenerator signerInfoGenerator = jcaSignerInfoGeneratorBuilder.build(contentSigner,
							dscertificate.getCertificate());
			
			cmssigneddatagenerator.addSignerInfoGenerator(signerInfoGenerator);
			cmssigneddatagenerator.addCertificates(jcaCertStore);

			cmssigneddata = cmssigneddatagenerator.generate(new CMSAbsentContent(),
					false);

		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof RuntimeOperatorException) {
				throw new RuntimeOperatorException(
						"DSC-32::Certificate not found. It may be due to faulty USB Port/Token or token has been plugged-out.");
			} else
				throw new DSCException(e.getMessage(), e);
		}
		return cmssigneddata;
	}
}
