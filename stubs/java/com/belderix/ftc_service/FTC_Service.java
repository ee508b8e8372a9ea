/*
 * Stand-in for the EasyLink FTC library (com.belderix.ftc_service). transmitSettings listens on a
 * TCP port of its own and, once a second until stopTransmitting, sends over UDP the UTF-8 JSON
 * {"ssid":…,"password":…,"ip":<the phone's IP, dotted>,"port":<that TCP port>} to port 8000 of
 * the pairing target: the host named by the system property "pairing.target", by default
 * 127.0.0.1 (this stand-in runs only on this host, where a simulated device listens). A device
 * that joined connects to ip:port (to the datagram's source address when ip is "0.0.0.0") and
 * posts its JSON report as an HTTP request with a Content-Length; the body and the open socket go
 * to FTC_Listener.onFTCfinished, whose code answers and closes it.
 */
package com.belderix.ftc_service;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

public class FTC_Service {

    private static final int PORT = 8000;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private DatagramSocket mSender;
    private ServerSocket mServer;

    public synchronized void transmitSettings(final String ssid, final String pwd, final int phoneIpInt,
                                              final FTC_Listener listener) {
        stopTransmitting();
        final DatagramSocket sender;
        final ServerSocket server;
        try {
            sender = new DatagramSocket();
            sender.setBroadcast(true);
            server = new ServerSocket(0);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        mSender = sender;
        mServer = server;
        new Thread("FTC_Service-send") {
            @Override
            public void run() {
                send(sender, ssid, pwd, phoneIpInt, server.getLocalPort());
            }
        }.start();
        new Thread("FTC_Service-accept") {
            @Override
            public void run() {
                accept(server, listener);
            }
        }.start();
    }

    public synchronized void stopTransmitting() {
        if (mSender != null) {
            mSender.close();
            mSender = null;
        }
        if (mServer != null) {
            try {
                mServer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mServer = null;
        }
    }

    private void send(DatagramSocket sender, String ssid, String pwd, int phoneIpInt, int port) {
        try {
            // WifiInfo gives the address with its first byte lowest.
            String ip = (phoneIpInt & 0xFF) + "." + ((phoneIpInt >> 8) & 0xFF) + "."
                    + ((phoneIpInt >> 16) & 0xFF) + "." + ((phoneIpInt >> 24) & 0xFF);
            JSONObject settings = new JSONObject();
            settings.put("ssid", ssid);
            settings.put("password", pwd);
            settings.put("ip", ip);
            settings.put("port", port);
            byte[] payload = settings.toString().getBytes(UTF_8);
            InetAddress target = InetAddress.getByName(System.getProperty("pairing.target", "127.0.0.1"));
            DatagramPacket packet = new DatagramPacket(payload, payload.length, target, PORT);
            while (!sender.isClosed()) {
                sender.send(packet);
                Thread.sleep(1000);
            }
        } catch (IOException | JSONException | InterruptedException e) {
            // stopTransmitting closed the socket.
        }
    }

    private void accept(ServerSocket server, FTC_Listener listener) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                String body = readRequestBody(socket.getInputStream());
                if (body != null) {
                    listener.onFTCfinished(socket, body);
                } else {
                    socket.close();
                }
            } catch (IOException e) {
                // stopTransmitting closed the server, or a device hung up early.
            }
        }
    }

    /** Reads an HTTP request and returns its body, or null when the connection ends before it. */
    private static String readRequestBody(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        while (matched < 4) {
            int b = in.read();
            if (b < 0) {
                return null;
            }
            head.write(b);
            matched = (b == "\r\n\r\n".charAt(matched)) ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        int length = 0;
        for (String line : new String(head.toByteArray(), UTF_8).split("\r\n")) {
            if (line.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(line.substring("content-length:".length()).trim());
            }
        }
        byte[] body = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(body, read, length - read);
            if (n < 0) {
                return null;
            }
            read += n;
        }
        return new String(body, UTF_8);
    }
}
