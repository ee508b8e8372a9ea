/*
 * Builds the byte packets the app sends, as hex strings that are turned into bytes at the end.
 * Every builder lays out an 8-byte header of length, token and CRC, then the common fields and a
 * data field. It patches the length into the header, computes a CRC16 over everything after the
 * header, and encrypts that same part while the header stays readable. Device-bound packets are
 * first built in raw form by createDataPacket or createDataPacket0x33, which strip the header and
 * add no CRC and no encryption. createTransmitDataPacket then wraps that raw form as the data
 * field of a forward packet. The token is read from the shared Constants.APP_TOKEN, which
 * createDataPacketAppRegetToken overwrites.
 */
package com.weltenia.api.data;

import android.content.Context;

import com.weltenia.api.config.Config;
import com.weltenia.api.config.Constants;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.util.CRCTools;
import com.weltenia.api.util.HardwareHelper;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.IpUtils;
import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.VerifyTools;

public class DataPacketFactory {

	/**
	 * Passes recept as false; every caller in this class that uses this overload passes
	 * needTransmit as true, so its result is the raw unencrypted form.
	 */
	private static byte[] createDataPacket(SmartDevice smartDevice, String dataField, boolean needTransmit, boolean write,
			boolean feedback) {
		return DataPacketFactory.createDataPacket(smartDevice, dataField, needTransmit, write, feedback, false);
	}

	/**
	 * With needTransmit set, it returns the packet minus its 8-byte header, with no CRC and no
	 * encryption, ready to be wrapped by createTransmitDataPacket. Otherwise it returns a complete
	 * packet encrypted with specificEncrypt.
	 */
	private static byte[] createDataPacket(SmartDevice smartDevice, String dataField, boolean needTransmit, boolean write,
			boolean feedback, boolean recept) {
		// 长度(2字节) + Token(4字节) + CRC(2字节) + 设备mac + 手机mac + 序号 + 发送方式 + 命令号 + 其余字段 + 数据域
		StringBuffer sb = new StringBuffer();
		// The two placeholder bytes are written now so the later length count includes them, and
		// are overwritten once the packet is complete.
		sb.append("0000");// 长度占位符
		sb.append(Constants.APP_TOKEN);// token
		sb.append("0000");// CRC占位符
		sb.append(HexHelper.DecConvertHex(2L));
		sb.append(smartDevice.getDeviceEntity().getMac().replace("-", ""));// 设备mac
		// The phone MAC and the device MAC both have their dashes stripped so that each one adds
		// only hex digits to the packet.
		String mobileMac = HardwareHelper.getMacAddress(smartDevice.getContext());
		mobileMac = mobileMac.replace("-", "");
		sb.append(mobileMac);
		smartDevice.getPackIndex();
		// feedback chooses the pair of values here and three lines down: feedback gives 2 and 0,
		// and no feedback gives 0 and 0xFF.
		sb.append(HexHelper.DecConvertHex(feedback ? 2L : 0L));// 序号index
		sb.append(HexHelper.DecConvertHex(1L));// 发送方式
		sb.append(HexHelper.DecConvertHex(smartDevice.getCmd()));
		sb.append(HexHelper.DecConvertHex(feedback ? 0L : 0xFFL));
		// write is encoded as 1 or 0 just before the data field.
		sb.append(HexHelper.DecConvertHex(write ? 1L : 0L));
		sb.append(dataField);
		// Stores the full data field on the device, including any slave MAC and sub-command prefix
		// that the caller put in front of it.
		smartDevice.setDataField(dataField);
		// 特殊处理 :: 首先替换数据包首部的长度
		int len = sb.length() / 2;
		int high = len / 256;
		int low = len % 256;
		sb.replace(0, 2, HexHelper.DecConvertHex(high));
		sb.replace(2, 4, HexHelper.DecConvertHex(low));

		byte[] result = null;
		// The inner length is written into the header and then dropped along with it; the CRC
		// placeholder is never filled on this path.
		if (needTransmit) {
			// 需要转发时只取报头之后的部分，不加CRC也不加密
			String strNeedCrc = sb.toString();
			strNeedCrc = strNeedCrc.substring(16, strNeedCrc.length());
			result = HexHelper.hexStringToBytes(strNeedCrc);
		} else {
			// 求crc
			String strNeedCrc = sb.toString();
			// The CRC covers everything from byte 8 on, so it does not cover the length, the token
			// or the CRC itself.
			strNeedCrc = strNeedCrc.substring(16);
			// crc 是在 加密之前的字节码 进行校验
			sb.replace(12, 16, HexHelper.bytesToHexString(CRCTools.CRC16(HexHelper.hexStringToBytes(strNeedCrc))));
			// 特殊处理 ::加密前打印数据包
			String finalPacket = sb.toString();
			// Logged before encryption, so the log shows the plain packet with its CRC filled in.
			Log4j.i("创建数据包 = " + finalPacket);
			// :: 分为2部分，报头 + 数据域， 数据域加密后再合包
			String headStr = finalPacket.substring(0, 16);
			// 加密部分
			String encStr = finalPacket.substring(16, finalPacket.length());
			// 字节码
			byte[] encByte = HexHelper.hexStringToBytes(encStr);
			// Only the part after the 16 hex header characters is encrypted, so a receiver can
			// read the length and token before decrypting.
			encByte = VerifyTools.specificEncrypt(encByte);
			encStr = HexHelper.bytesToHexString(encByte);
			// str
			result = HexHelper.hexStringToBytes(headStr + encStr);
		}

		return result;
	}

