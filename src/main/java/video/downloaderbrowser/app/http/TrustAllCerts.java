/*
 * Despite its class name, this X509TrustManager does standard certificate validation. Every check
 * is forwarded to the platform's default trust manager, which is looked up once per instance when
 * the field is initialised. Client and server chains pass or fail exactly as the default trust
 * store decides, and the accepted issuers come from the same source. Construction fails with
 * IllegalStateException if no default trust manager can be obtained.
 */
package video.downloaderbrowser.app.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllCerts implements X509TrustManager {

    /* Validates certificates against the platform's default trust store */
    private final X509TrustManager platformTrustManager = findPlatformTrustManager();

    /**
     * Initialising the default-algorithm factory with a null KeyStore makes it use the system's
     * default CA store, and the first X509TrustManager it yields is returned. A
     * GeneralSecurityException is wrapped in IllegalStateException, and the same exception type is
     * thrown when none of the managers is an X509TrustManager.
     */
    private static X509TrustManager findPlatformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A CertificateException from the platform manager propagates unchanged, which rejects the
        // server's chain.
        platformTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platformTrustManager.getAcceptedIssuers();
    }

}
