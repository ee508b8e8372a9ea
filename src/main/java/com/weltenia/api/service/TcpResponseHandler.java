/*
 * Parses and dispatches each TCP packet the app receives from the server, given as a hex string.
 * handleTcpResponse checks the declared length, splitting concatenated packets recursively. It
 * then decrypts everything after the 8-byte clear header using the packet's own token and reads
 * the fixed header fields. Push packets fetch message details over HTTP, show a notification and
 * send a feedback packet. Other replies go to handleResponse, which finds the matching request in
 * PacketManager's shared cache by a key built from MAC, command and, for data read/write, a second
 * command byte. It removes that entry and reports success or failure to its DataSendDelegate.
 */
package com.weltenia.api.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.weltenia.api.SdkApplication;
import com.weltenia.api.config.Config;
import com.weltenia.api.config.Constants;
import com.weltenia.api.data.DataPacketFactory;
import com.weltenia.api.data.PacketManager;
import com.weltenia.api.data.RetainPacket;
import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.AbstractSmartDevice.DeviceStatus;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.entity.MessagePuse;
import com.weltenia.api.util.DataSendDelegate;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.VerifyTools;
import com.weltenia.sdk_for_2026.R;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tcp回应处理
 */
public class TcpResponseHandler {
    // 推送url
    public static String mURL = "http://api.push-service.example/v1/message/";
    /**
     * Set by postPushNotification and read later by puseMessage as notification extras, so they
     * hold whatever the most recent push packet carried.
     */
    private static String sMsgType;
    private static String sMsgId;
    // 推送消息请求队列, 所有推送共用一个
    private static RequestQueue sQueue;
    /**
     * 收到tcp回应
     *
     * @param context
     * @param hexPacket
     */
    public static void handleTcpResponse(Context context, String hexPacket) throws ClassNotFoundException {
        // 52 hex chars are 26 bytes, the smallest packet that contains every header field read
        // below, up to the slave MAC length byte at hex 50–52.
        if (hexPacket.length() < 52) {
            Log4j.w("数据包长度不够26字节 = " + hexPacket);
            return;
        }
        String upper = hexPacket.substring(0, 2);
        String lower = hexPacket.substring(2, 4);
        // The first two bytes are a big-endian byte count: "00" and "1E" give 0*256+30 = 30, which
        // matches only a 60-char hex string.
        int verifyLen = (int) HexHelper.HexConverDec(upper) * 256 + (int) HexHelper.HexConverDec(lower);
        // If the declared length is shorter than the data, the rest is taken as further packets. A
        // longer length, or one under 26, is only logged and the packet dropped.
        if (verifyLen != hexPacket.length() / 2) {
            Log4j.w("可能有多包在一起的情况 = " + hexPacket);
            //数据包不完整
            if (verifyLen >= hexPacket.length() / 2 || verifyLen < 26) {
                // 长度数据错误
                Log4j.w("数据包长度有问题 = " + hexPacket);
            } else {
                //数据包有多包存在
                // 取出包长度, 高位
                String upper2 = hexPacket.substring(0, 2);
                // 低位
                String lower2 = hexPacket.substring(2, 4);
                // Example: an 80-char string declaring 30 bytes splits into a 60-char first packet
                // and a 20-char remainder. Each is handled recursively, and the remainder is then
                // dropped by the 52-char check.
                int length2 = (int) HexHelper.HexConverDec(upper2) * 256 + (int) HexHelper.HexConverDec(lower2);
                // 取出前一段
                String pre = hexPacket.substring(0, length2 * 2);
                // 取出后一段
                String last = hexPacket.substring(length2 * 2);
                //处理前一段
                handleTcpResponse(context, pre);
                //处理后一段
                handleTcpResponse(context, last);
            }
        } else {
            // token
            String token = hexPacket.substring(4, 12);
            // session
            String sessionSubString = hexPacket.substring(12, 16);
            // save token
            Constants.APP_TOKEN = token;
            // Hex 0–16 (length, 4-byte token, 2-byte session) stay in clear text and are copied
            // unchanged, so offsets in the rebuilt string match the raw packet.
            StringBuilder prePacketStringBuilder = new StringBuilder();
            // 前8个字节不需要解密
            String prePacketStr = hexPacket.substring(0, 16);
            prePacketStringBuilder.append(prePacketStr);


            // 后面的需要解密
            String encryptPacketStr = hexPacket.substring(16);
            // 解密
            byte[] clearByte = VerifyTools.tokensDecrypt(HexHelper.hexStringToBytes(token), HexHelper.hexStringToBytes(encryptPacketStr));
            // The decrypted bytes are turned back into hex so all later parsing uses the same
            // hex-char offsets (two chars per byte).
            String clearStr = HexHelper.bytesToHexString(clearByte);

            prePacketStringBuilder.append(clearStr);
            // entire packet
            String mDecryptedPacket = prePacketStringBuilder.toString();
            // Offsets from here are in hex chars of the decrypted packet: byte 8 is the length,
            // bytes 9–14 the device MAC, 15–20 the server MAC, then one byte each for version,
            // command type, command, ack and slave MAC length.
            String length = mDecryptedPacket.substring(16, 18); // one byte

            String mac = mDecryptedPacket.substring(18, 30); // six byte
            String serverMac = mDecryptedPacket.substring(30, 42); // six byte

            String ver = mDecryptedPacket.substring(42, 44); // one byte
            String cmdType = mDecryptedPacket.substring(44, 46); // one byte
            String cmd = mDecryptedPacket.substring(46, 48); // one byte
            String ack = mDecryptedPacket.substring(48, 50); // one byte
            String slaveDeviceMacLen = mDecryptedPacket.substring(50, 52); // one byte
            // Overwritten by every packet that passes the length check, so it always holds the
            // server MAC from the latest reply.
            Config.SERVER_MAC = serverMac;
            Log4j.i("receive cmd=" + cmd + ", 解密后数据包为 = " + mDecryptedPacket);

            // The ack is tested before the command. A token-invalid or offline ack ends handling
            // here whatever the command is, and the rest of the packet is not dispatched.
            if (HexHelper.HexConverDec(ack) == Constants.Ack.AckTokenInvalid.getAck()) {
                Log4j.e("TOKEN无效, Application 重新初始化");
                SdkApplication.getInstance().regetToken();
            } else if (HexHelper.HexConverDec(ack) == Constants.Ack.AckOffline.getAck()) {
                Log4j.e("设备离线, ACK = " + ack + ", mac = " + mac);
                Log4j.e("离线数据包为 " + mDecryptedPacket);
                //设备离线
                notifySmartDeviceFail(mDecryptedPacket, mac, cmd, AbstractSmartDevice.DeviceStatus.OFFLINE, "");
            } else if (HexHelper.HexConverDec(cmd) == Constants.Command.CmdPush.getCmd()) {
                // 推送处理
                if (Config.PUSH) {
                    // Both push steps run only when Config.PUSH is set. The HTTP fetch is queued
                    // asynchronously, while the feedback packet is queued for TCP straight away.
                    postPushNotification(context, mDecryptedPacket);
                    recPushMessage(context, mDecryptedPacket);
                }
            } else if (HexHelper.HexConverDec(cmd) == Constants.Command.CmdForward.getCmd()) {
                // A forwarded packet carries a whole inner packet from hex 52. Its 36-char
                // (18-byte) header has the command, ack and type, and the data field starts after
                // it.
                String originalPacketStr = mDecryptedPacket.substring(52);
                if (originalPacketStr.length() < 36) {
                    Log4j.w("数据包长度有问题 = " + mDecryptedPacket);
                    return;
                }
                // The inner header starts with two chars that are skipped, then two MACs. The
                // reply is matched against the second one (hex 14–26), not the first.
                String originalTargetMac = originalPacketStr.substring(2, 14); // six byte
                String originalMac = originalPacketStr.substring(14, 26); // six byte
                String originalVer = originalPacketStr.substring(26, 28); // one byte
                String originalCmdType = originalPacketStr.substring(28, 30); // one byte
                String originalCmd = originalPacketStr.substring(30, 32); // one byte
                String originalAck = originalPacketStr.substring(32, 34); // one byte
                String originalSlaveDeviceMacLen = originalPacketStr.substring(34, 36); // one byte
                int verifyCmd = (int) HexHelper.HexConverDec(originalCmd);
                int verifyAck = (int) HexHelper.HexConverDec(originalAck);
                int verifyCmdType = (int) HexHelper.HexConverDec(originalCmdType);
                String dataField = originalPacketStr.substring(36);
                handleResponse(context, dataField, verifyCmd, verifyAck, verifyCmdType, originalMac);
            } else {
                // Ordinary replies pass the data after the 26-byte header, with command, ack and
                // type converted from hex to int, so the cache keys built later use decimal
                // command numbers.
                handleResponse(context, mDecryptedPacket.substring(52), (int) HexHelper.HexConverDec(cmd), (int) HexHelper.HexConverDec(ack), (int) HexHelper.HexConverDec(cmdType), mac);
            }
        }
    }