	/**
	 * 发送给服务器的数据包，将原始包作为数据域包装
	 * 
	 * @param context
	 *            应用上下文
	 * @param originalHex
	 *            原始包
	 * @return byte[]
	 */
	private static byte[] createTransmitDataPacket(Context context, String originalHex) {
		// 长度(2字节) + Token(4字节) + CRC(2字节) + 服务器mac + 手机mac + 序号 + 发送方式 + 命令号 + 其余字段 + 数据域
		StringBuffer sb = new StringBuffer();
		// The same layout as createDataPacket, but it is addressed to the server MAC and always
		// finished with CRC and token encryption.
		sb.append("0000");// 长度占位符
		sb.append(Constants.APP_TOKEN);// token
		sb.append("0000");// CRC占位符
		sb.append(HexHelper.DecConvertHex(2L));
		// Config.SERVER_MAC is appended as it stands, without the dash stripping applied to the
		// phone MAC.
		sb.append(Config.SERVER_MAC);// 服务器mac
		String mobileMac = HardwareHelper.getMacAddress(context);
		mobileMac = mobileMac.replace("-", "");
		sb.append(mobileMac);
		sb.append(HexHelper.DecConvertHex(0L));// 序号index
		sb.append(HexHelper.DecConvertHex(1L));// 发送方式
		sb.append(HexHelper.DecConvertHex(Constants.Command.CmdForward.getCmd()));
		sb.append(HexHelper.DecConvertHex(0xFFL));
		sb.append(HexHelper.DecConvertHex(0L));
		// originalHex is the raw inner packet, whose header has already been removed, carried as
		// this packet's data field.
		sb.append(originalHex);
		// 特殊处理 :: 首先替换数据包首部的长度
		int len = sb.length() / 2;
		int high = len / 256;
		int low = len % 256;
		sb.replace(0, 2, HexHelper.DecConvertHex(high));
		sb.replace(2, 4, HexHelper.DecConvertHex(low));

		String strNeedCrc = sb.toString();
		strNeedCrc = strNeedCrc.substring(16);
		// crc 是在 加密之前的字节码 进行校验
		sb.replace(12, 16, HexHelper.bytesToHexString(CRCTools.CRC16(HexHelper.hexStringToBytes(strNeedCrc))));
		// 特殊处理 ::加密前打印数据包
		String tempStr = sb.toString();
		Log4j.i("创建数据包 = " + tempStr);
		// :: 分为2部分，报头 + 数据域， 数据域经过token加密，再合包
		String headStr = tempStr.substring(0, 16);
		// 加密部分
		String encStr = tempStr.substring(16, tempStr.length());
		// 字节码
		byte[] encByte = HexHelper.hexStringToBytes(encStr);
		// The key is the current Constants.APP_TOKEN, the same value written into the header a few
		// steps earlier.
		encByte = VerifyTools.tokensEncrypt(HexHelper.hexStringToBytes(Constants.APP_TOKEN), encByte);
		encStr = HexHelper.bytesToHexString(encByte);
		// str
		return HexHelper.hexStringToBytes(headStr + encStr);
	}

