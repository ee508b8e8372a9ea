/*
 * Lists the devices other users have shared with the signed-in user. onFindViews binds mDataList
 * to a MySharedListAdapter. onInitViews sends one GET for the user's equipment, and its success
 * callback keeps only entries with permissions "2" and redraws. Failure and error callbacks are
 * empty, so the list stays as it was and no message appears.
 */
package com.weltenia.smarthome.activity;

import android.widget.ListView;

import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.adapter.MySharedListAdapter;
import com.weltenia.smarthome.entity.ShareDevice;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.widget.ActionBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 被分享的设备列表
 * 
 */
public class SharedToMeDeviceActivity extends BaseActivity {

	protected ListView mListView;
	private MySharedListAdapter mAdapter;
	protected List<ShareDevice> mDataList;
	private ActionBar mActionBar;

	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_list);
	}

	@Override
	protected void onFindViews() {
		super.onFindViews();
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle(R.string.device_cnt_share);
		mListView = (ListView) findViewById(R.id.list);
		mDataList = new ArrayList<ShareDevice>();
		mAdapter = new MySharedListAdapter(this, mDataList);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();
		getAllMyDeviceList();
	}

	protected void getAllMyDeviceList() {
		 
		// The id comes from stored preferences and defaults to an empty string; a missing id gives
		// the path "user//equipment".
		String userid = GlobalApplication.getInstance().PREF_MANAGER
				.getString("userid", "");
		Rest rest = new Rest("user/" + userid + "/equipment");
		rest.get(new Callback() {

			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				try {
					JSONArray arr = rawJsonObj.getJSONArray("data");
					List<ShareDevice> list = JsonUtil.jsonArrayStringToList(
							arr.toString(), ShareDevice.class);
					for (ShareDevice d : list) {
						// Rows with any other permissions value are dropped. Kept rows are
						// appended in server order to the same list the adapter holds.
						if (d.getPermissions().equals("2")) {
							mDataList.add(d);
						}
					}
					// The redraw happens only after the whole array is processed. A JSONException
					// skips it, and the list stays unchanged.
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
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
}
