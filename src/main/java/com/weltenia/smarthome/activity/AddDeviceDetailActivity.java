/*
 * Runs the Wi-Fi provisioning step of adding a device. The user enters the password for the
 * phone's current network, AddDeviceUtil sends it to the device, and the result comes back as a
 * broadcast. On success the device is bound to the user through the "equipment/bind" REST call,
 * registered in DeviceManager, and ChangeDeviceInfoActivity is opened. mAddDeviceType chooses the
 * titles and analytics events and is passed on to AddDeviceUtil, while mDeviceType only picks the
 * icon and is forwarded. onInit registers the receiver and creates the wake lock, onResume and
 * onPause acquire and release the lock, and onDestroy stops provisioning and unregisters the
 * receiver.
 */
package com.weltenia.smarthome.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltenia.api.device.DeviceEntity;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.device.SmartDeviceFactory;
import com.weltenia.api.util.APModeManager;
import com.weltenia.api.util.AddDeviceUtil;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.Tag;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.utils.NetWorkUtils;
import com.weltenia.smarthome.utils.StringUtils;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.utils.UmengUtil.UmengEventId;
import com.weltenia.smarthome.widget.ActionBar;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceDetailActivity extends BaseActivity implements OnClickListener{
	
	private ActionBar mActionBar;
	private TextView mSsdiView;
	private EditText mPwdView;
	private TextView mGuideTv2;
	private Button mSumbitView;
	private View mAddDeviceView;

	/**
	 * 0 shows the ap_configure title and logs the Ap analytics events; any other value shows
	 * onekey_configure and logs the OneKey events. The submit button flips it between 0 and 1.
	 */
	private int mAddDeviceType;
	/**
	 * Ordinal of Add_Device_TYPE taken from the "deviceType" extra. It only chooses the icon and
	 * is forwarded to the next screens.
	 */
	private int mDeviceType;
	
	private AddDeviceUtil mAddDeviceUtil;
	private SmartDeviceBroadcastReceiver mSmartDeviceAddedReceiver;
	private ImageView mIcoImageView;
	private PowerManager.WakeLock mWakeLock;

	/**
	 * Shared by the guide dialog and the bind-error dialog; each new dialog overwrites both
	 * references.
	 */
	private AlertDialog.Builder builder = null;
	private AlertDialog alert = null;
    /**
     * The "passwordFile" store holds the last password submitted, so the field can be prefilled on
     * the next visit.
     */
    private SharedPreferences mSp;
	private CheckBox mDisplayPasswordView;
	
	public AddDeviceDetailActivity() {
	}

	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_add_device);
		
		// Both extras default to 0, so a missing "type" gives the ap_configure mode and a missing
		// "deviceType" matches ADD_UFO, whose ordinal is 0.
		mDeviceType = getIntent().getIntExtra("deviceType", 0);
		mAddDeviceType = getIntent().getIntExtra("type", 0);
        String mainPackage = "com.weltenia.smarthome";
        // True only when the running application id equals this exact string; AddDeviceUtil
        // receives the flag.
        boolean isMainPackage = getPackageName().equals(mainPackage);
        mAddDeviceUtil = new AddDeviceUtil(this, mAddDeviceType, isMainPackage);
		
		// The receiver stays registered until onDestroy, so a result that arrives while the
		// activity is paused is still handled.
		mSmartDeviceAddedReceiver = new SmartDeviceBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.smarthome.action_add_device_ap");
		filter.addAction("com.smarthome.action_add_device_ap_fail");
		filter.addAction("com.smarthome.action_add_device_ap_success");
		registerReceiver(mSmartDeviceAddedReceiver, filter);

		// Created once here; onResume acquires it and onPause releases it, so the screen is kept
		// on (dimmed) only while this page is visible.
		mWakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "2026");
	}
	
	@Override
	protected void onFindViews() {
		super.onFindViews();
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mIcoImageView = (ImageView) findViewById(R.id.img);
		mSsdiView = (TextView) findViewById(R.id.ssid);
		mGuideTv2 = (TextView) findViewById(R.id.guide2);
		mPwdView = (EditText) findViewById(R.id.password);
		
		// ADD_GATEWAY and any unmatched ordinal keep the image set in the layout.
		if(mDeviceType == Add_Device_TYPE.ADD_UFO.ordinal()) {//遥控器
			mIcoImageView.setImageResource(R.mipmap.add_device_01);
		} else if(mDeviceType == Add_Device_TYPE.ADD_SQUARE.ordinal()) {//无线按钮二通道(白色)
			mIcoImageView.setImageResource(R.mipmap.add_device_03);
		} else if (mDeviceType == Add_Device_TYPE.ADD_SQUARE_TWO.ordinal()) {//无线按钮
			mIcoImageView.setImageResource(R.mipmap.add_device_04);
		} else if (mDeviceType == Add_Device_TYPE.ADD_SQUARE_NEW.ordinal()) {//无线按钮五通道(红色)
			mIcoImageView.setImageResource(R.mipmap.add_device_05);
		} else if (mDeviceType == Add_Device_TYPE.ADD_SQUARE_NEWTWO.ordinal()) {//无线按钮二通道(红色)
			mIcoImageView.setImageResource(R.mipmap.add_device_06);
		} else if (mDeviceType == Add_Device_TYPE.ADD_PLUGIN.ordinal()) {//插座
			mIcoImageView.setImageResource(R.mipmap.add_device_07);
		} else if (mDeviceType == Add_Device_TYPE.ADD_PLUG.ordinal()) {//插头
			mIcoImageView.setImageResource(R.mipmap.add_device_08);
		} else if (mDeviceType == Add_Device_TYPE.ADD_NEWWIND.ordinal()) {//风机
			mIcoImageView.setImageResource(R.mipmap.add_device_09);
		}
		
		mDisplayPasswordView = (CheckBox) findViewById(R.id.cbDisplayPassword);
		mDisplayPasswordView.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mPwdView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					mPwdView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});

        // This prefill can be overwritten in onResume by the global "wifi.pwd" when the saved
        // "wifi.ssid" matches the current network.
        mSp = getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
        String password = mSp.getString("password", "");
        if(!TextUtils.isEmpty(password)){
            mPwdView.setText(password);
        }
			
		mSumbitView = mActionBar.getSumbitView();
		// The submit button is labelled with the other mode. Clicking it flips mAddDeviceType (0
		// to 1, anything else to 0) and restarts the screen in that mode.
		if(mAddDeviceType == 0){
			mActionBar.setTitle(R.string.ap_configure);
			mSumbitView.setText(R.string.onekey_configure);
			
		} else {
			mActionBar.setTitle(R.string.onekey_configure);
			mSumbitView.setText(R.string.ap_configure);
		}
		mSumbitView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mAddDeviceType == 0){
					mAddDeviceType = 1;
					launchThisActivity();
				} else {
					mAddDeviceType = 0;
					launchThisActivity();
				}
			}
		});
		
		mGuideTv2.setOnClickListener(this);
		
		mAddDeviceView = (View) findViewById(R.id.add_device);
		mAddDeviceView.setOnClickListener(this);
	}

	/**
	 * Starts a fresh copy with the new "type" and the same deviceType, then finishes this one so
	 * only the new copy remains.
	 */
	private void launchThisActivity(){
		Intent intent = new Intent();
		intent.setClass(AddDeviceDetailActivity.this, AddDeviceDetailActivity.class);
		intent.putExtra("type", mAddDeviceType);
		intent.putExtra("deviceType", mDeviceType);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onInitViews() {
		super.onInitViews();
	}

	/**
	 * Values travel between activities as ordinals in the "deviceType" extra, so the constant
	 * order defines their meaning; for example ADD_NEWWIND is 8 and ADD_GATEWAY is 5.
	 */
	public enum Add_Device_TYPE {
		ADD_UFO, ADD_SQUARE, ADD_SQUARE_TWO, ADD_SQUARE_NEW, ADD_SQUARE_NEWTWO, ADD_GATEWAY, ADD_PLUGIN, ADD_PLUG, ADD_NEWWIND
	}
	
	/**
	 * Only the fail and success actions have branches; the plain
	 * "com.smarthome.action_add_device_ap" action is received but does nothing.
	 */
	private class SmartDeviceBroadcastReceiver extends BroadcastReceiver {
		
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// On failure the progress dialog is hidden and the mode's failure event is logged. The
			// user is then offered the scan-code path: OK opens ScanToAddFailedDeviceActivity and
			// finishes this screen, and Cancel just closes the dialog.
			if (action.equals("com.smarthome.action_add_device_ap_fail")){
				hideProgressDialog();
				Log4j.i("onError");
				toast(getString(R.string.add_device_fail));
				
				if(mAddDeviceType == 0){
					UmengUtil.Event(AddDeviceDetailActivity.this, UmengEventId.EventApBindFail, new HashMap<String, String>());
				} else {
					UmengUtil.Event(AddDeviceDetailActivity.this, UmengEventId.EventOneKeyBindFail, new HashMap<String, String>());
				}
				
				final AlertDialog.Builder builder = new AlertDialog.Builder(context);
				// 设置消息内容
				builder.setMessage(R.string.scan_code_to_bind);
				// 设置Title的标题
				builder.setTitle(R.string.prompt);
				// 设置“确定”按钮
				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						launch(AddDeviceDetailActivity.this, ScanToAddFailedDeviceActivity.class, null);
						finish();
					}
				});
				
				// 设置“取消”按钮
				builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// 显示对话框：创建、并显示
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			} else if (action.equals("com.smarthome.action_add_device_ap_success")) {
				
				if(mAddDeviceType == 0){
					UmengUtil.Event(AddDeviceDetailActivity.this, UmengEventId.EventApBindOK, new HashMap<String, String>());
				} else {
					UmengUtil.Event(AddDeviceDetailActivity.this, UmengEventId.EventOneKeyBindOK, new HashMap<String, String>());
				}
				
				// Binding needs the "smartdevice.mac" extra; without it only an error line is
				// logged.
				String mac = intent.getStringExtra("smartdevice.mac");
				if(mac != null){
					toast(mac);
					bindSmartDevice(mac);
				} else {
					Log4j.e("######################## \n mac == null \n #######################");
				}
			}
		}
	}
	
	/**
	 * Reads the tag currently selected in the global prefs; when none is stored the defaults are
	 * id 0 and the localized "all" name.
	 */
	private Tag getCurrentTag() {
		int tagid = GlobalApplication.PREF_MANAGER.getInt("tagid", 0);
		String tagname = GlobalApplication.PREF_MANAGER.getString("tagname", getString(R.string.all));
		
		Tag tag = new Tag();
		tag.setTagid(tagid);
		tag.setTagname(tagname);
		return tag;
	}
	
	/**
	 * Before posting, the MAC is reformatted with splitMacWithLine, and the slave id is always
	 * "00-00". On success the response is parsed and the device registered, then the edit screen
	 * opens. On failure the server message is shown. On error a dialog lets the user retry with
	 * the same MAC.
	 */
	protected void bindSmartDevice(final String mac) {
		Tag tag = getCurrentTag();
		String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");
		Log4j.i("mac=" + StringUtils.splitMacWithLine(mac) + ";userid=" + userid + ";tagid=" + tag.getTagid());
		
		Rest rest = new Rest("equipment/bind");
		rest.addParam("mac", StringUtils.splitMacWithLine(mac));
		rest.addParam("slaveid", "00-00");
		rest.addParam("userid", userid);
		rest.addParam("tagid", tag.getTagid() + "");
		rest.addParam("customercode", getString(R.string.customerid));
		rest.post(new Callback() {

			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				hideProgressDialog();
				toast(getString(R.string.add_device_success));
				Log4j.i("success" + rawJsonObj.toString());
				
				try {
					String data = rawJsonObj.getJSONObject("data").toString();
					DeviceEntity device = JsonUtil.jsonStringToObject(data, DeviceEntity.class);
					// Dashes are stripped from the product type and the validation code before the
					// factory looks up the device class by type.
					String type = device.getPrdtype().replace("-", "");
					String vcode = device.getValidatecode().replace("-", "");
					
					SmartDevice smartDevice = SmartDeviceFactory.getSmartDeviceInstance(type, AddDeviceDetailActivity.this);
					smartDevice.setDeviceEntity(type, StringUtils.splitMacWithLine(mac), vcode);
					smartDevice.getDeviceEntity().setPermissions("2");
					smartDevice.getDeviceEntity().setSlaveid("00-00");
					
					// The registry key is the MAC without dashes plus "0000"; for example
					// "AA-BB-CC-DD-EE-FF" becomes "AABBCCDDEEFF0000".
					String deviceKey = device.getMac().replace("-", "") + "0000";
					DeviceManager.putBaseDevice(deviceKey, smartDevice);
					
					// Both type ints go with the server fields so ChangeDeviceInfoActivity knows
					// the device kind and the mode.
					Bundle bundle = new Bundle();
					bundle.putString("mac", device.getMac());
					bundle.putString("slaveMac", device.getSlaveid());
					bundle.putString("equipmentid", device.getEquipmentid());
					bundle.putString("equipmenturl", device.getEquipmenturl());
					bundle.putInt("deviceType", mDeviceType);
					bundle.putInt("type", mAddDeviceType);

					BaseActivity.launch(AddDeviceDetailActivity.this, ChangeDeviceInfoActivity.class, bundle);
					finish();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
				Log4j.i(rawJsonObj.toString());
				
				hideProgressDialog();
				alert(msg);
			}
			
			@Override
			public void onError() {
				// The retry button calls bindSmartDevice again with the same MAC but does not show
				// the progress dialog again.
				hideProgressDialog();
				Log4j.i("onError__>");
				builder = new AlertDialog.Builder(AddDeviceDetailActivity.this);
				alert = builder.setTitle(getString(R.string.device_bind_fail))
						.setMessage(getString(R.string.add_device_fail))
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {

									
									@Override
									public void onClick(DialogInterface dialog, int which) {										
										bindSmartDevice(mac);
									}
								}).create();
				alert.show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The guide text opens a tip whose button jumps to the system Wi-Fi settings; when the
		// user returns, onResume refreshes the SSID text.
		case R.id.guide2:
			builder = new AlertDialog.Builder(this);
			alert = builder.setTitle(getString(R.string.sweet_tip)).setMessage(getString(R.string.set_wifi))
					.setPositiveButton(getString(R.string.iknow), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));

						}
					}).create();
			alert.show();
			break;
			
		case R.id.add_device:
			
			// The current SSID is read without quotes. The progress dialog can be cancelled with
			// Back but not by touching outside it.
			APModeManager mApModeManager = new APModeManager(this);
			String ssid = mApModeManager.getSsidNoQute();
			String pwd = mPwdView.getText().toString();
			showProgressDialog("", getString(R.string.pls_wait_for_add_device));
			ProgressDialog dialog = getProgressDialog();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(true);
			
			// The global SSID and password are what onResume uses for prefill; the passwordFile
			// copy is what onFindViews uses.
			GlobalApplication.PREF_MANAGER.putString("wifi.ssid", ssid);
			GlobalApplication.PREF_MANAGER.putString("wifi.pwd", pwd);

            SharedPreferences.Editor edit = mSp.edit();
            edit.putString("password", pwd);
            edit.apply();
			
			// Starts provisioning; the outcome arrives later through SmartDeviceBroadcastReceiver.
			mAddDeviceUtil.add(ssid, pwd);
			break;
		
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mWakeLock.acquire();
		
		APModeManager mApModeManager = new APModeManager(this);
		String ssid = mApModeManager.getSsidNoQute();
		// With no SSID the page shows the no-Wi-Fi text and a link prompting to connect; otherwise
		// it shows the current SSID and a change-network link. Both links are yellow and
		// underlined across their full length.
		if(TextUtils.isEmpty(ssid)){
			SpannableString span = new SpannableString(getString(R.string.to_connect_wifi));
			span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_yellow)), 0,
					span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new UnderlineSpan(), 0, span.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mSsdiView.setText(getString(R.string.no_wifi));
			mGuideTv2.setText(span);
		} else {
			SpannableString span = new SpannableString(getString(R.string.change_wifi));
			span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_yellow)), 0,
					span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new UnderlineSpan(), 0, span.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mSsdiView.setText(getString(R.string.correct_wifi, ssid));
			mGuideTv2.setText(span);
		}
		
		// The password field and the add button are enabled only when the network type name is
		// exactly "wifi"; otherwise both are disabled and the button is greyed.
		if(NetWorkUtils.getNetworkTypeName(this).equals("wifi")){
			mPwdView.setEnabled(true);
	        mAddDeviceView.setClickable(true);
		} else {
			mPwdView.setEnabled(false);
			mAddDeviceView.setClickable(false);
			mAddDeviceView.setBackgroundColor(getResources().getColor(R.color.gray_de));	
		}

		String defaultSsid = GlobalApplication.PREF_MANAGER.getString("wifi.ssid", "");
		String defaultPwd = GlobalApplication.PREF_MANAGER.getString("wifi.pwd", "");
		// Restores the password saved with the last add attempt when the phone is back on the same
		// SSID; for example, after adding on "HomeNet", returning to "HomeNet" fills in that
		// password.
		if(defaultSsid.equals(mApModeManager.getSsidNoQute())){
			mPwdView.setText(defaultPwd);
		}		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		mWakeLock.release();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Provisioning is stopped before the receiver is removed.
		mAddDeviceUtil.stop();
		unregisterReceiver(mSmartDeviceAddedReceiver);
	}
}