    /**
     * 发送请求 获取推送通知消息
     *
     * @param ctx
     * @param decryptedStr
     */
    public static void postPushNotification(final Context ctx, String decryptedStr) {
        // Needs 62 chars: one byte of message type at hex 52–54 and a 4-byte message id at hex
        // 54–62.
        if (decryptedStr.length() < 62) {
            Log4j.w("数据包长度有问题 = " + decryptedStr);
            return;
        }
        sMsgType = decryptedStr.substring(52, 54);
        sMsgId = decryptedStr.substring(54, 62);
        // The id is appended in decimal: "0000002A" becomes 42, so the request URL ends in "/42".
        int messageId = (int) HexHelper.HexConverDec(sMsgId);

        String url = mURL + messageId;

        // Created once from the application context and reused for every later push request.
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(ctx.getApplicationContext());
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // state 0 is only logged. state 1 maps "data" to a MessagePuse and posts a
                    // notification. Any other state, or a missing field that throws JSONException,
                    // ends without a notification.
                    int state = response.getInt("state");
                    if (state == 0) {
                        Log4j.e("推送失败");
                    } else if (state == 1) {
                        Gson gson = new Gson();
                        JSONObject data = response.getJSONObject("data");
                        MessagePuse pData = gson.fromJson(data.toString(), MessagePuse.class);
                        String mContent = pData.getContent();
                        long createTime = pData.getCreateTime();
                        String title = pData.getMessageTypeName();
                        try {
                            // A ClassNotFoundException from resolving the message activity is
                            // caught here, so that push is not shown.
                            puseMessage(ctx, mContent, createTime, title);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        sQueue.add(request);
    }

    /**
     * The target activity is resolved by class name at run time, so it must exist in the hosting
     * app. Request code 0 with FLAG_UPDATE_CURRENT, and notification id 1, mean each new push
     * replaces the previous notification and its extras rather than adding another.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void puseMessage(Context ctx, String mContent, long createTime, String title) throws ClassNotFoundException {
        //创建一个启动其他程序的Intent
        Intent intent = new Intent(ctx, Class.forName("com.weltenia.smarthome.activity.MessageActivity"));
        Bundle bundle = new Bundle();
        // The bundle goes under the "push" extra: type 0 plus the message type and id as the hex
        // strings taken from the packet.
        bundle.putInt("type", 0);
        bundle.putString("msgType", sMsgType);
        bundle.putString("msgId", sMsgId);
        intent.putExtra("push", bundle);
        PendingIntent pi = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder mBuilder = new Notification.Builder(ctx);
        mBuilder.setContentTitle(ctx.getString(R.string.system_message_notification))
                .setContentText(mContent)
                .setWhen(createTime)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setContentIntent(pi);
        Notification notify = mBuilder.build();
        notificationManager.notify(1, notify);
    }

    /**
     * 收到推送消息, 回应
     *
     * @param context
     * @param decryptedStr
     */
    protected static void recPushMessage(Context context, String decryptedStr) {
        // Everything after the 26-byte header is echoed into the feedback packet built by
        // DataPacketFactory.
        String dataField = decryptedStr.substring(52, decryptedStr.length());
        byte[] feedbackPacket = DataPacketFactory.createDataPacketPushFeedback(context, dataField);

        RetainPacket mRetainPacket = new RetainPacket();
        mRetainPacket.setCmd(Constants.Command.CmdPush.getCmd());
        mRetainPacket.setHexPacket(feedbackPacket);

        // The observer only logs the outcome. A failed acknowledgement is not retried from here.
        mRetainPacket.setPackObserver(new DataSendDelegate() {
            @Override
            public void notifyTcpPacketSendSucceed(Object obj) {
                Log4j.i("APP收到推送消息， 应答成功");
            }

            @Override
            public void notifyTcpPacketFailed(DeviceStatus status) {
                Log4j.i("APP收到推送消息， 应答失败");
            }
        });
        // Queued under the fixed key "AnyWay" rather than a MAC-based key like the other cached
        // packets.
        PacketManager.putTcpPacket("AnyWay", mRetainPacket);
    }

    /**
     * For a forwarded packet the cache key uses the first inner MAC (hex 2–14) and the inner
     * command, and needs at least 26 + 18 bytes (88 hex chars). Otherwise the outer MAC and
     * command are used. cmd is a hex string, not an int.
     */
    protected static void notifySmartDeviceFail(String receivePacket, String mac, String cmd, DeviceStatus failCususe, String cmd2) {
        if (HexHelper.HexConverDec(cmd) == Constants.Command.CmdForward.getCmd()) {
            if (receivePacket.length() < 52 + 36) {
                Log4j.w("数据包长度有问题 = " + receivePacket);
                return;
            }
            String originalPacketStr = receivePacket.substring(52);
            String originalMac = originalPacketStr.substring(2, 14); // six byte
            String originalSourceMac = originalPacketStr.substring(14, 26); // six byte
            String originalVer = originalPacketStr.substring(26, 28); // one byte
            String originalCmdType = originalPacketStr.substring(28, 30); // one byte
            String originalCmd = originalPacketStr.substring(30, 32); // one byte
            String originalAck = originalPacketStr.substring(32, 34); // one byte
            String originalSlaveDeviceMacLen = originalPacketStr.substring(34, 36); // one byte
            // Passes the inner command as hex. setSmartDeviceStatus converts it to decimal to
            // match the key format used when caching.
            setSmartDeviceStatus(originalMac, originalCmd, failCususe, cmd2);
        } else {
            setSmartDeviceStatus(mac, cmd, failCususe, cmd2);
        }
    }

    /**
     * @param mac
     * @param cmd
     * @param failCususe
     * @param cmd2       include the 2 char, when send data RW
     */
    protected static void setSmartDeviceStatus(String mac, String cmd, DeviceStatus failCususe, String cmd2) {
        // Key is MAC + decimal command + second command: MAC "AABBCCDDEEFF", cmd "0A" and empty
        // cmd2 give "AABBCCDDEEFF10". If no cached packet has that key, nothing happens.
        String key = mac + HexHelper.HexConverDec(cmd) + cmd2;
        Map<String, RetainPacket> allDataPacket = PacketManager.getAllCachedPacket();
        Log4j.w("\n======= 收到离线消息, 离线设备 = " + key + " ======= ");
        if (allDataPacket.containsKey(key)) {
            RetainPacket currentRetainPacket = allDataPacket.get(key);
            removeItemSafely(allDataPacket, key);
            // The entry is removed before its observer is called, so a callback that re-sends the
            // same request can cache it again under the same key.
            if (currentRetainPacket.getPackObserver() != null) {
                currentRetainPacket.getPackObserver().notifyTcpPacketFailed(failCususe);
            }
        }
    }

    /**
     * Failure acks are handled first and end the method. Only packets with command type other than
     * 1 reach the success and device-data paths below.
     */
    private static void handleResponse(Context contxt, String dataField, int cmd, int ack, int cmdType, String mac) {
        if (ack == Constants.Ack.AckNoDevice.getAck() || ack == Constants.Ack.AckRejected.getAck() || ack == Constants.Ack.AckValideFail.getAck() || ack == Constants.Ack.AckConnFull.getAck()) {
            Log4j.e("连接失败, ACK = " + ack);
            // These keys must match how the request was cached. For data read/write the second
            // command byte at data offset 4–6 is appended, e.g. "AABBCCDDEEFF" + cmd + "01".
            String key = mac + cmd;
            if (cmd == Constants.Command.CmdDataRW.getCmd() && dataField.length() >= 6) {
                // 数据读写包的缓存key带第二命令字节
                key += dataField.substring(4, 6);
            }
            Map<String, RetainPacket> allDataPacket = PacketManager.getAllCachedPacket();
            if (allDataPacket.containsKey(key)) {
                RetainPacket currentRetainPacket = allDataPacket.get(key);
                removeItemSafely(allDataPacket, key);
                if (currentRetainPacket.getPackObserver() != null) {
                    currentRetainPacket.getPackObserver().notifyTcpPacketFailed(DeviceStatus.FAIL);
                }
            }
            return;
        }
        // Packets with command type 1 are dropped without touching the cache.
        if (cmdType == 1) {
            return;
        }
        String key = "";
        if (cmd == Constants.Command.CmdInit.getCmd()
                || cmd == Constants.Command.CmdReg.getCmd()
                || cmd == Constants.Command.CmdReToken.getCmd()
                || cmd == Constants.Command.CmdBeat.getCmd()
                || cmd == Constants.Command.CmdDataAddDeviceAp.getCmd()) {
            // These commands are cached by command number alone, so only one request of each can
            // be matched at a time.
            key = "" + cmd;
        } else if (cmd == Constants.Command.CmdDataRW.getCmd()) {
            if(dataField.length() < 6) {
                Log4j.e("\n\n##############################");
                Log4j.e("错误的数据 = " + dataField);
                Log4j.e("##############################\n\n");
                return;
            }
            // The data field starts with a 2-byte slave code and a 1-byte second command. The
            // device is looked up by MAC + slave code.
            String slaveCode = dataField.substring(0, 4);
            String cmd2 = dataField.substring(4, 6);
            key = mac + cmd + cmd2;
            // ack 255 carries device data. Second commands "03" and "04" return here without
            // updating the device or completing any cached request.
            if (ack == 255) {
                SmartDevice smartDevice = DeviceManager.getSmartDevice(mac + slaveCode);
                if (smartDevice == null) {
                    Log4j.e("设备为null " + mac + slaveCode);
                } else {
                    String type = dataField.substring(4, 6);
                    if(type.equals("03") || type.equals("04")) {
                        return;
                    }
                    if (type.equals("01")) {
                        smartDevice.setTypeOneData(dataField);
                    } else if (type.equals("02")) {
                        smartDevice.setTypeTwoData(dataField);
                    }
                    // After storing type 01 or 02 data, the device pushes its own feedback and a
                    // "smartdevice.data.change" broadcast carries the raw data, MAC, slave code
                    // and second command to listeners.
                    smartDevice.pushDeviceDataFeedback();
                    Intent intent = new Intent();
                    intent.setAction("smartdevice.data.change");
                    intent.putExtra("data", dataField);
                    intent.putExtra("mac", mac);
                    intent.putExtra("slaveCode", slaveCode);
                    intent.putExtra("secondCmd", cmd2);
                    contxt.sendBroadcast(intent);
                }
            } else if (ack == Constants.Ack.AckOffline.getAck()) {
                Log4j.e("设备离线, ACK = " + ack + ", mac = " + mac);
                // The command is turned back into hex for notifySmartDeviceFail. Because it is
                // data read/write, not forward, the else branch there fails the cached entry keyed
                // by this MAC, command and cmd2.
                notifySmartDeviceFail(dataField, mac, HexHelper.DecConvertHex(cmd), DeviceStatus.OFFLINE, cmd2);
            }
        } else {
            key = mac + cmd;
        }
        Map<String, RetainPacket> allDataPacket = PacketManager.getAllCachedPacket();
        // Only ack 0 counts as success. The raw data field is passed to the observer.
        if (allDataPacket.containsKey(key) && ack == 0) {
            RetainPacket currentRetainPacket = allDataPacket.get(key);
            removeItemSafely(allDataPacket, key);
            if (currentRetainPacket.getPackObserver() != null) {
                currentRetainPacket.getPackObserver().notifyTcpPacketSendSucceed(dataField);
            }
        } else if (cmd != Constants.Command.CmdDataRW.getCmd()) {
            if (cmd == Constants.Command.CmdDelete.getCmd() && allDataPacket.containsKey(key) && ack == 64) {
                RetainPacket currentRetainPacket = allDataPacket.get(key);
                removeItemSafely(allDataPacket, key);
                if (currentRetainPacket.getPackObserver() != null) {
                    currentRetainPacket.getPackObserver().notifyTcpPacketFailed(DeviceStatus.FAIL);
                }
            } else if (cmd != Constants.Command.CmdOfflinePush.getCmd()) {
                Log4j.w("UnSupportted Packet = " + cmd);
            }
        }

    }


    /**
     * Walks the key set and removes the first equal key through the iterator, which removes the
     * whole mapping from the map. Map keys are unique, so at most one entry goes, and a missing
     * key leaves the map unchanged.
     */
    protected static void removeItemSafely(Map<String, RetainPacket> map, String key) {
        Log4j.e(".........................................");
        Log4j.e(">>>> remove TcpPacket = " + key + " <<<<");
        Log4j.e(".........................................");
        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String _key = iterator.next().toString();
            if (_key.equals(key)) {
                iterator.remove();
                break;
            }
        }
    }
}
