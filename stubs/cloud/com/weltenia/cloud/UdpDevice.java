package com.weltenia.cloud;

import com.weltenia.api.util.CRCTools;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.VerifyTools;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;

/**
 * Part of the cloud stand-in: the Wi-Fi device being paired, seen from the phone's LAN
 * (notes/servers.md 3). A device that TcpGateway.makeDevice made enters pairing when the user holds
 * its button (startPairing): it leaves the network and waits for the credentials, from the
 * SmartLink sender (UDP 49999, JSON {"ssid","password"}, answered "smart_config MAC") or, in AP
 * mode, from the app on UDP 44444 (the AP request magic, answered by the AP reply magic, its MAC and
 * the phone's). With them it joins the network (online again, so the cloud reaches it over TCP) and
 * answers the app's one-key search on UDP 10000 with its MAC, type and validate code, encrypted
 * with the phone's token. It listens on 127.0.0.1, or on another loopback address when a port is
 * taken (address(): the app's "broadcast_ip" setting and the "pairing.target" property must name it).
 */
public class UdpDevice {

	private static final String AP_REQUEST = "3230323641504347";
	private static final String AP_REPLY = "3230323641504F4B";

	private final DatagramSocket mOneKey;
	private final DatagramSocket mAccount;
	private final DatagramSocket mSmartLink;

	private volatile SimDevice mPairing;
	private volatile boolean mJoined;
	private volatile String mSsid;
	private volatile String mPassword;

	UdpDevice() throws IOException {
		DatagramSocket[] sockets = bind();
		mOneKey = sockets[0];
		mAccount = sockets[1];
		mSmartLink = sockets[2];
		for (DatagramSocket socket : sockets) {
			listen(socket);
		}
	}

	/** The ports are fixed in the app, so a second stand-in on this machine takes another loopback address. */
	private static DatagramSocket[] bind() throws IOException {
		Random random = new Random();
		int[] ports = {10000, 44444, 49999};
		for (int i = 0; ; i++) {
			InetAddress host = InetAddress.getByName(i == 0 ? "127.0.0.1"
					: "127." + (1 + random.nextInt(254)) + "." + (1 + random.nextInt(254)) + "." + (1 + random.nextInt(254)));
			DatagramSocket[] sockets = new DatagramSocket[ports.length];
			try {
				for (int j = 0; j < ports.length; j++) {
					sockets[j] = new DatagramSocket(new InetSocketAddress(host, ports[j]));
				}
				return sockets;
			} catch (BindException e) {
				for (DatagramSocket socket : sockets) {
					if (socket != null) {
						socket.close();
					}
				}
				if (i == 5) {
					throw e;
				}
			}
		}
	}

	/** The loopback address the device listens on. */
	public String address() {
		return mOneKey.getLocalAddress().getHostAddress();
	}

	/** The user holds the device's pairing button: it leaves its network and waits for credentials. */
	public void startPairing(SimDevice device) {
		device.online = false;
		mJoined = false;
		mSsid = null;
		mPassword = null;
		mPairing = device;
	}

	/** No device waits for credentials or answers the search any more, as when each test's world begins. */
	public void endPairing() {
		mPairing = null;
		mJoined = false;
	}

	/** The network name the paired device got, or null. */
	public String ssid() {
		return mSsid;
	}

	/** The Wi-Fi password the paired device got, or null. */
	public String password() {
		return mPassword;
	}

	private void listen(final DatagramSocket socket) {
		Thread thread = new Thread(() -> {
			byte[] buffer = new byte[512];
			while (true) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				try {
					socket.receive(packet);
					byte[] answer = answer(socket, Arrays.copyOf(packet.getData(), packet.getLength()));
					if (answer != null) {
						socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
					}
				} catch (IOException | RuntimeException | JSONException e) {
					if (socket.isClosed()) {
						return;
					}
					System.out.println("cloud udp: " + e);
				}
			}
		}, "cloud-udp-" + socket.getLocalPort());
		thread.setDaemon(true);
		thread.start();
	}

	private synchronized byte[] answer(DatagramSocket socket, byte[] datagram) throws JSONException {
		SimDevice device = mPairing;
		if (device == null) {
			return null;
		}
		if (socket == mSmartLink) {
			JSONObject credentials = new JSONObject(new String(datagram, StandardCharsets.UTF_8));
			join(device, credentials.getString("ssid"), credentials.getString("password"));
			return ("smart_config " + device.mac).getBytes(StandardCharsets.UTF_8);
		}
		String hex = HexHelper.bytesToHexString(datagram);
		if (socket == mAccount && hex.startsWith(AP_REQUEST) && datagram.length >= 17) {
			String phoneMac = hex.substring(16, 28);
			int ssidLen = datagram[15] & 0xFF;
			int pwdLen = datagram[16] & 0xFF;
			join(device, new String(datagram, 17, ssidLen, StandardCharsets.UTF_8),
					new String(datagram, 17 + ssidLen, pwdLen, StandardCharsets.UTF_8));
			return HexHelper.hexStringToBytes(AP_REPLY + device.mac + phoneMac);
		}
		if (socket == mOneKey && mJoined && datagram.length > 8) {
			String token = hex.substring(4, 12);
			byte[] key = HexHelper.hexStringToBytes(token);
			String body = HexHelper.bytesToHexString(VerifyTools.tokensDecrypt(key, Arrays.copyOfRange(datagram, 8, datagram.length)));
			if (body.length() < 32 || !body.substring(30, 32).equals("33")) {
				return null;
			}
			String phoneMac = body.substring(14, 26);
			byte[] plain = HexHelper.hexStringToBytes("02" + phoneMac + device.mac + "0002330000"
					+ SimDevice.typeHex(device.type) + device.validatecode);
			byte[] frame = new byte[8 + plain.length];
			frame[1] = (byte) frame.length;
			System.arraycopy(key, 0, frame, 2, 4);
			System.arraycopy(CRCTools.CRC16(plain), 0, frame, 6, 2);
			System.arraycopy(VerifyTools.tokensEncrypt(key, plain), 0, frame, 8, plain.length);
			System.out.println("cloud udp: device " + device.mac + " answers the one-key search of " + phoneMac);
			return frame;
		}
		return null;
	}

	/** The device got the credentials: it joins that network and is online again. */
	private void join(SimDevice device, String ssid, String password) {
		if (!mJoined) {
			System.out.println("cloud udp: device " + device.mac + " joins \"" + ssid + "\"");
		}
		mSsid = ssid;
		mPassword = password;
		mJoined = true;
		device.online = true;
	}
}
