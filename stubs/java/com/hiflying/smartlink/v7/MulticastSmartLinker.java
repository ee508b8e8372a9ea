/*
 * Stand-in for the Hi-Flying SmartLink v7 linker (com.hiflying.smartlink.v7). Over UDP, once a
 * second for 60 s, it sends the credentials as the UTF-8 JSON {"ssid":…,"password":…} to port
 * 49999 of the pairing target: the host named by the system property "pairing.target", by default
 * 127.0.0.1 (this stand-in runs only on this host, where a simulated module listens). A module
 * that joined answers to the sender with the text "smart_config <MAC, 12 hex digits>"; each new
 * MAC is reported once with onLinked, its IP being the answer's source address.
 */
package com.hiflying.smartlink.v7;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;

import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;

public class MulticastSmartLinker implements ISmartLinker {

    private static final int PORT = 49999;
    private static final long TIMEOUT_MS = 60 * 1000;
    private static final String REPLY_PREFIX = "smart_config ";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static MulticastSmartLinker sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile OnSmartLinkListener mListener;
    private DatagramSocket mSocket;

    private MulticastSmartLinker() {
    }

    public static synchronized MulticastSmartLinker getInstance() {
        if (sInstance == null) {
            sInstance = new MulticastSmartLinker();
        }
        return sInstance;
    }

    @Override
    public void setOnSmartLinkListener(OnSmartLinkListener listener) {
        mListener = listener;
    }

    @Override
    public synchronized void start(Context context, String password, String ssid) throws Exception {
        stop();
        JSONObject credentials = new JSONObject();
        credentials.put("ssid", ssid);
        credentials.put("password", password);
        final byte[] payload = credentials.toString().getBytes(UTF_8);
        final DatagramSocket socket = new DatagramSocket();
        socket.setBroadcast(true);
        socket.setSoTimeout(1000);
        mSocket = socket;
        new Thread("SmartLinker") {
            @Override
            public void run() {
                link(socket, payload);
            }
        }.start();
    }

    @Override
    public synchronized void stop() {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }

    /** Sends until the time is up or stop closes the socket, reading the answers between sends. */
    private void link(DatagramSocket socket, byte[] payload) {
        Set<String> linked = new HashSet<>();
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        byte[] buffer = new byte[256];
        try {
            InetAddress target = InetAddress.getByName(System.getProperty("pairing.target", "127.0.0.1"));
            DatagramPacket credentials = new DatagramPacket(payload, payload.length, target, PORT);
            while (System.currentTimeMillis() < end) {
                socket.send(credentials);
                long nextSend = System.currentTimeMillis() + 1000;
                while (System.currentTimeMillis() < nextSend) {
                    DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(answer);
                    } catch (SocketTimeoutException e) {
                        break;
                    }
                    String text = new String(answer.getData(), 0, answer.getLength(), UTF_8).trim();
                    if (text.startsWith(REPLY_PREFIX)) {
                        String mac = text.substring(REPLY_PREFIX.length()).trim();
                        if (linked.add(mac)) {
                            reportLinked(new SmartLinkedModule(mac, answer.getAddress().getHostAddress()));
                        }
                    }
                }
            }
        } catch (IOException e) {
            // stop closed the socket, or the target is unknown: nothing more to report.
            socket.close();
            return;
        }
        synchronized (this) {
            if (mSocket != socket) {
                return;
            }
            mSocket = null;
        }
        socket.close();
        reportEnd(!linked.isEmpty());
    }

    private void reportLinked(final SmartLinkedModule module) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                OnSmartLinkListener listener = mListener;
                if (listener != null) {
                    listener.onLinked(module);
                }
            }
        });
    }

    private void reportEnd(final boolean completed) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                OnSmartLinkListener listener = mListener;
                if (listener == null) {
                    return;
                }
                if (completed) {
                    listener.onCompleted();
                } else {
                    listener.onTimeOut();
                }
            }
        });
    }
}
