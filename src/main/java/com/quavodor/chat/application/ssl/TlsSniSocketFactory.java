/*
 * Wraps plain sockets in TLS for the Apache HTTP client so that each HTTPS connection sends the
 * target host name (SNI) and has the certificate's name checked during the handshake. The client
 * first calls connectSocket, which opens and times the plain TCP connection. It then hands that
 * socket to the layered createSocket, which adds TLS and finishes the handshake before returning.
 * Both paths share one default JSSE factory.
 */
package com.quavodor.chat.application.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collections;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTPS sockets for the Apache client that send the host name (SNI) in the handshake and check the
 * server's certificate against it.
 */
public class TlsSniSocketFactory implements LayeredSocketFactory {
    /**
     * The platform's default TLS factory, so the default trust store and protocols apply.
     */
    private final SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();

    @Override
    public Socket createSocket() throws IOException {
        return new Socket();
    }

    @Override
    public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort,
                                HttpParams params) throws IOException {
        Socket plain = socket != null ? socket : createSocket();
        // Binds only when a local address or port is requested; a negative port becomes 0, meaning
        // any free port.
        if (localAddress != null || localPort > 0) {
            plain.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
        }
        // Connect and read timeouts come from the client's params; a value of 0 means no limit.
        plain.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
        plain.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        // autoClose is true, so closing the TLS socket also closes this plain socket.
        return createSocket(plain, host, port, true);
    }

    @Override
    public Socket createSocket(Socket plain, String host, int port, boolean autoClose) throws IOException {
        SSLSocket ssl = (SSLSocket) factory.createSocket(plain, host, port, autoClose);
        SSLParameters parameters = ssl.getSSLParameters();
        // Sends the host name as SNI so a server with several certificates can pick the matching
        // one.
        parameters.setServerNames(Collections.<SNIServerName>singletonList(new SNIHostName(host)));
        // The "HTTPS" algorithm makes the handshake reject a certificate whose names do not match
        // host.
        parameters.setEndpointIdentificationAlgorithm("HTTPS");
        ssl.setSSLParameters(parameters);
        // Handshakes now, so a TLS or name-check failure is thrown from here rather than on the
        // first read.
        ssl.startHandshake();
        return ssl;
    }

    @Override
    public boolean isSecure(Socket socket) {
        return socket instanceof SSLSocket;
    }
}
