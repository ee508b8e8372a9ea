package com.weltenia.cloud;

import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.TmpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the cloud stand-in: the operation log of each device (notes/servers.md 1.4, item 29).
 * The app writes what its screens did with POST log/equipment/action {userId, equipmentId,
 * action, data} and reads pages of it, newest first, with GET log/equipment/action {userId,
 * count, start (1-based page), equipmentId} (the key also comes as "equipmentId " or
 * "equipmentId%20"). What a heater, thermostat or plug did on a write it got is logged too, with
 * the app's codes: "1" power ("1" on, "0" off), "2" set temperature (°C), "3" mode (its number),
 * "4" child lock ("0" locked, "1" unlocked); a new mode that brings its own temperature logs the
 * mode only. An entry the app writes and the same change the device made within 10 s are one
 * entry. The app's entries name the user; the device's name the device.
 */
public class LogApi {

	/** One log entry of the device with this key ("MAC/slave", no dashes); user null: the device's. */
	static class Entry {
		String key, action, data;
		long createTime;
		AccountApi.User user;
		boolean fromDevice;
	}

	private final CloudStandIn mCloud;
	/** Oldest first. */
	private final List<Entry> mEntries = new CopyOnWriteArrayList<>();

	LogApi(CloudStandIn cloud) {
		mCloud = cloud;
		cloud.http.on("POST", "log/equipment/action", req -> {
			JSONObject entity = entity(req.param("userId"), req.param("equipmentId"));
			add(key(entity), req.param("action"), req.param("data"), mCloud.accounts.userById(req.param("userId")));
			return null;
		});
		cloud.http.on("GET", "log/equipment/action", req -> {
			String equipmentId = req.params.containsKey("equipmentId") ? req.param("equipmentId") : req.param("equipmentId%20");
			JSONObject entity = entity(req.param("userId"), equipmentId);
			List<Entry> entries = new ArrayList<>();
			for (Entry entry : mEntries) {
				if (entry.key.equals(key(entity))) {
					entries.add(0, entry);
				}
			}
			int count = Integer.parseInt(req.param("count"));
			int from = (Integer.parseInt(req.param("start")) - 1) * count;
			JSONArray list = new JSONArray();
			for (int i = Math.max(from, 0); i < Math.min(from + count, entries.size()); i++) {
				Entry entry = entries.get(i);
				list.put(new JSONObject().put("createTime", String.valueOf(entry.createTime))
						.put("userName", entry.user == null ? "" : entry.user.username)
						.put("nickName", entry.user == null ? entity.optString("equipmentname") : entry.user.nickname)
						.put("action", entry.action).put("data", entry.data));
			}
			return new JSONObject().put("total", entries.size()).put("dataList", list);
		});
		cloud.tcp.onWrite((device, slaveid, sub, before, after) -> {
			if (sub.equals("01") && SimDevice.isHeatLike(device.type) && before != null && after != null
					&& before.length() >= 50 && after.length() >= 50) {
				String key = device.mac + "/" + slaveid;
				if (changed(before, after, 14)) {
					add(key, "1", byteAt(after, 14) == 1 ? "1" : "0", null);
				}
				boolean modeChanged = changed(before, after, 16);
				if (modeChanged) {
					add(key, "3", String.valueOf(byteAt(after, 16)), null);
				}
				int preset = preset(byteAt(after, 16));
				boolean toPreset = modeChanged && preset >= 0 && byteAt(after, 15) == byteAt(after, preset);
				if (changed(before, after, 15) && !toPreset) {
					add(key, "2", String.valueOf(TmpUtils.DataToTpt(after.substring(30, 32))), null);
				}
				if (changed(before, after, 24)) {
					add(key, "4", byteAt(after, 24) == 0 ? "1" : "0", null);
				}
			}
		});
	}

	/** The user's device with that equipment id. */
	private JSONObject entity(String userid, String equipmentid) throws HttpCloud.Fail {
		for (JSONObject entity : mCloud.devices.devicesOf(userid)) {
			if (entity.optString("equipmentid").equals(equipmentid)) {
				return entity;
			}
		}
		throw new HttpCloud.Fail("No such device");
	}

	private static String key(JSONObject entity) {
		return entity.optString("mac").replace("-", "") + "/" + entity.optString("slaveid").replace("-", "");
	}

	/**
	 * Logs a change, unless the newest entry of that action is the same change from the other side
	 * (app or device) within 10 s: then that entry takes the user, if this one has one.
	 */
	private synchronized void add(String key, String action, String data, AccountApi.User user) {
		long now = System.currentTimeMillis();
		for (int i = mEntries.size() - 1; i >= 0; i--) {
			Entry last = mEntries.get(i);
			if (last.key.equals(key) && last.action.equals(action)) {
				if (last.data.equals(data) && now - last.createTime < 10000 && last.fromDevice == (user != null)) {
					if (user != null) {
						last.user = user;
					}
					return;
				}
				break;
			}
		}
		Entry entry = new Entry();
		entry.key = key;
		entry.action = action;
		entry.data = data;
		entry.createTime = now;
		entry.user = user;
		entry.fromDevice = user == null;
		mEntries.add(entry);
		System.out.println("cloud: log " + key + " action " + action + " data " + data + (user == null ? " (device)" : " by " + user.username));
	}

	/** The byte of a mode's own temperature (comfort 17, saving 18, outdoor 20, program 21); -1: none (manual). */
	private static int preset(int mode) {
		switch (mode) {
			case 0:
				return 17;
			case 1:
				return 18;
			case 3:
				return 20;
			case 4:
				return 21;
			default:
				return -1;
		}
	}

	private static boolean changed(String before, String after, int i) {
		return !before.substring(i * 2, i * 2 + 2).equals(after.substring(i * 2, i * 2 + 2));
	}

	private static int byteAt(String payload, int i) {
		return (int) HexHelper.HexConverDec(payload.substring(i * 2, i * 2 + 2));
	}
}
