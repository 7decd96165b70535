package in.gov.selteza.dsc.crl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import sun.security.x509.CRLDistributionPointsExtension;
import sun.security.x509.DistributionPoint;
import sun.security.x509.GeneralName;
import sun.security.x509.X509CRLImpl;
import sun.security.x509.X509CertImpl;

/**
 * A helper class for fetching and parsing the CRLs from their online
 * location and checking the revocation status of a certificate against them.
 * 
 */
public class CrlFetcher{
	/**
	 * Set once in the constructor. It stays null if the factory could not be created, and then
	 * every fetch ends in CRLException.
	 */
	private CertificateFactory certificateFactory;
	private String crlUrl;

	
	public CrlFetcher() {

		try {
			certificateFactory = CertificateFactory.getInstance("x.509");
		} catch (CertificateException e) {
			e.printStackTrace();
		}

	}
	
	
	
	/**
	 * The main method for getting the current CRL from the location mentioned
	 * in the CDP extension X.509 extension.
	 * 
	 * @param cert the certificate the supports the extension
	 * @return The current CRL, or null if the certificate has no CDP extension
	 * @throws CRLException if the CRL could not be fetched or parsed
	 */
	public X509CRLImpl fetchCrl(X509Certificate cert) throws CRLException {

		/* get the CDP extension */
		CRLDistributionPointsExtension cdpe = ((X509CertImpl) cert).getCRLDistributionPointsExtension();

		/* only proceed when the certificate carries the CDP extension */
		if (cdpe != null) {

			try {
				X509CRLImpl crl = null;

				/* get the list of values of the CDP extensions */
				List<DistributionPoint> cdps = cdpe.get("points");

				/* for each of the CDP values get the general name value of each and construct the crl */
				for (DistributionPoint cdp : cdps) {

					/*
					 * search the general names of the cdp and construct a crl
					 * (as we may have directoryNames and uriNames for a single
					 * cdp as a sanity check) Note: we currently only support
					 * crls on the web
					 */
					for (GeneralName generalName : cdp.getFullName().names()) {

						// Only names whose text starts with "URIName: " are used. Other kinds,
						// such as directory names, are passed over.
						String name = generalName.toString();

						if (name.startsWith("URIName: ")) {

							// Strips the 9-character prefix and keeps the URI.
							name = name.substring("URIName: ".length());
							// Overwritten for each URI name, so it ends as the last URI seen.
							this.setCrlUrl(name);
							
							// Only the first URI is downloaded. Later ones are only recorded.
							if (crl == null) {

								InputStream   urlStream = openUrlStream(name);								
								
								try {
									crl = (X509CRLImpl) certificateFactory.generateCRL(urlStream);
								} finally {
									urlStream.close();
								}

							}
						}
					}
				}

				// Null when the extension holds no URI name.
				return crl;

			} catch (Exception e) {
				// A bad URL, a failed download or an unparsable CRL all become CRLException, and
				// the remaining URIs are not tried.
				throw new CRLException(e);
			}
		}

		return null;
	}
	
	/**
	 * The caller must close the returned stream. IOException is wrapped as CRLException.
	 */
	public InputStream openUrlStream(String urlString) throws CRLException{
		
		InputStream urlStream = null;
		try {
			URL url = new URL(urlString);
			if(urlString.contains("https")){
				HttpsURLConnection httpsUrlConn = (HttpsURLConnection)url.openConnection();
			
			httpsUrlConn.connect();
			urlStream = httpsUrlConn.getInputStream();
			}
			else{
				
				URLConnection urlConnection	=	url.openConnection();
				urlConnection.setDoInput(true);
				urlConnection.connect();
				urlStream	=	urlConnection.getInputStream();
				
			}
			
			
		} catch (IOException e) {
			e.printStackTrace();
			throw new CRLException(e);
		}
		
		return urlStream;
	}
	
	

	public String getCrlUrl() {
		return crlUrl;
	}

	public void setCrlUrl(String crlUrl) {
		this.crlUrl = crlUrl;
	}
	
	/**
	 * Every path sets status, so the empty start value is never returned.
	 */
	public String getRevocationStatus(X509Certificate cert){
		String status = "";
		 try {
			 X509CRLImpl crl = this.fetchCrl(cert);
			 // A certificate with no CRL to read is reported as "NETWORK ISSUE", the same as a
			 // failed download.
			 if(crl == null)
				 throw new CRLException("No CRL distribution point in the certificate");
			 if(crl.getRevokedCertificate(cert)==null)
				 status 	=  "NOT REVOKED";			 
			 else
				 status		=	"REVOKED";
			 
		} catch (CRLException e) {
			e.printStackTrace();
			return	"NETWORK ISSUE";
		}
		 
		 return status;
	}

}
