package com.weltenia.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the cloud stand-in: the user's device groups ("tags", notes/servers.md 1.4, items
 * 12-14). GET user/tag/{userid} lists them, POST/PUT user/tag adds and renames one, DELETE
 * user/tag/{tagId} removes one, and POST user/equipment/update puts a device of the user in a
 * group (tagid 0: in none). The group shows in the user's device list as tagid and tagName; a
 * device of a removed group is in none. Ids start at 1: the app keeps 0 for its "all" entry.
 */
public class GroupApi {

	/** A group: its id, owner and name. */
	static class Tag {
		int tagid;
		String userid, tagname;
	}

	private final CloudStandIn mCloud;
	private final Map<Integer, Tag> mTags = new ConcurrentHashMap<>();
	private final AtomicInteger mNextId = new AtomicInteger();

	GroupApi(CloudStandIn cloud) {
		mCloud = cloud;
		cloud.http.on("GET", "user/tag/{userid}", req -> {
			JSONArray data = new JSONArray();
			for (Tag tag : tagsOf(req.param("userid"))) {
				data.put(new JSONObject().put("tagid", tag.tagid).put("tagname", tag.tagname));
			}
			return data;
		});
		cloud.http.on("POST", "user/tag", req -> {
			if (mCloud.accounts.userById(req.param("userid")) == null) {
				throw new HttpCloud.Fail("No such user");
			}
			Tag tag = new Tag();
			tag.tagid = mNextId.incrementAndGet();
			tag.userid = req.param("userid");
			tag.tagname = req.param("tagname");
			mTags.put(tag.tagid, tag);
			return new JSONObject().put("tagid", tag.tagid).put("tagname", tag.tagname);
		});
		cloud.http.on("PUT", "user/tag", req -> {
			Tag tag = tag(req.param("tagid"));
			tag.tagname = req.param("tagname");
			label(tag.userid, tag.tagid, tag.tagid, tag.tagname);
			return null;
		});
		cloud.http.on("DELETE", "user/tag/{tagId}", req -> {
			Tag tag = tag(req.param("tagId"));
			mTags.remove(tag.tagid);
			label(tag.userid, tag.tagid, 0, "");
			return null;
		});
		cloud.http.on("POST", "user/equipment/update", req -> {
			String userid = req.param("userid");
			int tagid = Integer.parseInt(req.param("tagid"));
			Tag tag = tagid == 0 ? null : tag(req.param("tagid"));
			if (tag != null && !tag.userid.equals(userid)) {
				throw new HttpCloud.Fail("No such group");
			}
			for (JSONObject entity : mCloud.devices.devicesOf(userid)) {
				if (entity.optString("equipmentid").equals(req.param("equipmentid"))) {
					entity.put("tagid", tagid).put("tagName", tag == null ? "" : tag.tagname);
					return null;
				}
			}
			throw new HttpCloud.Fail("No such device");
		});
	}

	/** The user's groups in the order they were made. */
	private List<Tag> tagsOf(String userid) {
		List<Tag> tags = new ArrayList<>();
		for (int id = 1; id <= mNextId.get(); id++) {
			Tag tag = mTags.get(id);
			if (tag != null && tag.userid.equals(userid)) {
				tags.add(tag);
			}
		}
		return tags;
	}

	private Tag tag(String tagid) throws HttpCloud.Fail {
		Tag tag = tagid.matches("\\d+") ? mTags.get(Integer.parseInt(tagid)) : null;
		if (tag == null) {
			throw new HttpCloud.Fail("No such group");
		}
		return tag;
	}

	/** The user's devices of group "from" go to group "to", named so in the device list. */
	private void label(String userid, int from, int to, String name) throws JSONException {
		for (JSONObject entity : mCloud.devices.devicesOf(userid)) {
			if (entity.optInt("tagid") == from) {
				entity.put("tagid", to).put("tagName", name);
			}
		}
	}
}
