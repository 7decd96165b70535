/*
 * Creates and checks detached CMS/PKCS#7 signatures with Bouncy Castle. sign() walks the request
 * contents in order and decodes each Base64 value. It has getCMSSingedData() sign those bytes as a
 * precomputed message digest with the certificate's private key, and returns one Base64 signature
 * per content. validateTextContent() and verifyPkcs7() check a signature against given content by
 * verifying only its first signer with the matching certificate embedded in the signature. The
 * static initializer registers the Bouncy Castle provider when the class loads, and the "BC"
 * provider lookups depend on it.
 */
package in.gov.selteza.dsc.util;

import in.gov.selteza.dsc.constants.DscConstants;
import in.gov.selteza.dsc.exception.CertificateNotFoundException;
import in.gov.selteza.dsc.exception.DSCAppException;
import in.gov.selteza.dsc.exception.DateException;
import in.gov.selteza.dsc.model.DSCertificate;
import in.gov.selteza.dsc.xml.request.DSCRequest;
import in.gov.selteza.dsc.xml.response.DSCResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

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
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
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
	static 
	{
		// This registers the provider under the name "BC", which the setProvider("BC") calls in
		// validateTextContent rely on.
		Security.addProvider(new BouncyCastleProvider());
	}
	private static final Logger logger = LogManager.getLogger(SigningUtil.class);

	/**
	 * Signatures come back in the same order as contentsList, one per entry, and an empty list
	 * gives an empty result. A failure on any entry throws out of the loop, so no partial list is
	 * returned.
	 */
	public static List<DSCResponse.PKCS7Signatures.PKCS7Signature> sign(List<DSCRequest.ContentsToSign.Content> contentsList, DSCertificate dscCert, String purpose, final String serverDate) throws DateException, CertificateNotFoundException, DSCAppException, UnsupportedEncodingException 
	{
		List<DSCResponse.PKCS7Signatures.PKCS7Signature> docSigList = new ArrayList<DSCResponse.PKCS7Signatures.PKCS7Signature>();
		DSCResponse.PKCS7Signatures.PKCS7Signature docSig;
		logger.debug("Inside SigningUtil.sign(...)");
		for(int i=0;i<contentsList.size();i++) 
		{
			logger.debug("Going to sign "+contentsList.get(i).getContentType()+" with Content Id: "+contentsList.get(i).getContentId()+" hash during "+purpose.toLowerCase()+" process.");
			// The content value is Base64 text; the bytes decoded from it are handed on as the
			// digest to sign, not as the document itself.
			CMSSignedData cmsSignedData = getCMSSingedData(Base64.decodeBase64(contentsList.get(i).getContentValue().getBytes("UTF-8")), dscCert, serverDate);
			docSig = new DSCResponse.PKCS7Signatures.PKCS7Signature();
			// The signature id copies the content id so the caller can pair each signature with
			// its content.
			docSig.setSignatureId(contentsList.get(i).getContentId());

			try {
				docSig.setSignatureValue(Base64.encodeBase64String(cmsSignedData.getEncoded()));
			} catch( IOException e ) {
				e.printStackTrace();
				throw new DSCAppException(e);
			}
			docSig.setContentType(contentsList.get(i).getContentType());
			// The match is exact and case-sensitive. Only contents typed "PDF" carry their
			// visibility and custom-sign flags into the response; other types leave these unset.
			if(contentsList.get(i).getContentType().equals("PDF")) {
				logger.debug("Visibility = "+contentsList.get(i).getIsVisible());
				logger.debug("Is Custom Sign = "+contentsList.get(i).getIsCustomSign()+"\n");
				docSig.setIsVisible(contentsList.get(i).getIsVisible());
				docSig.setIsCustomSign(contentsList.get(i).getIsCustomSign());
			}
			docSigList.add(docSig);
		}
		logger.debug("Inside SigningUtil.sign(...) and signing has been completed.");
		return docSigList;
	}


	/**
	 * Checks a detached signature: pkcs7Resp holds the raw DER signature and input is the signed
	 * content. Only the first signer is checked, and with no signers the result is false. If no
	 * embedded certificate matches the signer id, certIt.next() throws NoSuchElementException.
	 */
	public static boolean validateTextContent(byte[] input, byte[] pkcs7Resp) throws CMSException, OperatorException, CertStoreException, CertificateExpiredException, CertificateNotYetValidException, NoSuchAlgorithmException, NoSuchProviderException, ParsingException, CertificateException
	{
		boolean isVerified = false;
		// The JDK-internal PKCS7 parse only feeds the chain-length log line; a malformed signature
		// fails here with ParsingException before the CMS parse runs.
		PKCS7 pkcs7 = new PKCS7(pkcs7Resp);
		System.out.println("Certificate Chain :: "+ pkcs7.getCertificates().length);

		CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(input), pkcs7Resp);

		Store certStore = cms.getCertificates();

		SignerInformationStore signers = cms.getSignerInfos();

		// Only the first signer is verified
		@SuppressWarnings("rawtypes")
		Iterator it = signers.getSigners().iterator();
		if(it.hasNext())
		{
			SignerInformation signer = (SignerInformation)it.next();

			@SuppressWarnings({ "rawtypes", "unchecked" })
			Collection certCollection = certStore.getMatches(signer.getSID());

			@SuppressWarnings("rawtypes")
			Iterator certIt = certCollection.iterator();
			X509Certificate cert = new JcaX509CertificateConverter().setProvider("BC").getCertificate((X509CertificateHolder)certIt.next());

			// verify recomputes the digest of input and checks the signature with the
			// certificate's public key; a digest mismatch surfaces as a thrown CMSException rather
			// than a false result.
			isVerified = signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(cert));  
		}
		return isVerified;
	}

	/**
	 * Takes two input forms. When content is given, envelopedSign is the raw DER of a detached
	 * signature over it. When content is null, envelopedSign is Base64 text of a signature that
	 * carries its own content. The result is false when there is no signer or the digest does not
	 * match; other verification errors propagate.
	 */
	public static boolean verifyPkcs7(byte[] envelopedSign, byte[] content) throws UnsupportedEncodingException, CMSException, CertificateException, OperatorCreationException 
	{
		CMSSignedData cms = null;
		if( content != null ) 
		{
			CMSProcessable signedContent = new CMSProcessableByteArray(content); 
			InputStream is = new ByteArrayInputStream(envelopedSign); 
			cms = new CMSSignedData(signedContent, is);
		} 
		else 
		{
			cms = new CMSSignedData(Base64.decodeBase64(envelopedSign));
		}
		Store store = cms.getCertificates();
		SignerInformationStore signers = cms.getSignerInfos(); 
		Collection<SignerInformation> sigInfoList =  signers.getSigners(); 
		Iterator<SignerInformation> singerInfoIt = sigInfoList.iterator(); 
		boolean result = false;
		if (singerInfoIt.hasNext()) 
		{ 
			SignerInformation signerInfo = singerInfoIt.next(); 
			// A fresh provider instance is passed directly, so this path does not need the static
			// registration.
			BouncyCastleProvider provider = new BouncyCastleProvider(); 
			try 
			{ 
				Collection<?> certCollection = store.getMatches(signerInfo.getSID());
				Iterator<?> certIt = certCollection.iterator(); 
				X509CertificateHolder certHolder = (X509CertificateHolder) certIt.next();
				X509Certificate cert = new JcaX509CertificateConverter().setProvider(provider).getCertificate(certHolder); 
				result = signerInfo.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(provider).build(cert)); 
			} 
			catch(CMSSignerDigestMismatchException ex) 
			{
				// A digest mismatch means the content differs from what was signed, so it is
				// reported as false instead of thrown.
				result = false;
			}
		}
		return result;
	}

	/**
	 * Builds CMS SignedData with absent content whose signed attributes are messageDigest =
	 * decodeContent and contentType = data, signed with the certificate's algorithm and key and
	 * carrying its chain. Because the digest is supplied rather than computed, decodeContent must
	 * already be the document's digest under the algorithm the signer info declares.
	 */
	private static CMSSignedData getCMSSingedData(byte[] decodeContent, DSCertificate dscCert, String serverDate) throws DateException, CertificateNotFoundException, DSCAppException 
	{ 
		CMSSignedData cmsSignedData = null;
		try 
		{
			// The clock check comes first, so nothing is signed when it fails. serverDate must
			// match DscConstants.sdf, or the parse failure ends up wrapped in DSCAppException.
			if (!dscCert.isValidClientMachineDate(DscConstants.sdf.parse(serverDate), new Date() )) 
				throw new DateException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-13.msg"));
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			Store certStore = new JcaCertStore(Arrays.asList(dscCert.getCertChain()));
			// The table generator keeps this supplied messageDigest and contentType instead of
			// deriving them from the absent content.
			Attribute attrHash = new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(decodeContent)));
			Attribute attrcontentType = new Attribute(CMSAttributes.contentType, new DERSet(CMSObjectIdentifiers.data));

			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(attrHash);
			v.add(attrcontentType);

			ContentSigner sha1Signer = new JcaContentSignerBuilder(dscCert.getSigAlgName()).build(dscCert.getPrivateKey());

			gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build()).setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(new AttributeTable(v))).build(sha1Signer, dscCert.getCertificate()));

			gen.addCertificates(certStore);
			// Passing false leaves the content out, so the result is a detached signature that a
			// verifier must pair with the original content.
			cmsSignedData = gen.generate(new CMSAbsentContent(), false);
			return cmsSignedData;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			logger.error("Inside PdfHash.getCMSSingedData(...) catch and signing interrupted : "+e.getMessage(), e);
			// The content signer throws RuntimeOperatorException when producing the signature
			// fails, and that is reported as CertificateNotFoundException.
			if (e instanceof RuntimeOperatorException) 
				throw new CertificateNotFoundException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-14.msg"));
			// The generic handler above also catches the DateException from the clock check, so it
			// is rethrown unchanged here; any other failure becomes DSCAppException.
			if (e instanceof DateException) 
				throw (DateException) e;
			throw new DSCAppException(e);
		}
	}
}
