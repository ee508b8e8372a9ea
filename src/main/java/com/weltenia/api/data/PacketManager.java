/*
 * Keeps a process-wide table of packets waiting to be resent or answered, keyed by target and
 * command. putTcpPacket builds the key, and removeTcpPacket must be given that same key to clear
 * an entry. Only the newest packet per key is kept.
 */
package com.weltenia.api.data;

import com.weltenia.api.config.Constants;
import com.weltenia.api.util.Log4j;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PacketManager {

	/**
	 * The map is static and concurrent, so every caller in the process shares one table.
	 */
	protected final static Map<String, RetainPacket> mRetainPackets = new ConcurrentHashMap<>();

	/**
	 * cmd must be the full key built by putTcpPacket, not just the command number; an unknown key
	 * only logs and changes nothing.
	 */
	public static void removeTcpPacket(String cmd) {
		System.out.println("手动清理缓存命令" + cmd);
		if (mRetainPackets.containsKey(cmd)) {
			System.out.println("delete " + cmd);
			mRetainPackets.remove(cmd);
		}
	}

	public static void putTcpPacket(String mac, RetainPacket packet) {
		// For example, mac "AA-BB-CC" with cmd 17 and secondCmd "01" gives the key "AABBCC1701".
		String key = mac.replaceAll("-", "") + packet.getCmd() + packet.getSecondCmd();
		// For these five session-level commands the key is the bare command number, so at most one
		// is held per command whatever the MAC.
		if (packet.getCmd() == Constants.Command.CmdInit.getCmd() || packet.getCmd() == Constants.Command.CmdReg.getCmd()
				|| packet.getCmd() == Constants.Command.CmdReToken.getCmd()
				|| packet.getCmd() == Constants.Command.CmdBeat.getCmd()
						|| packet.getCmd() == Constants.Command.CmdDataAddDeviceAp.getCmd()
		) {
			key = "" + packet.getCmd();
		}
		// A packet already stored under the key is dropped, and the new one takes its place.
		if (mRetainPackets.containsKey(key)) {
			Log4j.e("___________________________________________________________________");
			Log4j.e("___________________________________________________________________");
			Log4j.e("___________________________________________________________________");
			Log4j.e("___________________________________________________________________");
			Log4j.e("___________________________________________________________________");
			Log4j.e("___________________________________________________________________");
			Log4j.e("___________________________________________________________________");
			Log4j.e("___________________ contains key " + key + "__________________________");
			Log4j.e("___________________________________________________________________");
			Log4j.e("___________________________________________________________________");
			Log4j.e("___________________________________________________________________");
			Log4j.e("___________________________________________________________________");
			Log4j.e("___________________________________________________________________");
			Log4j.e("___________________________________________________________________");
			mRetainPackets.remove(key);
		}
		Log4j.e(">>>> putTcpPacket = " + key + " <<<<");
		mRetainPackets.put(key, packet);
	}

	public static void feedback() {
	}

	/**
	 * Returns the live shared map, not a copy, so any changes the caller makes affect the table
	 * directly.
	 */
	public static Map<String, RetainPacket> getAllCachedPacket() {
		return mRetainPackets;
	}
}
