/*
 * Inserts dashes into fixed-length identifiers: 12 characters turn AABBCCDDEEFF into
 * AA-BB-CC-DD-EE-FF, 4 turn 0A1B into 0A-1B, and any other length comes back unchanged.
 */
package com.weltenia.smarthome.utils;

public class StringUtils {
	public static final String splitMacWithLine(String mac){
		if(mac.length() == 12){
			StringBuilder buf = new StringBuilder();
			buf.append(mac.substring(0,2)).append("-");
			buf.append(mac.substring(2,4)).append("-");
			buf.append(mac.substring(4,6)).append("-");
			buf.append(mac.substring(6,8)).append("-");
			buf.append(mac.substring(8,10)).append("-");
			buf.append(mac.substring(10,12));
			mac = buf.toString();
		}
		return mac;
	}
	public static final String splitslaveIdWithLine(String slaveId){
		if(slaveId.length() == 4){
			StringBuilder buf = new StringBuilder();
			buf.append(slaveId.substring(0,2)).append("-");
			buf.append(slaveId.substring(2,4));
			slaveId = buf.toString();
		}
		return slaveId;
	}
}
