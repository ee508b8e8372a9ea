package com.weltenia.cloud;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** Part of the cloud stand-in: users and log-in (notes/servers.md 1.4, items 1-8). */
public class AccountApi {

	/** A user as the cloud keeps it; the password is the MD5 text the app sends. */
	public static class User {
		public String userid, username, password, nickname = "", picurl = "", area1 = "", area2 = "", area3 = "", address = "";
		public double electriccharge;

		JSONObject json() throws org.json.JSONException {
			return new JSONObject().put("userid", userid).put("username", username).put("nickname", nickname)
					.put("picurl", picurl).put("area1", area1).put("area2", area2).put("area3", area3)
					.put("address", address).put("electriccharge", electriccharge);
		}
	}

	private final Map<String, User> mByName = new ConcurrentHashMap<>();
	private final AtomicInteger mNextId = new AtomicInteger(1000);

	AccountApi(CloudStandIn cloud) {
		cloud.http.on("POST", "user/login", req -> {
			User user = mByName.get(req.param("username"));
			if (user == null || !user.password.equals(req.param("password"))) {
				throw new HttpCloud.Fail("Wrong user name or password");
			}
			return user.json();
		});
	}

	/** Makes a user as registering would; with a complete profile it has an area already. */
	public User createUser(String username, String passwordMd5, boolean completeProfile) {
		User user = new User();
		user.userid = String.valueOf(mNextId.incrementAndGet());
		user.username = username;
		user.password = passwordMd5;
		if (completeProfile) {
			user.nickname = username;
			user.area1 = "320000";
			user.area2 = "320100";
			user.area3 = "320102";
		}
		mByName.put(username, user);
		return user;
	}

	public User user(String username) {
		return mByName.get(username);
	}

	public User userById(String userid) {
		for (User user : mByName.values()) {
			if (user.userid.equals(userid)) {
				return user;
			}
		}
		return null;
	}
}
