package com.weltenia.smarthome;

import android.content.Context;
import android.content.Intent;

import com.ixnezo.wukit.kits.WukitEventHandler;
import com.ixnezo.wukit.utils.KitShareData;
import com.weltenia.api.device.AbstractSmartDevice.DeviceStatus;
import com.weltenia.api.device.DeviceEntity;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.PluginDevice;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.device.SmartDeviceFactory;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.config.Constants;
import com.weltenia.smarthome.entity.User;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The device lists that the app keeps for the logged-in user: the devices bound to the user
 * (and shared with the user), loaded from the cloud into DeviceManager, each built by
 * SmartDeviceFactory from its product type. A device talks to the device cloud once the
 * session is READY (SdkApplication starts the known devices when it gets there); a Wi-Fi
 * air-con plug is logged in to the kit instead. When a list is in, the screens hear
 * "smartdevice.count.changed".
 */
public class GlobalDeviceListHandler {

	/** The user's devices in the cloud's order. */
	private static final List<SmartDevice> sDevices = new ArrayList<SmartDevice>();

	public static List<SmartDevice> getSmartDevices() {
		return sDevices;
	}

	/** A logged-in plug is reached when the kit reports its info (4), and not when its log-in failed (2). */
	private static final WukitEventHandler sPlugEvents = new WukitEventHandler() {
		@Override
		public void callback(int event, int obj_handle, int err_no) {
			if (event != 4 && event != 2) {
				return;
			}
			for (SmartDevice device : sDevices) {
				// Only a plug that is logged in under this handle changes; events for handles not
				// in sDevices are ignored.
				if (device instanceof PluginDevice && device.isLogin && device.handle == obj_handle) {
					device.setStatus(event == 4 ? DeviceStatus.CONNECTTED : DeviceStatus.FAIL);
					device.notifyStatusChanged();
				}
			}
		}
	};
	/**
	 * The kit event handler is registered only once, on the first plug log-in.
	 */
	private static boolean sPlugEventsOn;

	/**
	 * Loads the logged-in user's devices. A device already known keeps its object and state and
	 * takes the new entity (name, group); a device no longer bound is dropped.
	 */
	public static void update(Context context) {
		final Context app = context.getApplicationContext();
		User user = GlobalApplication.getInstance().getLoginUser();
		if (user == null) {
			return;
		}
		new Rest("user/" + user.getUserid() + "/equipment").get(new Callback() {
			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				try {
					List<DeviceEntity> entities = JsonUtil.jsonArrayStringToList(
							rawJsonObj.getJSONArray("data").toString(), DeviceEntity.class);
					setDevices(app, entities);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
				Log4j.e("device list: " + msg);
			}

			@Override
			public void onError() {
				Log4j.e("device list: no answer");
			}
		});
	}

	private static void setDevices(Context app, List<DeviceEntity> entities) {
		Map<String, SmartDevice> known = DeviceManager.getAllSmartDevices();
		List<SmartDevice> devices = new ArrayList<SmartDevice>();
		for (DeviceEntity entity : entities) {
			// A device's key in DeviceManager is its MAC and slave id with the dashes dropped,
			// e.g. "AA-BB" and "01-02" give "AABB0102". putBaseDevice below must build it the same
			// way.
			String key = entity.getMac().replace("-", "") + entity.getSlaveid().replace("-", "");
			SmartDevice device = known.get(key);
			// A known device whose product type changed is rebuilt, because its class follows from
			// the type. The new object later replaces the old one under the same key.
			if (device == null || !device.getDeviceEntity().getPrdtype().equals(entity.getPrdtype())) {
				device = SmartDeviceFactory.getSmartDeviceInstance(entity.getPrdtype().replace("-", ""), app);
				// A type the factory does not know is skipped. If a device was known before and
				// now has an unknown type, the pass below drops it.
				if (device == null) {
					Log4j.e("device list: unknown type " + entity.getPrdtype());
					continue;
				}
			}
			device.setDeviceEntity(entity);
			devices.add(device);
		}
		List<SmartDevice> kept = new ArrayList<SmartDevice>(devices);
		// The removal pass runs before the new devices are put. A rebuilt device's old object sits
		// under the same key, so putting first would replace it unseen and skip its logout.
		Iterator<SmartDevice> old = known.values().iterator();
		while (old.hasNext()) {
			SmartDevice device = old.next();
			if (!kept.contains(device)) {
				logout(device);
				// A dropped slave is also taken out of its host's list, so the host no longer
				// lists it.
				if (device.getMultiSmartDevice() != null) {
					device.getMultiSmartDevice().getSmartDevices().remove(device);
				}
				old.remove();
			}
		}
		for (SmartDevice device : devices) {
			DeviceEntity entity = device.getDeviceEntity();
			DeviceManager.putBaseDevice(entity.getMac().replace("-", "") + entity.getSlaveid().replace("-", ""), device);
		}
		// sDevices is changed in place because getSmartDevices hands out this same list.
		sDevices.clear();
		sDevices.addAll(devices);
		// Plugs are logged in to the kit. Other devices are started unless they are already
		// connected, so a kept device keeps its connection.
		for (SmartDevice device : devices) {
			if (device instanceof PluginDevice) {
				login((PluginDevice) device);
			} else if (device.getStatus() != DeviceStatus.CONNECTTED) {
				device.start();
			}
		}
		// This is sent even when the list is empty, so the screens redraw with no devices.
		app.sendBroadcast(new Intent(Constants.BROADCAST_SMARTDEVICE_CHANGED));
	}

	/** A plug's MAC is its serial number; the app set the plug's password when it added it. */
	private static void login(PluginDevice device) {
		// A plug that is already logged in keeps its handle, and no second addDev is made.
		if (device.isLogin) {
			return;
		}
		if (!sPlugEventsOn) {
			GlobalApplication.getKit().registerEvent(0, 99, 0, sPlugEvents);
			sPlugEventsOn = true;
		}
		int handle = GlobalApplication.getKit().addDev(device.getDeviceEntity().getMac(), Constants.PASSWORD_PLUGIN);
		// A negative handle means the log-in failed. The plug stays logged out and is tried again
		// on the next list load.
		if (handle < 0) {
			Log4j.e("plug " + device.getDeviceEntity().getMac() + " log-in failed: " + handle);
			return;
		}
		device.handle = handle;
		device.isLogin = true;
	}

	private static void logout(SmartDevice device) {
		// Only a logged-in plug has a kit handle to give back.
		if (device instanceof PluginDevice && device.isLogin) {
			GlobalApplication.getKit().delDev(device.handle);
			device.isLogin = false;
		}
	}

	/** Logs every plug out of the kit and drops the previous user's plugs when another account logs in. */
	public static void releasePluginDevices() {
		// Every handle the kit's user manager holds is deleted, not only the ones in sDevices.
		for (int handle : KitShareData.userManager.getAllUserHandle()) {
			GlobalApplication.getKit().delDev(handle);
		}
		Iterator<SmartDevice> iterator = DeviceManager.getAllSmartDevices().values().iterator();
		while (iterator.hasNext()) {
			SmartDevice device = iterator.next();
			if (device instanceof PluginDevice) {
				// isLogin is cleared so that a later login adds the plug to the kit again.
				device.isLogin = false;
				sDevices.remove(device);
				iterator.remove();
			}
		}
	}
}
