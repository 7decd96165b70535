/*
 * Downloads the revocation list named in a certificate's CRL distribution points extension and
 * reports whether that certificate appears on it. getRevocationStatus calls fetchCrl, which walks
 * the URI names of each distribution point, opens the first one through openStream and parses it
 * with the CertificateFactory built in the constructor. fetchCrl also writes URIs into crlUrl,
 * which getCrlUrl reads back afterwards.
 */
package in.gov.selteza.dsc.crl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import sun.security.x509.CRLDistributionPointsExtension;
import sun.security.x509.DistributionPoint;
import sun.security.x509.GeneralName;
import sun.security.x509.GeneralNames;
import sun.security.x509.X509CRLImpl;
import sun.security.x509.X509CertImpl;

public class CrlChecker {
    /**
     * Created once per instance and reused by every fetchCrl call to parse the downloaded bytes.
     */
    private CertificateFactory certificateFactory;
    /**
     * Overwritten for every URI name fetchCrl meets, so after a fetch it holds the last URI seen,
     * not necessarily the one the CRL was read from.
     */
    private String crlUrl;

    public CrlChecker() {
        try {
            certificateFactory = CertificateFactory.getInstance("x.509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }
    }

    public X509CRLImpl fetchCrl(X509Certificate certificate) throws CRLException {
        // The certificate must be an X509CertImpl; this cast sits outside the try, so a
        // ClassCastException propagates as is rather than as a CRLException.
        CRLDistributionPointsExtension crlDistributionPointsExtension = ((X509CertImpl) certificate).getCRLDistributionPointsExtension();
        X509CRLImpl x509crl = null;

        // Without the extension, or when no name is a URI, the method returns null; any failure
        // while reading or parsing is rewrapped as a CRLException.
        if (crlDistributionPointsExtension != null) {
            try {
                List<?> distributionPoints = crlDistributionPointsExtension.get("points");
                for (Iterator<?> iterator = distributionPoints.iterator(); iterator.hasNext();) {
                    DistributionPoint distributionPoint = (DistributionPoint) iterator.next();
                    GeneralNames generalNames = distributionPoint.getFullName();
                    for (Iterator<?> nameIterator = generalNames.names().iterator(); nameIterator.hasNext();) {
                        GeneralName name = (GeneralName) nameIterator.next();
                        String nameAsString = name.toString();
                        if (nameAsString.startsWith("URIName: ")) {
                            // Drops the 9-character "URIName: " prefix that GeneralName.toString
                            // puts before a URI.
                            String crlDistributionPointUri = nameAsString.substring(9);
                            setCrlUrl(crlDistributionPointUri);
                            // Only the first URI is downloaded; later URIs still go through
                            // setCrlUrl but are never fetched.
                            if (x509crl == null) {
                                InputStream inputStream = openStream(crlDistributionPointUri);
                                try {
                                    x509crl = (X509CRLImpl) certificateFactory.generateCRL(inputStream);
                                } finally {
                                    // Closed in finally so the stream is released even when
                                    // parsing fails.
                                    inputStream.close();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                throw new CRLException(e);
            }
        }

        return x509crl;
    }

    public InputStream openStream(String urlString) throws CRLException {
        InputStream is = null;
        try {
            URL url = new URL(urlString);
            // A URL containing "https" anywhere is opened as an HttpsURLConnection; the caller
            // owns the returned stream and must close it.
            if (urlString.contains("https")) {
                HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
                con.connect();
                is = con.getInputStream();
            } else {
                URLConnection urlConnection = url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.connect();
                is = urlConnection.getInputStream();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new CRLException(e);
        }
        return is;
    }

    public String getCrlUrl() {
        return crlUrl;
    }

    public void setCrlUrl(String crlUrl) {
        this.crlUrl = crlUrl;
    }

    /**
     * "NETWORK ISSUE" covers both a missing CRL and any failure while fetching or parsing; a null
     * lookup result means the CRL has no entry for this certificate.
     */
    public String getRevocationStatus(X509Certificate certificate) {
        try {
            X509CRLImpl x509crl = this.fetchCrl(certificate);
            if (x509crl == null) {
                return "NETWORK ISSUE";
            }
            if (x509crl.getRevokedCertificate(certificate) == null) {
                return "NOT REVOKED";
            }
            return "REVOKED";
        } catch (CRLException e) {
            e.printStackTrace();
            return "NETWORK ISSUE";
        }
    }
}
