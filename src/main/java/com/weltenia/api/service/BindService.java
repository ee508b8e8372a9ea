/*
 * Android service that owns one non-blocking, broadcast-enabled UDP channel. onStartCommand opens
 * the channel and a selector, starts a listener thread, and registers a receiver for
 * "datagram.send" broadcasts. Each such broadcast sends its hex "data" to the given ip and port
 * from a new thread. The listener converts incoming datagrams to hex and re-broadcasts two
 * recognised reply formats inside the app as device MAC, type and code extras. The udpChannel and
 * selector fields are shared by the listener, the sender threads and onDestroy, which closes both.
 */
package com.weltenia.api.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.weltenia.api.config.Constants;
import com.weltenia.api.util.DataTypeConverter;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.VerifyTools;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Set;

public class BindService extends Service {
	/**
	 * Null before the first start and again after onDestroy. sendUdpPacket skips sending whenever
	 * it is null.
	 */
	private DatagramChannel udpChannel;
	private Selector selector;

	private Thread initUdpChannelThread;
	private UdpDataReceiver mReceiver;



	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {

		Log4j.e("mReceiver onDestroy");
		//关闭广播接收器
		unregisterReceiver(mReceiver);

		//关闭选择器
		if(selector!=null){
			try {
				selector.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		//关闭UDP通道
		if(udpChannel!=null){
			try {
				udpChannel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		//清空线程对象
		initUdpChannelThread = null;
		//清空UDP通道对象
		udpChannel = null;
		//清空选择器对象
		selector = null;

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A later start finds the channel, its listener and the receiver of the first one in place
		if (mReceiver != null) {
			return super.onStartCommand(intent, flags, startId);
		}

		// A failure here is only printed. The listener thread then sees a null field and exits, so
		// the service stays up without receiving anything.
		try {
			udpChannel = DatagramChannel.open();
			// A channel must be non-blocking before it can be registered with a Selector.
			udpChannel.configureBlocking(false);
			DatagramSocket dgSocket = udpChannel.socket();
			dgSocket.setReuseAddress(true);
			// The channel is never bound explicitly. DatagramChannel.send binds it to an
			// automatically chosen port on the first send, and replies arrive on that port.
			dgSocket.setBroadcast(true);
			selector = Selector.open();
		} catch (IOException e) {
			e.printStackTrace();
		}

		initUdpChannel();

		mReceiver = new UdpDataReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("datagram.send");
		// Android 13 and later take the RECEIVER_NOT_EXPORTED flag. Older releases instead require
		// senders to hold this package-specific permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
		Log4j.w("Udp Service started ..");

		return super.onStartCommand(intent, flags, startId);
	}

	private class UdpDataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String datagram = intent.getStringExtra("data");
			String ip = intent.getStringExtra("ip");
			// Falls back to port 10000 when the intent carries no "port" extra.
			int port = intent.getIntExtra("port", 10000);
			sendUdpPacket(datagram,ip,port);
		}
	}

	private void initUdpChannel() {

		initUdpChannelThread = new Thread(new Runnable() {

			public void run() {

				try {
					System.err.println("udpChannel == null ?"
							+ (udpChannel == null));
					System.err.println("selector == null ?"
							+ (selector == null));
					if (udpChannel == null || selector == null) {
						return;
					}
					udpChannel.register(selector, SelectionKey.OP_READ,	SelectionKey.OP_WRITE);

					try {
						if (udpChannel == null || selector == null) {
							System.out.println("=========null========");
						}

						// The loop runs while the channel is open and select reports at least one
						// key. Once it ends, the thread closes the selector and channel and stops
						// the service.
						while (udpChannel.isOpen()&&selector.select() > 0 ) {
							Set<SelectionKey> selectedKeys = selector.selectedKeys();
							Iterator<SelectionKey> it = selectedKeys.iterator();
							while (it.hasNext()) {
								SelectionKey key = null;
								try {
									key = it.next();
									// The key is removed from the selected set before it is
									// handled, so the next select does not hand back the same key
									// again.
									it.remove();
									if (key.isReadable()) {
										receive(key);
									} else if (key.isAcceptable()) {
										receive(key);
									}
								} catch (IOException e) {
									e.printStackTrace();
									if (key != null) {
										try {
											key.cancel();
											key.channel().close();
										} catch (IOException cex) {
											cex.printStackTrace();
										}
									}
								}

							}
							selectedKeys.clear();


						}

						selector.close();
						udpChannel.close();
						stopSelf();
					} catch (IOException e) {
						e.printStackTrace();
			}

				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		initUdpChannelThread.start();
	}

	private void  receive(SelectionKey key) throws IOException {
			DatagramChannel dc = (DatagramChannel) key.channel();
			// Datagrams longer than 300 bytes are cut off, because receive discards whatever does
			// not fit in the buffer.
			ByteBuffer bb = ByteBuffer.allocate(300);
			if (dc.isConnected()) {
				dc.read(bb);
			} else {
				dc.receive(bb);
			}

			// After flip the limit equals the number of bytes read, so only those bytes are
			// converted to hex.
			bb.flip();
			String datagram = DataTypeConverter.bytesToHexString(bb.array(), bb.limit());

			Log4j.e("\n" + "udp receive = " + datagram + "\n");
			
			Log4j.toast("rec " + datagram, this);

			if (!TextUtils.isEmpty(datagram)) {
				// The MAC is the text between the 16-character header and the last 12 characters.
				// With exactly 28 characters it is empty; with 40 it spans chars 16–28.
				if (datagram.startsWith("3230323641504F4B") && datagram.length() >= 28) {// AP 绑定应答包头

					String mac = datagram.substring(16, datagram.length() - 12);
					Log4j.e("AP绑定返回数据包 = " + datagram);

					Intent i = new Intent("com.smarthome.action_add_device_ap");
					// Setting the package confines the broadcast to this app's own receivers.
					i.setPackage(getPackageName());
					i.putExtra("smartdevice.mac", mac);
					sendBroadcast(i);

				} else if (isOneKeyFeedback(datagram)) {

				}
			}
	}

	private void sendUdpPacket(final String data, final String ip, final int port) {

		if(udpChannel != null)
		{
			// onReceive runs on the main thread, and network I/O there is refused, so each send
			// runs on its own thread.
			new Thread() {
				
				public void run() 
				{
					try {

						Log.i("smarthome", "udp isopen = " + udpChannel.isOpen());
						Log.i("smarthome", "udp isConnected = " + udpChannel.isConnected());

						// On a non-blocking channel send returns a byte count, which is zero when
						// the socket has no room for the datagram.
						int sendnum = udpChannel.send(ByteBuffer.wrap(DataTypeConverter.hexStringToBytes(data)),
								new InetSocketAddress(ip, port));

						Log.i("smarthome", "send udp " + sendnum + " packets successed");

					} catch (IOException e) {
						e.printStackTrace();
					}
				};

			}.start();
		}
	}

	boolean isOneKeyFeedback(String datagram) {
		boolean success = false;
		// Only the first 16 characters stay plain; the rest is decrypted with APP_TOKEN as the
		// key. The length check applies to the encrypted datagram, while the offsets below apply
		// to the header plus the decrypted body.
		if (datagram.startsWith("0024") && datagram.length() >= 60) {
			String head = datagram.substring(0, 16);
			String soucre = datagram.substring(16);
			byte[] souceData = HexHelper.hexStringToBytes(soucre);
			byte[] key = HexHelper.hexStringToBytes(Constants.APP_TOKEN);

			byte[] data = VerifyTools.tokensDecrypt(key, souceData);
			String dataBodyStr = HexHelper.bytesToHexString(data);

			// 一键模式下的数据包：包头 + 解密后的数据体
			String content = head + dataBodyStr;
			// The MAC is 12 hex characters (6 bytes) at 30–42, and the type is 8 characters at
			// 52–60. Everything after char 60 becomes the verify code.
			String deviceMac = content.substring(30, 42);
			String deviceType = content.substring(52, 60);
			String deviceVCode =content.substring(60);

			Log4j.i("一键模式数据包 = "+datagram);
			Log4j.i("一键模式数据包 source = "+content);
			Log4j.i("一键模式数据包 deviceMac = "+deviceMac);

			Intent i = new Intent("com.smarthome.action_add_device");
			i.setPackage(getPackageName());
			i.putExtra("deviceMac", deviceMac);
			i.putExtra("deviceType", deviceType);
			i.putExtra("deviceVCode", deviceVCode);
			sendBroadcast(i);
			
			success = true;
		}
		return success;
	}

}
