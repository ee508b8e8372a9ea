/*
 * Holds one pending packet: its target, its command and sub-command, the bytes to send, a send
 * count, the last send time and an observer. PacketManager builds its key from the command and
 * sub-command, while taking the MAC as a separate argument.
 */
package com.weltenia.api.data;

import com.weltenia.api.util.DataSendDelegate;

public class RetainPacket {

	private String mac; // mac
	private int cmd; // 命令
	private String secondCmd; // 子命令
	private int countSent; // 发送的次数
	private long prevSendTime; // 上一次发送该数据包时的时间
	private byte[] hexPacket; // 待发送的数据包
	private DataSendDelegate packObserver;

	/**
	 * secondCmd starts out empty, so a packet with no sub-command adds nothing to the
	 * PacketManager key instead of the text "null".
	 */
	public RetainPacket() {
		super();
		secondCmd = "";
		prevSendTime = 0;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public String getSecondCmd() {
		return secondCmd;
	}

	public void setSecondCmd(String secondCmd) {
		this.secondCmd = secondCmd;
	}

	public int getCountSent() {
		return countSent;
	}

	public void setCountSent(int countSent) {
		this.countSent = countSent;
	}

	public long getPrevSendTime() {
		return prevSendTime;
	}

	public void setPrevSendTime(long prevSendTime) {
		this.prevSendTime = prevSendTime;
	}

	public byte[] getHexPacket() {
		return hexPacket;
	}

	/**
	 * Stores the array reference as it is given, so later changes to the caller's array also
	 * change the packet that gets sent.
	 */
	public void setHexPacket(byte[] hexPacket) {
		this.hexPacket = hexPacket;
	}

	public DataSendDelegate getPackObserver() {
		return packObserver;
	}

	public void setPackObserver(DataSendDelegate packObserver) {
		this.packObserver = packObserver;
	}
}
