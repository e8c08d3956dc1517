/*
 * Builds an SSLContext whose only trust anchor is the X.509 certificate bundled as the raw
 * resource ssl. Connections made with it accept server chains that lead to that certificate rather
 * than to the system roots. The certificate is read, placed in a fresh in-memory key store, turned
 * into trust managers, and used to start a TLS context. On any caught exception it logs and
 * returns null, so callers must check the result.
 */
package com.evrelix.skilltree.network.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.evrelix.skilltree.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Helper methods to help with network configuration.
 */
public class NetworkUtil {

    private static final String LOG_TAG = NetworkUtil.class.getSimpleName();

    /**
     * Gets the SSL configuration containing the bundled certificate.
     *
     * @param context The application context.
     * @return The SSL Context configuration, containing a certificate.
     */
    @SuppressLint("NewApi")
    public static SSLContext getSSLConfig(Context context) {
        final String CERTIFICATE = "X.509";
        final String KEY_STORE_CERTIFICATE_ALIAS = "certificate";
        final String SSL_CONTEXT_PROTOCOL = "TLS";

        CertificateFactory certificateFactory = null;

        try {
            certificateFactory = CertificateFactory.getInstance(CERTIFICATE);
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        // try-with-resources closes the resource stream on both the return path and the error
        // path.
        try (InputStream caInput = context.getResources().openRawResource(R.raw.ssl)) {
            Certificate certificate = null;
            if (certificateFactory != null) {
                certificate = certificateFactory.generateCertificate(caInput);
            }
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream and password creates an empty store; calling
            // setCertificateEntry on a key store that was never loaded throws KeyStoreException.
            keyStore.load(null, null);
            keyStore.setCertificateEntry(KEY_STORE_CERTIFICATE_ALIAS, certificate);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            SSLContext sslContext = SSLContext.getInstance(SSL_CONTEXT_PROTOCOL);
            // A null key manager array means no client certificate is offered, and a null
            // SecureRandom lets the provider pick its default.
            sslContext.init(null, tmf.getTrustManagers(), null);
            return sslContext;
        } catch (IOException | CertificateException
                | NoSuchAlgorithmException | KeyStoreException
                | KeyManagementException e) {
            // Only the exception message is logged, and the method then falls through to return
            // null.
            Log.e(LOG_TAG, "@getSSLConfig:: " + e.getMessage());
        }

        return null;
    }
}
