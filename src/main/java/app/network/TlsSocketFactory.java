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
    public static void restrictToTls(Socket s) {
        // Sockets that are not an SSLSocket are returned untouched. For supported protocols SSLv3,
        // TLSv1, TLSv1.2 and TLSv1.3, the prefix test keeps the last three. If nothing matches,
        // the enabled list becomes empty.
        if (s instanceof SSLSocket) {
            SSLSocket ss = (SSLSocket) s;
            String[] supported = ss.getSupportedProtocols();
            ArrayList<String> tls = new ArrayList<>();
            for (String p : supported) if (StringsKt.startsWith(p, "TLSv1", false)) tls.add(p);
            ss.setEnabledProtocols(tls.toArray(new String[0]));
        }
    }

    @Override public String[] getDefaultCipherSuites()       { return delegate.getDefaultCipherSuites(); }
    @Override public String[] getSupportedCipherSuites()     { return delegate.getSupportedCipherSuites(); }
    /**
     * This layered form wraps an already connected socket s and is restricted the same way as the
     * others.
     */
    @Override public Socket createSocket(Socket s, String h, int p, boolean a) throws IOException {
        Socket r = delegate.createSocket(s, h, p, a); restrictToTls(r); return r;
    }
    @Override public Socket createSocket(String h, int p) throws IOException {
        Socket r = delegate.createSocket(h, p); restrictToTls(r); return r;
    }
    @Override public Socket createSocket(String h, int p, InetAddress lh, int lp) throws IOException {
        Socket r = delegate.createSocket(h, p, lh, lp); restrictToTls(r); return r;
    }
    @Override public Socket createSocket(InetAddress h, int p) throws IOException {
        Socket r = delegate.createSocket(h, p); restrictToTls(r); return r;
    }
    @Override public Socket createSocket(InetAddress a, int p, InetAddress la, int lp) throws IOException {
        Socket r = delegate.createSocket(a, p, la, lp); restrictToTls(r); return r;
    }
}