	/**
	 * 创建数据交换数据包
	 * 
	 * @param childCommand
	 *            子命令
	 * @param dataField
	 *            数据域
	 * @return
	 */
	public static byte[] createDataPacketExchangeData(SmartDevice smartDevice, String childCommand, boolean write,
			String dataField) {

		// The data field of the inner packet is the slave id with its dashes removed, then the
		// sub-command, then the caller's data.
		String slaveMac = smartDevice.getDeviceEntity().getSlaveid().replace("-", "");
		// Builds the inner packet in raw form with needTransmit true, then wraps it in a forward
		// packet addressed to the server.
		byte[] orignalBytes = createDataPacket(smartDevice, slaveMac + childCommand + dataField, true, write, false);
		String originalHex = HexHelper.bytesToHexString(orignalBytes);
		return createTransmitDataPacket(smartDevice.getContext(), originalHex);
	}

	/**
	 * 创建带反馈标记的数据交换数据包
	 * 
	 * @param childCommand
	 *            子命令
	 * @param dataField
	 *            数据域
	 * @return
	 */
	public static byte[] createDataPacketExchangeDataFeedback(SmartDevice smartDevice, String childCommand,
			boolean write, String dataField) {
		String slaveMac = smartDevice.getDeviceEntity().getSlaveid().replace("-", "");
		// Differs from createDataPacketExchangeData only in the feedback flag, which changes the
		// sequence field and the field after the command byte.
		byte[] orignalBytes = createDataPacket(smartDevice, slaveMac + childCommand + dataField, true, write, true,
				true);
		String originalHex = HexHelper.bytesToHexString(orignalBytes);
		return createTransmitDataPacket(smartDevice.getContext(), originalHex);
	}

	/**
	 * 0x33 判断设备是否在线
	 * 
	 * @param context
	 * @param deviceMac
	 * @return
	 */
	public static byte[] createDataPacketQueryDeviceOnline(Context context, String deviceMac) {
		// Two steps: a raw inner packet with no data field, then a server-bound forward packet
		// that carries it.
		byte[] data = DataPacketFactory.createDataPacket0x33(context, deviceMac);
		String payload = HexHelper.bytesToHexString(data);
		return DataPacketFactory.createTransmitDataPacket(context, payload);
	}

	/**
	 * 判断设备是否上线
	 * 
	 * @param context
	 * @param deviceMac
	 * @return
	 */
	private static byte[] createDataPacket0x33(Context context, String deviceMac) {
		// 长度(2字节) + Token(4字节) + CRC(2字节) + 设备mac + 手机mac + 序号 + 发送方式 + 命令号 + 其余字段
		StringBuffer sb = new StringBuffer();
		sb.append("0000");// 长度占位符
		sb.append(Constants.APP_TOKEN);// token
		sb.append("0000");// CRC占位符
		sb.append(HexHelper.DecConvertHex(2L));
		// The MAC passed in is used directly in place of a SmartDevice entity; its dashes are
		// stripped as elsewhere.
		sb.append(deviceMac.replace("-", ""));// 设备mac
		String mobileMac = HardwareHelper.getMacAddress(context).replace("-", "");
		sb.append(mobileMac);
		sb.append(HexHelper.DecConvertHex(0L));// 序号index
		sb.append(HexHelper.DecConvertHex(1L));// 发送方式
		// The command byte comes from CmdDataAddDeviceAp, and this packet has no data field after
		// the write byte.
		sb.append(HexHelper.DecConvertHex(Constants.Command.CmdDataAddDeviceAp.getCmd()));
		sb.append(HexHelper.DecConvertHex(0xFFL));
		sb.append(HexHelper.DecConvertHex(0L));
		// 特殊处理 :: 首先替换数据包首部的长度
		int len = sb.length() / 2;
		int high = len / 256;
		int low = len % 256;
		sb.replace(0, 2, HexHelper.DecConvertHex(high));
		sb.replace(2, 4, HexHelper.DecConvertHex(low));

		// The length written above is discarded with the header, like the needTransmit path of
		// createDataPacket.
		String tempStr = sb.toString();
		// :: 只取报头之后的部分，不加CRC也不加密
		String encStr = tempStr.substring(16, tempStr.length());
		// 字节码
		return HexHelper.hexStringToBytes(encStr);
	}

	/**
	 * 发起设备连接
	 * 
	 * @param smartDevice
	 * @return
	 */
	public static byte[] createDataPacketDeviceConnect(SmartDevice smartDevice) {
		StringBuilder buf = new StringBuilder();

		// The data field is the product type followed by the validate code, each with its dashes
		// removed.
		buf.append(smartDevice.getDeviceEntity().getPrdtype().replace("-", ""));
		String validateCode = smartDevice.getDeviceEntity().getValidatecode();
		// A missing validate code becomes empty, so the data field then holds only the product
		// type.
		if (validateCode == null) {
			validateCode = "";
		}
		buf.append(validateCode.replace("-", ""));

		// feedback and write are both false, so the inner packet carries sequence 0, then 0xFF,
		// then a write byte of 0.
		byte[] orignalBytes = createDataPacket(smartDevice, buf.toString(), true, false, false);
		String originalHex = HexHelper.bytesToHexString(orignalBytes);
		return createTransmitDataPacket(smartDevice.getContext(), originalHex);
	}

