/*
 * Builds a socket factory whose TLS context trusts exactly the X.509 certificates read from the
 * given stream. Each certificate goes into a fresh in-memory key store, and a default trust
 * manager factory is initialised from that store. Its trust managers back a TLS context that has
 * no client keys. Any security or read failure is rethrown as an IllegalStateException that
 * carries the cause.
 */
package sellalia.http.https;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * HTTPS：只信任随包证书（assets/ht.crt）的 SSLSocketFactory
 */
public class SSLSocketClient {

    public static SSLSocketFactory getSSLSocketFactory(InputStream certificates) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null gives an empty store; entries can't be added before some load has
            // happened.
            keyStore.load(null, null);
            int index = 0;
            for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(certificates)) {
                // Aliases run ht0, ht1, and so on, so each certificate keeps its own entry.
                keyStore.setCertificateEntry("ht" + index++, certificate);
            }
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("证书无法使用", e);
        }
    }
}
