package com.weltenia.api.config;

/**
 * Run-time settings of the SDK. The fields are assigned while the app runs: SERVER_MAC by every
 * TCP reply, TCP_SERVER_IP from the "ets" preference at app start.
 */
public class Config {
	/** Log4j only logs while this is true. */
	public static boolean DEBUG = true;
	/** Handle CmdPush frames (notification + feedback). */
	public static boolean PUSH = true;
	/** MAC of the TCP server, 12 hex chars without dashes; "000000000000" until the first reply. */
	public static String SERVER_MAC = "000000000000";
	/** Address of the TCP server (port 2026). */
	public static String TCP_SERVER_IP = "127.0.0.1";
}
