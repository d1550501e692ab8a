/*
 * Replaces the JVM's default SSL context with one built from the default PKIX trust managers. init
 * loads the platform trust store and wraps each X509TrustManager in an anonymous one that forwards
 * every call to it. Any other manager is kept as is, and an "SSL" context built from that array
 * becomes the process-wide default. Code that fetched SSLContext.getDefault() before init keeps
 * the previous context.
 */
package net.dorretra;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import net.skds.lib2.utils.logger.SKDSLogger;
import net.skds.lib2.utils.logger.SKDSLoggerFactory;

public class Security {

    private static final SKDSLogger log = SKDSLoggerFactory.getLogger(Security.class);

    static void init() {

        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
            // A null KeyStore makes the factory load the JVM's default trust store (cacerts, or
            // the javax.net.ssl.trustStore property).
            tmf.init((KeyStore) null);
            var tmArr = tmf.getTrustManagers();
            TrustManager[] wrapped = new TrustManager[tmArr.length];
            for (int i = 0; i < tmArr.length; i++) {
                TrustManager tm = tmArr[i];
                if (tm instanceof X509TrustManager xtm) {
                    wrapped[i] = new X509TrustManager() {

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return xtm.getAcceptedIssuers();
                        }

                        @Override
                        public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                            xtm.checkClientTrusted(certs, authType);
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                            xtm.checkServerTrusted(certs, authType);
                        }
                    };
                } else {
                    wrapped[i] = tm;
                }
            }
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, wrapped, new SecureRandom());
            // setDefault runs only after init succeeds, so a failure leaves the previous default
            // in place.
            SSLContext.setDefault(sc);
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            // Checked setup failures become unchecked, so a failed init propagates to the caller
            // instead of being swallowed.
            throw new RuntimeException(e);
        }

    }
}
