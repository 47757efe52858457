/*
 * Creates TLS sockets from a default-initialised SSL context and limits each one to TLSv1.1 and
 * TLSv1.2 before returning it. Every createSocket overload passes its arguments to the wrapped
 * factory and sends the result through enableTls. Cipher-suite queries go straight to the wrapped
 * factory unchanged. An instance can be passed to any API that accepts an SSLSocketFactory.
 */
package app.auth;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {

    private SSLSocketFactory delegate;

    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source make init use the installed
        // providers' defaults.
        context.init(null, null, null);
        delegate = context.getSocketFactory();
    }

    /**
     * Sockets that are not SSLSockets come back untouched. setEnabledProtocols throws
     * IllegalArgumentException for a protocol name the socket does not support, and that exception
     * reaches the createSocket caller.
     */
    private Socket enableTls( Socket socket )
    {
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
        // The unconnected socket is limited before it is connected, so its later handshake uses
        // only these two protocols.
        return enableTls(delegate.createSocket());
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException  {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }

    @Override
    public Socket createSocket( Socket socket, String host, int port, boolean autoClose) throws IOException  {
        // Layers TLS over an existing socket; autoClose is the flag for closing the underlying socket.
        return enableTls(delegate.createSocket(socket, host, port, autoClose));
    }
};
