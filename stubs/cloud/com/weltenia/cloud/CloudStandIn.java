package com.weltenia.cloud;

import java.io.IOException;

/**
 * Stand-in for the vendor's cloud, which can't be had here: one in-process server on loopback that
 * the start command and the tests run. HTTP: the REST API under the app's own URLs (reached
 * through the JVM's proxy setting), in memory, every answer computed from earlier requests.
 * TCP 2026: the device cloud with the simulated devices (TcpGateway). UDP: the device being
 * paired, on the phone's LAN (UdpDevice).
 * Each part of the API is a class of its own that registers its paths here.
 */
public class CloudStandIn {

	private static CloudStandIn sInstance;

	public final HttpCloud http;
	public final AccountApi accounts;
	public final TcpGateway tcp;
	public final UdpDevice udp;
	public final DeviceApi devices;
	public final FeedbackApi feedback;
	public final MessageApi messages;
	public final ShareApi shares;
	public final GroupApi groups;
	public final LogApi logs;
	public final EnergyApi energy;
	public final ChartPages charts;

	private CloudStandIn() throws IOException {
		http = new HttpCloud();
		accounts = new AccountApi(this);
		tcp = new TcpGateway();
		udp = new UdpDevice();
		devices = new DeviceApi(this);
		feedback = new FeedbackApi(this);
		messages = new MessageApi(this);
		shares = new ShareApi(this);
		groups = new GroupApi(this);
		logs = new LogApi(this);
		energy = new EnergyApi(this);
		charts = new ChartPages(this);
	}

	/**
	 * Starts the stand-in once per JVM and points the JVM's HTTP proxy at it, and the pairing
	 * libraries' stand-ins ("pairing.target") at its UdpDevice.
	 */
	public static synchronized CloudStandIn start() throws IOException {
		if (sInstance == null) {
			sInstance = new CloudStandIn();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(sInstance.http.port()));
			System.setProperty("http.nonProxyHosts", "");
			System.setProperty("pairing.target", sInstance.udp.address());
		}
		return sInstance;
	}
}
