package com.weltenia.cloud;

import com.weltenia.smarthome.config.Api;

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
 * return it, with both naming styles (equipmentid/equipmentId, equipmentname/equipmentName/name,
 * equipmenturl/equipmentPicture); the lists hand out the stored objects, so a change made to
 * one of them is what the next list shows. The app binds a device with POST equipment/bind (only
 * a device the factory made: TcpGateway.makeDevice; one that another user owns is not bound, its
 * owner gets a bind request instead, MessageApi), records a Wi-Fi air-con plug it added
 * through the vendor kit with POST equipment/add, finds a MAC by the serial number on the
 * label with GET equipment/prdno/{sn}, and renames a device and sends its picture with
 * POST user/equipment (the user's entry) or POST equipment (every user's).
 */
public class DeviceApi {

	private final CloudStandIn mCloud;
	private final Map<String, List<JSONObject>> mBindings = new ConcurrentHashMap<>();
	/** "MAC/slave" -> equipmentid, the same for every user of the device. */
	private final Map<String, String> mEquipmentIds = new ConcurrentHashMap<>();
	private final AtomicInteger mNextId = new AtomicInteger(500);
	/** Device pictures by the path of their URL. */
	private final Map<String, byte[]> mPictures = new ConcurrentHashMap<>();
	private final AtomicInteger mNextPicture = new AtomicInteger();

	DeviceApi(CloudStandIn cloud) {
		mCloud = cloud;
		cloud.http.on("GET", "user/{userid}/equipment", req -> new JSONArray(devicesOf(req.param("userid"))));
		cloud.http.on("POST", "equipment/bind", req -> {
			if (mCloud.accounts.userById(req.param("userid")) == null) {
				throw new HttpCloud.Fail("No such user");
			}
			if (mCloud.tcp.device(req.param("mac")) == null) {
				throw new HttpCloud.Fail("The cloud does not know the device " + req.param("mac"));
			}
			askOwner(req.param("userid"), req.param("mac"), req.param("slaveid"));
			return bind(req.param("userid"), req.param("mac"), req.param("slaveid"), null)
					.put("tagid", Integer.parseInt(req.param("tagid")));
		});
		cloud.http.on("POST", "equipment/add", req -> {
			if (mCloud.accounts.userById(req.param("userid")) == null) {
				throw new HttpCloud.Fail("No such user");
			}
			return addPlug(req.param("userid"), req.param("mac"), req.param("prdtype"),
					Integer.parseInt(req.param("tagid")), req.param("name"));
		});
		cloud.http.on("GET", "equipment/prdno/{sn}", req -> {
			String sn = req.param("sn");
			SimDevice device = sn.length() == 14 && sn.startsWith("SN") ? mCloud.tcp.device(sn.substring(2)) : null;
			if (device == null) {
				throw new HttpCloud.Fail("No device has the serial number " + sn);
			}
			return new JSONObject().put("mac", device.mac.replaceAll("(..)(?!$)", "$1-"));
		});
		cloud.http.on("POST", "user/equipment", req -> {
			for (JSONObject entity : devicesOf(req.param("userid"))) {
				if (entity.optString("equipmentid").equals(req.param("equipmentid"))) {
					change(entity, req.param("name"), picture(req.param("equipmentid"), req.files.get("image")));
					return new JSONObject().put("equipmentid", req.param("equipmentid"));
				}
			}
			throw new HttpCloud.Fail("No such device");
		});
		cloud.http.on("POST", "equipment", req -> {
			String url = picture(req.param("equipmentid"), req.files.get("file"));
			JSONObject changed = null;
			for (List<JSONObject> entities : mBindings.values()) {
				for (JSONObject entity : entities) {
					if (entity.optString("equipmentid").equals(req.param("equipmentid"))) {
						changed = change(entity, req.param("name"), url);
					}
				}
			}
			if (changed == null) {
				throw new HttpCloud.Fail("No such device");
			}
			return changed;
		});
		cloud.http.pages(mPictures::get);
	}

	/** The serial number on the device's label, which GET equipment/prdno/{sn} knows: 14 characters. */
	public String serialNumber(SimDevice device) {
		return "SN" + device.mac;
	}

