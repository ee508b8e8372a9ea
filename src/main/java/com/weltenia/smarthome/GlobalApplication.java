package com.weltenia.smarthome;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixnezo.wukit.support_devs.wukong.AirplugKit;
import com.ixnezo.wukit.utils.KitShareData;
import com.weltenia.api.SdkApplication;
import com.weltenia.api.config.Config;
import com.weltenia.smarthome.config.Api;
import com.weltenia.smarthome.entity.User;

public class GlobalApplication extends SdkApplication {

	public static String URL_ABOUT = Api.api_h5 + "about.html";

	public static PrefManager PREF_MANAGER;

	private static GlobalApplication sInstance;

	private User mUser;

	public static GlobalApplication getInstance() {
		return sInstance;
	}

	/** The vendor kit for the Wi-Fi air-con plugs, of the kind KitConfig names. */
	public static AirplugKit getKit() {
		return (AirplugKit) KitShareData.kit;
	}

	@Override
	public void onCreate() {
		// The instance and PREF_MANAGER are set before super.onCreate so that getTcpServerIp,
		// which SdkApplication can call during its start-up, finds PREF_MANAGER already set.
		sInstance = this;
		PREF_MANAGER = new PrefManager(this);
		super.onCreate();
	}

	/** The device cloud's address set on the debugger screen applies from the next start. */
	@Override
	protected String getTcpServerIp() {
		return PREF_MANAGER.getString("ets", Config.TCP_SERVER_IP);
	}

	/** The logged-in user, or null once nobody is logged in (logging out empties "userid"). */
	public User getLoginUser() {
		if (TextUtils.isEmpty(PREF_MANAGER.getString("userid", ""))) {
			return null;
		}
		// The user is parsed from the stored JSON once and then cached. An empty "user" string
		// leaves null, so a stored id with no stored user still gives null.
		if (mUser == null) {
			String json = PREF_MANAGER.getString("user", "");
			if (!TextUtils.isEmpty(json)) {
				mUser = new Gson().fromJson(json, User.class);
			}
		}
		return mUser;
	}

	public void setUser(User user) {
		// The user is both cached and stored, so the next start reads the same user back.
		mUser = user;
		PREF_MANAGER.putString("user", new Gson().toJson(user));
	}
}
