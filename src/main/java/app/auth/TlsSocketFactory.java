package app.auth;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Every socket it creates is limited to TLSv1.1 and TLSv1.2.
 */
public class TlsSocketFactory extends SSLSocketFactory {

    private SSLSocketFactory delegate;

    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null arguments select the default key managers, trust managers and random source.
        context.init(null, null, null);
        delegate = context.getSocketFactory();
    }

    /**
     * Sockets that are not SSLSocket are returned unchanged.
     */
    private Socket enableTls( Socket socket )
    {
        // setEnabledProtocols throws IllegalArgumentException if a listed protocol is unsupported.
        if ( socket instanceof SSLSocket )
        {
            ( (SSLSocket) socket ).setEnabledProtocols( new String[]{ "TLSv1.1", "TLSv1.2" } );
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        // Unconnected socket; the protocol limit is set before connect and handshake.
        return enableTls(delegate.createSocket());
    }

    @Override
    public Socket createSocket(String s, int i) throws IOException {
        return enableTls(delegate.createSocket(s, i));
    }

    @Override
    public Socket createSocket(String string, int i, InetAddress inetAddress, int i2) throws IOException  {
        return enableTls(delegate.createSocket(string, i, inetAddress, i2));
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i) throws IOException {
        return enableTls(delegate.createSocket(inetAddress, i));
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i, InetAddress inetAddress2, int i2) throws IOException {
        return enableTls(delegate.createSocket(inetAddress, i, inetAddress2, i2));
    }

    @Override
    public Socket createSocket( Socket socket, String string, int i, boolean bln) throws IOException  {
        // Layers TLS over an existing socket; bln is the autoClose flag for the underlying socket.
        return enableTls(delegate.createSocket(socket, string, i, bln));
    }
};
