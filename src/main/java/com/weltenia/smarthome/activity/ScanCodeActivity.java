/*
 * Checks a scanned text before it sends a friend request. The text must split into exactly a
 * non-empty user name and this app's customer id, and the name must not be the user's own. Every
 * outcome, whether rejected or answered by the server, shows a message and closes the scanner.
 */
package com.weltenia.smarthome.activity;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.zxing.activity.CaptureActivity;

import org.json.JSONObject;

/**
 * 扫一扫: scans the code another user shows in QrCodeActivity ("username,customerid") and adds that
 * user to the family, as AddFamilyActivity does with a phone number; the user name is also the label.
 */
public class ScanCodeActivity extends CaptureActivity {

	@Override
	public void onDecoded(String result) {
		// split drops trailing empty parts, so "alice," gives one part and is rejected; "a,b,c"
		// gives three.
		String[] parts = result.split(",");
		if (parts.length != 2 || parts[0].isEmpty() || !parts[1].equals(getString(R.string.customerid))) {
			toast(getString(R.string.scan_fail));
			finish();
			return;
		}
		String username = GlobalApplication.PREF_MANAGER.getString("username", "");
		String userid = GlobalApplication.PREF_MANAGER.getString("userid", "");
		if (parts[0].equals(username)) {
			toast(getString(R.string.no_add_selft));
			finish();
			return;
		}

		Rest rest = new Rest("user/friends");
		rest.addParam("userId", userid);
		// The code carries only a user name, so friendId is sent empty, the name goes as both
		// friendName and friendTag, and the group is 0.
		rest.addParam("friendId", "");
		rest.addParam("friendName", parts[0]);
		rest.addParam("groupId", "0");
		rest.addParam("friendTag", parts[0]);
		rest.post(new Callback() {
			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				toast(getString(R.string.add_user_success));
				finish();
			}

			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
				Log4j.i(rawJsonObj.toString());
				toast(msg);
				finish();
			}

			@Override
			public void onError() {
				toast(getString(R.string.add_user_fail));
				finish();
			}
		});
	}
}