	/** Keeps an uploaded picture of the device and returns its URL, or null when none came. */
	private String picture(String equipmentid, byte[] image) {
		if (image == null || image.length == 0) {
			return null;
		}
		String path = "equipment/" + equipmentid + "-" + mNextPicture.incrementAndGet() + ".jpg";
		mPictures.put("/" + path, image);
		return Api.api_h5 + path;
	}

	/** A new name (unless empty) and picture URL (unless null) for the device, as the lists show it. */
	private static JSONObject change(JSONObject entity, String name, String url) throws JSONException {
		if (!name.isEmpty()) {
			entity.put("equipmentname", name).put("equipmentName", name).put("name", name);
		}
		if (url != null) {
			entity.put("equipmenturl", url).put("equipmentPicture", url);
		}
		return entity;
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
					.put("equipmentname", "").put("equipmentName", "").put("name", "")
					.put("equipmenturl", "").put("equipmentPicture", "")
					.put("permissions", "1")
					.put("tagid", 0).put("tagName", "");
			if (device != null) {
				// the factory's record of the device, which the device information screen shows
				entity.put("prdno", serialNumber(device)).put("batchnum", "2026-01").put("customercode", "2026")
						.put("hardcode", "H1").put("hardversion", "1.0").put("softcode", "S1").put("softversion", "1.0.2")
						.put("bootloaderversion", "1.0");
			}
			devicesOf(userid).add(entity);
			System.out.println("cloud: user " + userid + " bound " + dashedMac + " " + dashedSlave + " as " + equipmentid);
			return entity;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * When another user owns the device, sends that owner a bind request (message type 5: who asks,
	 * in the keys of ShareApi.sender, and the device) and fails with a message that says so.
	 */
	private void askOwner(String userid, String mac, String slaveid) throws HttpCloud.Fail, JSONException {
		for (Map.Entry<String, List<JSONObject>> owner : mBindings.entrySet()) {
			for (JSONObject entity : owner.getValue()) {
				if (!owner.getKey().equals(userid) && "1".equals(entity.optString("permissions"))
						&& entity.optString("mac").equalsIgnoreCase(mac) && entity.optString("slaveid").equals(slaveid)) {
					AccountApi.User me = mCloud.accounts.userById(userid);
					String name = entity.optString("equipmentName").isEmpty() ? entity.optString("mac") : entity.optString("equipmentName");
					mCloud.messages.addMessage(owner.getKey(), 5, "Bind request", ShareApi.name(me) + " asks to bind " + name,
							ShareApi.sender(me).put("equipments", new JSONArray().put(new JSONObject()
									.put("equipmentName", entity.optString("equipmentName")).put("equipmentPicture", entity.optString("equipmentPicture"))
									.put("mac", entity.optString("mac")).put("slaveid", slaveid).put("prdtype", entity.optString("prdtype")))));
					throw new HttpCloud.Fail("The device has an owner, who has been asked to let you bind it");
				}
			}
		}
	}

	/**
	 * Records that the user owns the Wi-Fi air-con plug with this serial number (decimal text, the
	 * entity's "mac" as the app sent it) and returns its entity; adding it again gives the same one.
	 */
	public JSONObject addPlug(String userid, String sn, String prdtype, int tagid, String name) throws JSONException {
		for (JSONObject entity : devicesOf(userid)) {
			if (entity.optString("mac").equals(sn)) {
				return entity;
			}
		}
		JSONObject entity = bind(userid, sn, "00-00", prdtype).put("mac", sn).put("tagid", tagid);
		return change(entity, name, null);
	}

	/** The MAC (12 hex digits) and slave ("00-00") of an equipment id, or null. */
	public String[] deviceOf(String equipmentid) {
		for (Map.Entry<String, String> entry : mEquipmentIds.entrySet()) {
			if (entry.getValue().equals(equipmentid)) {
				return entry.getKey().split("/");
			}
		}
		return null;
	}

	/** The user's devices, in the order they were bound (the stored entities). */
	public List<JSONObject> devicesOf(String userid) {
		return mBindings.computeIfAbsent(userid, k -> new CopyOnWriteArrayList<>());
	}
}
