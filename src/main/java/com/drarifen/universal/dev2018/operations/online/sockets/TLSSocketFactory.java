/*
 * Wraps the platform's TLS socket factory, built with the default X509 trust manager, and enables
 * TLSv1.1 and TLSv1.2 on each socket it creates. Every createSocket overload delegates to the
 * internal factory and passes the result through enableTLS. Cipher suites are passed through
 * unchanged. getTrustManager exposes the trust manager used to build the factory, for clients that
 * need both as a matching pair.
 */
package com.drarifen.universal.dev2018.operations.online.sockets;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * An SSL socket factory that turns on TLS 1.1 and 1.2 on every socket, which devices below
 * API 21 support but leave off. It trusts what the system trusts.
 */
public class TLSSocketFactory extends SSLSocketFactory {

    private final SSLSocketFactory internalFactory;
    private final X509TrustManager trustManager;

    public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the system's default trust store.
        trustManagerFactory.init((KeyStore) null);
        X509TrustManager found = null;
        // The first X509 trust manager found is used, and any others are ignored.
        for (TrustManager manager : trustManagerFactory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                found = (X509TrustManager) manager;
                break;
            }
        }
        if (found == null) {
            // Thrown as KeyManagementException to fit the constructor's declared exceptions.
            // getSSLSocketFactory turns it into a null result.
            throw new KeyManagementException("No X509 trust manager found");
        }
        trustManager = found;
        SSLContext context = SSLContext.getInstance("TLS");
        // No key managers means no client certificate is offered. A null SecureRandom uses the
        // default source.
        context.init(null, new TrustManager[]{trustManager}, null);
        internalFactory = context.getSocketFactory();
    }

    /**
     * A new factory, or null if the TLS context could not be built.
     */
    public static SSLSocketFactory getSSLSocketFactory() {
        // Any failure while building the context is printed and returns null, so callers must
        // handle null.
        try {
            return new TLSSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return internalFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return internalFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        // An unconnected socket also gets its protocols set here, before the caller connects it.
        return enableTLS(internalFactory.createSocket());
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an existing socket s. With autoClose, closing the SSL socket also closes
        // s.
        return enableTLS(internalFactory.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLS(internalFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLS(internalFactory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLS(internalFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLS(internalFactory.createSocket(address, port, localAddress, localPort));
    }

    private Socket enableTLS(Socket socket) {
        // Sockets that are not SSL sockets are returned untouched. setEnabledProtocols replaces
        // the whole enabled list, so only these two protocols are offered, and it throws if the
        // platform supports neither.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
        }
        return socket;
    }
}
