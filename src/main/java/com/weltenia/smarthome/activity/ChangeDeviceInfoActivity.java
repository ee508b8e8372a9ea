/*
 * Edits a device's display name and picture, then uploads both to the server. onInitViews reads
 * the intent extras, looks up the device under a key built from its master and slave MACs, fills
 * the name field and loads the current picture. Tapping the picture offers camera or gallery;
 * onActivityResult stores the chosen file in avatarPath. Save checks the name, posts it with any
 * new picture to "user/equipment", and on success updates the local entity, stores the returned
 * id, broadcasts and opens SlideMenuActivity.
 */
package com.weltenia.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.config.Constants;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.SDcardUtil;
import com.weltenia.smarthome.utils.SPUtils;
import com.weltenia.smarthome.widget.ActionBar;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.json.JSONObject;

public class ChangeDeviceInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private ActionBar mActionBar;
	private EditText mNameTv;
	private ImageView mAvatarIv;
	/**
	 * Stays null until a camera or gallery result supplies an existing file. Only then is an image
	 * sent with the save.
	 */
	private String avatarPath;
	private Button mSaveBtn;
	protected SmartDevice mDevice;
	protected String mDeviceMac;
	protected String mSlaveMac;
	protected String mEquipmentid;
	protected String mEquipmenturl;
	private int mType;

	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_change_deviceinfo);
	}

	@Override
	protected void onFindViews() {
		super.onFindViews();
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle(R.string.change_device_info);

		mNameTv = (EditText) findViewById(R.id.name);
		mAvatarIv = (ImageView) findViewById(R.id.avatar);
		mSaveBtn = (Button) findViewById(R.id.save);

		mAvatarIv.setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();

		mDeviceMac = getIntent().getStringExtra("mac");
		mSlaveMac = getIntent().getStringExtra("slaveMac");
		mEquipmentid = getIntent().getStringExtra("equipmentid");
		mEquipmenturl = getIntent().getStringExtra("equipmenturl");
		int deviceType = getIntent().getIntExtra("deviceType", 0);
		mType = getIntent().getIntExtra("type", 0);

		// Dashes are stripped from both MACs before they are joined. For example, "AA-BB" plus
		// "01-02" gives "AABB0102". Both extras must be present, or replace throws a
		// NullPointerException.
		String deviceKey = mDeviceMac.replace("-", "")
				+ mSlaveMac.replace("-", "");// 二合一后的key

		// The result is used without a null check, so a device must already be registered under
		// this key.
		mDevice = DeviceManager.getSmartDevice(deviceKey);
		String equipmentname = mDevice.getDeviceEntity().getEquipmentname();
		// A stored name always wins. Otherwise the default comes from deviceType's ordinal, and
		// all four SQUARE variants share the ufo_rect text. A missing extra reads as 0, which
		// matches whichever enum constant has ordinal 0. A type matching no branch leaves the
		// field as the layout set it.
		if (equipmentname != null && !equipmentname.isEmpty()) {
			mNameTv.setText(mDevice.getDeviceEntity().getEquipmentname());
		} else if (deviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_UFO
				.ordinal()) {
			mNameTv.setText(getString(R.string.ufo));
		} else if (deviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_SQUARE
				.ordinal()) {
			mNameTv.setText(getString(R.string.ufo_rect));
		} else if (deviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_SQUARE_TWO
				.ordinal()) {
			mNameTv.setText(getString(R.string.ufo_rect));
		} else if (deviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_SQUARE_NEW
				.ordinal()) {
			mNameTv.setText(getString(R.string.ufo_rect));
		} else if (deviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_SQUARE_NEWTWO
				.ordinal()) {
			mNameTv.setText(getString(R.string.ufo_rect));
		} else if (deviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_PLUGIN
				.ordinal()) {
			mNameTv.setText(getString(R.string.device_plugin));
		}
		loadPic();
	}

	protected void loadPic() {
		// A null, empty or whitespace-only URL falls back to the bundled default image.
		if (mEquipmenturl != null && !TextUtils.isEmpty(mEquipmenturl.trim())) {
			Picasso.with(this).load(mEquipmenturl).into(mAvatarIv);
		} else {
			Picasso.with(this).load(R.mipmap.default_device_ufo_1).into(mAvatarIv);
		}
	}

	protected void popupWindow() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setItems(new CharSequence[] { getString(R.string.capture),
				getString(R.string.album), getString(R.string.cancel) },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int pos) {

						// Position 2 (cancel) matches no case, so choosing it only closes the
						// list.
						switch (pos) {
						case 0:
							capture();
							dialog.dismiss();
							break;

						case 1:
							pickPhotos();
							dialog.dismiss();

							break;
						}
					}
				});

		builder.show();
	}

	protected void pickPhotos() {
		// Deletes any temp and crop files left from an earlier pick or capture, so an old photo is
		// never taken as the new one.
		File tmpFile = new File(Constants.DISH_TMP_FILE);
		if (tmpFile.exists()) {
			tmpFile.delete();
		}
		File cropFile = new File(Constants.DISH_CROP_FILE);
		if (cropFile.exists()) {
			cropFile.delete();
		}
		if (!SDcardUtil.sdcardExists()) {
			Toast.makeText(this, R.string.warning_no_sdcard, Toast.LENGTH_SHORT)
					.show();
		} else {
			try {
				Intent intentPick = new Intent(Intent.ACTION_GET_CONTENT);
				intentPick.setType("image/*");
				intentPick.addCategory(Intent.CATEGORY_OPENABLE);
				// Request code 100 means gallery and 200 means camera; onActivityResult dispatches
				// on these values.
				startActivityForResult(intentPick, 100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void capture() {
		File tmpFile = new File(Constants.DISH_TMP_FILE);
		if (tmpFile.exists()) {
			tmpFile.delete();
		}
		File cropFile = new File(Constants.DISH_CROP_FILE);
		if (cropFile.exists()) {
			cropFile.delete();
		}
		if (!SDcardUtil.sdcardExists()) {
			Toast.makeText(this, R.string.warning_no_sdcard, Toast.LENGTH_SHORT)
					.show();
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			// The camera writes the photo straight to the temp file. The result for code 200
			// therefore checks only that file and never reads the returned intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
			startActivityForResult(intent, 200);
		}
	}

	protected void submitDeviceInfo() {
		final String name = mNameTv.getText().toString().trim();
		String userid = GlobalApplication.PREF_MANAGER.getString("userid", "");

		if (TextUtils.isEmpty(name)) {
			alert(getString(R.string.pls_input_legal_name_empty));
		} else if (name.contains(" ")) {
			alert(getString(R.string.pls_input_legal_name));
		} else if (name.getBytes().length > 21) {
			alert(getString(R.string.content_is_too_long));
		} else {

			Rest rest = new Rest("user/equipment");
			rest.addParam("equipmentid", mEquipmentid);
			rest.addParam("userid", userid);
			rest.addParam("mac", mDeviceMac);
			rest.addParam("slaveid", mSlaveMac);
			rest.addParam("name", name);

			// The progress dialog opens here, and each of the three callbacks below hides it.
			showProgressDialog("", getString(R.string.submiting));
			if (avatarPath != null && !TextUtils.isEmpty(avatarPath)) {
				rest.addParam("image", new File(avatarPath));
			}
			rest.postFile(new Callback() {

				@Override
				public void onSuccess(JSONObject rawJsonObj, int state,
						String msg) {
					toast(getString(R.string.change_device_info_success));
					hideProgressDialog();
					try {
						// The local name changes only after the server reports success.
						mDevice.getDeviceEntity().setEquipmentname(name);
						// If "data" or "equipmentid" is missing, the JSONException skips saving
						// the id and the status broadcast. The new-device broadcast and the
						// navigation below still run.
						String id = rawJsonObj.getJSONObject("data").getString(
								"equipmentid");
						com.weltenia.smarthome.utils.SPUtils.put(
								ChangeDeviceInfoActivity.this,
								getString(R.string.new_label_key), id);

						notifySmartDeviceDataChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(Constants.BROADCAST_NEW_DEVICE_ADDED);
					sendBroadcast(intent);

					// Leaves this screen for the main menu once the save succeeds.
					BaseActivity.launch(ChangeDeviceInfoActivity.this,
							SlideMenuActivity.class, null);
					finish();
				}

				@Override
				public void onFailure(JSONObject rawJsonObj, int state,
						String msg) {
					Log4j.i(rawJsonObj.toString());
					toast(msg);
					hideProgressDialog();
				}

				@Override
				public void onError() {
					toast(getString(R.string.change_device_info_fail));
					hideProgressDialog();
				}
			});
		}
	}

	protected void notifySmartDeviceDataChanged() {
		Intent intent = new Intent("smartdevice.status.change");
		// Carries the product type and mac so receivers can tell which device changed.
		intent.putExtra("type", mDevice.getDeviceEntity().getPrdtype());
		intent.putExtra("mac", mDevice.getDeviceEntity().getMac());
		sendBroadcast(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatar:
			popupWindow();
			break;
		case R.id.save:
			submitDeviceInfo();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, and any earlier avatarPath stays in place.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 100: {

				Uri imageUri = null;
				if (data != null) {
					imageUri = data.getData();
				}
				if (imageUri != null) {
					// Resolves the picked content URI to a file path, because the upload needs a
					// File rather than a URI.
					String path = SDcardUtil.getAbsoluteFilePath(this, imageUri);
					// avatarPath takes the path only once the file is there, so a missing file
					// keeps the earlier picture for the save.
					File auxFile = path == null ? null : new File(path);
					if (auxFile == null || !auxFile.exists()) {
						Toast.makeText(this, R.string.pls_select_pic_again,
								Toast.LENGTH_SHORT).show();
					} else {
						avatarPath = path;
						mAvatarIv
								.setImageBitmap(BitmapFactory.decodeFile(path));
					}
				}
				break;
			}

			case 200: {
				// Success is judged by the temp file existing. capture() deleted it before
				// launching the camera, so an existing file here is the new photo.
				File tmpFile = new File(Constants.DISH_TMP_FILE);
				if (tmpFile.exists()) {
					avatarPath = Constants.DISH_TMP_FILE;
					mAvatarIv.setImageBitmap(BitmapFactory
							.decodeFile(avatarPath));
				} else {
					Toast.makeText(this, R.string.instance_bitmap_fail,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			}
		}
	}
}
