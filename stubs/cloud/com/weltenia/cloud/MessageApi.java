package com.weltenia.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the cloud stand-in: messages and message settings (notes/servers.md 1.4, items 31-36).
 * Messages are made by what other users did (addMessage). Types 5, 6 and 7 are requests the
 * user answers: 5 = another user asks to bind devices the user owns (open for 20 minutes; sent
 * when that user binds one, DeviceApi), 6 = a friend request, 7 = a friend shares devices with the
 * user; agreeing to 5 moves the devices in messageData.equipments from the user to the one who
 * asked (messageData.friendName). messageModel 1 lists the requests, 0 the others.
 */
public class MessageApi {

	/** A message as the cloud keeps it: status 0 unread / 1 read, confirm 0 none / 1 agreed / 2 refused. */
	public static class Message {
		public int messageId, messageType, status, confirm;
		public String toUserid, messageTypeName, content;
		public long createTime;
		public JSONObject messageData;

		JSONObject json() throws org.json.JSONException {
			return new JSONObject().put("messageId", messageId).put("messageType", messageType)
					.put("messageTypeName", messageTypeName).put("content", content).put("createTime", createTime)
					.put("status", status).put("confirm", confirm).put("messageData", messageData.toString());
		}

		boolean isRequest() {
			return messageType == 5 || messageType == 6 || messageType == 7;
		}
	}

	private final Map<Integer, Message> mMessages = new ConcurrentHashMap<>();
	private final Map<String, JSONObject> mConfigs = new ConcurrentHashMap<>();
	private final AtomicInteger mNextId = new AtomicInteger(0);

	MessageApi(CloudStandIn cloud) {
		cloud.http.on("GET", "message/user/{uid}", req -> {
			int page = Integer.parseInt(req.param("start"));
			int count = Integer.parseInt(req.param("count"));
			boolean requests = "1".equals(req.param("messageModel"));
			List<Message> list = new ArrayList<>();
			for (Message message : mMessages.values()) {
				if (message.toUserid.equals(req.param("uid")) && message.isRequest() == requests) {
					list.add(message);
				}
			}
			list.sort((a, b) -> a.createTime != b.createTime ? Long.compare(b.createTime, a.createTime)
					: Integer.compare(b.messageId, a.messageId));
			JSONArray dataList = new JSONArray();
			for (int i = (page - 1) * count; i >= 0 && i < list.size() && i < page * count; i++) {
				dataList.put(list.get(i).json());
			}
			return new JSONObject().put("total", list.size()).put("dataList", dataList);
		});
		// Opening a message (readStatus=1 marks it read); without readStatus, the push's detail.
		cloud.http.on("GET", "message/{id}", req -> {
			Message message = message(req);
			if ("1".equals(req.param("readStatus"))) {
				message.status = 1;
			}
			return message.json();
		});
		// Agreeing to a bind request (type 5) moves the devices it names from the user to the user
		// who asked; a friend request (type 6) or a share (type 7) takes effect in the family and
		// sharing part.
		cloud.http.on("POST", "message/confirm", req -> {
			Message message = answerable(req);
			message.confirm = 1;
			if (message.messageType != 5) {
				cloud.shares.confirmed(message);
				return null;
			}
			JSONArray equipments = message.messageData.optJSONArray("equipments");
			for (int i = 0; equipments != null && i < equipments.length(); i++) {
				JSONObject offered = equipments.getJSONObject(i);
				JSONObject entity = cloud.devices.bind(cloud.accounts.user(message.messageData.getString("friendName")).userid,
						offered.getString("mac"), offered.optString("slaveid", "00-00"), offered.optString("prdtype", null));
				cloud.devices.devicesOf(message.toUserid).removeIf(owned -> owned.optString("equipmentid").equals(entity.optString("equipmentid")));
				String name = offered.optString("equipmentName");
				if (entity.optString("equipmentName").isEmpty() && !name.isEmpty()) {
					entity.put("equipmentname", name).put("equipmentName", name);
				}
			}
			return null;
		});
		cloud.http.on("POST", "message/refuse", req -> {
			answerable(req).confirm = 2;
			return null;
		});
		cloud.http.on("GET", "message/config/{uid}", req -> config(req.param("uid")));
		cloud.http.on("POST", "message/config/{uid}", req -> {
			JSONObject config = config(req.param("uid"));
			for (String key : new String[]{"systemMessage", "equipmentShare", "noDisturb", "family", "beginTime", "endTime"}) {
				if (req.params.containsKey(key)) {
					config.put(key, req.param(key));
				}
			}
			return config;
		});
	}

	/**
	 * Leaves a message for a user, made by what another user did. messageData always gets the
	 * friendName, nickName and picUrl keys that the app reads. Returns the messageId.
	 */
	public int addMessage(String toUserid, int messageType, String messageTypeName, String content, JSONObject messageData) {
		Message message = new Message();
		message.messageId = mNextId.incrementAndGet();
		message.toUserid = toUserid;
		message.messageType = messageType;
		message.messageTypeName = messageTypeName;
		message.content = content;
		message.createTime = System.currentTimeMillis();
		message.messageData = messageData == null ? new JSONObject() : messageData;
		try {
			for (String key : new String[]{"friendName", "nickName", "picUrl"}) {
				if (!message.messageData.has(key)) {
					message.messageData.put(key, "");
				}
			}
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
		mMessages.put(message.messageId, message);
		return message.messageId;
	}

	/** The message as the cloud keeps it now, or null. */
	public Message message(int messageId) {
		return mMessages.get(messageId);
	}

	private Message message(HttpCloud.Req req) throws HttpCloud.Fail {
		Message message = null;
		try {
			message = mMessages.get(Integer.parseInt(req.param("id").isEmpty() ? req.param("messageId") : req.param("id")));
		} catch (NumberFormatException e) {
			// no such message
		}
		if (message == null) {
			throw new HttpCloud.Fail("No such message");
		}
		return message;
	}

	/** The user's own request that is still open; a bind request (type 5) is open for 20 minutes. */
	private Message answerable(HttpCloud.Req req) throws HttpCloud.Fail {
		Message message = message(req);
		if (!message.toUserid.equals(req.param("userId")) || !message.isRequest()) {
			throw new HttpCloud.Fail("No such request");
		}
		if (message.confirm != 0) {
			throw new HttpCloud.Fail("The request has been answered already");
		}
		if (message.messageType == 5 && (System.currentTimeMillis() - message.createTime) / 60000 > 20) {
			throw new HttpCloud.Fail("The request is more than 20 minutes old and has expired");
		}
		return message;
	}

	/** The user's message settings as the cloud keeps them (the defaults until the user changes them). */
	public JSONObject config(String userid) throws org.json.JSONException {
		JSONObject config = mConfigs.get(userid);
		if (config == null) {
			config = new JSONObject().put("userId", userid).put("systemMessage", "1").put("equipmentShare", "1")
					.put("noDisturb", "1").put("family", "1").put("beginTime", "22:00").put("endTime", "08:00");
			mConfigs.put(userid, config);
		}
		return config;
	}
}
