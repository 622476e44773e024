/*
 * Wraps another SSLSocketFactory so that every socket made through any of the five createSocket
 * forms is passed through restrictToTls before it is returned, while cipher-suite queries go
 * straight to the delegate. The delegate does all real connecting and handshake setup, so this
 * class only narrows which protocol versions a socket may negotiate.
 */
package app.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import kotlin.text.StringsKt;

public final class TlsSocketFactory extends SSLSocketFactory {
    public final SSLSocketFactory delegate;
    public TlsSocketFactory(SSLSocketFactory delegate) { this.delegate = delegate; }

    // Enables only those supported protocols that match "TLSv1".
    public static void restrictToTls(Socket socket) {
        // Sockets that are not an SSLSocket are returned untouched. For supported protocols SSLv3,
        // TLSv1, TLSv1.2 and TLSv1.3, the prefix test keeps the last three. If nothing matches,
        // the enabled list becomes empty.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            String[] supported = sslSocket.getSupportedProtocols();
            ArrayList<String> tls = new ArrayList<>();
            for (String protocol : supported) if (StringsKt.startsWith(protocol, "TLSv1", false)) tls.add(protocol);
            sslSocket.setEnabledProtocols(tls.toArray(new String[0]));
        }
    }

    @Override public String[] getDefaultCipherSuites()       { return delegate.getDefaultCipherSuites(); }
    @Override public String[] getSupportedCipherSuites()     { return delegate.getSupportedCipherSuites(); }
    /**
     * This layered form wraps an already connected socket and is restricted the same way as the
     * others.
     */
    @Override public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        Socket created = delegate.createSocket(socket, host, port, autoClose); restrictToTls(created); return created;
    }
    @Override public Socket createSocket(String host, int port) throws IOException {
        Socket created = delegate.createSocket(host, port); restrictToTls(created); return created;
    }
    @Override public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        Socket created = delegate.createSocket(host, port, localHost, localPort); restrictToTls(created); return created;
    }
    @Override public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket created = delegate.createSocket(host, port); restrictToTls(created); return created;
    }
    @Override public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket created = delegate.createSocket(address, port, localAddress, localPort); restrictToTls(created); return created;
    }
}