	/**
	 * App登录初始化数据包
	 * 
	 * @param context
	 * @return
	 */
	public static byte[] createDataPacketAppInit(Context context) {
		// The local IP comes from IpUtils as a hex string, followed by the hex form of the
		// constant 20260.
		String ipPort = IpUtils.getIpAddressHexString() + HexHelper.DecConvertHex(20260L);
		String dataField = ipPort + "4E65656D696131000000000000000000000000000000000000000000000000000001";
		StringBuffer sb = new StringBuffer();
		sb.append("0000");// 长度占位符
		sb.append(Constants.APP_TOKEN);// token
		sb.append("0000");// CRC占位符
		sb.append(HexHelper.DecConvertHex(2L));
		sb.append(Config.SERVER_MAC);// 服务器mac
		String mobileMac = HardwareHelper.getMacAddress(context);
		mobileMac = mobileMac.replace("-", "");
		sb.append(mobileMac);
		sb.append(HexHelper.DecConvertHex(0L));// 序号index
		sb.append(HexHelper.DecConvertHex(1L));// 发送方式
		sb.append(HexHelper.DecConvertHex(Constants.Command.CmdInit.getCmd()));
		sb.append(HexHelper.DecConvertHex(0xFFL));
		sb.append(HexHelper.DecConvertHex(0L));
		// Unlike the forward packets, this packet is encrypted with specificEncrypt rather than
		// with the token.
		sb.append(dataField);
		// 特殊处理 :: 首先替换数据包首部的长度
		int len = sb.length() / 2;
		int high = len / 256;
		int low = len % 256;
		sb.replace(0, 2, HexHelper.DecConvertHex(high));
		sb.replace(2, 4, HexHelper.DecConvertHex(low));
		String strNeedCrc = sb.toString();
		strNeedCrc = strNeedCrc.substring(16);
		// crc 是在 加密之前的字节码 进行校验
		sb.replace(12, 16, HexHelper.bytesToHexString(CRCTools.CRC16(HexHelper.hexStringToBytes(strNeedCrc))));
		// 特殊处理 ::加密前打印数据包
		String tempStr = sb.toString();
		Log4j.i("创建数据包 = " + tempStr);
		// :: 分为2部分，报头 + 数据域， 数据域加密后再合包
		String headStr = tempStr.substring(0, 16);
		// 加密部分
		String encStr = tempStr.substring(16, tempStr.length());
		// 字节码
		byte[] encByte = HexHelper.hexStringToBytes(encStr);
		encByte = VerifyTools.specificEncrypt(encByte);
		encStr = HexHelper.bytesToHexString(encByte);
		// str
		return HexHelper.hexStringToBytes(headStr + encStr);
	}

