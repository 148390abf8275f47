// Stand-in for android_websockets' WebSocketClient (com.codebutler.android_websockets): hands on to the
// served org.java-websocket client. The listener hears connects, text and binary messages, closes and errors
// on the client's own thread; a connection that never opens reports onError alone.
package com.codebutler.android_websockets;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WebSocketClient {

    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }

    private final URI mURI;
    private final Listener mListener;
    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private Connection mConnection;

    public WebSocketClient(URI uri, Listener listener, List<BasicNameValuePair> extraHeaders) {
        mURI = uri;
        mListener = listener;
        if (extraHeaders != null) {
            for (BasicNameValuePair header : extraHeaders) {
                mHeaders.put(header.getName(), header.getValue());
            }
        }
    }

    public Listener getListener() {
        return mListener;
    }

    public synchronized void connect() {
        if (mConnection != null && !mConnection.isClosed()) {
            return;
        }
        mConnection = new Connection();
        mConnection.connect();
    }

    public synchronized void disconnect() {
        if (mConnection != null) {
            mConnection.close();
        }
    }

    public synchronized boolean isConnected() {
        return mConnection != null && mConnection.isOpen();
    }

    public void send(String data) {
        Connection c = current();
        if (c != null) {
            c.send(data);
        }
    }

    public void send(byte[] data) {
        Connection c = current();
        if (c != null) {
            c.send(data);
        }
    }

    private synchronized Connection current() {
        return mConnection;
    }

    private class Connection extends org.java_websocket.client.WebSocketClient {
        Connection() {
            super(mURI, mHeaders);
            // Like a device's connection, it goes through the HTTP proxy that the system settings name.
            List<java.net.Proxy> proxies = java.net.ProxySelector.getDefault()
                    .select(URI.create("http://" + mURI.getHost() + ":" + mURI.getPort()));
            if (!proxies.isEmpty() && proxies.get(0).type() == java.net.Proxy.Type.HTTP) {
                setProxy(proxies.get(0));
            }
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            mListener.onConnect();
        }

        @Override
        public void onMessage(String message) {
            mListener.onMessage(message);
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            byte[] data = new byte[bytes.remaining()];
            bytes.get(data);
            mListener.onMessage(data);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            if (code != CloseFrame.NEVER_CONNECTED) {
                mListener.onDisconnect(code, reason);
            }
        }

        @Override
        public void onError(Exception ex) {
            mListener.onError(ex);
        }
    }
}
