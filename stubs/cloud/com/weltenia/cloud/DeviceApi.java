package com.weltenia.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the cloud stand-in: which user has which device (notes/servers.md 1.4, item 23 note),
 * and the device list the main screen loads, GET user/{userid}/equipment (also read by the
 * "my devices" and "shared with me" screens). Each binding is the device entity as the lists
 * return it, with both naming styles (equipmentid/equipmentId, equipmentname/equipmentName,
 * equipmenturl/equipmentPicture); the lists hand out the stored objects, so a change made to
 * one of them is what the next list shows.
 */
public class DeviceApi {

	private final CloudStandIn mCloud;
	private final Map<String, List<JSONObject>> mBindings = new ConcurrentHashMap<>();
	/** "MAC/slave" -> equipmentid, the same for every user of the device. */
	private final Map<String, String> mEquipmentIds = new ConcurrentHashMap<>();
	private final AtomicInteger mNextId = new AtomicInteger(500);

	DeviceApi(CloudStandIn cloud) {
		mCloud = cloud;
		cloud.http.on("GET", "user/{userid}/equipment", req -> new JSONArray(devicesOf(req.param("userid"))));
	}

	/**
	 * Records that the user owns the device (permissions "1") and returns its entity. The product
	 * type and validate code come from the simulated device when the stand-in made it; prdtype
	 * may then be null. Binding the same device twice gives the same entity.
	 */
	public JSONObject bind(String userid, String mac, String slaveid, String prdtype) {
		SimDevice device = mCloud.tcp.device(mac);
		String hexMac = mac.replace("-", "").replace(":", "").toUpperCase();
		String dashedMac = hexMac.replaceAll("(..)(?!$)", "$1-");
		String dashedSlave = slaveid.replace("-", "").toUpperCase().replaceAll("(..)(?!$)", "$1-");
		for (JSONObject entity : devicesOf(userid)) {
			if (entity.optString("mac").equals(dashedMac) && entity.optString("slaveid").equals(dashedSlave)) {
				return entity;
			}
		}
		String equipmentid = mEquipmentIds.computeIfAbsent(hexMac + "/" + dashedSlave,
				k -> String.valueOf(mNextId.incrementAndGet()));
		try {
			JSONObject entity = new JSONObject()
					.put("mac", dashedMac)
					.put("slaveid", dashedSlave)
					.put("prdtype", prdtype != null ? prdtype : device != null ? device.prdtype() : "")
					.put("validatecode", device != null ? device.validatecode : "")
					.put("equipmentid", equipmentid).put("equipmentId", equipmentid)
					.put("equipmentname", "").put("equipmentName", "")
					.put("equipmenturl", "").put("equipmentPicture", "")
					.put("permissions", "1")
					.put("tagid", 0).put("tagName", "");
			devicesOf(userid).add(entity);
			System.out.println("cloud: user " + userid + " bound " + dashedMac + " " + dashedSlave + " as " + equipmentid);
			return entity;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The user's devices, in the order they were bound (the stored entities). */
	public List<JSONObject> devicesOf(String userid) {
		return mBindings.computeIfAbsent(userid, k -> new CopyOnWriteArrayList<>());
	}
}
