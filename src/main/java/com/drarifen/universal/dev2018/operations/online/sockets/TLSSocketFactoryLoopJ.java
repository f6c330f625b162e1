/*
 * Adapts the factory returned by TLSSocketFactory.getSSLSocketFactory to the Apache
 * SSLSocketFactory type that LoopJ's client takes. The superclass is built over a truststore, but
 * both createSocket overrides hand socket creation to the wrapped factory.
 */
package com.drarifen.universal.dev2018.operations.online.sockets;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TLSSocketFactoryLoopJ extends SSLSocketFactory {

    /**
     * Fetched once per instance, when it is constructed.
     */
    private javax.net.ssl.SSLSocketFactory sslFactory = TLSSocketFactory.getSSLSocketFactory();

    public TLSSocketFactoryLoopJ(KeyStore truststore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        super(truststore);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        return sslFactory.createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslFactory.createSocket();
    }


    public static TLSSocketFactoryLoopJ getSSLSocketFactoryLoopJ() {

        try {
            // An empty keystore of the platform default type; loading with a null stream and
            // password only initialises it.
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            TLSSocketFactoryLoopJ sf = new TLSSocketFactoryLoopJ(trustStore);
            return sf;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure yields null, so callers must check the result.
            return null;
        }
    }
}
