/*
 * Lists the logged-in user's device groups from the server, with a local "all" entry of id 0 at
 * the top. A tap either stores that group as the current selection in the "tagid" and "tagname"
 * preferences or, when the activity was opened with the "move" extra, assigns one device (from the
 * id, mac and slaveid extras) to the group. Long-press offers delete or rename, and a submit
 * button in the action bar adds a group. Each of these dialogs calls a REST endpoint whose success
 * calls getGroupList again, which rebuilds the adapter. RESULT_OK tells the caller that the
 * selection or grouping changed.
 */
package com.weltenia.smarthome.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.adapter.TagListAdapter;
import com.weltenia.smarthome.entity.Tag;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.widget.ActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备分组界面
 */
public class SelectGroupActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private ActionBar mActionBar;
	protected TagListAdapter mAdapter;
	protected ListView mListView;
	/**
	 * Device identifiers taken from the intent extras; only move2Group sends them, so they stay
	 * null when the screen is opened only for choosing a group.
	 */
	private String mSlaveId;
	private String mMac;
	private String mEquipmentId;
	private boolean mIsMoveOption;

	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_list);
		// Defaults to false, so without the "move" extra a tap selects a group instead of moving a
		// device.
		mIsMoveOption = getIntent().getBooleanExtra("move", false);
		mEquipmentId = getIntent().getStringExtra("id");
		mMac = getIntent().getStringExtra("mac");
		mSlaveId = getIntent().getStringExtra("slaveid");
	}

	@Override
	protected void onFindViews() {
		super.onFindViews();
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle(R.string.select_group);
		mActionBar.getSumbitView().setText(R.string.add);
		mActionBar.getSumbitView().setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();
		getGroupList();
	}

	/**
	 * With nothing stored this yields id 0 and the localized "all" name, which matches the local
	 * entry that getGroupList puts first.
	 */
	private Tag getCurrentTag() {
		int tagid = GlobalApplication.PREF_MANAGER.getInt("tagid", 0);
		String tagname = GlobalApplication.PREF_MANAGER.getString(
				"tagname", getString(R.string.all));
		Tag tag = new Tag();
		tag.setTagid(tagid);
		tag.setTagname(tagname);
		return tag;
	}

	protected void getGroupList() {
		// Sends an analytics event with no attributes on every load, including the reloads after
		// add, rename and delete.
		UmengUtil.Event(this, UmengUtil.UmengEventId.EventSwitchDeviceGroup, new HashMap<>());
		
		// The selection is read before the request, so the callback compares the server list
		// against the selection as it was when the request was made.
		final Tag tag = getCurrentTag();
		String userid = GlobalApplication.getInstance().getLoginUser().getUserid();
		Rest rest = new Rest("user/tag/" + userid);
		rest.get(new com.weltenia.smarthome.network.Callback() {

			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				try {
					// A missing or non-array "data" field throws JSONException, which is caught
					// below and leaves the current list unchanged.
					JSONArray array = rawJsonObj.getJSONArray("data");
					List<Tag> tags = new ArrayList<Tag>();
					List<Tag> serverTags =  JsonUtil.jsonArrayStringToList(array.toString(), Tag.class);
					// Position 0 is therefore always the local "all" entry with id 0; server
					// groups follow in the order the server returned them.
					Tag defaultTag = new Tag();
					defaultTag.setTagid(0);
					defaultTag.setTagname(getString(R.string.all));
					tags.add(defaultTag);
					tags.addAll(serverTags);
					// A chosen group that is gone (deleted) falls back to "all", for the main screen too.
					boolean kept = tag.getTagid() == 0;
					// Example: stored tagid 5 and server ids 3 and 7 leave kept false, so the
					// preferences fall back to 0 and "all". A stored 0 skips the fallback whatever
					// the server returns.
					for (Tag t : serverTags) {
						kept |= t.getTagid() == tag.getTagid();
					}
					if (!kept) {
						GlobalApplication.PREF_MANAGER.putInt("tagid", 0);
						GlobalApplication.PREF_MANAGER.putString("tagname", defaultTag.getTagname());
						tag.setTagid(0);
						// The activity is not finished here, so the caller gets RESULT_OK even if
						// the user then backs out, and can reload its filtered view.
						setResult(RESULT_OK);
					}
					// The adapter is recreated on every load and given the current tag, with its
					// id already reset to 0 when the fallback ran.
					mAdapter = new TagListAdapter(SelectGroupActivity.this,
							tags, tag);
					mListView.setAdapter(mAdapter);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
				// Failures are only logged, and the list keeps whatever it showed before.
				Log4j.i(rawJsonObj.toString());
			}

			@Override
			public void onError() {
				Log4j.i("onError");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_action:
			addGroup();
			break;

		default:
			break;
		}

	}

	protected void addGroup() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_add_group, null);
		final EditText groupNameTv = (EditText) view.findViewById(R.id.input);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.new_group);
		builder.setView(view);
		builder.create();
		// The dialog is kept so the layout's own ok and cancel buttons can dismiss it, because the
		// builder defines no buttons.
		final AlertDialog dialog = builder.show();
		view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String groupName = groupNameTv.getText().toString();
				// Checks run in order: empty input gives a toast, any space gives an alert, and
				// more than 21 bytes gives an alert. The dialog stays open in each of these cases,
				// and only valid input sends the request and closes it.
				if (TextUtils.isEmpty(groupName)) {
					toast(getString(R.string.pls_input_group_name));
				} else {
					if(groupName.contains(" ")){
						 alert(getString(R.string.pls_input_legal_name));
					 } else {
						 // Length is counted in bytes of the platform default charset, which is
						 // UTF-8 on Android. Seven CJK characters (21 bytes) pass, while eight (24
						 // bytes) are rejected.
						 if( groupName.getBytes().length >21){
							 alert(getString(R.string.content_is_too_long));
						 } else {
						 addGroupRequest(groupName);
						 dialog.dismiss();
						 }
					 }
				}
				
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}
				});
	}

	/**
	 * Uses the same dialog layout and the same validation as addGroup, prefilled with the current
	 * name. The tag id is sent as a decimal string.
	 */
	protected void renameGroup(final Tag tag) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_add_group, null);
		final EditText groupNameTv = (EditText) view.findViewById(R.id.input);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.un_group);
		builder.setView(view);
		builder.create();
		groupNameTv.setText(tag.getTagname());
		final AlertDialog dialog = builder.show();
		Button okButton = (Button) view.findViewById(R.id.ok);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String groupName = groupNameTv.getText().toString();
				if (TextUtils.isEmpty(groupName)) {
					toast(getString(R.string.pls_input_group_name));
				} else {
					if(groupName.contains(" ")){
						 alert(getString(R.string.pls_input_legal_name));
					 } else {
						 if( groupName.getBytes().length > 21){
							 alert(getString(R.string.content_is_too_long));
						 } else {
						 renameGroupRequest(tag.getTagid() + "", groupName);
						 dialog.dismiss();
						 }
					 }
				
				}
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}
				});
	}

	/**
	 * Sends a PUT with the id and new name. A successful rename reloads the list, and a failed one
	 * is only logged.
	 */
	protected void renameGroupRequest(String tagid, String groupName) {
		Rest rest = new Rest("user/tag");
		rest.addParam("tagid", tagid);
		rest.addParam("tagname", groupName);
		rest.put(new com.weltenia.smarthome.network.Callback() {

			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				getGroupList();
			}

			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
				Log4j.i(rawJsonObj.toString());
			}

			@Override
			public void onError() {
				Log4j.i("onError");
			}
		});
	}

	/**
	 * Sends a POST with the user id and name. The new group shows up after the reload but is not
	 * selected.
	 */
	protected void addGroupRequest(String groupName) {
		String userid = GlobalApplication.getInstance().getLoginUser().getUserid();
		Rest rest = new Rest("user/tag");
		rest.addParam("userid", userid);
		rest.addParam("tagname", groupName);
		rest.post(new com.weltenia.smarthome.network.Callback() {

			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				getGroupList();

			}

			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
				Log4j.i(rawJsonObj.toString());
			}

			@Override
			public void onError() {
				Log4j.i("onError");
			}
		});
	}

	/**
	 * Sends a DELETE with the id in the path. If the deleted group was the current selection, the
	 * reload's fallback resets the preferences to "all".
	 */
	protected void deleteGroupRequest(String tagId) {
		GlobalApplication.getInstance().getLoginUser().getUserid();
		Rest rest = new Rest("user/tag/" + tagId);
		rest.delete(new com.weltenia.smarthome.network.Callback() {

			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				getGroupList();
			}

			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
				Log4j.i(rawJsonObj.toString());
			}

			@Override
			public void onError() {
				Log4j.i("onError");
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position,
			long id) {
		// In move mode, picking position 0 sends tagid 0 for the device.
		Tag tag = (Tag) adapterView.getItemAtPosition(position);
		if (mIsMoveOption) {
			move2Group(tag);
		} else {
			// The preferences are written before finish, so a caller that reads them on RESULT_OK
			// sees the new choice.
			GlobalApplication.PREF_MANAGER.putInt("tagid",
					tag.getTagid());
			GlobalApplication.PREF_MANAGER.putString("tagname",
					tag.getTagname());
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View v,
			int position, long id) {
		final Tag tag = (Tag) adapterView.getItemAtPosition(position);
		// The local "all" entry can't be deleted or renamed; returning true consumes the long
		// press so no click follows.
		if (tag.getTagid() == 0) {
			return true;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(new CharSequence[] { getString(R.string.delete),
				getString(R.string.rename_group), getString(R.string.cancel) },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int pos) {
						// Index 2 (cancel) falls through to the default branch and does nothing
						// here.
						switch (pos) {
						case 0:
							confirmDelete(tag);
							dialog.dismiss();
							break;
						case 1:
							renameGroup(tag);
							dialog.dismiss();
							break;
						default:
							break;
						}
					}
				});
		builder.show();
		return true;
	}

	/**
	 * Only a successful POST returns RESULT_OK and closes the screen. Failure and error leave it
	 * open after logging.
	 */
	protected void move2Group(final Tag tag) {
		String userid = GlobalApplication.getInstance().getLoginUser().getUserid();
		Rest rest = new Rest("user/equipment/update");
		rest.addParam("tagid", tag.getTagid() + "");
		rest.addParam("equipmentid", mEquipmentId);
		rest.addParam("userid", userid);
		rest.addParam("mac", mMac);
		rest.addParam("slaveid", mSlaveId);
		rest.post(new com.weltenia.smarthome.network.Callback() {

			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
				Log4j.i(rawJsonObj.toString());
			}

			@Override
			public void onError() {
				Log4j.i("onError");
			}
		});
	}

	/**
	 * The DELETE is sent only from the positive button; cancel just closes the prompt.
	 */
	protected void confirmDelete(final Tag tag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.delete_group);
		builder.setTitle(R.string.prompt);
		builder.setPositiveButton(R.string.delete,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						deleteGroupRequest(tag.getTagid() + "");
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

}
