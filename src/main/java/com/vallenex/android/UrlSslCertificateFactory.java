/*
 * Wraps a TLS socket factory that trusts server certificates according to a caller-supplied
 * KeyStore. The constructor builds an SSLContext once, keeps its socket factory as the delegate,
 * and reads the default and supported cipher-suite lists. Every createSocket overload then passes
 * its arguments unchanged to that delegate. No key managers are installed, so the context presents
 * no client certificate.
 */
package com.vallenex.android;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

class UrlSslCertificateFactory extends SSLSocketFactory {

    private final SSLSocketFactory mDelegate;
    private final String[] defaultCipherSuites;
    private final String[] supportedCipherSuites;

    /**
     * The order of steps matters. The trust manager factory must be initialised with the store
     * before its managers go to context.init, and the context must be initialised before
     * getSocketFactory, or those calls throw. Any of the declared exceptions propagates, and then
     * no factory is created.
     */
    UrlSslCertificateFactory(KeyStore trustStore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException {
        SSLContext context = SSLContext.getInstance("TLS");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);
        context.init(null, tmf.getTrustManagers(), null);

        mDelegate = context.getSocketFactory();
        // Both cipher-suite arrays are read once here. The getters below return these same array
        // references on every call.
        defaultCipherSuites = mDelegate.getDefaultCipherSuites();
        supportedCipherSuites = mDelegate.getSupportedCipherSuites();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return defaultCipherSuites;
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return supportedCipherSuites;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        return mDelegate.createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return mDelegate.createSocket();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return mDelegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException {
        return mDelegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return mDelegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
            int localPort) throws IOException {
        return mDelegate.createSocket(address, port, localAddress, localPort);
    }
}