	/**
	 * App重新获取token数据包
	 * 
	 * @param context
	 * @return
	 */
	public static byte[] createDataPacketAppRegetToken(Context context) {

		// This assignment writes to shared static state: from here on, every builder in this class
		// puts "00000000" in its token field, and the token-keyed builders also encrypt with it,
		// until something else sets Constants.APP_TOKEN.
		Constants.APP_TOKEN = "00000000";
		String ipPort = IpUtils.getIpAddressHexString() + HexHelper.DecConvertHex(20260L);
		String dataField = ipPort;
		StringBuffer sb = new StringBuffer();
		sb.append("0000");// 长度占位符
		sb.append(Constants.APP_TOKEN);// token
		sb.append("0000");// CRC占位符
		sb.append(HexHelper.DecConvertHex(2L));
		sb.append(Config.SERVER_MAC);// 服务器mac
		String mobileMac = HardwareHelper.getMacAddress(context);
		mobileMac = mobileMac.replace("-", "");
		sb.append(mobileMac);
		sb.append(HexHelper.DecConvertHex(0L));// 序号index
		sb.append(HexHelper.DecConvertHex(1L));// 发送方式
		sb.append(HexHelper.DecConvertHex(Constants.Command.CmdReToken.getCmd()));
		sb.append(HexHelper.DecConvertHex(0xFFL));
		sb.append(HexHelper.DecConvertHex(0L));
		sb.append(dataField);
		// 特殊处理 :: 首先替换数据包首部的长度
		int len = sb.length() / 2;
		int high = len / 256;
		int low = len % 256;
		sb.replace(0, 2, HexHelper.DecConvertHex(high));
		sb.replace(2, 4, HexHelper.DecConvertHex(low));
		String strNeedCrc = sb.toString();
		strNeedCrc = strNeedCrc.substring(16);
		// crc 是在 加密之前的字节码 进行校验
		sb.replace(12, 16, HexHelper.bytesToHexString(CRCTools.CRC16(HexHelper.hexStringToBytes(strNeedCrc))));
		// 特殊处理 ::加密前打印数据包
		String tempStr = sb.toString();
		Log4j.i("创建数据包 = " + tempStr);
		// :: 分为2部分，报头 + 数据域， 数据域加密后再合包
		String headStr = tempStr.substring(0, 16);
		// 加密部分
		String encStr = tempStr.substring(16, tempStr.length());
		// 字节码
		byte[] encByte = HexHelper.hexStringToBytes(encStr);
		// specificEncrypt does not use the token, so this packet can be built even while the token
		// has just been zeroed.
		encByte = VerifyTools.specificEncrypt(encByte);
		encStr = HexHelper.bytesToHexString(encByte);
		// str
		return HexHelper.hexStringToBytes(headStr + encStr);
	}

	/**
	 * 创建APP心跳包
	 * 
	 * @param context
	 *            应用上下文
	 * @return
	 */
	public static byte[] createDataPacketHeartBeat(Context context) {
		StringBuffer sb = new StringBuffer();
		sb.append("0000");// 长度占位符
		sb.append(Constants.APP_TOKEN);// token
		sb.append("0000");// CRC占位符
		sb.append(HexHelper.DecConvertHex(2L));
		sb.append(Config.SERVER_MAC);// 服务器mac
		String mobileMac = HardwareHelper.getMacAddress(context);
		mobileMac = mobileMac.replace("-", "");
		sb.append(mobileMac);
		sb.append(HexHelper.DecConvertHex(0L));// 序号index
		sb.append(HexHelper.DecConvertHex(1L));// 发送方式
		sb.append(HexHelper.DecConvertHex(Constants.Command.CmdBeat.getCmd()));
		sb.append(HexHelper.DecConvertHex(0xFFL));
		sb.append(HexHelper.DecConvertHex(0L));
		// The data field is this fixed 2-byte value only.
		sb.append("012C");// 300

		// 特殊处理 :: 首先替换数据包首部的长度
		int len = sb.length() / 2;
		int high = len / 256;
		int low = len % 256;
		sb.replace(0, 2, HexHelper.DecConvertHex(high));
		sb.replace(2, 4, HexHelper.DecConvertHex(low));
		String strNeedCrc = sb.toString();
		strNeedCrc = strNeedCrc.substring(16);
		// crc 是在 加密之前的字节码 进行校验
		sb.replace(12, 16, HexHelper.bytesToHexString(CRCTools.CRC16(HexHelper.hexStringToBytes(strNeedCrc))));
		// 特殊处理 ::加密前打印数据包
		String tempStr = sb.toString();
		Log4j.i("创建 心跳 数据包 = " + tempStr);
		// :: 分为2部分，报头 + 数据域， 数据域经过token加密，再合包
		String headStr = tempStr.substring(0, 16);
		// 加密部分
		String encStr = tempStr.substring(16, tempStr.length());
		// 字节码
		byte[] encByte = HexHelper.hexStringToBytes(encStr);
		// Heartbeats are encrypted with the current token, so they follow any change to
		// Constants.APP_TOKEN.
		encByte = VerifyTools.tokensEncrypt(HexHelper.hexStringToBytes(Constants.APP_TOKEN), encByte);
		encStr = HexHelper.bytesToHexString(encByte);
		// str
		return HexHelper.hexStringToBytes(headStr + encStr);
	}

