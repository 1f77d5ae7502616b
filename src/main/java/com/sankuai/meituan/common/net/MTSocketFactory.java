/*
 * Hands out Socket subclasses whose two connect overrides pass the target address to the shared
 * HostIPCenter before the real connect runs. Every connect call made on a created socket therefore
 * records its host and IP. Each createSocket overload just forwards its arguments to the matching
 * Socket constructor.
 */
package com.sankuai.meituan.common.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

/**
 * Creates sockets that record each connected host's IP in HostIPCenter.
 */
public class MTSocketFactory extends SocketFactory {



    /**
     * As an inner non-static class, each instance keeps a reference to the factory that made it.
     * The constructors add nothing beyond Socket's own.
     */
    private class MTSocket extends Socket {

        public MTSocket() {
            super();
        }

        public MTSocket(String host, int port) throws IOException {
            super(host, port);
        }

        public MTSocket(InetAddress address, int port) throws IOException {
            super(address, port);
        }

        public MTSocket(String host, int port, InetAddress clientAddress, int clientPort) throws IOException {
            super(host, port, clientAddress, clientPort);
        }

        public MTSocket(InetAddress address, int port, InetAddress clientAddress, int clientPort) throws IOException {
            super(address, port, clientAddress, clientPort);
        }

        @Override
        public void connect(SocketAddress remoteAddr) throws IOException {
            // The address is recorded before connecting, so it stays in the map even if the
            // connect then fails or times out.
            HostIPCenter.getInstance().newHostIP(remoteAddr);
            super.connect(remoteAddr);
        }

        @Override
        public void connect(SocketAddress remoteAddr, int timeout) throws IOException {
            HostIPCenter.getInstance().newHostIP(remoteAddr);
            super.connect(remoteAddr, timeout);
        }
    }


    /**
     * Returns an unconnected socket, so the host IP is recorded only once the caller invokes
     * connect on it.
     */
    @Override
    public Socket createSocket() throws IOException {
        return new MTSocket();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return new MTSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress clientAddress, int clientPort) throws IOException, UnknownHostException {
        return new MTSocket(host, port, clientAddress, clientPort);
    }

    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException {
        return new MTSocket(address, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress clientAddress, int clientPort) throws IOException {
        return new MTSocket(address, port, clientAddress, clientPort);
    }
}
