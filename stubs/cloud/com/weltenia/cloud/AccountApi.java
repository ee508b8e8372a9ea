package com.weltenia.cloud;

import com.weltenia.smarthome.config.Api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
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
	/** The last verification code sent to each phone number or e-mail address. */
	private final Map<String, String> mCodes = new ConcurrentHashMap<>();
	/** The uploaded pictures by their path under the app's image host. */
	private final Map<String, byte[]> mPictures = new ConcurrentHashMap<>();
	private final AtomicInteger mNextPicture = new AtomicInteger();
	private final SecureRandom mRandom = new SecureRandom();

	AccountApi(CloudStandIn cloud) {
		cloud.http.on("POST", "user/login", req -> {
			User user = mByName.get(req.param("username"));
			if (user == null || !user.password.equals(req.param("password"))) {
				throw new HttpCloud.Fail("Wrong user name or password");
			}
			return user.json();
		});
		cloud.http.on("GET", "user/vcode/{phone}", req -> sendCode(req.param("phone"), "SMS"));
		cloud.http.on("POST", "user/email/vcode", req -> sendCode(req.param("email"), "e-mail"));
		cloud.http.on("POST", "user/registe", req -> {
			checkCode(req);
			if (mByName.containsKey(req.param("username"))) {
				throw new HttpCloud.Fail("This user name is registered already");
			}
			createUser(req.param("username"), req.param("password"), false);
			mCodes.remove(req.param("mobile"));
			return null;
		});
		cloud.http.on("PUT", "user/resetpwd", req -> {
			checkCode(req);
			User user = mByName.get(req.param("username"));
			if (user == null) {
				throw new HttpCloud.Fail("No such user");
			}
			user.password = req.param("password");
			mCodes.remove(req.param("mobile"));
			return null;
		});
		cloud.http.on("PUT", "user/modifypwd", req -> {
			User user = knownUser(req);
			if (!user.password.equals(req.param("oldpwd"))) {
				throw new HttpCloud.Fail("Wrong old password");
			}
			user.password = req.param("newpwd");
			return null;
		});
		cloud.http.on("PUT", "user", req -> {
			User user = knownUser(req);
			Map<String, String> p = req.params;
			if (p.containsKey("nickname")) user.nickname = p.get("nickname");
			if (p.containsKey("area1")) user.area1 = p.get("area1");
			if (p.containsKey("area2")) user.area2 = p.get("area2");
			if (p.containsKey("area3")) user.area3 = p.get("area3");
			if (p.containsKey("address")) user.address = p.get("address");
			if (p.containsKey("electriccharge")) user.electriccharge = Double.parseDouble(p.get("electriccharge"));
			return user.json();
		});
		cloud.http.on("POST", "user/upload", req -> {
			User user = knownUser(req);
			byte[] image = req.files.get("image");
			if (image == null || image.length == 0) {
				throw new HttpCloud.Fail("No picture");
			}
			String path = "avatar/" + user.userid + "-" + mNextPicture.incrementAndGet() + ".jpg";
			mPictures.put("/" + path, image);
			user.picurl = Api.api_h5 + path;
			return new JSONArray().put(new JSONObject().put("url", user.picurl));
		});
		cloud.http.pages(mPictures::get);
	}

	/** Makes a new code for the phone or e-mail address and sends it there (printed here). */
	private JSONObject sendCode(String to, String channel) throws Exception {
		if (to.isEmpty()) {
			throw new HttpCloud.Fail("No phone number or e-mail address");
		}
		String code = String.format("%06d", mRandom.nextInt(1000000));
		mCodes.put(to, code);
		System.out.println("cloud: " + channel + " to " + to + ": your verification code is " + code);
		// The code itself goes to the user only through the message.
		return new JSONObject().put("code", 1);
	}

	private void checkCode(HttpCloud.Req req) throws HttpCloud.Fail {
		if (req.param("username").isEmpty() || req.param("password").isEmpty()) {
			throw new HttpCloud.Fail("User name and password are needed");
		}
		String code = mCodes.get(req.param("mobile"));
		if (code == null || !code.equals(req.param("vcode"))) {
			throw new HttpCloud.Fail("Wrong verification code");
		}
	}

	private User knownUser(HttpCloud.Req req) throws HttpCloud.Fail {
		User user = userById(req.param("userid"));
		if (user == null) {
			throw new HttpCloud.Fail("No such user");
		}
		return user;
	}

	/** The last code sent to a phone number or e-mail address, as the user reads it there. */
	public String sentCode(String to) {
		return mCodes.get(to);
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