	/**
	 * 创建APP注册包
	 *
	 * @param context
	 *            应用上下文
	 * @return 字节码
	 */
	public static byte[] createDataPacketAppReg(Context context) {
		StringBuilder buf = new StringBuilder();
		// 68字节，第 0x0D 字节为 01，其余为 00
		for(int cnt=0; cnt<68; cnt++) {
		    // Builds 68 zero bytes with byte 13 set to 1, which puts "01" at hex characters 26 and
		    // 27 of a 136-character string.
		    if( cnt == 0x0D) {
		        buf.append("01");
            } else {
                buf.append("00");
            }
        }
		// Encrypted below with the current token, unlike init and reget-token, which use
		// specificEncrypt.
		String initDevicePackage = buf.toString();

		StringBuffer sb = new StringBuffer();
		sb.append("0000");// 长度占位符
		sb.append(Constants.APP_TOKEN);// token
		sb.append("0000");// CRC占位符
		sb.append(HexHelper.DecConvertHex(2L));
		sb.append(Config.SERVER_MAC);// 服务器mac
		String mobileMac = HardwareHelper.getMacAddress(context);
		mobileMac = mobileMac.replace("-", "");
		sb.append(mobileMac);
		sb.append(HexHelper.DecConvertHex(0L));// 序号index
		sb.append(HexHelper.DecConvertHex(1L));// 发送方式
		sb.append(HexHelper.DecConvertHex(Constants.Command.CmdReg.getCmd()));
		sb.append(HexHelper.DecConvertHex(0xFFL));
		sb.append(HexHelper.DecConvertHex(0L));
		sb.append(initDevicePackage);

		int len = sb.length() / 2;
		int high = len / 256;
		int low = len % 256;
		sb.replace(0, 2, HexHelper.DecConvertHex(high));
		sb.replace(2, 4, HexHelper.DecConvertHex(low));
		String strNeedCrc = sb.toString();
		strNeedCrc = strNeedCrc.substring(16);

		sb.replace(12, 16, HexHelper.bytesToHexString(CRCTools.CRC16(HexHelper.hexStringToBytes(strNeedCrc))));

		String finalPacket = sb.toString();
		Log4j.i("创建数据包 = " + finalPacket);

		String headStr = finalPacket.substring(0, 16);
		String encStr = finalPacket.substring(16, finalPacket.length());
		byte[] encByte = HexHelper.hexStringToBytes(encStr);
		encByte = VerifyTools.tokensEncrypt(HexHelper.hexStringToBytes(Constants.APP_TOKEN), encByte);
		encStr = HexHelper.bytesToHexString(encByte);

		return HexHelper.hexStringToBytes(headStr + encStr);

	}

	/**
	 * 推送反馈数据包
	 * 
	 * @param context
	 *            应用上下文
	 * @return 字节码
	 */
	public static byte[] createDataPacketPushFeedback(Context context, String originalHex) {
		StringBuffer sb = new StringBuffer();
		sb.append("0000");// 长度占位符
		sb.append(Constants.APP_TOKEN);// token
		sb.append("0000");// CRC占位符
		sb.append(HexHelper.DecConvertHex(2L));
		sb.append(Config.SERVER_MAC);// 服务器mac
		String mobileMac = HardwareHelper.getMacAddress(context);
		mobileMac = mobileMac.replace("-", "");
		sb.append(mobileMac);
		// The sequence field is 1 here, and the two bytes after the command are both 0, unlike the
		// other server-bound packets.
		sb.append(HexHelper.DecConvertHex(1L));// 序号index
		sb.append(HexHelper.DecConvertHex(1L));// 发送方式
		sb.append(HexHelper.DecConvertHex(Constants.Command.CmdPush.getCmd()));
		sb.append(HexHelper.DecConvertHex(0L));
		sb.append(HexHelper.DecConvertHex(0L));
		// The hex passed in by the caller is used as the data field exactly as given, without
		// changes.
		sb.append(originalHex);
		int len = sb.length() / 2;
		int high = len / 256;
		int low = len % 256;
		sb.replace(0, 2, HexHelper.DecConvertHex(high));
		sb.replace(2, 4, HexHelper.DecConvertHex(low));
		String strNeedCrc = sb.toString();
		strNeedCrc = strNeedCrc.substring(16);
		sb.replace(12, 16, HexHelper.bytesToHexString(CRCTools.CRC16(HexHelper.hexStringToBytes(strNeedCrc))));
		String finalPacket = sb.toString();
		Log4j.i("创建数据包 = " + finalPacket);
		String headStr = finalPacket.substring(0, 16);
		String encStr = finalPacket.substring(16, finalPacket.length());
		byte[] encByte = HexHelper.hexStringToBytes(encStr);
		encByte = VerifyTools.tokensEncrypt(HexHelper.hexStringToBytes(Constants.APP_TOKEN), encByte);
		encStr = HexHelper.bytesToHexString(encByte);
		return HexHelper.hexStringToBytes(headStr + encStr);

	}
}
