/*
 * Builds TLS pieces for the mail client that trust only one certificate bundled as a raw app
 * resource. createSocketFactory loads that certificate into an empty in-memory key store and
 * derives trust managers from it. It wraps the first trust manager so rejected chains are logged
 * before the exception propagates, then initialises a TLS context with the wrapped manager.
 * createHostnameVerifier supplies the host check, and the Context passed to the constructor is
 * used only to open the resource.
 */
package com.cytabex.securenotes.mail.fallback;

import android.content.Context;
import android.util.Log;

import com.cytabex.securenotes.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslUtils {
    private static String TAG = "JSN_UtilidadesSsl";
    private Context context;

    public SslUtils(Context context) {
        this.context = context;
    }

    // Wraps the first trust manager so that failed checks are logged before being rethrown.
    private TrustManager[] wrapTrustManagers(TrustManager[] originalTrustManagers) {
        // Expects a non-empty array whose first entry is an X509TrustManager; otherwise the index
        // or the cast throws, and any later trust managers are dropped.
        final X509TrustManager originalTrustManager = (X509TrustManager) originalTrustManagers[0];
        return new TrustManager[] { new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    originalTrustManager.checkClientTrusted(chain, authType);
                } catch (CertificateException e) {
                    Log.w(TAG, "checkClientTrusted " + e.toString());
                    // Rethrowing keeps the wrapped manager's decision, so the wrapper only adds a
                    // warning to the log.
                    throw e;
                }
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    originalTrustManager.checkServerTrusted(chain, authType);
                } catch (CertificateException e) {
                    Log.w(TAG, "checkServerTrusted "+ e.toString());
                    throw e;
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return originalTrustManager.getAcceptedIssuers();
            }
        }
        };
    }

    /**
     * Each call returns a new verifier that checks the session against one fixed host name rather
     * than the hostname argument, using the platform default verifier for the match.
     */
    public HostnameVerifier createHostnameVerifier() {
        HostnameVerifier hv =
                new HostnameVerifier() {
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier hv =
                                HttpsURLConnection.getDefaultHostnameVerifier();
                        return hv.verify("api.mailgun.net", session);
                    }
                };

        return hv;
    }

    public SSLSocketFactory createSocketFactory() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // The certificate is parsed from the resource and the stream closed before the key store
        // is built, so nothing later depends on the open stream.
        InputStream ca = context.getResources().openRawResource(R.raw.cermail);
        Certificate c = cf.generateCertificate(ca);
        ca.close();
        KeyStore keyStore = KeyStore.getInstance("BKS");
        // Loading with a null stream and password creates an empty key store, so the single entry
        // added next is the only trusted certificate.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", c);
        TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        TrustManager[] wrappedTrustManagers =
                wrapTrustManagers(trustManagerFactory.getTrustManagers());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and null randomness lets the
        // provider pick its default source.
        sslContext.init(null, wrappedTrustManagers, null);
        SSLSocketFactory sf = sslContext.getSocketFactory();
        return sf;
    }
}
