package com.letv.yiboxuetang.socket;

import com.letv.yiboxuetang.util.LeConfig;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * The TCP link to the device at LeConfig.g_ServerIP:FILE_PORT: a non-blocking channel registered
 * for reading on a selector, which SocketInputThread reads.
 */
public class TCPClient {

    private static final int CONNECT_TIMEOUT = 5000;
    private static TCPClient s_instance;

    private SocketChannel channel;
    private Selector selector;

    public static synchronized TCPClient instance() {
        if (s_instance == null) {
            s_instance = new TCPClient();
        }
        return s_instance;
    }

    public synchronized boolean reConnect() {
        closeTCPSocket();
        try {
            SocketChannel sc = SocketChannel.open();
            sc.socket().connect(new InetSocketAddress(LeConfig.g_ServerIP, LeConfig.FILE_PORT), CONNECT_TIMEOUT);
            sc.configureBlocking(false);
            Selector s = Selector.open();
            sc.register(s, SelectionKey.OP_READ);
            channel = sc;
            selector = s;
            // A fresh link counts as a sign of life, so the heart thread does not drop it at once.
            LeConfig.lasttime = System.currentTimeMillis();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            closeTCPSocket();
            return false;
        }
    }

    public boolean canConnectToServer() {
        return isConnect() || reConnect();
    }

    /** Waits while another thread connects, so the input and heart threads do not both open a link. */
    public synchronized boolean isConnect() {
        SocketChannel sc = channel;
        return sc != null && sc.isConnected();
    }

    public Selector getSelector() {
        return selector;
    }

    public void sendMsg(String msg) throws IOException {
        SocketChannel sc = channel;
        if (sc == null) {
            throw new IOException("not connected");
        }
        ByteBuffer buffer = ByteBuffer.wrap(msg.getBytes("UTF-8"));
        synchronized (this) {
            while (buffer.hasRemaining()) {
                sc.write(buffer);
            }
        }
    }

    public synchronized void closeTCPSocket() {
        try {
            if (selector != null) {
                selector.close();
            }
            if (channel != null) {
                channel.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        selector = null;
        channel = null;
    }

    public void disconnectOldConnectNew() {
        reConnect();
    }
}
