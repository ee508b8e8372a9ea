/*
 * Lets the signed-in user pick which of their own devices to share with one friend. onInit reads
 * the friend's id, avatar, name and mobile from the intent. onFindViews builds the header and a
 * list backed by mDataList, which the adapter and both network callbacks share. onInitViews starts
 * a chain of requests: the owner's devices are fetched and filtered, then the friend's current
 * devices are fetched and used to pre-check matches. Save posts every checked entry, and the
 * screen closes on a success callback.
 */
package com.weltenia.smarthome.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.adapter.ShareDeviceListAdapter;
import com.weltenia.smarthome.entity.ShareDevice;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareUserDevicesActivity extends BaseActivity implements
		View.OnClickListener {

	protected ImageView mAvatarView;
	protected TextView mNameView;
	protected TextView mMobileView;
	protected TextView mCountView;
	/**
	 * Id of the user the devices go to, read from the "uid" extra; it is used in the
	 * friend-equipment URL path and as the "friendid" post parameter.
	 */
	protected String friendId;
	protected ShareDeviceListAdapter mAdapter;
	/**
	 * One list instance handed to the adapter in onFindViews. The callbacks append to it and set
	 * check flags in place, then call notifyDataSetChanged, so it must stay the same object.
	 */
	protected List<ShareDevice> mDataList;
	protected ListView mListView;
	private String avatar;
	private String name;
	private String mobile;
	private ActionBar mActionBar;

	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_share_user);
		// These extras are read here and used in onFindViews and onInitViews, so onInit has to run
		// before both.
		friendId = getIntent().getStringExtra("uid");
		avatar = getIntent().getStringExtra("avatar");
		name = getIntent().getStringExtra("name");
		mobile = getIntent().getStringExtra("mobile");
	}

	@Override
	protected void onFindViews() {
		super.onFindViews();
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle(R.string.share_device);
		mActionBar.getSumbitView().setText(R.string.save);
		mActionBar.getSumbitView().setOnClickListener(this);
		mAvatarView = (ImageView) findViewById(R.id.avatar);
		mNameView = (TextView) findViewById(R.id.name);
		mMobileView = (TextView) findViewById(R.id.mobile);
		mCountView = (TextView) findViewById(R.id.count);
		mListView = (ListView) findViewById(R.id.listview);
		mDataList = new ArrayList<ShareDevice>();
		mAdapter = new ShareDeviceListAdapter(this, mDataList);
		mListView.setAdapter(mAdapter);
		// A null, empty or whitespace-only avatar URL is skipped, and no image load is started.
		if (avatar != null && !TextUtils.isEmpty(avatar.trim())) {
			Picasso.with(this).load(avatar).into(mAvatarView);
		}

	}

	@Override
	protected void onInitViews() {
		super.onInitViews();
		mNameView.setText(name);
		mMobileView.setText(mobile);
		// Clearing first keeps a repeated onInitViews from listing each device twice.
		mDataList.clear();
		getAllMyDeviceList();
	}

	// /equipment/list/new
	protected void getAllMyDeviceList() {
		// The user id comes from stored preferences and defaults to an empty string; here it is
		// sent as a query parameter.
		String userid = GlobalApplication.getInstance().PREF_MANAGER
				.getString("userid", "");
		Rest rest = new Rest("equipment/list/new");
		rest.addParam("userid", userid);
		rest.get(new Callback() {

			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				try {
					JSONArray arr = rawJsonObj.getJSONArray("data");
					int cntBind = 0, cntShare = 0;
					List<ShareDevice> list = JsonUtil.jsonArrayStringToList(
							arr.toString(), ShareDevice.class);
					for (ShareDevice d : list) {
						// Dashes are stripped before the value goes to HexHelper.HexConverDec, so
						// "00-00-02-01" becomes "00000201". The int result is compared with the
						// power device type below.
						int type = (int) HexHelper.HexConverDec(d.getPrdtype()
								.replace("-", ""));
						// Only entries with permissions "1" can be listed; every other value only
						// increments cntShare.
						if (d.getPermissions().equals("1")) {
							cntBind++;
							// Entries with slaveid "00-00" and one of these two product types are
							// left out of the list, but they were already counted in cntBind.
							if (d.getSlaveid().equals("00-00")
									&& (d.getPrdtype().equals("00-00-02-01") || d
											.getPrdtype().equals("00-00-02-03"))) {
								continue;
							}
							if (type == AbstractSmartDevice.DeviceType.PowerType.getType()) {
								continue;
							}
							// An entry reaches the list only if it has permissions "1", is not one
							// of the excluded slave-"00-00" types and is not the power type.
							mDataList.add(d);
						} else {
							cntShare++;
						}
					}
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This call sits outside the try block, so the friend's devices are still fetched
				// after a JSONException. On onFailure or onError the chain stops and nothing is
				// pre-checked.
				getDeviceList();
			}

			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {

			}

			@Override
			public void onError() {

			}
		});
	}

	// user/{userid}/{friendId}/equipment
	protected void getDeviceList() {
		String userid = GlobalApplication.getInstance().PREF_MANAGER
				.getString("userid", "");
		// Example: userid "u1" and friendId "f9" give the path "user/u1/f9/equipment".
		Rest rest = new Rest("user/" + userid + "/" + friendId + "/equipment");
		rest.get(new Callback() {
			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				int n = 0;
				try {
					JSONArray arr = rawJsonObj.getJSONArray("data");
					List<ShareDevice> list = JsonUtil.jsonArrayStringToList(
							arr.toString(), ShareDevice.class);
					for (ShareDevice d : list) {
						// Every returned device is compared with every listed one by equipment id,
						// skipping null ids. n counts matching pairs, so an id that appears twice
						// in either list is counted twice.
						for (ShareDevice d1 : mDataList) {
							if (d1.getEquipmentid() != null
									&& d.getEquipmentId() != null
									&& d1.getEquipmentid().equals(
											d.getEquipmentId())) {
								d1.setCheck(true);
								n++;
							}
						}
					}
					// The count is shown only here; without a successful friend fetch the view
					// keeps its layout text.
					mCountView.setText(getString(R.string.share_device_cnt,
							String.valueOf(n)));
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {

			}

			@Override
			public void onError() {

			}
		});
	}

	// params: userid: 分享人userid
	// friendid：被分享人userid
	// equipments：设备列表
	protected void shareDeviceList() {
		HashMap<String, String> params = new HashMap<String, String>();
		UmengUtil.Event(this, UmengUtil.UmengEventId.EventShareDeviceToFriends,
				params);
		String userid = GlobalApplication.getInstance().PREF_MANAGER
				.getString("userid", "");
		Rest rest = new Rest("user/friends/share");
		rest.addParam("userid", userid);
		rest.addParam("friendid", friendId);
		JSONArray array = new JSONArray();
		// Only checked entries are sent. With none checked, an empty equipments array is posted.
		for (ShareDevice d : mDataList) {
			if (d.isCheck()) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("equipmentid", d.getEquipmentid());
					obj.put("equipmentname", d.getEquipmentname());
					Log4j.i("mac = " + d.getMac());
					obj.put("mac", d.getMac());
					obj.put("slaveid", d.getSlaveid());
					array.put(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// The dialog opens before the post, and each of the three callbacks hides it.
		showProgressDialog();
		rest.addParam("equipments", array);

		Log4j.i("user/friends/share = \n" + array.toString());
		rest.post(new Callback() {
			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				// State 1 means success; any other state shows the server's message. Both cases
				// close the screen.
				if (state == 1) {
					toast(getString(R.string.share_success));
				} else {
					toast(msg);
				}
				hideProgressDialog();
				finish();
			}

			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
				// On failure or error the screen stays open, so the selection is kept for another
				// attempt.
				toast(msg);
				hideProgressDialog();
			}

			@Override
			public void onError() {
				toast(getString(R.string.share_fail));
				hideProgressDialog();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only this id starts the share; other clicks routed here do nothing.
		case R.id.submit_action:
			shareDeviceList();
			break;
		default:
			break;
		}
	}
}
